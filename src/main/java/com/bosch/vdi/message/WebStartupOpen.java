/*
 * Incoming startup message with a refresh flag and a list of text numbers, defaulting to false and
 * an empty list.
 */
package com.bosch.vdi.message;

import java.util.ArrayList;
import java.util.List;

public class WebStartupOpen extends WebMsg {
    private boolean isRefresh= false;
    /**
     * setTextnumbers replaces this list outright, so passing null replaces the empty default with
     * null.
     */
    private List<String> textnumbers = new ArrayList<String>();
    
	public boolean isRefresh() {
		return isRefresh;
	}

	public List<String> getTextnumbers() {
		return textnumbers;
	}

	public void setIsRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	public void setTextnumbers(List<String> textnumbers) {
		this.textnumbers = textnumbers;
	}

	public WebStartupOpen() {
        super();
    }
}
