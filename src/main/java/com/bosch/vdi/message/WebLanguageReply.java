/*
 * Reply holding a language code and a list of TableLanguageList rows, beside the inherited reply
 * fields.
 */
package com.bosch.vdi.message;

import com.bosch.vdi.storage.TableLanguageList;

import java.util.List;

public class WebLanguageReply extends WebMsgReply {
    /**
     * Neither field has an initializer, so both stay null until their setters run.
     */
    private List<TableLanguageList> languageList; 
    private String language;

    public String getLanguage() {
		return language;
	}

	public List<TableLanguageList> getLanguageList() {
		return languageList;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLanguageList(List<TableLanguageList> languageList) {
		this.languageList = languageList;
	}

	public WebLanguageReply() {
		super();
	}
}
