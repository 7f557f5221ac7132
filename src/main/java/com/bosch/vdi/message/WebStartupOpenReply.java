/*
 * Startup reply listing main functions as FunctionItem entries, plus a language code and a
 * string-to-string map. FunctionItem is a non-static inner class, so each item is created through
 * an enclosing reply instance, for example reply.new FunctionItem(1, img, 0, name).
 */
package com.bosch.vdi.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebStartupOpenReply extends WebMsgReply {
	/**
	 * Starts empty and getMainfunlist returns this list itself, so items can be added to it
	 * directly.
	 */
	private List<FunctionItem> mainfunlist = new ArrayList<FunctionItem>();
	/**
	 * No initializer, so the code stays null until setLanguageCode runs.
	 */
	private String languageCode;
	private Map<String, String> txtnumbersMap = new HashMap<String, String>();
	
    public class FunctionItem{
		/**
		 * The only constructor assigns all four fields, so these defaults are always overwritten.
		 */
		private int id=0;
		private String img = "";
		private int index;
		private String name = "";

		public FunctionItem(int id, String img, int index, String name){
			this.id = id;
			this.img = img;
		    this.index = index;
		    this.name = name;
		}
		public int getId() {
			return id;
		}

		public String getImg() {
			return img;
		}
		
		public int getIndex() {
			return index;
		}

		public String getName() {
			return name;
		}
		public void setId(int id) {
			this.id = id;
		}

		public void setImg(String img) {
			this.img = img;
		}
		public void setIndex(int index) {
			this.index = index;
		}

		public void setName(String name) {
			this.name = name;
		}
    }
    
	public Map<String, String> getTxtnumbersMap() {
		return txtnumbersMap;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public List<FunctionItem> getMainfunlist() {
		return mainfunlist;
	}

	public void setMainfunlist(List<FunctionItem> mainfunlist) {
		this.mainfunlist = mainfunlist;
	}

	public void setTxtnumbersMap(Map<String, String> txtnumbersMap) {
		this.txtnumbersMap = txtnumbersMap;
	}

	public WebStartupOpenReply() {
		super();
	}
}
