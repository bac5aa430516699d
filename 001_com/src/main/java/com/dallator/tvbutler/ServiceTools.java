/*
 * Static helpers for a TV-side service: downloading APKs over HTTP with progress broadcasts and
 * installing them, paging directory listings into small XML strings, reading device details from
 * config files and /proc, and describing installed or archived apps as XML files in the app's
 * private storage. downLoad streams a body into the files directory, broadcasts progress, then
 * hands the file to sendInstallAPK; a static flag set through setIsCancel stops that stream from
 * another caller. getTotalApkNum fills the shared appMap that lanuchApp reads, so it must run
 * first for explicit-component launches. getUploadFileXML accumulates into two static lists that
 * persist until clearList empties them.
 */
package com.dallator.tvbutler;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obdano.crackadb.DevDispatch;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServiceTools {

	/**
	 * Shared helper used by getApkInfo; getTotalApkNum and getUnInstallInfo create their own local
	 * ApkHelper instead.
	 */
	private static ApkHelper mApkHelper = new ApkHelper();

	/**
	 * Set by downLoadFile: the length the response entity reports (-1 when the server sends none)
	 * and the bytes written so far.
	 */
	private static Long mContentLength;

	private static Long mDownLoadLength;
	/**
	 * Polled by downLoad's read loop; downLoad resets it to false when it starts and again after
	 * it honours a cancel.
	 */
	private static Boolean isCancel = false;

	static Context mContext;
	/**
	 * Maps label + package name to launcher activity name; filled by getTotalApkNum and read by
	 * lanuchApp. It is never cleared, so entries from earlier scans remain.
	 */
	static Map<String, String> appMap = new LinkedHashMap<String, String>();

	/**
	 * Absolute paths collected by getUploadFileXML; this list and xmlFileString keep growing
	 * across calls until clearList empties them.
	 */
	private static List<String> xmlFolerString = new ArrayList<String>();

	private static List<String> xmlFileString = new ArrayList<String>();

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
		}
	};

	public static Boolean getIsCancel() {
		return isCancel;
	}

	public static void setIsCancel(Boolean isCancel) {
		ServiceTools.isCancel = isCancel;
		Log.d("superskydownload", "skadjflasdkflsdjalf ======= " + isCancel);
	}

	/**
	 * mFilePath must hold 'appName##url'; without '##' the split has one element and index 1
	 * throws ArrayIndexOutOfBoundsException before the try. Returns 0 on an exception or a 4xx/5xx
	 * status, 1 when cancelled, and 2 once the file is saved and handed to sendInstallAPK.
	 */
	public static int downLoad(final String ip, String mFilePath, Context context) {
		String downloadUrl = mFilePath.split("##")[1];
		String appName = mFilePath.split("##")[0];
		isCancel = false;
		try {
			String fileName = transFormUrl(downloadUrl);
			Log.d("smartxin", "1" + fileName + " url = " + downloadUrl);
			// Spaces are escaped here because the per-character fallback in normalizeURIBy uses
			// URLEncoder, which would turn a space into '+'.
			downloadUrl = downloadUrl.replaceAll(" ", "%20");
			// World-readable mode lets the package installer that sendInstallAPK may start read
			// the file from the private files directory.
			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_WORLD_READABLE);
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpGet mHttpGet = new HttpGet();
			mHttpGet.setURI(normalizeURIBy(downloadUrl));
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			int statusCode = mHttpResponse.getStatusLine().getStatusCode();
			String code = String.valueOf(statusCode);

			Log.d("smartxin", "4 code = " + code + " cancel = " + getIsCancel());
			// client and server errors are treated as a failed download
			if (!code.startsWith("4") && !code.startsWith("5")) {
				InputStream is = new BufferedInputStream(mHttpResponse
						.getEntity().getContent());
				Long mLength = mHttpResponse.getEntity().getContentLength();
				Long mDownLength = 0l;
				byte[] mBuffer = new byte[1024];
				int bytesRead = -1;
				String lastStr = "";
				// The read runs before the cancel check, so after a cancel one more chunk may be
				// read, but it is not written.
				while (((bytesRead = is.read(mBuffer)) != -1) && (!getIsCancel())) {
					fos.write(mBuffer, 0, bytesRead);
					mDownLength += bytesRead;
					DecimalFormat df = new DecimalFormat("#.##");
					// Progress is downloaded/total with at most two decimals, e.g. 512 of 1024
					// bytes gives '0.5'. A broadcast goes out only when this text changes, so a
					// known length yields about one broadcast per hundredth rather than one per 1
					// KB chunk.
					String progress = String.valueOf(df.format(((float)(mDownLength)) / mLength));
					if(!progress.equals(lastStr)) {
						Intent intent = new Intent();
						intent.setAction("com.obdano.action.download");
						Bundle mBundle = new Bundle();
						Log.d("smartxin", "" + progress);
						mBundle.putString("proportion", progress);
						mBundle.putString("ip", ip);
						mBundle.putString("appname", appName);
						intent.putExtras(mBundle);
						context.sendBroadcast(intent);
					}
					lastStr = progress;
				}
				// The flag is reset so the next download does not stop at once.
				if(isCancel) {
					Log.d("smartxin", "isCancel = " + getIsCancel());
					isCancel = false ;
					return 1;//cancel download.
				} else {
					Long.valueOf(0);
					fos.flush();
					fos.close();
					is.close();
					// The path is filesDir + '/' + fileName, so transFormUrl inside sendInstallAPK
					// recovers the same file name for its fallback.
					sendInstallAPK(context.getFilesDir() + "/" + fileName, context);
					PacketAssistance.isDownLoad = false;
					return 2;//download succ
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			PacketAssistance.isDownLoad = false;
			Log.d("superskydownload", "isDownload false  0 ");
		} catch (IOException e) {
			e.printStackTrace();
			PacketAssistance.isDownLoad = false;
			Log.d("superskydownload", "isDownload false  0 ");
		}
		return 0;//download error;
	}

	/**
	 * Saves the whole body of mUrl to path with no status check and no cancel, recording sizes in
	 * mContentLength and mDownLoadLength; true when the copy finishes, false on any exception.
	 */
	public static boolean downLoadFile(String mUrl, String path) {
		try {
			FileOutputStream fos = new FileOutputStream(new File(path));
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpGet mHttpGet = new HttpGet();
			mHttpGet.setURI(normalizeURIBy(mUrl));
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			InputStream is = new BufferedInputStream(mHttpResponse.getEntity()
					.getContent());
			mContentLength = mHttpResponse.getEntity().getContentLength();
			mDownLoadLength = 0l;
			byte[] mBuffer = new byte[256];
			int bytesRead = -1;
			while ((bytesRead = is.read(mBuffer)) != -1) {
				fos.write(mBuffer, 0, bytesRead);
				mDownLoadLength += bytesRead;
			}
			fos.flush();
			fos.close();
			is.close();
			return true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static URI normalizeURIBy(String srcStr)
			throws UnsupportedEncodingException {
		URI uri = null;
		while (uri == null)
			try {
				uri = new URI(srcStr);
			} catch (URISyntaxException e) {
				// getIndex is -1 when the parser can't place the error; charAt then throws
				// StringIndexOutOfBoundsException, which is not caught here.
				int index = e.getIndex();
				String enstr = URLEncoder.encode(String.valueOf(srcStr
						.charAt(index)));
				srcStr = srcStr.substring(0, index) + enstr
						+ srcStr.substring(index + 1);
			}
		return uri;

	}

	private static String transFormUrl(String url) {
		String str[] = url.split("/");
		return str[str.length - 1];
	}

	/**
	 * Tries an install through DevDispatch first and deletes the APK only when that reports
	 * success; otherwise the file stays and the package installer is started with a view intent.
	 * FLAG_ACTIVITY_NEW_TASK is needed because mAppContext need not be an Activity.
	 */
	public static void sendInstallAPK(String mPath, Context mAppContext) {
		boolean ret = DevDispatch.getInstance().installApkByPm(mPath);
		if(ret) {
			File temp = new File(mPath);
			temp.delete();
		} else {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// The URI is rebuilt from filesDir and the last segment of mPath, so it points at the
			// same file only when mPath names a file directly in the files directory.
			intent.setDataAndType(Uri.fromFile(new File(mAppContext
					.getFilesDir() + "/" + transFormUrl(mPath))),
					"application/vnd.android.package-archive");
			mAppContext.startActivity(intent);
		}
	}

	/**
	 * Splits a directory's entries, folders first, into XML pages of 30 absolute paths. The page
	 * count is size/30 + 1: 65 entries give pages of 30, 30 and 5, while 60 give 30, 30 and an
	 * empty page. An empty directory, a non-directory or an unreadable one yields one empty
	 * '<filelist></filelist>' page.
	 */
	public static String[] getFileXML(String mPath) {
		String pathArray[] = null;
		File mFile = new File(mPath);
		
		if (mFile.isDirectory()) {
			File mFileList[] = mFile.listFiles();
			if (mFileList != null) {
				mFileList = reverse(mFileList);
				int n = mFileList.length / 30;
				int m = mFileList.length % 30;
				pathArray = new String[n + 1];
				for (int j = 0; j <= n; j++) {
					String fileListXML = "<filelist>";
					// Every page but the last takes exactly 30 entries starting at j*30; the last
					// takes the remaining m.
					if (j != n) {
						for (int i = 0; i < 30; i++) {
							if (mFileList[j * 30 + i].isDirectory()) {
								fileListXML += "<folder>"
										+ mFileList[j * 30 + i]
												.getAbsolutePath() + "</folder>";

							} else {
								fileListXML += "< file>"
										+ mFileList[j * 30 + i]
												.getAbsolutePath() + "< /file>";
							}

						}
					} else {
						for (int i = 0; i < m; i++) {

							if (mFileList[n * 30 + i].isDirectory()) {

								fileListXML += "<folder>"
										+ mFileList[n * 30 + i]
												.getAbsolutePath() + "</folder>";

							} else {
								fileListXML += "< file>"
										+ mFileList[n * 30 + i]
												.getAbsolutePath() + "< /file>";
							}

						}
					}
					fileListXML = fileListXML + "</filelist>";
					pathArray[j] = fileListXML;
				}
			}
		}
		// Null here only when mPath is not a directory or listFiles returned null.
		if (pathArray == null) {
			pathArray = new String[1];
			pathArray[0] = "<filelist></filelist>";
		}
		return pathArray;
	}

	/**
	 * Returns a copy with all directories first, then all files, each group in listFiles order;
	 * nothing is reversed. The two passes together fill exactly mFileList.length slots.
	 */
	private static File[] reverse(File mFileList[]) {
		File mList[] = new File[mFileList.length];
		int j = 0;
		for (int i = 0; i < mFileList.length; i++) {
			if (mFileList[i].isDirectory()) {
				mList[j] = mFileList[i];
				j++;
			}
		}
		for (int i = 0; i < mFileList.length; i++) {
			if (!mFileList[i].isDirectory()) {
				mList[j] = mFileList[i];
				j++;
			}
		}
		return mList;
	}

	/**
	 * Depth-first walk appending every folder path to xmlFolerString and every file path to
	 * xmlFileString. A folder is added before its contents are walked, and a folder's files are
	 * added after all its subfolders. It returns true in every case.
	 */
	public static boolean getUploadFileXML(String mPath) {
		File mFile = new File(mPath);

		if (mFile.isDirectory()) {
			File mFileList[] = mFile.listFiles();
			if (mFileList != null) {
				if (mFileList.length > 0) {
					for (File f : mFileList) {
						if (f.isDirectory()) {
							xmlFolerString.add(f.getAbsolutePath());
							getUploadFileXML(f.getAbsolutePath());
						}
					}
					for (File f : mFileList) {
						if (!f.isDirectory()) {
							xmlFileString.add(f.getAbsolutePath());
						}
					}
					return true;
				}
			}
		}

		return true;
	}

	public static boolean clearList() {
		xmlFolerString.clear();
		xmlFileString.clear();
		return true;
	}

	public static List<String> getXmlFolerString() {
		return xmlFolerString;
	}

	public static void setXmlFolerString(List<String> xmlFolerString) {
		ServiceTools.xmlFolerString = xmlFolerString;
	}

	public static List<String> getXmlFileString() {
		return xmlFileString;
	}

	public static void setXmlFileString(List<String> xmlFileString) {
		ServiceTools.xmlFileString = xmlFileString;
	}

	public static List<String> getUsbs(Context context) {
		
		return null;
	}
	
	
	/**
	 * Pages folder paths into '<filelist>' strings of 30 '<folder>' entries with the same count
	 * rule as getFileXML: 30 paths give a full page and then an empty one, and an empty list gives
	 * a single empty page.
	 */
	public static String[] tranFolderListToXML(List<String> mList) {
		String pathArray[] = null;
		int n = mList.size() / 30;
		int m = mList.size() % 30;
		pathArray = new String[n + 1];
		for (int j = 0; j <= n; j++) {
			String fileListXML = "<filelist>";
			if (j != n) {
				for (int i = 0; i < 30; i++) {

					fileListXML += "<folder>" + mList.get(j * 30 + i)
							+ "</folder>";

				}
			} else {
				for (int i = 0; i < m; i++) {

					fileListXML += "<folder>" + mList.get(n * 30 + i)
							+ "</folder>";

				}
			}
			fileListXML = fileListXML + "</filelist>";
			pathArray[j] = fileListXML;
		}
		if (pathArray == null) {
			pathArray[0] = "<filelist></filelist>";
		}
		return pathArray;
	}

	/**
	 * Opens a view intent on the 'package:' URI of mPackageName; no FLAG_ACTIVITY_NEW_TASK is set,
	 * so a non-Activity context can throw when starting it.
	 */
	public void unInstallAPK(Context context, String mPackageName) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri data = Uri.parse("package:" + mPackageName);
		intent.setData(data);
		context.startActivity(intent);
	}

	/**
	 * Looks up the panel name in panel.ini and returns the value on the
	 * line following it in version.ini.
	 */
	public static String getSystemInfo() {
		String mPanelPath = "/customercfg/panel/panel.ini";
		String mVersionPath = "/customercfg/model/version.ini";
		String mMatchStr = "m_pPanelName";
		String EQUALS = "=";
		// Example: a panel.ini line 'm_pPanelName = P1;' gives 'P1'; version.ini is then searched
		// for the first line containing 'P1', and the value after '=' on the line below it is
		// returned. Any miss leaves the fixed fallback string.
		String mLine = getMatchLine(mPanelPath, mMatchStr);
		String systemInfo = "SELNOLIX_TV";
		if (!mLine.equals("")) {
			String mPanel = getValue(mLine, EQUALS);
			mLine = getNextLine(mVersionPath, mPanel);
			systemInfo = getValue(mLine, EQUALS);
		}
		return systemInfo;
	}

	/**
	 * Returns the text after ':' on the MemTotal line, e.g. 'MemTotal:  2048000 kB' gives '2048000
	 * kB'; with no such line getValue receives '' and returns the fallback string.
	 */
	public static String getMemeroy() {
		String mPath = "/proc/meminfo";
		String mMatchStr = "MemTotal";
		String mLine = getMatchLine(mPath, mMatchStr);
		return getValue(mLine, ":");
	}

	/**
	 * Returns the trimmed part after mMatchStr, which split treats as a regex, only when the line
	 * splits into exactly two parts. One final character is dropped when the value contains ';',
	 * so ' P1;' becomes 'P1'. A line with no separator, or one splitting into three or more parts,
	 * gives the fallback string.
	 */
	public static String getValue(String mLine, String mMatchStr) {
		String mValue[] = mLine.split(mMatchStr);
		if (mValue.length == 2) {
			if (mValue[1].trim().contains(";")) {
				return mValue[1].trim().substring(0,
						mValue[1].trim().length() - 1);
			}
			return mValue[1].trim();
		}
		return "SELNOLIX_TV";
	}

	/**
	 * First line of mSource containing mMatchStr, or '' when no line matches or the file can't be
	 * opened.
	 */
	private static String getMatchLine(String mSource, String mMatchStr) {
		String mResult = "";
		try {
			FileInputStream mFis = new FileInputStream(mSource);
			BufferedReader mBis = new BufferedReader(
					new InputStreamReader(mFis), 8 * 1024);
			while ((mResult = mBis.readLine()) != null) {
				if (mResult.contains(mMatchStr)) {
					break;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mResult == null ? "" : mResult;
	}

	/**
	 * Returns the line after the first one containing the trimmed mMatchStr; the fallback string
	 * when the file is missing, nothing matches, or the match is the last line.
	 */
	private static String getNextLine(String mSource, String mMatchStr) {
		String mResult = "SELNOLIX_TV";
		try {
			FileInputStream mFis = new FileInputStream(mSource);
			BufferedReader mBis = new BufferedReader(
					new InputStreamReader(mFis), 8 * 1024);
			while ((mResult = mBis.readLine()) != null) {
				if (mResult.contains(mMatchStr.trim())) {
					break;
				}
			}
			if(mResult != null) {
				mResult = mBis.readLine();
			} else {
				return "SELNOLIX_TV";
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mResult == null ? "SELNOLIX_TV" : mResult;
	}

	/**
	 * Width*height in pixels from the display metrics, e.g. '1920*1080'.
	 */
	public static String getPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int panelWidth = dm.widthPixels;
		int panelHeight = dm.heightPixels;
		return panelWidth + "*" + panelHeight;
	}

	/**
	 * Returns the characters at index 3 and 4; a string shorter than 5 throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String getScreenSize(String systemInfo) {
		return systemInfo.substring(3, 5);
	}

	/**
	 * Builds an '<applist>' XML of every launcher activity, newest install first, writes it to
	 * post.xml and returns how many activities were found, so a package with two launcher
	 * activities counts twice. It also fills appMap and caches each icon as '<package>.png'; an
	 * existing png is kept, so a changed icon is not refreshed.
	 */
	public static int getTotalApkNum(Context mAppContext) {
		
		String appXml = "<?xml version='1.0' encoding='UTF-8' ?><applist>";
		ApkHelper mApkHelper = new ApkHelper();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = mAppContext.getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent,
				PackageManager.GET_INTENT_FILTERS);
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(resolveInfos, new InstallTimeComparator(pm,
				resolveInfos));
		for (ResolveInfo reInfo : resolveInfos) {
			String activityName = reInfo.activityInfo.name; // 获得该应用程序的启动Activity的name
			String pkgName = reInfo.activityInfo.packageName; // 获得应用程序的包名
			String appLabel = (String) reInfo.loadLabel(pm); // 获得应用程序的Label
			Drawable icon = reInfo.loadIcon(pm); // 获得应用程序图标
			// Label and package are concatenated, so lanuchApp must receive the same label text to
			// find this activity.
			appMap.put(appLabel + pkgName, activityName);
			String iconName = pkgName + ".png";
			File mIconFile = new File(mAppContext.getFilesDir() + "/" + iconName);
			if (mIconFile.exists()) {
				Log.d("superskybutler", "no need save image, exists!");
			} else {
				Bitmap bitmap = ApkHelper.convertDrawable2BitmapByCanvas(icon);
				try {
					mApkHelper.saveMyBitmap(iconName, bitmap, mAppContext);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The label is HTML-escaped; the version and versioncode elements are always written
			// empty.
			appXml = appXml
					+ "<app>"
					+ "<appname>"
					+ TextUtils.htmlEncode(appLabel)
					+ "</appname>"
					+ "<iconlink>"
					+ mAppContext.getFilesDir()
					+ "/"
					+ iconName
					+ "</iconlink>"
					+ "<pkgname>"
					+ pkgName
					+ "</pkgname>"
					+ "<version>"
					+ "</version>"
					+ "<versioncode>"
					+ "</versioncode>"
					+ "</app>";
		}
		appXml = appXml + "</applist>";
		try {
			FileOutputStream fos = mAppContext.openFileOutput("post.xml",
					Context.MODE_PRIVATE);
			ByteArrayInputStream bis = new ByteArrayInputStream(
					appXml.getBytes("utf-8"));
			BufferedInputStream mbis = new BufferedInputStream(bis);
			int bytesRead = -1;
			byte[] mBuffer = new byte[1024];
			while ((bytesRead = mbis.read(mBuffer)) != -1) {
				fos.write(mBuffer, 0, bytesRead);
			}
			fos.flush();
			fos.close();
			bis.close();
			mbis.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resolveInfos.size();
	}

	/**
	 * True when any launcher activity belongs to packageName.
	 */
	public static Boolean isLauncherNeed(String packageName, Context mAppContext) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = mAppContext.getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent,
				PackageManager.GET_INTENT_FILTERS);
		for (ResolveInfo resolveInfo : resolveInfos) {
			ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
			String pName = applicationInfo.packageName;
			if (packageName.equals(pName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes an '<apkinfo>' XML of user-removable apps to uninstallpost.xml and returns that
	 * file's absolute path. System apps, packages matching the fixed name filters and trusted
	 * packages are skipped; each kept app gets its icon saved as '<package>.png' and a size equal
	 * to the byte length of its sourceDir file.
	 */
	public static String getUnInstallInfo(Context mAppContext) {

		
		ApkHelper mApkHelper = new ApkHelper();
		StringBuffer mUninstallInfo = new StringBuffer();
		mUninstallInfo.append("<apkinfo>");
		PackageManager pm = mAppContext.getPackageManager();
		List<ApplicationInfo> AllAppList = pm
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		List<PackageInfo> AllPackageList = pm
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (int i = 0; i < AllAppList.size(); i++) {
			// || short-circuits, so the trusted-list file is read only for packages passing the
			// earlier tests, but once for each of them.
			if (AllAppList.get(i).packageName.equals("com.selnolix.tvbutlerfortv")
					|| AllAppList.get(i).packageName.contains("obdano")
					|| AllAppList.get(i).packageName
							.contains("jackpal.androidterm")
					|| (AllAppList.get(i).flags & ApplicationInfo.FLAG_SYSTEM) != 0
					|| IsTrusted(AllAppList.get(i).packageName)) {
				continue;
			} else {
				try {
					Drawable d = pm.getApplicationIcon(AllAppList.get(i));
					Bitmap bitmap = ApkHelper.convertDrawable2BitmapByCanvas(d);
					String iconName = AllAppList.get(i).packageName + ".png";
					// The icon is saved before anything is appended, so an IOException here skips
					// this app without leaving a partial '<apk>' element.
					mApkHelper.saveMyBitmap(iconName, bitmap, mAppContext);
					mUninstallInfo.append("<apk>");
					mUninstallInfo.append("<id>").append("</id>");
					mUninstallInfo.append("<pkgName>")
							.append(AllAppList.get(i).packageName)
							.append("</pkgName>");
					mUninstallInfo
							.append("<displayName>")
							.append(TextUtils.htmlEncode(pm.getApplicationLabel(AllAppList.get(i)).toString()))
							.append("</displayName>");
					mUninstallInfo
							.append("<pkgSize>")
							.append(new File(AllAppList.get(i).sourceDir)
									.length()).append("</pkgSize>");
					// Version fields come from the second query at the same index i as the
					// ApplicationInfo.
					mUninstallInfo
							.append("<versionCode>")
							.append(AllPackageList.get(i).versionCode)
							.append("</versionCode>");
					mUninstallInfo
							.append("<versionName>")
							.append(AllPackageList.get(i).versionName)
							.append("</versionName>");
					mUninstallInfo.append("<iconLink>")
							.append(mAppContext.getFilesDir()).append("/")
							.append(iconName).append("</iconLink>");
					mUninstallInfo.append("<apkpath>").append("</apkpath>");
					mUninstallInfo.append("</apk>");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		mUninstallInfo.append("</apkinfo>");
		Log.d("superskyguard", mUninstallInfo.toString() + "");
		try {
			FileOutputStream fos = mAppContext.openFileOutput("uninstallpost.xml",
					Context.MODE_PRIVATE);
			ByteArrayInputStream bis = new ByteArrayInputStream(mUninstallInfo
					.toString().getBytes("utf-8"));
			BufferedInputStream mbis = new BufferedInputStream(bis);
			int bytesRead = -1;
			byte[] mBuffer = new byte[1024];
			while ((bytesRead = mbis.read(mBuffer)) != -1) {
				fos.write(mBuffer, 0, bytesRead);
			}
			fos.flush();
			fos.close();
			bis.close();
			mbis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("superskyguard", mAppContext.getFilesDir()
				+ "/uninstallpost.xml");
		return mAppContext.getFilesDir() + "/uninstallpost.xml";
	}

	/**
	 * Exact match against the list initTrustedList reads anew on each call; a missing file means
	 * nothing is trusted.
	 */
	private static boolean IsTrusted(String packageName) {
		List<String> mList = initTrustedList();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads one entry per line. readLine maps each byte to one char, so the pointer advances by
	 * the line length plus one for its '\n' and is re-seeked, and reading stops once it reaches
	 * the file length. An I/O error returns the entries read so far.
	 */
	private static List<String> initTrustedList() {
		List<String> trustedList = new ArrayList<String>();
		try {
			RandomAccessFile file = new RandomAccessFile(
					"/data/misc/selnolix/selnolix_mguard_trusted.dat", "r");
			long fileSize = file.length();
			long filePointer = 0;
			while (filePointer < fileSize) {
				String mLine = file.readLine();
				filePointer += mLine.length() + 1;
				file.seek(filePointer);
				trustedList.add(mLine);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return trustedList;
	}

	/**
	 * Always writes the empty document '<apkinfo></apkinfo>' to usbpost.xml and returns that
	 * file's path.
	 */
	public static String getInstallInfo(Context mAppContext) {
		String apkXML = "<apkinfo>";
		apkXML = apkXML + "</apkinfo>";
		try {
			FileOutputStream fos = mAppContext.openFileOutput("usbpost.xml",
					Context.MODE_PRIVATE);
			ByteArrayInputStream bis = new ByteArrayInputStream(
					apkXML.getBytes("utf-8"));
			BufferedInputStream mbis = new BufferedInputStream(bis);
			int bytesRead = -1;
			byte[] mBuffer = new byte[1024];
			while ((bytesRead = mbis.read(mBuffer)) != -1) {
				fos.write(mBuffer, 0, bytesRead);
			}
			fos.flush();
			fos.close();
			bis.close();
			mbis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mAppContext.getFilesDir() + "/usbpost.xml";
	}

	/** Recursively collects the info of every .apk file below the given path. */
	private static String mUsbApkList(String mPath, Context mAppContext) {
		// A non-directory, an unreadable directory or an empty one gives ''.
		File mFile = new File(mPath);
		String apkXML = "";
		if (mFile.isDirectory()) {
			File mFileList[] = mFile.listFiles();
			if (mFileList != null) {
				if (mFileList.length > 0) {
					for (File f : mFileList) {
						if (!f.isDirectory()) {
							// A name matches when '.apk' occurs after its first character, so
							// 'a.apk' and 'a.apk.bak' count but '.apk' alone does not.
							if (f.getName().indexOf(".apk") > 0) {
								apkXML += ServiceTools.getApkInfo(
										f.getAbsolutePath(), mAppContext);
							}
						} else {
							apkXML += mUsbApkList(f.getAbsolutePath(),
									mAppContext);
						}
					}
					return apkXML;
				}
			}
		}
		return apkXML;
	}

	/**
	 * Describes one APK file as an '<apk>' element, or returns '' when getPackageArchiveInfo can't
	 * parse it. Label, icon link and install status come from ApkHelper's map; a missing label
	 * gives an empty displayName, while a missing icon or status is written as the text 'null'.
	 */
	public static String getApkInfo(String path, Context mAppContext) {
		String apkXML = "";

		PackageManager pm = mAppContext.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path,
				PackageManager.GET_ACTIVITIES);
		Map mApkInfo = new HashMap();

		mApkInfo = mApkHelper.showUninstallAPKInfo(path, mAppContext);
		if (info != null) {
			apkXML += "<apk>";
			apkXML += "<id>" + "</id>";
			apkXML += "<pkgName>" + info.packageName + "</pkgName>";
			if (mApkInfo.get("apk_label") != null) {
				apkXML += "<displayName>" + mApkInfo.get("apk_label")
						+ "</displayName>";
			} else {
				apkXML += "<displayName>" + "</displayName>";
			}
			apkXML += "<pkgSize>" + new File(path).length() + "</pkgSize>";
			apkXML += "<versionCode>" + info.versionCode + "</versionCode>";
			apkXML += "<versionName>" + info.versionName + "</versionName>";
			apkXML += "<iconLink>" + mApkInfo.get("apk_icon") + "</iconLink>";
			apkXML += "<installStatus>" + mApkInfo.get("apk_install")
					+ "</installStatus>";
			apkXML += "<apkpath>" + path + "</apkpath>";
			apkXML += "</apk>";
		}
		return apkXML;
	}

	/**
	 * Deletes each entry in the fixed files directory whose name contains '.apk', leaving cached
	 * icons and XML files in place.
	 */
	public static void delAPK() {
		File file = new File("/data/data/com.selnolix.tvbutlerfortv/files");
		if (file.isDirectory()) {
			File[] fileArray = file.listFiles();
			if (fileArray != null) {
				for (File mfile : fileArray) {
					if (mfile.getName().contains(".apk")) {
						mfile.delete();
					}
				}
				return;
			}
		}
	}

	/**
	 * Starts the activity recorded by getTotalApkNum under label + pkgName as an explicit launcher
	 * component; with no entry it falls back to the package's default launch intent, and does
	 * nothing when the package has none.
	 */
	public static void lanuchApp(String label, String pkgName, Context context) {
		String lanuchKey = label + pkgName;
		String appActivity = appMap.get(lanuchKey);
		if(appActivity != null && !appActivity.equals("")) {
			Intent mIntent = new Intent("android.intent.action.MAIN");
			ComponentName comp = new ComponentName(pkgName, appActivity);
			mIntent.setComponent(comp);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			if(mIntent != null) {
				context.startActivity(mIntent);
			}

		} else {
			PackageManager packageManager = context.getPackageManager();
			Intent startIntent = packageManager
					.getLaunchIntentForPackage(pkgName);
			if (startIntent != null) {
				context.startActivity(startIntent);
			}
		}
	}

	/**
	 * Orders ResolveInfos by their package's first install time, newest first. Equal times and any
	 * lookup failure compare as 0, so two activities of one package always compare equal.
	 */
	public static class InstallTimeComparator implements Comparator {
		private PackageManager mPackageManager;
		List mapps;

		InstallTimeComparator(PackageManager pm, List apps) {
			this.mPackageManager = pm;
			this.mapps = apps;
		}

		@SuppressLint("NewApi")
		@Override
		public int compare(Object first, Object second) {
			int order = 0;
			ResolveInfo infoA = (ResolveInfo) first;
			ResolveInfo infoB = (ResolveInfo) second;
			String packageNameA = infoA.activityInfo.applicationInfo.packageName;
			String packageNameB = infoB.activityInfo.applicationInfo.packageName;
			try {
				long firstInstallTimeA = mPackageManager.getPackageInfo(
						packageNameA, 0).firstInstallTime;

				long firstInstallTimeB = mPackageManager.getPackageInfo(
						packageNameB, 0).firstInstallTime;
				if (firstInstallTimeA != firstInstallTimeB) {
					// E.g. A installed at 200 and B at 100 gives -1, so A sorts before B.
					order = (firstInstallTimeA > firstInstallTimeB ? -1 : 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return order;
		}
	}

}
