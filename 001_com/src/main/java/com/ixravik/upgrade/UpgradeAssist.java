/*
 * Decides whether a newer build of this app is available and starts its download. checkNeedUpdate
 * and checkWebTextFile call setWebUpgradeInfo, which first queries the XML service through
 * WkdNetworkUtils. It falls back to a one-line XML file fetched by downLoad when that service
 * yields no version or no URL. Results land in the static mWebVersion and mWebURL and in
 * mUpdateInfo. When a fetched version is above the installed versionCode, the code either starts
 * UpgradeDownLoad on a new thread or sets the manual-update flag that UpgradeDialog reads; the
 * fetches themselves block the calling thread.
 */
package com.ixravik.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.obdano.multiscreen.tv.R;
import com.obdano.multiscreen.tv.WkdApplication;
import com.ixravik.utils.WkdNetworkUtils;
import com.tencent.stat.StatService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class UpgradeAssist {
	/**
	 * Used for package lookups, string resources and events; getInstance keeps only the context
	 * passed on its first call.
	 */
	private Context mContext = null;

	/**
	 * Default address of the fallback file; the system property wkd.upgrade.old.url overrides it.
	 */
	private static final String OLD_UPGRADE_URL = "http://tv.vendor.example/doc/MultiScreenAssistant/msaconfig.xml";
	/**
	 * Default address of the primary service; the system property wkd.upgrade.new.url overrides
	 * it.
	 */
	private static final String NEW_UPGRADE_URL = "http://tv.vendor.example/business/mall/getmultiscreenversion?type=1004&sign=YOUR_SIGN_HERE";
	private static final String UPGRADEBETATEXTURL = "http://172.20.4.230/doc/MultiScreenAssistant/msaconfig.xml";
	/**
	 * Latest version code reported by a server, with -1 meaning none yet; being static it is
	 * shared by all instances and persists until checkNeedUpdate resets it.
	 */
	private static int mWebVersion = -1;
	private static String mWebURL = "";
	private static UpgradeAssist mUpgradeAssist = null;

	private String mUpdateInfo = "";
	private boolean mManuUpdate = false; // true : 手动进行版本更新检查

	/**
	 * Creates the shared instance on the first call; later calls return it and ignore their
	 * context argument.
	 */
	public static UpgradeAssist getInstance(Context context) {
		if (mUpgradeAssist == null) {
			mUpgradeAssist = new UpgradeAssist(context);
		}
		return mUpgradeAssist;
	}

	public UpgradeAssist(Context context) {
		mContext = context;
	}

	/**
	 * Clears earlier results first so stale data cannot report an update, then fetches and
	 * compares. Example: server 25 against installed 24 gives true; if both sources fail,
	 * mWebVersion stays -1 and the result is false.
	 */
	public boolean checkNeedUpdate() {
		mWebVersion = -1;
		mWebURL = "";
		mUpdateInfo = "";
		setWebUpgradeInfo();

		return mWebVersion > (getVerCode(mContext, WkdApplication.sWkdContext
				.getPackageName()));
	}

	public boolean getManuUpdate() {
		return mManuUpdate;
	}

	public void setManuUpdate(boolean manu) {
		mManuUpdate = manu;

	}

	/**
	 * The primary source runs first, and any exception it throws is printed and swallowed so the
	 * fallback can still run. The fallback runs when the version or the URL is still missing, and
	 * it overwrites only the values it can read.
	 */
	public void setWebUpgradeInfo() {
		try {
			setNewUpgradeInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mWebVersion == -1 || TextUtils.isEmpty(mWebURL)) {
			setOldUpgradeInfo();
		}
	}

	/**
	 * Returns the text of the first tag pair with a non-empty body, or an empty string. The match
	 * is lazy and the dot does not cross line breaks, so for
	 * "<version>7</version><version>8</version>" it returns 7.
	 */
	public String getXMLStr(String str, String string) {
		Pattern pattern = Pattern.compile("<" + string + ">(.+?)</"
				+ string + ">");
		Matcher matcher = pattern.matcher(str);
		if (matcher.find()) {
			return matcher.group(1);
		} else {
			return "";
		}
	}

	/**
	 * Returns 0 when the package manager cannot find the package, so any fetched version then
	 * counts as newer.
	 */
	private static int getVerCode(Context context, String packagename) {
		int verCode = 0;
		try {
			verCode = context.getPackageManager().getPackageInfo(packagename,
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	/**
	 * Fetches only when no version is cached, so a value left by an earlier check is reused. For a
	 * newer version, needDone is cleared before acting, so the action happens at most once per
	 * instance. With anotherThread set, the download starts on a new thread; otherwise mManuUpdate
	 * is set for UpgradeDialog to read.
	 */
	public void checkWebTextFile(boolean anotherThread) {
		if (mWebVersion == -1) {
			setWebUpgradeInfo();
		}

		Log.d("wkd_upgrade", "webVersion = " + mWebVersion
				+ " localvercode = "
				+ getVerCode(mContext, "com.obdano.multiscreen.tv"));
		if (mWebVersion > (getVerCode(mContext,
				WkdApplication.sWkdContext.getPackageName()))) {

			Log.d("wkd_upgrade", "needDone:" + needDone);

			if (needDone) {
				needDone = false;
				if (anotherThread) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// UpgradeDownLoad receives the display name and the download URL as
							// one string joined by ##.
							UpgradeDownLoad.getInstance().downLoad(
									"",
									mContext
											.getString(R.string.update_dialog_appname)
											+ "##" + mWebURL, mContext);
							StatService.trackCustomEvent(
									WkdApplication.sWkdContext, "selfupdate",
									"mobile");
						}
					}).start();

				} else {
					Log.d("wkd_upgrade", "manu update!!");

					mManuUpdate = true;
				}
			}
		}
	}

	/**
	 * Starts true and is cleared by the first checkWebTextFile call that finds a newer version;
	 * nothing here sets it back.
	 */
	private boolean needDone = true;

	/**
	 * Performs a GET with Apache HttpClient and keeps only the first line of the body. It returns
	 * an empty string for a 4xx or 5xx status, an empty body, a malformed URL or an I/O failure.
	 * Because only one line is kept, the fallback file must hold all of its tags on that line.
	 */
	public static String downLoad(String fileUrl) {
		String text = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet();
			httpGet.setURI(new URI(fileUrl));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int status = httpResponse.getStatusLine().getStatusCode();
			// Statuses are judged by their first digit: 404 and 503 are rejected, while 200 is
			// read.
			if (String.valueOf(status).startsWith("4")
					|| String.valueOf(status).startsWith("5")) {

			} else {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));

				String line = reader.readLine();
				if (line != null) {
					Log.d("wkd_upgrade", "down upgrade txt:" + line);
					text = line;
				} else {
					reader.close();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.d("wkd_upgrade", "down upgrade failure C!");
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("wkd_upgrade", "down upgrade failure I!");
		} catch (URISyntaxException e) {
			e.printStackTrace();
			Log.d("wkd_upgrade", "down upgrade failure U!");
		}
		return text;
	}

	/**
	 * Static, so UpgradeDialog can read the URL from the last fetch without holding an instance.
	 */
	public static String getWebUrl() {
		return mWebURL;
	}

	/**
	 * Reads the version, url and introduce tags. A non-numeric version is printed and leaves
	 * mWebVersion unchanged, and an empty url leaves mWebURL unchanged.
	 */
	private void setOldUpgradeInfo() {
		String upgradeText = downLoad(System.getProperty("wkd.upgrade.old.url", OLD_UPGRADE_URL));

		if (!upgradeText.equals("")) {
			String latestVersion = getXMLStr(upgradeText, "version");
			String url = getXMLStr(upgradeText, "url");
			mUpdateInfo = getXMLStr(upgradeText, "introduce");
			if (!latestVersion.equals("")) {
				try {
					mWebVersion = Integer.parseInt(latestVersion);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if (!url.equals("")) {
				// Replaces a test host name in the URL with the host from the system property
				// wkd.upgrade.beta.host.
				mWebURL = url.replace("test.vendor.example", System.getProperty("wkd.upgrade.beta.host", "172.20.4.230"));
			}
		}
		// Recorded whether or not the fetch produced anything.
		StatService.trackCustomEvent(mContext, "upgrade", "old");

		Log.d("wkd_upgrade", "OldUpgradeInfo:    " + mWebURL + "    version = "
				+ mWebVersion + "    mUpdateInfo=" + mUpdateInfo);
	}

	/**
	 * Ignores a reply that is empty or contains a successful element of no. The parsed record is
	 * used only when versionName, versionCode, downloadurl and serveraddr are all present. mWebURL
	 * is then serveraddr + "/" + downloadurl, so S and app.apk give S/app.apk.
	 */
	private void setNewUpgradeInfo() {

		String strUpdate = WkdNetworkUtils.getNetContent(System.getProperty("wkd.upgrade.new.url", NEW_UPGRADE_URL));

		Log.d("wkd_upgrade", "UpdateText:" + strUpdate);
		if (!TextUtils.isEmpty(strUpdate)
				&& !strUpdate.contains("<successful>no</successful>")) {
			UpdateAppInfo info = parseUpdateInfo(strUpdate);
			if (info.getVersionName() != null
					&& info.getVersionCode() != null
					&& info.getDownloadurl() != null
					&& info.getServeraddr() != null) {

				String strVersionCode = info.getVersionCode();
				mWebURL = info.getServeraddr() + "/" + info.getDownloadurl();
				mUpdateInfo = info.getFilecontent();

				if (!TextUtils.isEmpty(strVersionCode)) {
					// A non-numeric code throws NumberFormatException out to setWebUpgradeInfo
					// after mWebURL is already set; mWebVersion stays -1, so the fallback still
					// runs.
					mWebVersion = Integer.parseInt(strVersionCode);
				}
			}
		}
		StatService.trackCustomEvent(mContext, "upgrade", "new");

		Log.d("wkd_upgrade", "NewUpgradeInfo:    " + mWebURL + "    version = "
				+ mWebVersion + "    mUpdateInfo=" + mUpdateInfo);
	}

	public String getUpdateInfo() {
		return mUpdateInfo;
	}

	/**
	 * Walks the reply with an XmlPullParser and copies the text of each known element into a new
	 * UpdateAppInfo, ignoring all other elements. The updatecontent and updatetime elements map to
	 * filecontent and filedate. An exception inside the walk ends it and returns the fields
	 * gathered so far.
	 */
	private UpdateAppInfo parseUpdateInfo(String strUpdate) {
		UpdateAppInfo appInfo = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(new StringReader(strUpdate));
			int evtType = xmlParser.getEventType();
			appInfo = new UpdateAppInfo();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				try {
					switch (evtType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String tag = xmlParser.getName();
						if ("successful".equals(tag)) {
							String tagNext = xmlParser.nextText();
							if (!"yes".equals(tagNext)) {
								appInfo.setSucceed(false);
							} else {
								// nextText leaves the parser on the element's END_TAG, so this
								// guard normally does not fire and next() moves on to the
								// following element.
								if (xmlParser.getEventType() != XmlPullParser.END_TAG) {
									xmlParser.nextTag();
								}
							}
						} else if ("serveraddr".equals(tag)) {
							appInfo.setServeraddr(xmlParser.nextText());
							if (xmlParser.getEventType() != XmlPullParser.END_TAG) {
								xmlParser.nextTag();
							}
						} else if ("productid".equals(tag)) {
							appInfo.setProductid(xmlParser.nextText());
							if (xmlParser.getEventType() != XmlPullParser.END_TAG) {
								xmlParser.nextTag();
							}
						} else if ("productname".equals(tag)) {
							appInfo.setProductname(xmlParser.nextText());
							if (xmlParser.getEventType() != XmlPullParser.END_TAG) {
								xmlParser.nextTag();
							}
						} else if ("apkname".equals(tag)) {
							appInfo.setApkname(xmlParser.nextText());
							if (xmlParser.getEventType() != XmlPullParser.END_TAG) {
								xmlParser.nextTag();
							}
						} else if ("versionName".equals(tag)) {
							appInfo.setVersionName(xmlParser.nextText());
							if (xmlParser.getEventType() != XmlPullParser.END_TAG) {
								xmlParser.nextTag();
							}
						} else if ("versionCode".equals(tag)) {
							appInfo.setVersionCode(xmlParser.nextText());
							if (xmlParser.getEventType() != XmlPullParser.END_TAG) {
								xmlParser.nextTag();
							}
						} else if ("downloadurl".equals(tag)) {
							appInfo.setDownloadurl(xmlParser.nextText());
							if (xmlParser.getEventType() != XmlPullParser.END_TAG) {
								xmlParser.nextTag();
							}
						} else if ("filesize".equals(tag)) {
							appInfo.setFilesize(xmlParser.nextText());
							if (xmlParser.getEventType() != XmlPullParser.END_TAG) {
								xmlParser.nextTag();
							}
						} else if ("updatecontent".equals(tag)) {
							appInfo.setFilecontent(xmlParser.nextText());
							if (xmlParser.getEventType() != XmlPullParser.END_TAG) {
								xmlParser.nextTag();
							}
						} else if ("updatetime".equals(tag)) {
							appInfo.setFiledate(xmlParser.nextText());
							if (xmlParser.getEventType() != XmlPullParser.END_TAG) {
								xmlParser.nextTag();
							}
						}
						break;
					}
					try {
						evtType = xmlParser.next();
					} catch (Exception e) {
						e.printStackTrace();
						// the event would not advance any more; stop parsing
						return appInfo;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					return appInfo;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return appInfo;
		}
		return appInfo;
	}
}
