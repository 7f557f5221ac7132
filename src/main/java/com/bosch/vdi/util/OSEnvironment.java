/*
 * Implements IOSEnvironment for Android. It answers platform queries (storage folders and free
 * space, app and OS versions, Wi-Fi state and nearby networks). It also triggers system actions
 * through intents and broadcasts: installing an APK, launching other apps, starting downloads,
 * media scans, and OS-upgrade and VINSCAN requests. Construction copies the bundled "data" assets
 * into the app's documents folder and creates the WifiUtil that every Wi-Fi method delegates to.
 * Device-specific branches depend on Build.MODEL matching padModel. The HostapdService used for
 * serial binding is injected afterwards through setHostapdService.
 */
package com.bosch.vdi.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;

import com.bosch.vdi.model.AccessPoint;
import com.bosch.vdi.service.DownloadService;
import com.bosch.vdi.service.HostapdService;
import com.bosch.vdi.service.IOSEnvironment;
import com.bosch.vdi.service.VdiBroadcastReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class OSEnvironment implements IOSEnvironment {
	Logger log = Logger.getLogger(this.getClass());

	private final String platformType = "ANDROID";
	/**
	 * Build.MODEL value that enables the device-specific branches in bindVdiSn and checkOsVersion;
	 * on any other model those methods skip the hostapd and OS-version logic.
	 */
	private final String padModel = "DCU110";
	/**
	 * Stays null until setHostapdService is called; until then bindVdiSn returns false on the
	 * matching model.
	 */
	private HostapdService hostapdService;
	/**
	 * Default Configuration file : data/platform.properties
	 */
	private String profilepath = "data/platform.properties";

	private Context context = null;
	private WifiUtil wifiUtil = null;
	/**
	 * Holds the last SSID read by getSSID and is overwritten on each call.
	 */
	private String ssid = null;

	public OSEnvironment(Context _context) {
		context = _context;
		// Runs on every construction, so language.sqlite in the documents folder is refreshed from
		// the assets each time, while other copied files keep any local changes.
		copyProfileToSD("data", getAppDataFolder());
		wifiUtil = new WifiUtil(_context);
	}

	@Override
	public Properties getDefaultConfig() {
		Properties properties = null;
		// Returns null if the asset cannot be opened; if load fails after opening, the already
		// assigned and possibly partial Properties object is returned.
		try {
			InputStream inStream = context.getAssets().open(profilepath);
			properties = new Properties();
			properties.load(inStream);
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}

	@Override
	public Set<AccessPoint> getAccessPoints() {
		// The scan is only requested here; getWifiList returns whatever list WifiUtil holds at
		// that moment.
		wifiUtil.startScan();
		Set<AccessPoint> hotspots = new HashSet<AccessPoint>();

		List<ScanResult> scanResults = wifiUtil.getWifiList();
		for (ScanResult item : scanResults) {
			String str = parseAuthType(item.capabilities);
			// Networks whose capabilities parseAuthType does not recognise give an empty string
			// and are left out; duplicates collapse according to AccessPoint's equality.
			if (!str.isEmpty()) {
				hotspots.add(new AccessPoint(item.SSID, str));
			}
		}
		return hotspots;
	}

	@Override
	public String getScreenCapture() {
		return null;
	}

	@Override
	public String getAppDataFolder() {
		// The trailing separator lets callers append file names directly, as installApp does with
		// "language.sqlite".
		return context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator;
	}

	@Override
	public String getAppDownloadFolder() {
		return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+File.separator;
	}

	@Override
	public String getStoragePicturesFolder() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator;
	}

	@Override
	public String getWFDFolder() {
		// Created on demand under the shared external storage root, not the app-specific folder.
		String wfdFolder = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "Bosch"
				+ File.separator + "WFD" + File.separator;

		File dir = new File(wfdFolder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return wfdFolder;
	}

	@Override
	public String getSliderFolder() {
		String sliderFolder = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "Bosch"
				+ File.separator + "slider" + File.separator;

		File dir = new File(sliderFolder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return sliderFolder;
	}

	/**
	 * Checks the combined case first: "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" contains both markers
	 * and gives "WPA/WPA2-PSK", while "[WPA2-PSK-CCMP][ESS]" gives "WPA2-PSK". Open networks match
	 * only when the whole string is exactly one of the three bracketed tags; anything else, e.g.
	 * "[WPA2-EAP-CCMP][ESS]", returns "".
	 */
	private String parseAuthType(String strAuth) {
		String strSecurity = "";
		if (strAuth.contains("WPA-PSK") && strAuth.contains("WPA2-PSK")) {
			strSecurity = "WPA/WPA2-PSK";
		} else if (strAuth.contains("WPA2-PSK")) {
			strSecurity = "WPA2-PSK";
		} else if (strAuth.contains("WPA-PSK")) {
			strSecurity = "WPA-PSK";
		} else if (strAuth.contains("WEP")) {
			strSecurity = "WEP";
		}else if(strAuth.equals("[ESS]")
				||strAuth.equals("[BSS]")
				||strAuth.equals("[IBSS]")){
			strSecurity = "NONE";
		}else{
			log.info(strSecurity);
		}

		return strSecurity;
	}

	@Override
	public String getPlatformType() {
		return platformType;
	}

	@Override
	public String getAppVersion() {
		String versionInfo = "";

		try {
			PackageManager packageManager = context.getPackageManager();

			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

			versionInfo = packInfo.versionName;
			// A null or empty versionName becomes ""; a failed package lookup also returns ""
			// after logging.
			if (versionInfo == null || versionInfo.length() <= 0) {
				versionInfo = "";
			}
		} catch (Exception e) {
			log.error("VersionInfo Exception:", e);
		}

		return versionInfo;
	}

	@Override
	public int getOsVersion() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	public void installApp(String apk_path) {
		// The cached language database is removed before the apk is checked, so it is gone even
		// when apk_path does not exist; the next construction copies it back from the assets.
		File language = new File(getAppDataFolder() + "language.sqlite");
		if (language.exists() && language.isFile()) {
			language.delete();
		}
		File file = new File(apk_path);
		// A missing apk does nothing further.
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri contentUri = FileProvider.getUriForFile(context, "com.bosch.vdi.fileProvider", file);
				intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri contentUriU = Uri.parse("file://" + file.toString());
				intent.setDataAndType(contentUriU, "application/vnd.android.package-archive");
			}
			context.startActivity(intent);
		}
	}

	/**
	 * Copies the asset path oldPath recursively to newPath.
	 *
	 * @param oldPath asset path
	 * @param newPath target path on storage
	 */
	private void copyProfileToSD(String oldPath, String newPath) {
		try {
			// For an asset directory, list returns its children; for a plain file it returns an
			// empty array, which routes it to the copy branch. An empty asset directory also ends
			// up there, and its open failure is logged.
			String[] files = context.getAssets().list(oldPath);
			if (files.length > 0) {
				File file = new File(newPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				for (String fileName : files) {
					// Each child is copied by its own call with its own catch, so a failing file
					// is logged while its siblings are still copied.
					copyProfileToSD(oldPath + "/" + fileName, newPath + "/" + fileName);
				}
			} else {
				File file = new File(newPath);
				// language.sqlite is always overwritten, other files only copied when missing
				if ("language.sqlite".equals(file.getName()) || !file.exists()) {
					InputStream is = context.getAssets().open(oldPath);
					FileOutputStream fos = new FileOutputStream(file);
					// Copies in 1 KB chunks and writes only byteCount bytes, so a short final read
					// adds no stale buffer contents.
					byte[] buffer = new byte[1024];
					int byteCount = 0;
					while ((byteCount = is.read(buffer)) != -1) {
						fos.write(buffer, 0, byteCount);
					}
					fos.flush();
					is.close();
					fos.close();

				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	@Override
	public int getWifiState() {
		// Returns the ordinal of WifiUtil's state while Wi-Fi is enabled and the fixed value 6
		// otherwise, so callers must treat 6 apart from the ordinals.
		return wifiUtil.isWifiEnabled() ? wifiUtil.getWifiState().ordinal() : 6;
	}

	@Override
	public void startSystemSetting() {
		Intent intent = new Intent("android.settings.WIFI_SETTINGS");
		// startActivity from a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK; every
		// launcher in this class adds it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public boolean isNetworkEnable() {
		return wifiUtil.isNetworkEnable();
	}

	@Override
	public String getSSID() {
		ssid = wifiUtil.getSSID();
		return ssid;
	}

	@Override
	public boolean writeFileAvailable(String Filepath, long totalSize) {
		// Only totalSize is checked, against free space on the data partition.
		return (totalSize <= getAvailableInternalMemorySize());
	}

	public static boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes are free blocks times block size. For example, 250,000 blocks of 4096 bytes
		// give 1,024,000,000; both factors are long, so the product is computed in 64 bits.
		return availableBlocks * blockSize;
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			// -1 signals that external storage is not mounted, which keeps it distinct from a real
			// zero.
			return -1;
		}
	}

	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return -1;
		}
	}

	@Override
	public void writePicture(String pic_path, String pic_name) {
		// From KitKat the file is scanned directly, and new-picture broadcasts carry the URI the
		// scanner reports. Before KitKat, a media-mounted broadcast for the whole external storage
		// root requests a full rescan.
		if (OSEnvironment.hasKitkat()) {
			MediaScannerConnection.scanFile(context, new String[]{
							pic_path
					},
					new String[]{
							"image/*"
					},
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							context.sendBroadcast(new Intent(
									"android.hardware.action.NEW_PICTURE",
									uri));
							context.sendBroadcast(new Intent(
									"com.android.camera.NEW_PICTURE",
									uri));
						}
					});
			// Also broadcasts a scan request for the full picture path, separately from the
			// connection scan above.
			OSEnvironment.scanPhotos(pic_path + pic_name, context);
		} else {
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://"
							+ Environment.getExternalStorageDirectory())));
		}
	}

	/**
	 * Broadcasts a file URI for the full path as a media-scanner request; being static, it needs
	 * only a Context.
	 */
	public static void scanPhotos(String pictureFullPath, Context context) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(new File(pictureFullPath));
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}

	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	@Override
	public void startVincodeScannerActivity() {
		// Sends a broadcast with CMD=VINSCAN to the receiver action instead of starting an
		// activity itself; the receiver decides what runs.
		Intent mIntent = new Intent(
				VdiBroadcastReceiver.VINSCAN_ACTION);
		mIntent.putExtra("CMD", "VINSCAN");
		context.sendBroadcast(mIntent);
	}

	@Override
	public boolean startLearningApp() {
		String packageName = "com.huayan.bosch";
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, which this method reports as false.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		if (intent == null) {
			return false;
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);//执行
			return true;
		}
	}

	@Override
	public void downloadLearningApp() {
		// The URL and target file name reach DownloadService as the FILE_URL and FILE_NAME extras;
		// the method returns at once and reports nothing about the download.
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(
				"FILE_URL",
				"https://files.appvendor.example/other/bosch.apk");
		intent.putExtra("FILE_NAME","bosch.apk");
		context.startService(intent);
	}

	@Override
	public boolean startEcatApp() {
		String packageName = "net.tecalliance.app.bsh";
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		if (intent == null) {
			return false;
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);//执行
			return true;
		}
	}

	@Override
	public void downloadEcatApp() {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(
				"FILE_URL",
				"https://android-apps.pp.cn/fs08/2017/09/13/7/110_4abe70a00f123bfdea3e0097aab34d55.apk?yingid=pp_client&packageid=500330572&md5=f2ca69c5da3b07dcee9b814cb7af552d&minSDK=16&size=18511684&shortMd5=0fa820a075ea55ac0191e2d75fe07bc5&crc32=3255477843");
		intent.putExtra("FILE_NAME","Bosch_eCatalogue.apk");
		context.startService(intent);
	}

	@Override
	public boolean checkCatalogue() {
		String result = null;
		// Pings only when the network is enabled and the SSID is non-null, non-empty, not
		// "<unknown ssid>" and has no "VCI-" starting at its second character. In every other case
		// it returns false without starting a process.
		if(wifiUtil.isNetworkEnable()) {
			String ssid = getSSID();
			if(ssid!=null&&!ssid.isEmpty()&&
					!ssid.equals("<unknown ssid>")&&!ssid.startsWith("VCI-",1)) {
				Runtime runtime = Runtime.getRuntime();
				Process process = null;
				try {
					String catalogue = "catalogue.partner.example";
					// -c 3 sends three echo requests and -w 100 sets a 100-second overall
					// deadline, so this call blocks the calling thread until ping ends.
					process = runtime.exec("ping -c 3 -w 100 " + catalogue);
					InputStream input = process.getInputStream();
					BufferedReader in = new BufferedReader(new InputStreamReader(input));
					StringBuffer stringBuffer = new StringBuffer();
					String content = "";
					// Stdout is drained before waitFor so the child cannot stall on a full pipe;
					// the text is only logged.
					while ((content = in.readLine()) != null) {
						stringBuffer.append(content);
					}
					log.debug("----ping----"+stringBuffer.toString());
					int status = process.waitFor();
					// Exit status 0 means at least one reply arrived; the finally block still logs
					// "success" before true is returned.
					if (status == 0) {
						result = "success";
						return true;
					} else {
						result = "failed";
					}
				} catch (IOException e) {
					result = "IOException";
				} catch (InterruptedException e) {
					result = "InterruptedException";
				} finally {
					log.debug("----CheckCatalogue result----"+result);
				}
			}
		}
		return false;
	}

	@Override
	public boolean bindVdiSn(String sn) {
		try {
			// On the matching model the serial is forwarded to hostapdService; on any other model
			// binding is skipped and true is returned. An exception from sendSN is logged and
			// gives false.
			if(padModel.equals(Build.MODEL))
			{
				if (null != hostapdService)
					return hostapdService.sendSN(sn);
				else
					return false;
			}
			return true;

		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		return false;
	}

	@Override
	public boolean checkOsVersion()
	{
		try {
			String model = Build.MODEL;
			String displayVer = Build.DISPLAY;
			if(padModel.equals(model) && displayVer != null)
			{
				log.info("==System Version:"+displayVer);
				// Keeps the part before the first underscore, e.g. "V04.10.02_x" gives
				// "V04.10.02". Compared with "V05.00.00", the first segments give 4 - 5 = -1, so
				// true means the OS is older than that version. A DISPLAY with no underscore is
				// compared whole.
				String curVer = displayVer.split("_")[0];
				String strVer = "V05.00.00";
				if(compareVersion(curVer,strVer)<0)
					return true;
				return false;
			}
			else
			{
				// Other models only log their build identifiers and return false.
				log.info("==OS==DISPLAY="+displayVer
						+"BRAND="+Build.BRAND
						+"DEVICE="+Build.DEVICE
						+"MODEL="+Build.MODEL
						+"MANUFACTURER="+Build.MANUFACTURER);
			}
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		return false;
	}

	@Override
	public void updateOsVersion()
	{
		Intent mIntent = new Intent(
				VdiBroadcastReceiver.PAD_OS_UPGRADE_ACTION);
		context.sendBroadcast(mIntent);
	}

	/**
	 * 比较2个版本号
	 * @param curVersion
	 * @param version
	 * @return 当前版本大于比较版本 return 值>0
	 * @return 当前版本等于比较版本 return 值=0
	 * @return 当前版本小于比较版本 return 值<0
	 */
	public int compareVersion(String curVersion, String version)
	{
		// Returns -1 if either argument is null, including when both are.
		if (curVersion == null || version == null) {
			return -1;
		}
		// Removes every V or v anywhere in the string, not just a prefix. Segments are compared as
		// integers, so "05" equals "5"; a non-numeric segment throws NumberFormatException.
		curVersion = curVersion.replaceAll("(?i)V","");
		version = version.replaceAll("(?i)V","");
		String[] arr1 = curVersion.split("\\.");
		String[] arr2 = version.split("\\.");
		int minLen = Math.min(arr1.length, arr2.length);
		int position = 0;
		int diff = 0;

		while (position < minLen) {

			diff = Integer.valueOf(arr1[position]) - Integer.valueOf(arr2[position]);
			if (diff != 0) {

				break;
			}
			position++;
		}
		// When all shared segments match, the version with more segments counts as greater: "1.2"
		// against "1.2.0" gives 2 - 3 = -1. The value is a raw difference, not only -1, 0 or 1.
		return diff != 0 ? diff : arr1.length - arr2.length;
	}
	@Override
	public boolean isExistVdiSn(String sn) {
		boolean result = false;
		// A null or empty serial returns false without scanning; otherwise an SSID must equal
		// "PAD-" plus the serial exactly.
		if(sn != null 
				&& !sn.isEmpty())
		{
			wifiUtil.startScan();
			List<ScanResult> scanResults = wifiUtil.getWifiList();
			String keyword = "PAD-"+sn;
			for (ScanResult item : scanResults) {
				if(keyword.equals(item.SSID))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public boolean openPrintReport() {
		String packageName = "com.android.gallery3d";
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		if (intent == null) {
			return false;
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);//执行
			return true;
		}
	}

	public  HostapdService getHostapdService() {
		return hostapdService;
	}

	public void setHostapdService(HostapdService hostapdService) {
		this.hostapdService = hostapdService;
	}

	public void acquireWifiLock()
	{
		wifiUtil.acquireWifiLock();
	}

	public void releaseWifiLock()
	{
		wifiUtil.releaseWifiLock();
	}

	@Override
	public boolean startApp(String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		if (intent == null) {
			return false;
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);//执行
			return true;
		}
	}
}
