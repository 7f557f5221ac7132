package com.bosch.vdi.message;

import java.util.ArrayList;
import java.util.List;

/**
 * PAUSE and RESUME reply: the linked brands that were paused or resumed too.
 */
public class WebVdiUpdateLinkReply extends WebMsgReply {
	private List<String> brands = new ArrayList<String>();

	public List<String> getBrands() {
		return brands;
	}

	public void setBrands(List<String> brands) {
		this.brands = brands;
	}
}
