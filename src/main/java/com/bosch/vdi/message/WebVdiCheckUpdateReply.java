/*
 * Reply holding a list of VersionInfo entries, empty by default; the getter returns that list
 * itself and the setter swaps it.
 */
package com.bosch.vdi.message;

import com.bosch.vdi.model.VersionInfo;

import java.util.ArrayList;
import java.util.List;

public class WebVdiCheckUpdateReply extends WebMsgReply {
	private List<VersionInfo> update_group = new ArrayList<VersionInfo>();

	public List<VersionInfo> getUpdate_group() {
		return update_group;
	}

	public void setUpdate_group(List<VersionInfo> update_group) {
		this.update_group = update_group;
	}

	public WebVdiCheckUpdateReply() {
		super();
	}
}
