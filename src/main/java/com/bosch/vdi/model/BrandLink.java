/*
 * Holds one pair of identifiers, a brand id and a linked id, stored and read through plain
 * accessors with no checks.
 */
package com.bosch.vdi.model;

public class BrandLink {

	private String brand_id;
	private String linked_id;

	public String getBrand_id() {
		return brand_id;
	}

	public String getLinked_id() {
		return linked_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public void setLinked_id(String linked_id) {
		this.linked_id = linked_id;
	}

}
