/*
 * A device description sent to the server. It carries the serial number; the OS, firmware,
 * software and hardware versions; device types; activation and encryption state; workshop contact
 * details; a remark; and a language. It is written as JSON through its getters. vdi_dsn travels
 * under the JSON name vci_psw, and four fields that can be set from Java are kept out of JSON
 * entirely. Every string that JSON carries starts empty, so an unset value is written as an empty
 * string rather than null.
 */
package com.bosch.vdi.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**VDI信息，提供给服务器**/
public class VDIInfo {
    private String sn = "";
    private String info_os = "";
    private String info_fw = "";
    private String info_sw = "";
    private String info_hw = "";
    private String special_type = "";//特殊类型
    private String instrument_type = "";//诊断仪型号
    private String machine_type = "";//机器类型：VPCI,JPCI,VDI
    /**
     * Defaults to 0, which the field comment lists as not activated.
     */
    private int activation_state;//激活状态。 0：未激活，1：激活
    /**
     * Kept as a plain string; the version is not parsed or compared here.
     */
    private String encrypt_version = "";//加密版本。 加密版本号，同VCIinfo指令getversion获取。例如”02.01.10”
    private String contact_person = "";// 联系人
    private String contact_phone = "";// 联系电话
    private String workshop_name = "";// 修理厂名称
    private String workshop_code = "";// 修理厂编码
    private String workshop_address = "";// 修理厂地址
    private String remark = "";// 备注信息
    /**
     * Stored as given, with no check that the tag matches the example forms.
     */
    private String language = "";// 语言 en_US，de_DE
    @JsonIgnore
    private String license_url;
    @JsonIgnore
    private String board_type;
    @JsonIgnore
    private String appkey;
    @JsonIgnore
    private String website_url;

    /**
     * Renamed for JSON, so it is written and read as vci_psw, while Java code uses getVdi_dsn and
     * setVdi_dsn. The matching annotation on the setter keeps reading consistent with writing.
     */
    @JsonProperty("vci_psw")
    private String vdi_dsn = "";
    /**
     * Leaves every field at its declared default; values are then filled through the setters.
     */
    public VDIInfo() {
    		
    }
    public int getActivation_state() {
        return activation_state;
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

    public void setActivation_state(int activation_state) {
        this.activation_state = activation_state;
    }

    /**
     * This annotation matches the one on the field, so JSON input that contains appkey is not
     * bound to it.
     */
    @JsonIgnore
    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    @JsonIgnore
    public void setBoard_type(String board_type) {
        this.board_type = board_type;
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

    @JsonIgnore
    public void setLicense_url(String license_url) {
        this.license_url = license_url;
    }

    public void setMachine_type(String machine_type) {
        this.machine_type = machine_type;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSpecial_type(String special_type) {
        this.special_type = special_type;
    }

    @JsonProperty("vci_psw")
    public void setVdi_dsn(String vdi_dsn) {
        this.vdi_dsn = vdi_dsn;
    }

    @JsonIgnore
    public void setWebsite_url(String website_url) {
        this.website_url = website_url;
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
