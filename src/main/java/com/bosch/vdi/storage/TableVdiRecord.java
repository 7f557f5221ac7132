/*
 * Carries one device record as a mutable bean in which every field is a string except the integer
 * activation status, each with a plain getter and setter. String fields start as empty strings and
 * the status starts at 0, so a freshly built record reads as empty text rather than null until a
 * setter is called. Setters store their argument as given, so a null or out-of-format value
 * replaces the default unchanged. The lengths and formats noted on the fields are documentation
 * only, because nothing here checks them.
 */
package com.bosch.vdi.storage;

public final class TableVdiRecord {
	private String sn = "";//16位，plm(16字符)-厂代码(7字符)-部门(3字符)，plm任何字符都是8字符；厂代码不足的以0补齐；任意字符都不是0
	private String user_name = "";//10位，工号，当is_relative时，无效
	private String user_psw = "";//8位，登录密码，当is_relative时，无效
	private String connect_mode = "";//2位 10：非VPN vdi连接，11：vpn vdi连接
	/**
	 * Because the value is text, ordering two times needs a numeric parse first; compared as
	 * strings, "999999999999" sorts after "1000000000000".
	 */
	private String last_time = "";//大于12位，最近更新时间；计算依据是：自1970年1月1日0时0分0秒起毫秒数：System.currentTimeMillis()
	private String info_os = "";//大于等于8位，操作系统
	private String info_fw = "";//大于等于8位，主版本号；平板不用，为空
	private String info_sw = "";//年-日-月
	private String info_hw = "";//大于等于6位，平板不用，为空
	private String special_type = "";//4位，特殊类型
	private String instrument_type = "";//所有仪器类型如:'A255D','A155S','A170C','FireFox','FireAxis','E200S'
	private String machine_type = "";//8位，机器型号
	private String contact_person = "";//联系人
	private String contact_phone = "";//联系电话
	private String workshop_name = "";//车间名字
	private String workshop_code = "";
	private String workshop_address = "";
	private String remark = "";
	private String encrypt_version="";
	private String language="";
	/**
	 * An unset record and one explicitly set to 0 cannot be told apart, since 0 is both the
	 * default and a documented state.
	 */
	private int activation_status=0; //0:未激活或平板老版本  1：已激活
	private String vdi_dsn = "";
	public int getActivation_status() {
		return activation_status;
	}
	public String getConnect_mode() {
		return connect_mode;
	}
	public String getContact_person() {
		return contact_person;
	}
	public String getContact_phone() {
		return contact_phone;
	}
	public String getEncrypt_version() {
		return encrypt_version;
	}
	public String getInfo_fw() {
		return info_fw;
	}
	public String getInfo_hw() {
		return info_hw;
	}
	public String getInfo_os() {
		return info_os;
	}
	public String getInfo_sw() {
		return info_sw;
	}
	public String getInstrument_type() {
		return instrument_type;
	}	
	public String getLanguage() {
		return language;
	}
	public String getLast_time() {
		return last_time;
	}
	public String getMachine_type() {
		return machine_type;
	}
	public String getRemark() {
		return remark;
	}
	public String getSn() {
		return sn;
	}
	public String getSpecial_type() {
		return special_type;
	}
	public String getUser_name() {
		return user_name;
	}
	public String getUser_psw() {
		return user_psw;
	}
	public String getVdi_dsn() {
		return vdi_dsn;
	}
	public String getWorkshop_address() {
		return workshop_address;
	}
	public String getWorkshop_code() {
		return workshop_code;
	}
	public String getWorkshop_name() {
		return workshop_name;
	}
	/**
	 * Any int is accepted; only 0 and 1 carry a documented meaning, and other values are stored as
	 * they are.
	 */
	public void setActivation_status(int activation_status) {
		this.activation_status = activation_status;
	}
	public void setConnect_mode(String connect_mode) {
		this.connect_mode = connect_mode;
	}
	public void setContact_person(String contact_person) {
		this.contact_person = contact_person;
	}
	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}
	public void setEncrypt_version(String encrypt_version) {
		this.encrypt_version = encrypt_version;
	}
	public void setInfo_fw(String info_fw) {
		this.info_fw = info_fw;
	}
	public void setInfo_hw(String info_hw) {
		this.info_hw = info_hw;
	}
	public void setInfo_os(String info_os) {
		this.info_os = info_os;
	}
	public void setInfo_sw(String info_sw) {
		this.info_sw = info_sw;
	}
	public void setInstrument_type(String instrument_type) {
		this.instrument_type = instrument_type;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}
	public void setMachine_type(String machine_type) {
		this.machine_type = machine_type;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * The serial is stored exactly as passed; building the padded composite described on the field
	 * is left to the caller.
	 */
	public void setSn(String sn) {
		this.sn = sn;
	}
	public void setSpecial_type(String special_type) {
		this.special_type = special_type;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public void setUser_psw(String user_psw) {
		this.user_psw = user_psw;
	}
	public void setVdi_dsn(String vdi_dsn) {
		this.vdi_dsn = vdi_dsn;
	}
	public void setWorkshop_address(String workshop_address) {
		this.workshop_address = workshop_address;
	}
	public void setWorkshop_code(String workshop_code) {
		this.workshop_code = workshop_code;
	}
	public void setWorkshop_name(String workshop_name) {
		this.workshop_name = workshop_name;
	}
	
}
