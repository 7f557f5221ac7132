/*
 * Reply carrying device description strings (firmware, hardware, OS and software versions, device
 * and product type, serial), contact and workshop details, a remark, and a history list of
 * VDIAddressInfo entries. Each getter and setter only returns or stores its own field; nothing is
 * validated or derived from another field.
 */
package com.bosch.vdi.message;

import com.bosch.vdi.model.VDIAddressInfo;

import java.util.ArrayList;
import java.util.List;

public class WebVdiAboutOpenReply extends WebMsgReply {
	/**
	 * The nine fields from here to contact_phone have no initializer and stay null until set,
	 * while the workshop fields and remark start as empty strings.
	 */
	private String fw_version;
	private String device_type;
	private String product_type;
	private String hw_version;
	private String os_version;
	private String sw_version;
	private String sn;
	private String contact_person;
	private String contact_phone;
	private String workshop_name = "";
	private String workshop_code = "";
	private String workshop_address = "";
	private String remark = "";
	/**
	 * Starts as an empty list; getHistory returns it itself so entries can be appended, while
	 * setHistory swaps in a different list.
	 */
	private List<VDIAddressInfo> history = new ArrayList<VDIAddressInfo>();
	
	public String getContact_person() {
		return contact_person;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public String getDevice_type() {
		return device_type;
	}

	public String getFw_version() {
		return fw_version;
	}

	public List<VDIAddressInfo> getHistory() {
		return history;
	}

	public String getHw_version() {
		return hw_version;
	}

	public String getOs_version() {
		return os_version;
	}

	public String getProduct_type() {
		return product_type;
	}
	
	public String getRemark() {
		return remark;
	}

	public String getSn() {
		return sn;
	}

	public String getSw_version() {
		return sw_version;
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

	public void setContact_person(String contact_person) {
		this.contact_person = contact_person;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public void setFw_version(String fw_version) {
		this.fw_version = fw_version;
	}

	public void setHistory(List<VDIAddressInfo> history) {
		this.history = history;
	}

	public void setHw_version(String hw_version) {
		this.hw_version = hw_version;
	}
	
	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}
	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setSw_version(String sw_version) {
		this.sw_version = sw_version;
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

	public WebVdiAboutOpenReply() {
		super();
	}
}
