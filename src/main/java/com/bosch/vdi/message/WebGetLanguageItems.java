/*
 * Incoming web message listing text numbers to look up; the list starts empty and setTextnumbers
 * replaces it outright.
 */
package com.bosch.vdi.message;

import java.util.ArrayList;
import java.util.List;

public class WebGetLanguageItems extends WebMsg {

	private List<String> textnumbers = new ArrayList<String>();
	
	public List<String> getTextnumbers() {
		return textnumbers;
	}
	public void setTextnumbers(List<String> textnumbers) {
		this.textnumbers = textnumbers;
	}
	public WebGetLanguageItems(){
		super();
	}
}
