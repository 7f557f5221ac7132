package com.bosch.vdi.message;

import com.bosch.vdi.utils.Environment;
import com.bosch.vdi.utils.JsonUtil;

import java.util.Map;

/**
 * The base message class that backend replies to web pages.
 */
public class WebMsgReply
{
	/**
	 * Message to reply the web.
	 */
	protected String msg;

	/**
	 * Target page name.
	 */
	protected String page = "";

	/**
	 * Target subpage name.
	 */
	protected String subpage = "";

	/**
	 * Command name.
	 */
	protected String command = "";

	/**
	 * Texts sent along with the reply.
	 */
	protected Map<String, String> texts;

	/**
	 * Serial number of message.
	 */
	protected int serial = 0;

	/**
	 * Result code.
	 * 0 is success.
	 */
	protected int result = 0;

	public WebMsgReply()
	{
		serial = 0;
	}

	/**
	 * Lets a reply carry a chosen serial. The no-argument form leaves it at 0.
	 */
	public WebMsgReply(int s)
	{
		serial = s;
	}

	public String getCommand()
	{
		return command;
	}

	/**
	 * Derived text: with result 3 and msg null or empty, this returns the error text for 3. With
	 * result 0 or negative, it returns msg as is, possibly null.
	 */
	public String getMsg() {
		// if result is positive and no message is set, find error text by result.
		if (result > 0 && (msg == null || msg.isEmpty())) {
			return Environment.getInstance().getErrorText(result);
		} else {
			return msg;
		}
	}

	public String getPage()
	{
		return page;
	}

	public int getResult() {
		return result;
	}

	public int getSerial()
	{
		return serial;
	}

	public String getSubpage()
	{
		return subpage;
	}

	/**
	 * Null unless set, since texts has no initializer.
	 */
	public Map<String, String> getTexts() {
		return texts;
	}

	public void setCommand(String command)
	{
		this.command = command;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

	public void setPage(String page)
	{
		this.page = page;
	}

	/**
	 * Setting a positive result without a msg makes getMsg fall back to the error text.
	 */
	public void setResult(int result) {
		this.result = result;
	}

	public void setSerial(int serial)
	{
		this.serial = serial;
	}

	public void setSubpage(String subpage)
	{
		this.subpage = subpage;
	}

	public void setTexts(Map<String, String> texts) {
		this.texts = texts;
	}

	@Override
	public String toString()
	{
		return JsonUtil.toJson(this);
	}
}
