/*
 * Base for messages arriving from web pages. Page, subpage and command identify where a message is
 * aimed and what it asks for, serial numbers it, and the parameters map carries loose key-value
 * data. Subclasses add typed fields on top of these.
 */
package com.bosch.vdi.message;

import com.bosch.vdi.utils.JsonUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

/**
 * The base message class for messages from web pages.
 * Unknown JSON properties are ignored when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebMsg {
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
     * Serial number of message.
     */
    protected int serial = 0;

    /**
     * Message parameters.
     */
    protected HashMap<String, Object> parameters = new HashMap<String, Object>();

    /**
     * Leaves serial at 0; the assignment repeats the field initializer.
     */
    public WebMsg() {
        serial = 0;
    }

    /**
     * Sets the serial number up front; every other field keeps its default.
     */
    public WebMsg(int s) {
        serial = s;
    }

    public String getCommand() {
        return command;
    }

    public String getPage() {
        return page;
    }

    /**
     * Returns the live map, so callers that change it change this message.
     */
    public HashMap<String, Object> getParameters() {
        return parameters;
    }

    public int getSerial() {
        return serial;
    }

    public String getSubpage() {
        return subpage;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     * Replaces the map reference outright; passing null leaves getParameters returning null.
     */
    public void setParameters(HashMap<String, Object> parameters) {
        this.parameters = parameters;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public void setSubpage(String subpage) {
        this.subpage = subpage;
    }

    @Override
    public String toString() {
        // Renders the message through JsonUtil.toJson, so logging or string concatenation shows
        // its JSON form.
        return JsonUtil.toJson(this);
    }
}
