/*
 * Makes blocking HTTP client calls with HttpURLConnection to download a URL into a local file,
 * probe a URL's content length, and read a GET response as text. downloadFile first asks
 * getFileSize for the server length and keeps an existing file at the target path only when its
 * length matches. Otherwise it deletes that file and streams the body through a temporary file.
 * Failures are caught and logged and are then reported through the return value: false, a negative
 * size, or the text read so far.
 */
package com.bosch.vdi.util;

import com.bosch.vdi.utils.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.log4j.Logger;

public class HttpUtil {
	/**
	 * The logger belongs to each instance and is named after the runtime class.
	 */
	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	  * 功     能：下载文件
	  * @param fileUrl：文件url
	  * @param savePath：文件存放路径, ex. C:\\temp\\test.zip
	  * @return 下载成功或文件已存在返回true，否则返回false
	  */
	public boolean downloadFile(String fileUrl, String savePath) {
		boolean bResult = false;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		// getFileSize gives -1 on an exception or a missing length and -2 for status 400 or above.
		// An existing file's length is never negative, so any failed probe leads to that file
		// being deleted.
		long fileLength = getFileSize(fileUrl);
		//如果文件已经存在，检查文件大小，若与servier一致则返回成功。否则删除该文件
		File destFile = new File(savePath);
		if(destFile.exists()){
			if(destFile.length() == fileLength){
				log.info("==DownloadFile:File is exist!!");
				return true;
			}else{
				destFile.delete();
			}
		}
		// The body is written to a ".temp" sibling and renamed only after the read loop reaches
		// end of stream. An exception mid-transfer therefore never gives a partial file the
		// savePath name.
		File tempFile = new File(destFile.getAbsolutePath()+".temp");

		try {	
			URL url = new URL(fileUrl);
			HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setRequestProperty("User-Agent","VDI");
			httpUrlConnection.setRequestProperty("Charset", "UTF-8");
			// 设置连接超时30秒 
			httpUrlConnection.setConnectTimeout(Constants.HTTP_TIMEOUT);
			// 设置读取超时为30秒
			httpUrlConnection.setReadTimeout(Constants.HTTP_TIMEOUT);
			// For an error status this call throws an IOException, which the catch below turns
			// into a false result.
			inputStream = httpUrlConnection.getInputStream();
			// Opening without append truncates any .temp file left by an earlier failed attempt.
			fileOutputStream = new FileOutputStream(tempFile);

			int nSize = 64*1024;//64k缓存
			byte[] buf = new byte[nSize];
			int len;
			// Only len bytes are written, so a final short read such as 1000 bytes adds exactly
			// 1000 bytes.
			while ((len = inputStream.read(buf, 0, nSize)) != -1) {
				fileOutputStream.write(buf, 0, len);
			}
			//下载成功，修改文件名
			bResult = tempFile.renameTo(destFile);
			log.info("==DownloadFile " + (bResult ? "success:" : "rename failed:") + fileUrl);
		} catch (Exception e) {
			bResult = false;			    			
			log.error("==DownloadFile exception:" + e.getMessage(), e);
		} finally {
			try {
				if(inputStream != null){
					inputStream.close();
				}
				if(fileOutputStream != null){
					fileOutputStream.close();
				}
			} catch (Exception e) {}
		}
		return bResult;
	}
	
	/**
	 * http返回码
	 *       1**	信息，服务器收到请求，需要请求者继续执行操作
	 *       2**	成功，操作被成功接收并处理
	 *       3**	重定向，需要进一步的操作以完成请求
	 *       4**	客户端错误，请求包含语法错误或无法完成请求
	 *       5**	服务器错误，服务器在处理请求的过程中发生了错误
	 */
	
	public int  getFileSize(String strUrl){
        URL url;
        // The value stays -1 when an exception is thrown before a length is read.
        int nFileLength = -1;
        try {
                url = new URL(strUrl);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setRequestProperty("User-Agent","VDI");
                int nResponseCode = httpConnection.getResponseCode();
                // HTTP_BAD_REQUEST is 400, so every 4xx and 5xx status returns -2 instead of a
                // length.
                if(nResponseCode >= HttpURLConnection.HTTP_BAD_REQUEST)
                {
                	log.error("==getFileSize-1 Error Code:"+nResponseCode);
                	nFileLength = -2;
                }
                else
                {
                	// getContentLength returns -1 when the header is absent or the length exceeds
                	// the int range.
                	nFileLength = httpConnection.getContentLength();
                	log.info(strUrl + ":" + nFileLength);
                }
        }
        catch (IOException e) {
        	log.error("==getFileSize-2" + e.getMessage(), e);
        } 
        catch(Exception e){
        	log.error("==getFileSize-3" + e.getMessage(), e);
        }
        return nFileLength;
	}
	
	/**
	 * 向指定URL发送GET方法的请求
	 * 
	 * @param url
	 *            发送请求的URL
	 * @param param
	 *            请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
	 * @return URL 所代表远程资源的响应结果
	 */
	public String sendGet(String url, String param) {
		// Starting from an empty string means a request that fails before any line arrives returns
		// "".
		String result = "";
		BufferedReader in = null;
		try {			
			log.info("sendPost:"+url+";"+param);
			String urlNameString = url + "?" + param;
			URL realUrl = new URL(urlNameString);
			// 打开和URL之间的连接
			HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent","VDI");
			// 设置连接超时30秒 
			connection.setConnectTimeout(Constants.HTTP_TIMEOUT);
			// 设置读取超时为30秒
			connection.setReadTimeout(Constants.HTTP_TIMEOUT);
			// 建立实际的连接
			connection.connect();
			// 定义 BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				// readLine strips line terminators, so the body "a\nb" is returned as "ab".
				result += line;
			}
		} catch (SocketTimeoutException ste) {
			// This catch must come before the Exception catch, because a subclass caught after its
			// superclass does not compile.
			log.error("==sendGet", ste);
		} catch (Exception e) {
			log.error("==sendGet-1" + e.getMessage(), e);
		} finally { // 使用finally块来关闭输入流
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
				log.error("==sendGet-2" + e2.getMessage(), e2);
			}
		}
		// If reading fails partway through, the lines gathered before the failure are still
		// returned.
		return result;
	}
}
