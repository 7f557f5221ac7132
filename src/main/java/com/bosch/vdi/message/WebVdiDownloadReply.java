package com.bosch.vdi.message;

import java.util.ArrayList;
import java.util.List;

/**
 * DOWNLOAD_REPLY that names the brands whose download could not start.
 */
public class WebVdiDownloadReply extends WebMsgReply {
	private List<String> brandIds = new ArrayList<String>();

	public List<String> getBrandIds() {
		return brandIds;
	}

	public void setBrandIds(List<String> brandIds) {
		this.brandIds = brandIds;
	}
}
