/*
 * Describes how to reach one device: its serial number, IP address, service ports, login name and
 * password, activation state and last contact time. It also holds two runtime flags, one for
 * online and one for connected. Devices sort with connected ones first, then online ones, then the
 * most recently seen. copy overwrites every field from another instance.
 */
package com.bosch.vdi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * 
 *VDI连接地址信息，包括IP地址
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VDIAddressInfo implements Comparable<VDIAddressInfo> {
	private String sn = "";// VDI的序列号
	private int activation_state;// 激活状态。 0：未激活，1：激活
	private String ip = "";
	/**
	 * Each port defaults to 0 and is stored without range checks.
	 */
	private int http_port = 0;
	private int websocket_port = 0;
	private int setup_port = 0;
	private int setup_ssl_port = 0;
	private String user_name = "";// 连接用户名
	private String user_psw = "";// 连接口令
	private String connect_mode = "";// 首次连接方式
	private String last_time = "";// 最后一次通讯中文时间，格式:yyyy-MM-dd HH:mm:ss

	/**
	 * Set at runtime. In compareTo it ranks a device ahead of offline ones when connect_status is
	 * the same on both sides.
	 */
	private boolean online = false;
	// 是否已经连接上，不在hessian内部使用,json也不在外部使用
	private boolean connect_status = false;

	/**
	 * Returns a negative number when this device should come first. For example, a connected
	 * device compared against a device that is only online gives -1. For two offline, unconnected
	 * devices with different times, the later one comes first, because
	 * otherDate.compareTo(thisDate) is negative when this one is later.
	 */
	@Override
	public int compareTo(VDIAddressInfo o) {
		// 先状态，状态相同后比较时间
		if (connect_status != o.getConnect_status()) {
			if (connect_status)
				return -1;
			return 1;
		}
		if (online != o.getOnline()) {
			if (online)
				return -1;
			return 1;
		}
		// Equal strings, including two nulls or two empty strings, skip parsing and count as
		// equal.
		if (!Objects.equals(last_time, o.getLast_time())) {
			// A new formatter is built on every call, because SimpleDateFormat instances are not
			// thread-safe.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date thisDate;
			try {
				// A missing time on this side ranks this device after the other one. A missing
				// time on the other side ranks this device first.
				if (getLast_time() == null || getLast_time().isEmpty())
					return 1;
				thisDate = format.parse(getLast_time());
				Date otherDate;
				if (o.getLast_time() == null || o.getLast_time().isEmpty())
					return -1;
				otherDate = format.parse(o.getLast_time());
				return otherDate.compareTo(thisDate);
			} catch (ParseException e) {
				// A time that does not match the pattern is logged, and the method falls through
				// to return 0.
				e.printStackTrace();
			}
		}
		return 0;
	}

	public VDIAddressInfo() {

	}

	/**
	 * Overwrites all thirteen fields with the other instance's values, and strings are assigned by
	 * reference. A null argument leaves this instance unchanged.
	 */
	public void copy(VDIAddressInfo other) {
		if (other == null)
			return;
		this.sn = other.getSn();
		this.ip = other.getIp();
		this.http_port = other.getHttp_port();
		this.websocket_port = other.getWebsocket_port();
		this.setup_port = other.getSetup_port();
		this.setup_ssl_port = other.getSetup_ssl_port();
		this.user_name = other.getUser_name();
		this.user_psw = other.getUser_psw();
		this.connect_mode = other.getConnect_mode();

		this.last_time = other.getLast_time();
		this.activation_state = other.getActivation_state();
		this.online = other.getOnline();
		this.connect_status = other.getConnect_status();
	}

	public int getActivation_state() {
		return activation_state;
	}

	public String getConnect_mode() {
		return connect_mode;
	}

	public boolean getConnect_status() {
		return connect_status;
	}

	public int getHttp_port() {
		return http_port;
	}

	public String getIp() {
		return ip;
	}

	public String getLast_time() {
		return last_time;
	}

	public boolean getOnline() {
		return online;
	}

	public int getSetup_port() {
		return setup_port;
	}

	public int getSetup_ssl_port() {
		return setup_ssl_port;
	}

	public String getSn() {
		return sn;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_psw() {
		return user_psw;
	}

	public int getWebsocket_port() {
		return websocket_port;
	}

	public void setActivation_state(int activation_state) {
		this.activation_state = activation_state;
	}

	public void setConnect_mode(String connect_mode) {
		this.connect_mode = connect_mode;
	}

	public void setConnect_status(boolean connect_status) {
		this.connect_status = connect_status;
	}

	public void setHttp_port(int http_port) {
		this.http_port = http_port;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setSetup_port(int setup_port) {
		this.setup_port = setup_port;
	}

	public void setSetup_ssl_port(int setup_ssl_port) {
		this.setup_ssl_port = setup_ssl_port;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setUser_psw(String user_psw) {
		this.user_psw = user_psw;
	}

	public void setWebsocket_port(int websocket_port) {
		this.websocket_port = websocket_port;
	}

}
