/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.bosch.vdi.model;

public class MultiLang {

}
