/*
 * Describes one brand entry sent in a brand sync request: a type, brand code, brand id, region id
 * and version, all strings. Each field starts as an empty string, so an item whose setters are
 * never called carries empty values rather than nulls.
 */
package com.bosch.vdi.model;

// Synchronize all brand version of VDI
public class BrandSyncItem {
    private String type = "";
    private String brand_code = "";
    private String brand_id = "";
    private String region_id = "";
    private String version = "";
    public BrandSyncItem() {

    }

    public String getBrand_code() {
        return brand_code;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getRegion_id() {
        return region_id;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setBrand_code(String brand_code) {
        this.brand_code = brand_code;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
