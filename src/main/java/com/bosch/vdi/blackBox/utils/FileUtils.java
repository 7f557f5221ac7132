/*
 * Deletes a file by path; ROOT_FOLDER holds a default folder path shared through a static field.
 */
package com.bosch.vdi.blackBox.utils;

import java.io.File;

public class FileUtils {

	/**
	 * Public, static and non-final, so any code can reassign it for every caller.
	 */
	public static String ROOT_FOLDER = "c:/";
	
	public static boolean deleteFile(String fileName) {
	    boolean result = false;
	    File f = new File(fileName);
	    try {
	        if (f.exists()) {
	        	f.delete();
	            result = true;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return result;
	}
	
}
