package com.bosch.vdi.model;

/**
 * A Wi-Fi network seen in a scan: its SSID and security ("WPA2-PSK", "NONE", ...). Equal when
 * both match, so a HashSet keeps one entry per network.
 */
public class AccessPoint {
	private String ssid;
	private String security;

	public AccessPoint(String ssid, String security) {
		this.ssid = ssid;
		this.security = security;
	}

	public String getSecurity() {
		return security;
	}

	public String getSsid() {
		return ssid;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AccessPoint)) {
			return false;
		}
		AccessPoint other = (AccessPoint) obj;
		return String.valueOf(ssid).equals(String.valueOf(other.ssid))
				&& String.valueOf(security).equals(String.valueOf(other.security));
	}

	@Override
	public int hashCode() {
		return String.valueOf(ssid).hashCode() * 31 + String.valueOf(security).hashCode();
	}
}
