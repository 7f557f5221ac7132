/*
 * Holds process-wide settings and text lookups behind one lazily created instance. init must run
 * first: it stores the OS environment and loads the properties file from the app data folder into
 * a static Properties shared by every caller. When the installed app version differs from the
 * stored one, init also refreshes selected defaults, and it creates the language content that the
 * text lookups read. Writes go through writeProperties, which updates the in-memory Properties and
 * rewrites the whole file. The static synchronized accessors guard hostapd_status and sn_bind on
 * the class lock, while instance fields such as userId and authCode have no locking.
 */
package com.bosch.vdi.utils;

import com.bosch.vdi.model.BrandLink;
import com.bosch.vdi.service.IOSEnvironment;
import com.bosch.vdi.storage.LanguageContent;
import com.bosch.vdi.storage.TableLanguageList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Environment {
	
	private static Environment instance;		
	/**
	 * Static, so its values are shared with the static accessors and live for the whole process.
	 */
	private static Properties config = new Properties();
	private static String hostapd_status = "UNKNOW";
	private static String sn_bind = "";
	
	Logger log = Logger.getLogger(Environment.class);	
	
	/**
	 * Resolved against the app data folder from osEnv in both init and storeConfig.
	 */
	private String profilepath = "platform.properties";
	private IOSEnvironment osEnv = null;
	
	private String userId = null;
	private String authCode = "";
	private LanguageContent contents = null;
	
	/**
	 * Private so getInstance is the only way to obtain the object.
	 */
	private Environment() {}
	
	public static synchronized String getHostapd_status() {
		return hostapd_status;
	}

	public static synchronized Environment getInstance() {
		if (instance == null) {
			instance = new Environment();			
		}
		return instance;
	}
	
	/**
	 * Reads vdi_sn from the properties on first use and again whenever the cached value is empty,
	 * so an empty stored value is looked up on every call.
	 */
	public static synchronized String getSn_bind() {
		if (sn_bind == null || sn_bind.isEmpty()) {
			sn_bind = Environment.getInstance().getKeyValue("vdi_sn");
		}
		return sn_bind;
	}

	public static synchronized void setHostapd_status(String hostapd_status) {
		Environment.hostapd_status = hostapd_status;
	}
	
	/**
	 * Persists to the properties file first and then updates the cache; a failed file write is
	 * only logged.
	 */
	public static synchronized void setSn_bind(String value) {
		Environment.getInstance().writeProperties("vdi_sn", value);
		Environment.sn_bind = value;
	}
	
	/**
	 * Rewrites every property with info as the header comment; I/O errors are only logged, so
	 * callers cannot tell whether the file was saved.
	 */
	private void storeConfig(String info) {            
        OutputStream out = null;  
        try {                  
            out = new FileOutputStream(this.osEnv.getAppDataFolder() + this.profilepath);  
            config.store(out, info); 
        } catch (IOException e) {  
        	log.error(e);
        } finally {
        	if (out != null) {
        		try {
					out.close();
				} catch (IOException e) {
					log.error(e);
				}
        	}
        }
    }  

	public String getAppDataFolder() {
		return this.osEnv.getAppDataFolder();		
	}
	
	public String getAppDownloadFolder() {
		return this.osEnv.getAppDownloadFolder();
	}
	
	public String getAppVersion() {
		return config.getProperty("app_version");
	}
	
	public String getAuthCode() {
		return this.authCode;
	}
	
	/**
	 * Joins the app data folder and "blackbox" directly, so that folder path must end with a
	 * separator; the directory is created on first request, and a failed mkdirs still returns the
	 * path.
	 */
	public String getBlackboxFolder() {
		String path = this.osEnv.getAppDataFolder() + "blackbox" + File.separator;
		File pathFile = new File(path);  
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}	
		return path;
	}
	
	public List<BrandLink> getBrandLinkList(String lang){
		return this.contents.getBrandLinkList(lang);		
	}
	
	public List<BrandLink> getBrandLinkedList(String lang){
		return this.contents.getBrandLinkedList(lang);		
	}
	
	/**
	 * Maps each known code to a key in the current language content, and two network codes share
	 * one text; an unknown code gets the default text with the code appended, e.g. 123 gives that
	 * text followed by "[Error:123]".
	 */
	public String getErrorText(int code) {
		String text;
		switch (code) {
		case Constants.ERR_VDI_GET_WIFI_MODE_FAILED:
			text = this.getLanguageContent("10000139");
			break;
		case Constants.ERR_VDI_SET_WIFI_MODE_FAILED:
			text = this.getLanguageContent("10000138");
			break;
		case Constants.ERR_VDI_LOGGED_STATE_EXPIRED:	
			text = this.getLanguageContent("10000051");
			break;
		case Constants.ERR_VDI_SYSTEM_BUSY:	
			text = this.getLanguageContent("10000052");
			break;
		case Constants.ERR_VDI_NETWORK_ACCEPT_FAILED:
			text = this.getLanguageContent("10000053");
			break;
		case Constants.ERR_VDI_UPDATE_UPGRADE_INFO_FAILED:
			text = this.getLanguageContent("10000054");
			break;
		case Constants.ERR_VDI_EXTRACT_FILE_FAILED:
			text = this.getLanguageContent("10000055");
			break;
		case Constants.ERR_VDI_INVALID_UPGRADE_FILE:			
			text = this.getLanguageContent("10000056");
			break;
		case Constants.ERR_VDI_DATABASE_ACCESS_ERROR:
			text = this.getLanguageContent("10000057");
			break;
		case Constants.ERR_VDI_FIRMWARE_UPGRADE_FAILED:
			text = this.getLanguageContent("10000058");
			break;
		case Constants.ERR_VDI_SOFTWARE_UPGRADE_FAILED:
			text = this.getLanguageContent("10000059");
			break;
		case Constants.ERR_VDI_REJECT_REQUEST_FOR_UPGRADING:
			text = this.getLanguageContent("10000060");
			break;
		case Constants.RESULT_SUCCESS:
			text = this.getLanguageContent("10000000");
			break;
		case Constants.LOGIN_RESULT_INVALID_USER_NAME:
			text = this.getLanguageContent("10000002");
			break;
		case Constants.LOGIN_RESULT_INVALID_PASSWORD:
			text = this.getLanguageContent("10000003");
			break;
		case Constants.LOGIN_RESULT_LOGGED:
			text = this.getLanguageContent("10000004");
			break;
		case Constants.LOGIN_RESULT_LOGGED_BY_OTHER:
			text = this.getLanguageContent("10000019");
			break;
		case Constants.LOGIN_RESULT_LOGGED_BY_OTHER_EXCLUSIVE:
			text = this.getLanguageContent("10000005");
			break;
		case Constants.ERR_VDI_INVALID_CLIENT_REQUEST:
			text = this.getLanguageContent("10000006");
			break;
		case Constants.ERR_VDI_INSUFFICIENT_STORAGE:
			text = this.getLanguageContent("10000007");
			break;
		case Constants.ERR_VDI_FILE_WRITE_FAILED:
			text = this.getLanguageContent("10000008");
			break;
		case Constants.ERR_VDI_FILE_TRANSFER_SERVICE_BUSY:
			text = this.getLanguageContent("10000009");
			break;
		case Constants.ERR_VDI_FILE_TRANSFER_TIMEOUT:
			text = this.getLanguageContent("10000010");
			break;
		case Constants.ERR_VDI_FILE_CHECKING_FAILED:
			text = this.getLanguageContent("10000011");
			break;
		case Constants.ERR_VDI_NETWORK_READ_FAILED:
			text = this.getLanguageContent("10000012");
			break;
		case Constants.ERR_VDI_NETWORK_WRITE_FAILED:
			text = this.getLanguageContent("10000013");
			break;
		case Constants.ERR_VDI_IPC_REQUEST_FAILED:
			text = this.getLanguageContent("10000014");
			break;
		case Constants.ERR_VDI_INVALID_PARAMETERS:
			text = this.getLanguageContent("10000015");
			break;
		case Constants.ERR_VDI_RECOVERING_FW:
			text = this.getLanguageContent("10000225");
			break;		
		case Constants.ERR_VDI_CLIENT_APP_OUTDATED:
			text = this.getLanguageContent("10000197");
			break;
		case Constants.ERR_VDI_SERVER_SOFTWARE_OUTDATED:
			text = this.getLanguageContent("10000198");
			break;
		case Constants.ERR_VDI_INVALID_FILE_SIGNATURE:
			text = this.getLanguageContent("10000199");
			break;
		case Constants.ERR_UPDATE_TASK_ERROR:
			text = this.getLanguageContent("10000044");
			break;
		case Constants.ERR_LICENSE_DOWNLOAD_FAILED:
			text = this.getLanguageContent("10000128");
			break;
		case Constants.LOGIN_RESULT_TIMEOUT:
			text = this.getLanguageContent("10000016");
			break;
		case Constants.BROADCAST_NO_RESPONSE:
			text = this.getLanguageContent("10000017");
			break;
		case Constants.ERR_CONNECT_VDI_FAILED:
			text = this.getLanguageContent("10000018");
			break;
		case Constants.ERR_SERVER_NO_RESPOND:case Constants.ERR_NETWORK_NOT_AVAILABLE:
			text = this.getLanguageContent("10000045");
			break;
		case Constants.RESULT_FAILED:
			text = this.getLanguageContent("10000231");
			break;
		default:
			text = this.getLanguageContent("10000001") + "[Error:" + code + "]";
		}
		
		return text;
	}
	
	public String getKeyValue(String key) {
		return config.getProperty(key);
	}
	
	public String getLanguageContent(String key) {
		return this.contents.getLanguageContent(key);
	}
	
	/**
	 * Looks up each key in turn; repeated keys end up as one entry, and an empty list gives an
	 * empty map.
	 */
	public Map<String, String> getLanguageContents(List<String> keys) {
		Map<String, String> content = new HashMap<String, String>();
		for (String key: keys) {
			content.put(key, this.contents.getLanguageContent(key));
		}
		return content;
	}
	
	public List<TableLanguageList> getLanguageList(){
		return this.contents.getLanguageList();
	}
	
	public String getLanguage_code() {
		return config.getProperty("language_code");
	}
	
	/**
	 * null until init runs, so the folder getters throw if called earlier.
	 */
	public IOSEnvironment getOSEnvironment() {
		return this.osEnv;
	}	
	
	/**
	 * Same pattern as getBlackboxFolder, but with an "upgrade" subfolder under the download
	 * folder.
	 */
	public String getUpgradeFolder() {
		String path = this.osEnv.getAppDownloadFolder() + "upgrade" + File.separator;
		File pathFile = new File(path);  
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}	
		return path;
	}
	
	public String getUserId() {
		return this.userId;
	}
	
	/**
	 * Load or update failures, such as a missing properties file, are logged and swallowed,
	 * leaving config as it was; the language content is still created, and only once, so later
	 * calls to init keep the same instance.
	 */
	public void init(IOSEnvironment osEnv) {
		this.osEnv = osEnv;
		try {			
			InputStream in1 = new FileInputStream(this.osEnv.getAppDataFolder() + this.profilepath);
			config.load(in1);
			in1.close();	
			// A stored app_version that is absent compares unequal, so a first run also copies the
			// defaults and saves the file.
			if (this.osEnv.getAppVersion().equals(this.getAppVersion()) == false) {
				// 更新设置中的app_version，并同时更新以下几项内容
				config.setProperty("app_version", this.osEnv.getAppVersion());	
				// 同时更新部分默认设置内容
				Properties defaultConfig = this.osEnv.getDefaultConfig();
				if (defaultConfig != null) {
					config.setProperty("app_type", defaultConfig.getProperty("app_type"));
					config.setProperty("app_key", defaultConfig.getProperty("app_key"));	
					config.setProperty("website_url", defaultConfig.getProperty("website_url"));
					
					config.setProperty("file_server", defaultConfig.getProperty("file_server"));
					config.setProperty("license_url", defaultConfig.getProperty("license_url"));
				}					
				this.storeConfig("Update to version " + this.osEnv.getAppVersion());				
			}
		} catch (Exception e) {  
	       log.error(e.getMessage());  
	    }
		
		if (this.contents == null) {
			this.contents = new LanguageContent();
		}
	}
	
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
	
	/**
	 * The in-memory language switches before the choice is persisted.
	 */
	public void setLanguage_code(String code) {
		this.contents.changeLanguage(code);		
		this.writeProperties("language_code", code);
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Each call rewrites the whole file, so setting several keys costs one file write per key.
	 */
	public void writeProperties(String key, String value) {
		config.setProperty(key, value);
		this.storeConfig("Update '"+key+"' value");		
    }
	
}
