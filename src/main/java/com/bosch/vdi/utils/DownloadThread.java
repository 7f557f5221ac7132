/*
 * Downloads one HTTP file to filePath with resumable progress and MD5 checking. run first accepts
 * an existing file whose MD5 matches. Otherwise it restores startPos and fileSize from a sidecar
 * named filePath plus ".info", or asks the server for the size. It then requests the remaining
 * range and appends it through WriteFile while a timer saves progress. A complete transfer is
 * checked against md5 and renamed, or deleted on mismatch; other threads poll progress and state
 * and can stop the loop with pauseDownload.
 */
package com.bosch.vdi.utils;

import com.bosch.vdi.communication.WriteFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class DownloadThread extends Thread {
	
	private Logger log = Logger.getLogger(getClass());
	
	private String fileUrl;
	private String filePath;
	private String md5;
	/**
	 * Bytes written so far; it is also the resume offset for the Range request and the value saved
	 * in the sidecar.
	 */
	private long startPos = 0;
	private long fileSize = 0;
	
	private File fileTemp = null;
	/**
	 * volatile so a pause set by another thread is seen by the read loop in run.
	 */
	private volatile TaskState state = TaskState.DOWNLOADING;
	
	private WriteFile writeFile = null;
	
	public DownloadThread(String fileUrl, String filePath, String md5) {
		this.fileUrl = fileUrl;
		this.filePath = filePath;
		this.md5 = md5;
		this.fileTemp = new File(this.filePath + ".info");
	}
	
	/**
	 * Sidecar layout is 32 bytes of MD5 text, then startPos and fileSize as longs; progress is
	 * restored only when those 32 bytes equal md5, so a sidecar saved for another checksum makes
	 * the download start from zero.
	 */
	private boolean read_nPos() {
		boolean result = false;
		if (fileTemp.exists()) {
			try {
				DataInputStream in = new DataInputStream(new FileInputStream(fileTemp));
				byte[] buffer = new byte[32];
				in.read(buffer, 0, 32);
				String md5 = new String(buffer, "UTF-8");
				if (md5.equals(this.md5)) {
					startPos = in.readLong();
					fileSize = in.readLong();
					result = true;
				}
				in.close();
			} catch (IOException e) {
				log.error("==read_nPos" + e.getMessage(), e);
			} catch (Exception e) {
				log.error("==read_nPos" + e.getMessage(), e);
			}
		}
		return result;
	}
	
	private void write_nPos() {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(fileTemp));
			out.write(md5.getBytes());
			out.writeLong(startPos);
			out.writeLong(fileSize);
			out.close();
		} catch (IOException e) {
			log.error("==write_nPos" + e.getMessage(), e);
		} catch (Exception e) {
			log.error("==write_nPos" + e.getMessage(), e);
		}	
	}
		
	/**
	 * Percentage rounded half-up to two places, e.g. 1234 of 5000 bytes gives 24.68; it stays 0
	 * until fileSize is known.
	 */
	public double getCompleteRate() {
		if (fileSize > 0) {
			double dratePt = startPos * 100.0 / fileSize;
			try {
				BigDecimal big = new BigDecimal(dratePt);
				return big.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
		return 0;
	}

	public long getDownloadedSize() {
		return startPos;
	}
	
	public String getFileName() {
		if (filePath != null) {
			int index =	filePath.lastIndexOf('/');
			return filePath.substring(index + 1);
		}else {
			return "";
		}		
	}
	
	/**
	 * Returns -2 for an HTTP status of 400 or more, and -1 when the request fails or
	 * Content-Length is absent or not a number, since parseLong then throws.
	 */
	public long getFileSize() {		
		long fileSize = -1;
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection httpURLConnect = (HttpURLConnection) url.openConnection();
			httpURLConnect.setRequestProperty("User-Agent", "VDI");
			int responseCode = httpURLConnect.getResponseCode();
			if (responseCode >= 400) {
				log.error("==queryFileSize-1 Error Code:" + responseCode);
				return -2;
			}
			// read as a long, so files over 2 GB keep their size
			fileSize = Long.parseLong(httpURLConnect.getHeaderField("Content-Length"));
			log.info(fileUrl+":"+fileSize);
		} catch (IOException e) {
			log.error("==queryFileSize-2"+e.getMessage(), e);
		} catch (Exception e) {
			log.error("==queryFileSize-3"+e.getMessage(), e);
		}
		return fileSize;
	}
	
	public TaskState getTaskState() {
		return state;
	}
	
	public void pauseDownload() {
		state = TaskState.DOWNLOAD_PAUSE;
	}
	
	@Override
	public void run() {
		// 优先检查文件是否已下载并校验通过
		File myFile = new File(filePath);
		if (myFile.exists()) {
			String md5File = CommonUtil.getMd5ByFile(filePath);
			// A finished file whose MD5 matches needs no transfer; one that doesn't match is
			// deleted and downloaded again.
			if (md5File.equals(md5)) {
				state = TaskState.DOWNLOADED;
				startPos = fileSize = myFile.length();
				fileTemp.delete();
				return;
			} else {
				myFile.delete();
			}
		}		
		// 读取或者更新下载进度信息和总文件大小
		state = TaskState.DOWNLOADING;
		if (!read_nPos()) {
			startPos = 0;
			// 下载时检测不到文件时认定为该任务异常
			long ret = getFileSize();
			// Zero or negative means the size is unknown, and the task ends without opening a
			// download.
			if (ret > 0) {
				fileSize = ret;
			}else {
				state = TaskState.DOWNLOAD_EXCEPTION;
				return;
			}			
		}
		// 开始下载
		Timer timer = new Timer();
		try {
			writeFile = new WriteFile(filePath, startPos);
			URL url = new URL(fileUrl);
			HttpURLConnection httpURLConnect = (HttpURLConnection) url.openConnection();
			httpURLConnect.setRequestProperty("User-Agent", "VDI");
			httpURLConnect.setRequestProperty("connection", "Keep-Alive");
			httpURLConnect.setRequestProperty("RANGE", "bytes=" + startPos + "-");
			httpURLConnect.setConnectTimeout(Constants.HTTP_TIMEOUT);
			httpURLConnect.setReadTimeout(Constants.HTTP_TIMEOUT);
			InputStream in = httpURLConnect.getInputStream();
			
			// 定时保存下载进度
			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					write_nPos();
				}
			}, 100, 300);
			
			byte[] buffer = new byte[65536];
			int nRead = 0;
			while ( state == TaskState.DOWNLOADING ) {
				nRead = in.read(buffer, 0, 65536);
				// Stops on end of stream or once fileSize bytes are already written when a read
				// returns; a pause ends it through the loop condition.
				if (nRead <= 0 || startPos >= fileSize) break;
				startPos += writeFile.write(buffer, 0, nRead);				
			}
			write_nPos();
			timer.cancel();
			timer = null;
			writeFile.close();
			// Only a complete transfer is verified; a short one keeps its temporary file and
			// sidecar, so a later run resumes from startPos.
			if (startPos == fileSize) {
				String md5File = CommonUtil.getMd5ByFile(filePath + WriteFile.TEMP_SUFFIX);
				if (md5File.equals(md5)) {
					writeFile.rename();
					fileTemp.delete();
					state = TaskState.DOWNLOADED;
					log.info("==Download success:" + fileUrl);
				} else {
					writeFile.delete();
					fileTemp.delete();
					state = TaskState.DOWNLOAD_ERROR;
					log.info("==Download error:Server MD5=" + md5 + " File MD5=" + md5File);
				}
			} else if (state == TaskState.DOWNLOADING) {
				// A paused download stays paused.
				state = TaskState.DOWNLOAD_EXCEPTION;
				log.info("==Download info:[" + startPos + "," + fileSize + "]");
			}
		} catch (Exception ex) {
			write_nPos();
			if (writeFile != null) {
				writeFile.close();
			}
			state = TaskState.DOWNLOAD_EXCEPTION;
			log.error("==Download exception:" + ex.getMessage(), ex);
		} finally {
			if (writeFile != null) {
				writeFile.close();
			}
			if (timer != null) {
				timer.cancel();
			}
		}
	}
}
