/*
 * Holds the owner and contact details sent to the VDI with a combined register-and-activate
 * request, on top of what VdiActivateRequest carries. Every field starts as "", so a detail that
 * is never set reads as an empty string, not null. There are two ways in: the command constructor
 * builds a request to send, and the no-argument one passes an empty command up to the parent.
 */
package com.bosch.vdi.model;

/**注册并激活**/
public class VdiRegisterRequest extends VdiActivateRequest {
    /**
     * Names the VDI by its serial number. VDILinkService.link resends queued requests by looking
     * them up with this same sn when a link is made.
     */
    private String sn = "";
    private String firstname = "";
    private String lastname = "";
    private String company = "";
    private String email = "";
    private String telephone = "";
    private String mobile = "";
    private String fax = "";
    private String country = "";
    private String province = "";
    private String city = "";
    private String address = "";
    private String postcode = "";

    /**
     * For Jackson, which reads a queued request back from TableActivate.
     */
    public VdiRegisterRequest() {
        // The parent constructor needs a command, so an empty one is passed until the stored
        // JSON's members are applied.
        super("");
    }

    /**
     * The command set here goes out with the request. When the VDI answers with that command plus
     * _REPLY and result 0, VDILinkService removes the queued entry for this sn and command.
     */
    public VdiRegisterRequest(String command) {
        super(command);
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getFax() {
        return fax;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getProvince() {
        return province;
    }

    public String getSn() {
        return sn;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
