/*
 * A request that sends a device's list of brand sync items. The serial number goes to VdiRequest,
 * and the list starts empty so items can be added to it.
 */
package com.bosch.vdi.model;

import java.util.ArrayList;
import java.util.List;

// Synchronize all brand version of VDI
public class VdiBrandSyncRequest extends VdiRequest {
    private List<BrandSyncItem> brand_list = new ArrayList<BrandSyncItem>();

    public VdiBrandSyncRequest(String sn) {
        super(sn);
    }

    public List<BrandSyncItem> getBrand_list() {
        return brand_list;
    }

    public void setBrand_list(List<BrandSyncItem> brand_list) {
        this.brand_list = brand_list;
    }

}
