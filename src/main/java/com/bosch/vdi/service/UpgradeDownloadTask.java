/*
 * Describes one downloadable upgrade package, or a licence when type is LICENSE, and runs its
 * download through an HttpClient. executeTask builds the source URL from the file server or
 * licence URL setting plus file_url. It passes that URL, the target path and the MD5 to the client
 * and returns the TaskState the client reports afterwards. Fields marked JsonIgnore stay out of
 * serialised output. Reading download_size, including through its getter during Jackson
 * serialisation, re-measures progress from the file on disk or from the client. pauseDownload acts
 * on the same client instance that executeTask uses.
 */
package com.bosch.vdi.service;

import com.bosch.vdi.communication.HttpClient;
import com.bosch.vdi.utils.Environment;
import com.bosch.vdi.utils.HttpDownloadCallback;
import com.bosch.vdi.utils.TaskState;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;

import org.apache.log4j.Logger;

public class UpgradeDownloadTask {
	@JsonIgnore
	private Logger			log			= Logger.getLogger(this.getClass());
	@JsonIgnore
	private String			fileserver	= Environment.getInstance().getKeyValue("file_server");
	private String			type		= "";																// 数据类型，特殊类型：LICENSE
	private String			brand_id	= "";
	private String			version		= "";
	private String			date		= "";
	private String			language	= "";
	private String			description	= "";
	private String			status		= "";
	private String			file_url	= "";
	private String			file_path	= "";																// 下载的完整存放路径
	private String			md5			= "";
	private long			file_size	= 0;
	private long			download_size	= 0;

	@JsonIgnore
	private HttpClient		httpClient	= new HttpClient();

	/**
	 * Prefers the length of the target file when it exists as a regular file, and otherwise asks
	 * the client how much it has received; a result of 0 leaves the previous download_size
	 * untouched.
	 */
	public void calculateDownloadData() {
		long len = 0;
		File file = new File(getFile_path());
		if (file.exists() && file.isFile()) {
			len = file.length();
		} else
			len = httpClient.getDownloadedSize();
		if (len > 0)
			setDownload_size(len);
	}

	public TaskState executeTask() {
		TaskState ret = TaskState.DOWNLOAD_WAITING;
		File file = new File(Environment.getInstance().getUpgradeFolder());
		if (!file.exists()) {
			// mkdir creates only the last folder level, so the parent of the upgrade folder must
			// already exist.
			file.mkdir();
		}
		String path = fileserver + getFile_url();
		// For a licence the file server is bypassed: a file_url of "/lic/a.dat" becomes the
		// license_url setting followed by "lic/a.dat".
		if (getType().equals("LICENSE")) {
			path = Environment.getInstance().getKeyValue("license_url") + getFile_url().substring(1); // 此处substring是为了去掉根目录/
		}
		// The progress callback is empty, so progress is only visible by reading download_size.
		httpClient.DownLoadFile(path, getFile_path(), getMd5(), new HttpDownloadCallback() {
			@Override
			public void execute(long downloadSize, long totalSize) {
			}
		});
		ret = httpClient.getDownloadState();
		if (ret == TaskState.DOWNLOAD_PAUSE) {
			log.info("ExecuteTask Pause Download:" + getFile_path());
		} else if (ret == TaskState.DOWNLOADED) {
			log.info("ExecuteTask Download Success:" + getFile_path());
		} else {
			log.info("ExecuteTask:[" + ret + "]" + getFile_path());
		}
		return ret;		

	}

	public String getBrand_id() {
		return brand_id;
	}

	public String getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Refreshes download_size before returning it, so every read, serialisation included, checks
	 * the file system.
	 */
	public long getDownload_size() {
		calculateDownloadData();

		return download_size;
	}

	public String getFile_path() {
		return file_path;
	}

	public long getFile_size() {
		return file_size;
	}

	public String getFile_url() {
		return file_url;
	}

	public String getLanguage() {
		return language;
	}

	public String getMd5() {
		return md5;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Sets the pause state on the same client that executeTask uses and mirrors it in the status
	 * string.
	 */
	public void pauseDownload() {
		httpClient.setState(TaskState.DOWNLOAD_PAUSE);
		setStatus("DOWNLOAD_PAUSE");
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDownload_size(long download_size) {
		this.download_size = download_size;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
