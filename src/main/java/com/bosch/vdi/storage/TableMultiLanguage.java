/*
 * Holds one localized text entry, pairing the text with its language code and text number through
 * plain getters and setters that store values without any checks.
 */
package com.bosch.vdi.storage;

public final class TableMultiLanguage {
	private String content;//自定义语言文字
	private String language_code;//语言代码 如zh_CN en_US
	private String text_number;//语音文件名 如GET_SN-001
	
	public String getContent() {
		return content;
	}
	public String getLanguage_code() {
		return language_code;
	}
	public String getText_number() {
		return text_number;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setLanguage_code(String language_code) {
		this.language_code = language_code;
	}
	public void setText_number(String text_number) {
		this.text_number = text_number;
	}
	
}
