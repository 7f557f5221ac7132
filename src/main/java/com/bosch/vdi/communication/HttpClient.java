/*
 * Downloads a file over HTTP with resume support and an MD5 check, and also offers GET and POST
 * helpers that return response bodies as strings. DownLoadFile first accepts an existing file
 * whose MD5 matches. Otherwise it restores the byte range from a ".info" sidecar through
 * read_nPos, or asks the server for the size through queryFileSize, and then Download streams from
 * startPos with a Range header into WriteFile. While streaming, a timer saves startPos and endPos
 * to the sidecar and reports progress every 300 ms, so an interrupted run can resume. The volatile
 * state field is shared with other threads: setState stops the copy loop, and the getters expose
 * progress.
 */
package com.bosch.vdi.communication;

import com.bosch.vdi.utils.CommonUtil;
import com.bosch.vdi.utils.Constants;
import com.bosch.vdi.utils.Environment;
import com.bosch.vdi.utils.HttpDownloadCallback;
import com.bosch.vdi.utils.TaskState;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class HttpClient {
	/**
	 * startPos is the next byte offset to fetch and so also the count of bytes already written;
	 * endPos is the total size; both are what the sidecar stores and the getters report.
	 */
	private long startPos, endPos;
	private Logger log = Logger.getLogger(getClass());
	private String fileUrl = null; // 文件下载地址
	private String savePath = null; // 保存路径
	private String md5 = null;
	private File fileTemp = null; // 临时文件
	/**
	 * Volatile because the timer thread and outside callers read it while another thread may write
	 * it through setState; the copy loop checks it before every chunk.
	 */
	private volatile TaskState state = TaskState.DOWNLOAD_WAITING; // 下载状态
	private WriteFile writeFile = null; // 文件写操作类

	public HttpClient() {
		super();
	}

	/**
	 * Needs fileUrl, savePath, md5, fileTemp, startPos and endPos already set by DownLoadFile and
	 * read_nPos; runs on the calling thread and leaves state as DOWNLOADED, DOWNLOAD_ERROR,
	 * DOWNLOAD_EXCEPTION, or whatever another thread set.
	 */
	private void Download(final HttpDownloadCallback callback) {
		state = TaskState.DOWNLOADING;
		Timer timer = new Timer();

		try {
			// Opened at startPos so a resumed run appends after the bytes already in the temp
			// file.
			writeFile = new WriteFile(savePath, startPos);// 读取已下载的类

			HttpURLConnection httpConnection = (HttpURLConnection) new URL(
					fileUrl).openConnection();
			httpConnection.setRequestProperty("User-Agent", "VDI");
			// For example, startPos 1048576 sends "bytes=1048576-", asking the server for
			// everything from that offset on.
			String sProperty = "bytes=" + startPos + "-";
			httpConnection.setRequestProperty("RANGE", sProperty);

			httpConnection.setConnectTimeout(Constants.HTTP_TIMEOUT);
			httpConnection.setReadTimeout(Constants.HTTP_TIMEOUT);
			InputStream input = httpConnection.getInputStream();
			// Scheduled only after the connection yields a stream; runs at once and then every 300
			// ms on the timer thread, saving the position and calling back with (downloaded,
			// total).
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					write_nPos();
					if (callback != null)
						callback.execute(startPos, endPos);
				}
			}, 0, 300);
			byte[] b = new byte[5 * 1024];
			int nRead;
			// Stops when the state is changed elsewhere, the stream ends, or startPos reaches
			// endPos; startPos advances by the count WriteFile.write returns.
			while ((state == TaskState.DOWNLOADING) && (nRead = input.read(b, 0, 5 * 1024)) > 0 && startPos < endPos) {
				startPos += writeFile.write(b, 0, nRead);
			}

			// One more save after the loop so the sidecar holds the last position even if it
			// changed after the last timer tick.
			write_nPos();
			timer.cancel();
			timer = null;
			writeFile.close();

			// The result is judged only when no other thread changed the state; a stopped run
			// keeps the temp file and sidecar so a later call resumes.
			if (state == TaskState.DOWNLOADING) {
				if (startPos == endPos) {
					// The hash is taken from the temp file, before rename, and compared with the
					// md5 given to DownLoadFile.
					String md5Calculate = CommonUtil.getMd5ByFile(savePath + WriteFile.TEMP_SUFFIX);
					if (md5Calculate.equals(md5)) {// 验证成功
						writeFile.rename();
						fileTemp.delete();
						state = TaskState.DOWNLOADED;
					} else {// 失败，重新下载
						// Removing both the temp file and the sidecar makes the next call start
						// again from byte 0.
						writeFile.delete();
						fileTemp.delete();
						state = TaskState.DOWNLOAD_ERROR;
						log.info("==Download error:Server MD5=" + md5 + " File MD5=" + md5Calculate);
					}
				} else {
					// The stream ended short of endPos; the sidecar still holds startPos, so a
					// later call resumes from there.
					state = TaskState.DOWNLOAD_ERROR;
					log.info("==Download error:startPos=" + startPos + " endPos=" + endPos);
				}
			} else {
				log.info("==Download end:" + state);
			}

		} catch (Exception ex) {
			// Saves the position reached so the next call can resume after a network or file
			// error.
			write_nPos();
			if (writeFile != null)
				writeFile.close();
			state = TaskState.DOWNLOAD_EXCEPTION;
			log.error("==Download exception:" + ex.getMessage(), ex);
		} finally {
			if (writeFile != null)
				writeFile.close();
			if (timer != null)
				timer.cancel();
		}
	}

	/**
	 * Sidecar layout is 32 bytes of MD5 text followed by two longs, startPos then endPos. The
	 * positions are restored only when the stored MD5 equals the expected md5, so a sidecar left
	 * by a different file is ignored. fileTemp is set even when this returns false, and write_nPos
	 * and Download depend on it.
	 */
	@SuppressWarnings("resource")
	private boolean read_nPos() {
		boolean ret = false;
		// 存储路径的文件的临时配置文件
		fileTemp = new File(savePath + ".info");
		if (fileTemp.exists()) {
			try {
				FileInputStream reader = new FileInputStream(fileTemp);
				DataInputStream in = new DataInputStream(reader);
				byte[] md5b = new byte[32];
				in.read(md5b,0,32);
				String md5rd  = new String(md5b,"UTF-8");
				if (md5rd.equals(md5)) {
					startPos = in.readLong(); // 读取起点位置
					endPos = in.readLong(); // 读取终点位置
					ret = true;
				}
				in.close();
				reader.close();
			} catch (IOException e) {
				log.error("==read_nPos" + e.getMessage(), e);
			} catch (Exception e) {
				log.error("==read_nPos" + e.getMessage(), e);
			}
		}
		return ret;
	}

	// 将最新的pos写进临时配置文件
	@SuppressWarnings("resource")
	private void write_nPos() {
		// Rewrites the whole sidecar each time in the layout read_nPos reads; errors are only
		// logged so the transfer carries on. Called from both the timer thread and the download
		// thread.
		try {
			FileOutputStream writer = new FileOutputStream(fileTemp);
			DataOutputStream out = new DataOutputStream(writer);
			out.write(md5.getBytes());
			out.writeLong(startPos); // 写入开始位置
			out.writeLong(endPos); // 写入结束位置
			out.close();
			writer.close();
		} catch (IOException e) {
			log.error("==write_nPos" + e.getMessage(), e);
		} catch (Exception e) {
			log.error("==write_nPos" + e.getMessage(), e);
		}
	}

	/**
	 * Blocks until the transfer ends; callers follow progress through the callback or by polling
	 * getState and getDownloadedSize from another thread.
	 */
	public void DownLoadFile(String fileUrl, String destPath, String md5, HttpDownloadCallback callback) {
		state = TaskState.DOWNLOAD_WAITING;
		File fLocal = new File(destPath);
		// An existing file with a matching MD5 counts as downloaded, with both positions set to
		// its length; for example, a 2048-byte file reports 2048 of 2048. A mismatching file is
		// deleted.
		if (fLocal.exists()) {
			String md5Local = CommonUtil.getMd5ByFile(destPath);
			if (md5Local.equals(md5)) {// 验证成功
				state = TaskState.DOWNLOADED;
				startPos = fLocal.length();
				endPos = startPos;
				return;
			}
			fLocal.delete();
		}
		this.fileUrl = fileUrl;
		this.savePath = destPath;
		this.md5 = md5;

		// On a resume, startPos and endPos already come from the sidecar, so nothing more is
		// needed here.
		if (read_nPos()) { // 判断是否为断点续传
		} else {// 不能断点续传量。
			startPos = 0;
			// queryFileSize gives -1 on an HTTP error or a failed request; 0 is rejected as well,
			// so the state becomes DOWNLOAD_EXCEPTION without opening a download.
			long nSize = queryFileSize(fileUrl);
			if (nSize > 0)
				endPos = nSize;
			else {
				state = TaskState.DOWNLOAD_EXCEPTION;
				return;
			}
		}
		Download(callback);
	}

	/**
	 * Fills licData from index 0 with up to licMaxLen bytes and returns the count reached; on an
	 * exception it returns what was counted so far.
	 */
	public int DownLoadLicense(String fileUrl, byte[] licData, int licMaxLen, String method) {
		int nCount = 0;
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "VDI");
			// Uses whatever startPos this instance holds from an earlier download, which is 0 on a
			// fresh instance.
			String sProperty = "bytes=" + startPos + "-";
			httpConnection.setRequestProperty("RANGE", sProperty);
			log.info(sProperty);
			InputStream input = httpConnection.getInputStream();
			int nRead;
			// Each read asks only for the space still free, licMaxLen - nCount, so the buffer is
			// never overrun.
			while (nCount > -1 && nCount < licMaxLen) {
				nRead = input.read(licData, nCount, licMaxLen - nCount);
				nCount += nRead;
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return nCount;
	}

	/**
	 * Returns the same field as getState.
	 */
	public TaskState getDownloadState() {
		return state;
	}

	/**
	 * Grows during a download as chunks are written, so it can be polled for progress.
	 */
	public long getDownloadedSize() {
		return startPos;
	}

	/**
	 * Takes the text after the last '/', so "/a/b.zip" gives "b.zip"; gives "" until a download
	 * has set fileUrl.
	 */
	public String getFileName() {
		String sName = "";
		try {
			if (fileUrl != null) {
				sName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public TaskState getState() {
		return state;
	}

	public long getTotalSize() {
		return endPos;
	}

	/**
	 * Sends a plain request with no Range header; status 400 and above gives -1. A missing or
	 * non-numeric Content-Length throws inside parseLong, lands in the general catch and also
	 * leaves -1.
	 */
	public long queryFileSize(String fileUrl) {
		long nSize = -1;
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "VDI");
			int responseCode = httpConnection.getResponseCode();
			if (responseCode >= 400) {
				log.error("==queryFileSize-1 Error Code:" + responseCode);
				return -1;
			}
			// read as a long, so files over 2 GB keep their size
			nSize = Long.parseLong(httpConnection.getHeaderField("Content-Length"));
			log.info(fileUrl + ":" + nSize);
		} catch (IOException e) {
			log.error("==queryFileSize-2" + e.getMessage(), e);
		} catch (Exception e) {
			log.error("==queryFileSize-3" + e.getMessage(), e);
		}
		return nSize;

	}

	/**
	 * Appends param after "?" as given, so it must already be query text; returns the body lines
	 * joined without line breaks, or "" or partial text after an error.
	 */
	public String sendGet(String strUrl, String param) {
		String result = "";
		BufferedReader in = null;
		try {
			log.info("sendPost:" + strUrl + ";" + param);
			String urlNameString = strUrl + "?" + param;
			URL realUrl = new URL(urlNameString);
			// 打开和URL之间的连接
			HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent", "VDI");
			
			connection.setConnectTimeout(Constants.HTTP_TIMEOUT);
			connection.setReadTimeout(Constants.HTTP_TIMEOUT);
			
			// 建立实际的连接
			connection.connect();

			// 定义 BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}
		}  catch (SocketTimeoutException e) {
			log.error("==sendGet", e);
		}catch (Exception e) {
			log.error("==sendGet-1" + e.getMessage(), e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				log.error("==sendGet-2" + e.getMessage(), e);
			}
		}
		return result;
	}
	
	/**
	 * Same as the two-argument sendGet, except the timeout, in milliseconds, applies to both
	 * connect and read instead of Constants.HTTP_TIMEOUT.
	 */
	public String sendGet(String strUrl, String param, int timeout) {
		String result = "";
		BufferedReader in = null;
		try {
			log.info("sendPost:" + strUrl + ";" + param);
			String urlNameString = strUrl + "?" + param;
			URL realUrl = new URL(urlNameString);
			// 打开和URL之间的连接
			HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent", "VDI");
			
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			
			// 建立实际的连接
			connection.connect();

			// 定义 BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}
		}  catch (SocketTimeoutException e) {
			log.error("==sendGet", e);
		}catch (Exception e) {
			log.error("==sendGet-1" + e.getMessage(), e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				log.error("==sendGet-2" + e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * Returns null without connecting when the OS environment reports no network. Otherwise it
	 * writes param as a UTF-8 body and passes the decoded reply through CommonUtil.string2Json; on
	 * error the result stays "".
	 */
	@SuppressWarnings("resource")
	public String sendPost(String strUrl, String param) {
		if (Environment.getInstance().getOSEnvironment().isNetworkEnable() == false)
			return null;
		String result = "";
		OutputStreamWriter out = null;
		BufferedInputStream bufferInStream = null;
		
		try {
			log.info("sendPost:" + strUrl + ";" + param);
			URL realUrl = new URL(strUrl);
			// 打开和URL之间的连接
			HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent", "VDI");

			connection.setDoOutput(true);
			connection.setDoInput(true);

			connection.setRequestMethod("POST");
	        connection.setConnectTimeout(Constants.HTTP_TIMEOUT);
			connection.setReadTimeout(Constants.HTTP_TIMEOUT);
			// 建立实际的连接
			connection.connect();
			// 获得URLConnection对象对应的输出流
			out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			// 发送请求参数
			out.write(param);
			// flush输出流的缓冲
			out.flush();

			// 定义 BufferedInputStream输入流来读取URL的响应
			bufferInStream = new BufferedInputStream(connection.getInputStream());

			byte[] buf = new byte[1024];
			int len = -1;
			result = "";
			// Bytes are collected before decoding, so a multi-byte UTF-8 character split across
			// two 1024-byte reads still decodes whole.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((len = bufferInStream.read(buf)) != -1) {
				baos.write(buf, 0, len);
				baos.flush();
			}
			baos.close();
			result = CommonUtil.string2Json(baos.toString("utf-8"));
			log.info("sendPost recv:" + result);
		}   catch (SocketTimeoutException e) {
			log.error("==sendPost", e);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("==sendPost-1", e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (bufferInStream != null) {
					bufferInStream.close();
				}
			} catch (IOException e) {
				log.error("==sendPost-2", e);
			}
		}
		return result;
	}
	
	
	/**
	 * Same as the two-argument sendPost, but timeout, in milliseconds, sets both the connect and
	 * the read limit.
	 */
	@SuppressWarnings("resource")
	public String sendPost(String strUrl, String param, int timeout) {
		if (Environment.getInstance().getOSEnvironment().isNetworkEnable() == false)
			return null;
		String result = "";
		OutputStreamWriter out = null;
		BufferedInputStream bufferInStream = null;
		
		try {
			log.info("sendPost:" + strUrl + ";" + param);
			URL realUrl = new URL(strUrl);
			// 打开和URL之间的连接
			HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent", "VDI");

			connection.setDoOutput(true);
			connection.setDoInput(true);

			connection.setRequestMethod("POST");
	        connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			// 建立实际的连接
			connection.connect();
			// 获得URLConnection对象对应的输出流
			out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			// 发送请求参数
			out.write(param);
			// flush输出流的缓冲
			out.flush();

			// 定义 BufferedInputStream输入流来读取URL的响应
			bufferInStream = new BufferedInputStream(connection.getInputStream());

			byte[] buf = new byte[1024];
			int len = -1;
			result = "";
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((len = bufferInStream.read(buf)) != -1) {
				baos.write(buf, 0, len);
				baos.flush();
			}
			baos.close();
			result = CommonUtil.string2Json(baos.toString("utf-8"));
			log.info("sendPost recv:" + result);
		}   catch (SocketTimeoutException e) {
			log.error("==sendPost", e);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("==sendPost-1", e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (bufferInStream != null) {
					bufferInStream.close();
				}
			} catch (IOException e) {
				log.error("==sendPost-2", e);
			}
		}
		return result;
	}

	/**
	 * Any value other than DOWNLOADING set while Download runs ends its copy loop at the next
	 * chunk and leaves the temp file and sidecar for a resume.
	 */
	public void setState(TaskState bState) {
		synchronized (this) {
			state = bState;
		}
	}
}
