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

/**
 * Process-wide singleton holding settings from platform.properties in the app data folder, the OS
 * environment and the language texts. osEnv and contents stay null until init runs, so most
 * getters need init first.
 */
public class Environment {
	
	private static Environment instance;		
	/**
	 * Static, so every caller shares one settings table.
	 */
	private static Properties config = new Properties();
	private static String hostapd_status = "UNKNOW";
	private static String sn_bind = "";
	
	Logger log = Logger.getLogger(Environment.class);	
	
	private String profilepath = "platform.properties";
	private IOSEnvironment osEnv = null;
	
	private String userId = null;
	private String authCode = "";
	private LanguageContent contents = null;
	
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
	 * Loaded lazily from "vdi_sn". While the value is still empty, each call reads it again.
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
	 * Persisted to the file before the cached value changes.
	 */
	public static synchronized void setSn_bind(String value) {
		Environment.getInstance().writeProperties("vdi_sn", value);
		Environment.sn_bind = value;
	}
	
	/**
	 * Rewrites the whole settings file. The app data folder path must end with a separator. Errors
	 * are only logged.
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
	 * Created on first use. The returned path ends with a separator.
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
	 * Maps numeric error codes to language keys; 2003 and 2008 share one text. Unknown codes get
	 * the generic text with the code appended, e.g. 99 gives the "10000001" text + "[Error:99]".
	 */
	public String getErrorText(int code) {
		String text;
		switch (code) {
		case 39:
			text = this.getLanguageContent("10000139");
			break;
		case 40:
			text = this.getLanguageContent("10000138");
			break;
		case 17:	
			text = this.getLanguageContent("10000051");
			break;
		case 18:	
			text = this.getLanguageContent("10000052");
			break;
		case 19:
			text = this.getLanguageContent("10000053");
			break;
		case 20:
			text = this.getLanguageContent("10000054");
			break;
		case 21:
			text = this.getLanguageContent("10000055");
			break;
		case 22:			
			text = this.getLanguageContent("10000056");
			break;
		case 23:
			text = this.getLanguageContent("10000057");
			break;
		case 24:
			text = this.getLanguageContent("10000058");
			break;
		case 25:
			text = this.getLanguageContent("10000059");
			break;
		case 16:
			text = this.getLanguageContent("10000060");
			break;
		case 0:
			text = this.getLanguageContent("10000000");
			break;
		case 1:
			text = this.getLanguageContent("10000002");
			break;
		case 2:
			text = this.getLanguageContent("10000003");
			break;
		case 3:
			text = this.getLanguageContent("10000004");
			break;
		case 4:
			text = this.getLanguageContent("10000019");
			break;
		case 5:
			text = this.getLanguageContent("10000005");
			break;
		case 6:
			text = this.getLanguageContent("10000006");
			break;
		case 7:
			text = this.getLanguageContent("10000007");
			break;
		case 8:
			text = this.getLanguageContent("10000008");
			break;
		case 9:
			text = this.getLanguageContent("10000009");
			break;
		case 10:
			text = this.getLanguageContent("10000010");
			break;
		case 11:
			text = this.getLanguageContent("10000011");
			break;
		case 12:
			text = this.getLanguageContent("10000012");
			break;
		case 13:
			text = this.getLanguageContent("10000013");
			break;
		case 14:
			text = this.getLanguageContent("10000014");
			break;
		case 15:
			text = this.getLanguageContent("10000015");
			break;
		case 38:
			text = this.getLanguageContent("10000225");
			break;		
		case 47:
			text = this.getLanguageContent("10000197");
			break;
		case 48:
			text = this.getLanguageContent("10000198");
			break;
		case 49:
			text = this.getLanguageContent("10000199");
			break;
		case 2006:
			text = this.getLanguageContent("10000044");
			break;
		case 2005:
			text = this.getLanguageContent("10000128");
			break;
		case 2000:
			text = this.getLanguageContent("10000016");
			break;
		case 2001:
			text = this.getLanguageContent("10000017");
			break;
		case 2002:
			text = this.getLanguageContent("10000018");
			break;
		case 2003:case 2008:
			text = this.getLanguageContent("10000045");
			break;
		case 2014:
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
	 * Every requested key gets an entry, whatever the lookup returns.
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
	
	public IOSEnvironment getOSEnvironment() {
		return this.osEnv;
	}	
	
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
	 * Loads the settings. When the app version differs, it copies five keys from the defaults and
	 * stores the file. Failures are only logged, and the language texts are still created.
	 */
	public void init(IOSEnvironment osEnv) {
		this.osEnv = osEnv;
		try {			
			InputStream in1 = new FileInputStream(this.osEnv.getAppDataFolder() + this.profilepath);
			config.load(in1);
			in1.close();	
			// The stored version is the argument, so a file without app_version counts as a
			// version change.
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
		
		// Created only once, even if init runs again.
		if (this.contents == null) {
			this.contents = new LanguageContent();
		}
	}
	
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
	
	public void setLanguage_code(String code) {
		// The language is switched before the choice is persisted.
		this.contents.changeLanguage(code);		
		this.writeProperties("language_code", code);
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void writeProperties(String key, String value) {
		config.setProperty(key, value);
		this.storeConfig("Update '"+key+"' value");		
    }
	
}
