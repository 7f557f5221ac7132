package com.bosch.vdi.model;

/**
 * One image of SliderImageResponse's imglist. No member is read yet.
 */
public class SliderImageItem {

}
