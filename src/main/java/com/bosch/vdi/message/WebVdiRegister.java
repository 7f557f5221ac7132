/*
 * Incoming registration message carrying form values as strings: login name, password and its
 * confirmation, phone, mobile, fax and email, name parts, company and postal address, plus a
 * serial. Every field starts null, and each accessor only stores or returns its own field, so
 * nothing here compares or validates the values. WebMsg supplies page, subpage, command, the int
 * serial and the parameters map.
 */
package com.bosch.vdi.message;

public class WebVdiRegister extends WebMsg {
	private String regUsername;
	private String regPassword;
	private String regConfirmPwd;
	private String regTelephone;
	private String regMobile;
	private String regFax;
	private String regEmail;
	private String regLastName;
	private String regFirstName;
	private String regCompany;
	private String regAddress;
	private String regCity;
	private String regCountry;
	private String regProvince;
	private String regPostcode;
	/**
	 * This string sn belongs to this class alone and is separate from the int serial inherited
	 * from WebMsg.
	 */
	private String sn;
	
	public String getRegAddress() {
		return regAddress;
	}
	public String getRegCity() {
		return regCity;
	}
	public String getRegCompany() {
		return regCompany;
	}
	public String getRegConfirmPwd() {
		return regConfirmPwd;
	}
	public String getRegCountry() {
		return regCountry;
	}
	public String getRegEmail() {
		return regEmail;
	}
	public String getRegFax() {
		return regFax;
	}
	public String getRegFirstName() {
		return regFirstName;
	}
	public String getRegLastName() {
		return regLastName;
	}
	public String getRegMobile() {
		return regMobile;
	}
	public String getRegPassword() {
		return regPassword;
	}
	public String getRegPostcode() {
		return regPostcode;
	}
	public String getRegProvince() {
		return regProvince;
	}
	public String getRegTelephone() {
		return regTelephone;
	}
	
	public String getRegUsername() {
		return regUsername;
	}
	public String getSn() {
		return sn;
	}
	public void setRegAddress(String regAddress) {
		this.regAddress = regAddress;
	}
	public void setRegCity(String regCity) {
		this.regCity = regCity;
	}
	public void setRegCompany(String regCompany) {
		this.regCompany = regCompany;
	}
	public void setRegConfirmPwd(String regConfirmPwd) {
		this.regConfirmPwd = regConfirmPwd;
	}
	public void setRegCountry(String regCountry) {
		this.regCountry = regCountry;
	}
	public void setRegEmail(String regEmail) {
		this.regEmail = regEmail;
	}
	public void setRegFax(String regFax) {
		this.regFax = regFax;
	}
	public void setRegFirstName(String regFirstName) {
		this.regFirstName = regFirstName;
	}
	public void setRegLastName(String regLastName) {
		this.regLastName = regLastName;
	}
	public void setRegMobile(String regMobile) {
		this.regMobile = regMobile;
	}
	public void setRegPassword(String regPassword) {
		this.regPassword = regPassword;
	}
	public void setRegPostcode(String regPostcode) {
		this.regPostcode = regPostcode;
	}
	public void setRegProvince(String regProvince) {
		this.regProvince = regProvince;
	}
	public void setRegTelephone(String regTelephone) {
		this.regTelephone = regTelephone;
	}
	
	public void setRegUsername(String regUsername) {
		this.regUsername = regUsername;
	}
	
	public void setSn(String sn) {
		this.sn = sn;
	}
	
	/**
	 * Leaves every registration field null; the WebMsg constructor sets serial to 0.
	 */
	public WebVdiRegister(){
		super();
	}
}
