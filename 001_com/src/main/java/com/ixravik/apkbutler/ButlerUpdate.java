/*
 * Builds an app-upgrade report for installed launcher apps as an XML string. getUpdateInfoXml runs
 * the steps in a fixed order. First it posts the launcher package list to the update server. Then
 * it parses the server's XML into mButlerUpdateInfo and collects local versions into
 * mListLocalInfo. Last, it keeps the records whose server version beats the local one.
 * getLocalAppPackageXml must run before setAllAppsInfo, because it fills mTvAppPkgXml, which
 * setAllAppsInfo uses to filter installed packages. Any failure yields an empty
 * <apkinfo></apkinfo> rather than an exception.
 */
package com.ixravik.apkbutler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.util.Xml;

import com.ixravik.apkbutler.utils.ButlerHttpUtil;
import com.ixravik.apkbutler.utils.ButlerMD5Util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ButlerUpdate {

	private Context mContext;
	/**
	 * Holds the <pkglist> XML of launcher packages. It is reused as the filter for which installed
	 * packages count as local apps.
	 */
	private String mTvAppPkgXml = "";

	private ButlerUpdateInfo mButlerUpdateInfo = new ButlerUpdateInfo();
	private List<ButlerLocalInfo> mListLocalInfo = new ArrayList<ButlerLocalInfo>();

	private static final String WEB_UPDATE_URL ="http://203.0.113.10/KKINTEF/KKMOBILE/tvassistant/getappupgradeinfo?platname=6a918&sign=";

	public ButlerUpdate(Context context) {
		mContext = context;
	}

	/**
	 * Returns the <apkinfo> XML of apps needing upgrade. A null server reply, or an exception
	 * anywhere in parsing or comparison, gives the empty <apkinfo></apkinfo> document.
	 */
	public String getUpdateInfoXml() {
		String updateInfo = " ";
		try {			
			String webUpdateXml = getWebUpdateAppXml();
			if (webUpdateXml == null) {
				updateInfo = "<apkinfo></apkinfo>";
			} else {
				parseXML(webUpdateXml);
				setAllAppsInfo();
				updateInfo = dealUpdateXml();
			}
		}catch(Exception e){
			e.printStackTrace();
			updateInfo = "<apkinfo></apkinfo>";
		}

		return updateInfo;
	}

	private String getWebUpdateAppXml() {
		String webInfo = null;
		// The base URL can be overridden with the system property wkd.butler.update.url. The sign
		// query value is an MD5 digest of a fixed parameter string appended to the base.
		String url = System.getProperty("wkd.butler.update.url", WEB_UPDATE_URL) + ButlerMD5Util.MD5Encode("platname=6a918&key=<SIGN_KEY>");
		Log.d("wkd_apkbutler","apkbutler  getWebUpdateAppXml url ="+url);
		// The local package list becomes the POST body, and the response text is returned as is. A
		// null response is handled by getUpdateInfoXml.
		String apkInfo = getLocalAppPackageXml();
		
		webInfo = ButlerHttpUtil.httpPostData(url, apkInfo);

		Log.d("wkd_apkbutler","apkbutler  getWebUpdateAppXml  webInfo ="+webInfo);
		return webInfo;
	}

	/**
	 * Lists launcher activities, newest-installed first, as <pkg><pkgname>…</pkgname></pkg>
	 * entries. A package with several launcher activities appears once per activity.
	 */
	private String getLocalAppPackageXml() {
		String xmlStart = "<?xml version='1.0' encoding='UTF-8' ?><pkglist>";
		mTvAppPkgXml = xmlStart;

		Intent querIntent = new Intent();
		querIntent.setAction("android.intent.action.MAIN");  
		querIntent.addCategory("android.intent.category.LAUNCHER");
		PackageManager pm = mContext.getPackageManager();	
		List<ResolveInfo> list = pm.queryIntentActivities(querIntent, PackageManager.GET_INTENT_FILTERS);

		// Set before sorting so that a runtime honouring this property uses the older merge sort.
		// That sort does not reject the inconsistent orderings the comparator can give when an
		// install-time lookup fails and it returns 0.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(list, new installTimeComparator(pm, list));

		for (ResolveInfo reInfo : list) { 
			String activityName = reInfo.activityInfo.name; 
			String packageName = reInfo.activityInfo.packageName; 
			mTvAppPkgXml += "<pkg><pkgname>"+packageName+"</pkgname></pkg>";
		}

		mTvAppPkgXml += "</pkglist>";
		return mTvAppPkgXml;
	}


	/**
	 * Walks the server XML with a pull parser and fills mButlerUpdateInfo. Each <record> start tag
	 * creates a Record, and each following field tag (appid, appname, version, code, package,
	 * titlepic, downloadurl, filesize, upgrade_type, update_date) sets a value on the most recent
	 * one. Unknown tags are skipped.
	 */
	private void parseXML(String xmlInput) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xmlInput));
			int eventType;

			eventType = parser.getEventType();

			// Records are replaced, not appended, on each parse, so earlier results do not leak
			// into this one.
			mButlerUpdateInfo.setRecords(new ArrayList<ButlerUpdateInfo.Record>());
			ButlerUpdateInfo.Record record = null;
			String debugTag = "superskyupgrade";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					String name = parser.getName();
					if ("successful".equals(name)) {
						// nextText leaves the parser on the matching END_TAG, so the nextTag
						// checks below normally do nothing and parser.next() moves on.
						String successfulInfo = parser.nextText();
						Log.d(debugTag, name + " = " + successfulInfo);
						// Only a failure is recorded here; a value of "yes" leaves the succeed
						// flag as it was.
						if (!"yes".equals(successfulInfo)) {
							mButlerUpdateInfo.setSucceed(false);
							break;
						}
						if (parser.getEventType() != XmlPullParser.END_TAG) {
							parser.nextTag();
						}
					} else if ("serveraddr".equals(name)) {
						String serveraddr = parser.nextText();
						Log.d(debugTag, name + " = " + serveraddr);

						mButlerUpdateInfo.setServeraddr(serveraddr);
						if (parser.getEventType() != XmlPullParser.END_TAG) {
							parser.nextTag();
						}
					} else if ("record".equals(name)) {					
						record = new ButlerUpdateInfo.Record();
						// Right after a start tag the event is START_TAG, so each record is added
						// to the list at once and later field tags fill it in place.
						if (parser.getEventType() != XmlPullParser.END_TAG) {
							//将一条记录直接加入列表中;
							mButlerUpdateInfo.getRecords().add(record);
						}
					} else if ("appid".equals(name)) {					
						String id = parser.nextText();
						Log.d(debugTag, name + " = " + id);

						// A field tag before any <record> makes record null. The resulting
						// NullPointerException ends parsing, and records already added are kept.
						record.setAppId(id);
						if (parser.getEventType() != XmlPullParser.END_TAG) {
							parser.nextTag();
						}
					} else if ("appname".equals(name)) {					
						String appName = parser.nextText();
						Log.d(debugTag, name + " = " + appName);

						record.setAppName(appName);
						if (parser.getEventType() != XmlPullParser.END_TAG) {
							parser.nextTag();
						}
					} else if ("version".equals(name)) {					
						String versionName = parser.nextText();
						Log.d(debugTag, name + " = " + versionName);

						record.setVersionName(versionName);
						if (parser.getEventType() != XmlPullParser.END_TAG) {
							parser.nextTag();
						}
					} else if ("code".equals(name)) {					
						String versionCode = parser.nextText();
						Log.d(debugTag, name + " = " + versionCode);

						record.setVersionCode(versionCode);
						if (parser.getEventType() != XmlPullParser.END_TAG) {
							parser.nextTag();
						}
					} else if ("package".equals(name)) {					
						String packageName = parser.nextText();
						Log.d(debugTag, name + " = " + packageName);

						record.setPackageName(packageName);
						if (parser.getEventType() != XmlPullParser.END_TAG) {
							parser.nextTag();
						}
					} else if ("titlepic".equals(name)) {					
						String titlepic = parser.nextText();
						Log.d(debugTag, name + " = " + titlepic);

						record.setTitlePic(titlepic);
						if (parser.getEventType() != XmlPullParser.END_TAG) {
							parser.nextTag();
						}
					} else if ("downloadurl".equals(name)) {					
						String downloadurl = parser.nextText();
						Log.d(debugTag, name + " = " + downloadurl);

						record.setDownloadurl(downloadurl);
						if (parser.getEventType() != XmlPullParser.END_TAG) {
							parser.nextTag();
						}
					} else if ("filesize".equals(name)) {					
						String filesize = parser.nextText();
						Log.d(debugTag, name + " = " + filesize);

						record.setFilesize(filesize);
						if (parser.getEventType() != XmlPullParser.END_TAG) {
							parser.nextTag();
						}
					} else if ("upgrade_type".equals(name)) {					
						String upgradetype = parser.nextText();
						Log.d(debugTag, name + " = " + upgradetype);

						record.setUpgradetype(upgradetype);
						if (parser.getEventType() != XmlPullParser.END_TAG) {
							parser.nextTag();
						}
					} else if ("update_date".equals(name)) {					
						String filedate = parser.nextText();
						Log.d(debugTag, name + " = " + filedate);
						record.setUpdateDate(filedate);
						if (parser.getEventType() != XmlPullParser.END_TAG) {
							parser.nextTag();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				try {
					eventType = parser.next();
				} catch (Exception e) {
					e.printStackTrace();
					// the event would not advance any more; stop parsing
					return;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects package name, version name and version code for installed packages. Only packages
	 * whose name occurs in the text of mTvAppPkgXml are kept, so only launcher apps are compared
	 * against server records.
	 */
	private void setAllAppsInfo() {
		if (mTvAppPkgXml == null) {
			getLocalAppPackageXml();
		}

		PackageManager pManager = mContext.getPackageManager();
		Intent querIntent = new Intent();
		querIntent.setAction("android.intent.action.MAIN");
		querIntent.addCategory("android.intent.category.LAUNCHER");
		List<PackageInfo> packageInfoList = pManager
				.getInstalledPackages(PackageManager.GET_INTENT_FILTERS);

		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(packageInfoList, new installTimeComparator(pManager,
				packageInfoList));

		for (PackageInfo packageInfo : packageInfoList) {
			ButlerLocalInfo myAppInfo = new ButlerLocalInfo();

			String localPackgeName = packageInfo.packageName;
			String localVersionName = packageInfo.versionName;
			int localVersionCode = packageInfo.versionCode;

				// 只有启动器中列出的应用才加入列表;
				if (mTvAppPkgXml.contains(localPackgeName)) {
					//设置本地的包名、版本名、版本号;
					myAppInfo.setLocalPackageName(localPackgeName);
					myAppInfo.setLocalVersionName(localVersionName);
					myAppInfo.setLocalVersionCode(localVersionCode);
					
					mListLocalInfo.add(myAppInfo);
					continue;
				}
		}
	}

	/**
	 * Emits one <apk> element per server record that isNeedUpdate accepts. For example, serveraddr
	 * S with downloadurl P gives <link>S/P</link>, and the icon link is built the same way from
	 * the title picture.
	 */
	private String dealUpdateXml() {
		String updateXml = "<apkinfo>";
		if (mButlerUpdateInfo != null) {
			if (mButlerUpdateInfo.getRecords() != null) {
				for (int i = 0; i < mButlerUpdateInfo.getRecords().size(); i++) {
					if (!isNeedUpdate(i)) {
						continue;
					}
					updateXml += "<apk>";
					updateXml += "<id>" + mButlerUpdateInfo.getRecords().get(i).getAppId() + "</id>";
					updateXml += "<pkgName>" + mButlerUpdateInfo.getRecords().get(i).getPackageName() + "</pkgName>";
					updateXml += "<displayName>" + mButlerUpdateInfo.getRecords().get(i).getAppName() + "</displayName>";
					updateXml += "<pkgSize>" + mButlerUpdateInfo.getRecords().get(i).getFilesize() + "</pkgSize>";
					updateXml += "<versionCode>" + mButlerUpdateInfo.getRecords().get(i).getVersionCode() + "</versionCode>";
					updateXml += "<versionName>" + mButlerUpdateInfo.getRecords().get(i).getVersionName() + "</versionName>";
					updateXml += "<upgradeType>" + mButlerUpdateInfo.getRecords().get(i).getUpgradetype() + "</upgradeType>";
					updateXml += "<link>" + mButlerUpdateInfo.getServeraddr() + "/" + mButlerUpdateInfo.getRecords().get(i).getDownloadurl() + "</link>";
					updateXml += "<iconLink>" + mButlerUpdateInfo.getServeraddr() + "/" + mButlerUpdateInfo.getRecords().get(i).getTitlePic() + "</iconLink>";
					updateXml += "<date>" + mButlerUpdateInfo.getRecords().get(i).getUpdateDate() + "</date>";
					updateXml += "<apkpath>" + "</apkpath>";
					updateXml += "</apk>";
				}				
			}
		}
		updateXml += "</apkinfo>"; 

		Log.d("wkd_apkbutler","apkbutler updateXml ="+updateXml);
		return updateXml;
	}

	/**
	 * Returns false when the server record lacks a version name or code, or matches no local
	 * package. Otherwise it compares against the first local entry with the same package name. A
	 * non-numeric server version code, or any other exception, also gives false.
	 */
	private boolean isNeedUpdate(int i) {

		boolean needUpdate = false;
		try {
			if (mButlerUpdateInfo.getRecords().get(i).getVersionName() == null
					|| mButlerUpdateInfo.getRecords().get(i).getVersionCode() == null) {
				return false;
			}

			if (mButlerUpdateInfo.getRecords().get(i).getVersionName().length() == 0
					|| mButlerUpdateInfo.getRecords().get(i).getVersionCode().length() == 0) {
				return false;
			}

			String updatePackageName = mButlerUpdateInfo.getRecords().get(i).getPackageName();
			int count = 0;
			while (count < mListLocalInfo.size()) {
				String localPackageName = mListLocalInfo.get(count).getLocalPackageName();

				if (!updatePackageName.equals(localPackageName)) {
					count++;
					continue;
				}

				String updateVersionName = mButlerUpdateInfo.getRecords().get(i).getVersionName();
				String localVersionName = mListLocalInfo.get(count).getLocalVersionName();

				// For example, server code "12" against local 10 with equal version names makes
				// compareVersion return true.
				int updateVersionCode = Integer.valueOf(mButlerUpdateInfo
						.getRecords().get(i).getVersionCode());
				int localVersionCode = mListLocalInfo.get(count).getLocalVersionCode();

				needUpdate = compareVersion(updateVersionName, localVersionName,
						updateVersionCode, localVersionCode);
				break;
			}
		} catch (Exception e) {
			needUpdate = false;
			return needUpdate;
		}

		return needUpdate;
	}

	/**
	 * Returns true when version t1 is newer than t2. Equal names fall back to the version codes.
	 * Otherwise names are split into numeric parts compared left to right, and a missing part
	 * counts as 0.
	 */
	public static boolean compareVersion(String t1VersionName,
			String t2VersionName, int t1VersionCode, int t2VersionCode) {

		if (t1VersionName.equals(t2VersionName)) {
			return t1VersionCode > t2VersionCode;
		}
		// Turns dashes into dot separators. For example, "1.2-3" becomes "1.2.3", and compared
		// with "1.2.1" it wins at the third part (3 > 1).
		if (t1VersionName.contains("-") || t2VersionName.contains("-")) {
			t1VersionName = t1VersionName.replaceAll("-", ".");
			t2VersionName = t2VersionName.replaceAll("-", ".");
		}
		String[] t1VersionArr = t1VersionName.split("\\.");
		String[] t2VersionArr = t2VersionName.split("\\.");

		int t1Count = t1VersionArr.length;
		int t2Count = t2VersionArr.length;
		int count = Math.max(t1Count, t2Count);
		for (int i = 0; i < count; i++) {
			int t1V = 0;
			int t2V = 0;
			if (i < t1Count) {
				// Integer.valueOf throws NumberFormatException on a non-numeric part such as
				// "1.2b". isNeedUpdate turns that into false.
				t1V = Integer.valueOf(t1VersionArr[i]);
			}
			if (i < t2Count) {
				t2V = Integer.valueOf(t2VersionArr[i]);
			}

			if (t1V > t2V) {
				return true;
			} else if (t1V < t2V) {
				return false;
			}
		}
		// Reached when all parts are equal, for example "1.2" against "1.2.0", where the trailing
		// missing part counts as 0.
		return t1VersionCode > t2VersionCode;
	}

	@SuppressLint("NewApi")
	private static class installTimeComparator implements Comparator {
		private PackageManager mPackageManager;
		List mapps;

		installTimeComparator(PackageManager pm, List apps) {
			mPackageManager = pm;
			mapps = apps;
		}

		@SuppressLint("NewApi")
		@Override
		public int compare(Object objA, Object objB) {
			String PackageA = null;
			String PackageB = null;
			int result = 0;
			long Atime = 0;
			long Btime = 0;

			String className = objA.getClass().getSimpleName();

			if (className.equals("PackageInfo")) {
				PackageInfo packageInfoA = (PackageInfo) objA;
				PackageInfo packageInfoB = (PackageInfo) objB;
				PackageA = packageInfoA.packageName;
				PackageB = packageInfoB.packageName;
			} else if (className.equals("ResolveInfo")) {
				ResolveInfo resolvePackageInfoA = (ResolveInfo) objA;
				ResolveInfo resolvePackageInfoB = (ResolveInfo) objB;
				PackageA = resolvePackageInfoA.activityInfo.applicationInfo.packageName;
				PackageB = resolvePackageInfoB.activityInfo.applicationInfo.packageName;
			}

			try {
				// If either package lookup throws, result stays 0, so the pair is treated as
				// equal.
				Atime = mPackageManager.getPackageInfo(PackageA, 0).firstInstallTime;
				Btime = mPackageManager.getPackageInfo(PackageB, 0).firstInstallTime;

				// 安装时间晚的排在前面
				if (Atime == Btime) {
					result = 0;
				} else if (Atime > Btime) {
					// Negative means A sorts first. For example, install times 2000 against 1000
					// give -1, putting the newer package ahead.
					result = -1;
				} else
					result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

	}
}
