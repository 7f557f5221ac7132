/*
 * A request that edits the changeable About details of a device: the contact person and number,
 * the workshop name, code and address, and a remark. It extends VdiRequest for the common request
 * fields. All six strings stay null until set, unlike the empty-string defaults in VDIInfo.
 */
package com.bosch.vdi.model;

/**修改“关于”页面中透醒的能修改的数据，其余的不能修改**/
public class VdiAboutEditRequest extends VdiRequest {
    // 联系人
    private String contact_person;
    // 联系方式
    private String contact_number;
    // 修理厂名
    private String workshop_name;
    // 修理厂代码
    private String workshop_code;
    // 修理厂地址
    private String workshop_address;
    // 备注
    private String remark;

    public String getContact_number() {
        return contact_number;
    }

    public String getContact_person() {
        return contact_person;
    }

    public String getRemark() {
        return remark;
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

    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }

    public void setContact_person(String contact_person) {
        this.contact_person = contact_person;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
