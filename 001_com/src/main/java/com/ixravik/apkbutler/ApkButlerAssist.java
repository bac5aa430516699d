/*
 * Handles app-management requests from a connected mobile client. Each public request method
 * starts a new thread that records the connection id, branches on the request's operation type,
 * and either builds XML sent back through MultipleSendThread with a message code or starts a
 * download, uninstall or launch. Before installing or upgrading, the download URL may be replaced
 * by one from a remotely configured channel list. Upgrade package names go into a static list that
 * the package-removed receiver reads. Uninstall and launch requests for one package are throttled
 * to one per 3 seconds.
 */
package com.ixravik.apkbutler;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obdano.multiscreen.tv.WkdApplication;
import com.ixravik.data.ConnectAssist;
import com.ixravik.sendpacket.MultipleSendThread;
import com.ixravik.utils.UmengOnlineUtil;
import com.ixravik.utils.WkdApkTools;
import com.ixravik.utils.WkdNetworkUtils;
import com.tencent.stat.StatService;

import obdano.network.protocol.AppOperationInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApkButlerAssist {
	/**
	 * Writes the uninstall list and launches apps for the worker threads below.
	 */
	private ButlerDealApkXml mDealApkInfoXml = new ButlerDealApkXml();
	private int mConnectId = -1;
	/**
	 * Throttle records, one per package name first seen by isCanUseFromTables; additions and
	 * snapshots happen under mLock.
	 */
	private List<PacketData> mUsers = new ArrayList<PacketData>();
	private Context mContext;
	public Object mLock = new Object();
    /**
     * Holds a package name and the last time, in milliseconds, a request for it was checked.
     */
    private class PacketData {
        public String mPath = "";
        public long mModifyTime = -1;

        public PacketData(String path, long time) {
            mPath = path;
            mModifyTime = time;
        }
    }
	
	/**
	 * Package name to download URL, filled by initUmengSelfChannel.
	 */
	private Map<String, String> mMapSelfChannel = new HashMap<String, String>();
	
	public ApkButlerAssist() {
		// Taken from the application's static context, so the application must be created before
		// this object.
		mContext = WkdApplication.sWkdContext;
	}
	
	/**
	 * Operation 1 sends update info and operation 3 sends the uninstall list; any other type sends
	 * an empty string. The reply uses code 20482 and echoes the operation type.
	 */
	public void sendTvAppXml(final int connectId, final AppOperationInfo appInfo) {
		 Thread sendXmlThread = new Thread(new Runnable() {
			 
	
			@Override
			public void run() {
				mConnectId  = connectId;
				StringBuffer appInfoXml = new StringBuffer();
				int operType = appInfo.getOptType();
				Log.d("wkd_apkbutler", "sendTvAppXml operType:" + operType);
				switch (operType) {
				case 1:
					ButlerUpdate butlerUpdate = new ButlerUpdate(mContext);
					String updateXml = butlerUpdate.getUpdateInfoXml();
					appInfoXml.append(updateXml);
					break;
				case 3:
					// The uninstall XML is regenerated before its address is read, so the reply
					// reflects the apps installed now.
					mDealApkInfoXml.setUninstallXml(mContext);
					String uninstallXml = mDealApkInfoXml.getUninstallXmlAddress(mContext);
					appInfoXml.append(uninstallXml);
					break;
				default:
					break;
				}
				Log.d("wkd_apkbutler", "appInfoXml:" + appInfoXml.toString());
				MultipleSendThread.getInstance().sendButlerInfoToMobile(connectId, 
						20482, operType,
						-1, appInfoXml.toString());
			}
		 });
		 sendXmlThread.start();
	}
	
	public void installOrUpdateAPK(final int connectId, final AppOperationInfo appInfo) {
		Thread installThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				mConnectId = connectId;
				int operType = appInfo.getOptType();
				String packageName = appInfo.getApkPkgName();
				String apkName = appInfo.getApkName();
				// Only the first connection that asks for a package is recorded, so
				// ButlerBroadcastAction reports the finished install to that connection.
				if (!ConnectAssist.getMapPagId().containsKey(packageName)) {
					ConnectAssist.saveMapPagId(packageName, connectId);
					Log.d("wkd_apkbutler", "saveMapPagId  "  + packageName + "  " + connectId );
				}
				// Config is refreshed before the "selfchannel" switch is read.
				UmengOnlineUtil.updateOnlineConfig(mContext);
				if (UmengOnlineUtil.isUmengOnlineOpen(mContext, "selfchannel")) {
					initUmengSelfChannel();
					if (mMapSelfChannel.size() > 0 && mMapSelfChannel.containsKey(packageName)) {
						String downUrl = mMapSelfChannel.get(packageName);
						if (!TextUtils.isEmpty(downUrl)) {
							try {
								// The configured URL replaces the request's URL only if probing it
								// gives HTTP 200. On any other code or an exception, the original
								// URL stays.
								int response = WkdNetworkUtils.getUrlResponseCode(downUrl);
								Log.d("wkd_apkbutler", "umengonline downUrl :" + downUrl);
								Log.d("wkd_apkbutler", "umengonline response :" + response);
								if (response == HttpURLConnection.HTTP_OK) {
									appInfo.setApkUrl(downUrl);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Log.d("wkd_apkbutler", "umengonline packageName :" + packageName + "    downUrl:" + appInfo.getApkUrl());
					}
				}
				
				Log.d("wkd_apkbutler", "installOrUpdateAPK operType :" + operType + "    apkName:" + apkName);
				// INSTALL is 1 and UPGRADE is 2; other types only run the URL lookup above.
				switch(operType) {
				 case INSTALL: 
					 ButlerDownload.getInstance().downLoad(connectId, appInfo, mContext);
					 ApkButlerAssist.tencentKVEvent("apkbutler", "install", apkName);

					 String urlDomain = getUrlDomain(appInfo.getApkUrl());
					 ApkButlerAssist.tencentKVEvent("apkInstall", urlDomain, apkName);
					 ApkButlerAssist.tencentKVEvent("domainInfo", urlDomain, Build.MODEL);
					 
					 break;
				 case UPGRADE: 
					 // Recording the name lets the removal broadcast that an upgrade triggers be
					 // skipped instead of reported as an uninstall. Null names are skipped and
					 // duplicates are not added.
					 if (packageName != null && !sUpgradePackageName.contains(packageName)) {
						 Log.d("wkd_apkbutler", "sUpgradePackageName add:" + packageName);
						 sUpgradePackageName.add(packageName) ;
					 }
					 ButlerDownload.getInstance().downLoad(connectId, appInfo, mContext);
					 ApkButlerAssist.tencentKVEvent("apkbutler", "upgrade", apkName);	 
					 break;  
				}
			}
		});
		installThread.start();
	}
	
	public void unistallOrLaunchAPK(final int connectId, final AppOperationInfo appInfo) {
		Thread uninstallThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				mConnectId = connectId;
				int operType = appInfo.getOptType();
				String packageName = appInfo.getApkPkgName();
				String apkName = appInfo.getApkName();
				Log.d("wkd_apkbutler", "uninstallOrLaunch opertype = " + operType + "    packageName = "
						   + packageName + "  apkName:" + apkName);
				// Null names and repeat requests within 3 seconds end here silently.
				if (!isCanUseFromTables(packageName)) {
					return;
				}

				// UNISTALL is 1 and LAUNCH is 2, compared with the request's type.
				switch(operType) {
				case UNISTALL:
					 MultipleSendThread.getInstance().setConnectId(connectId);
					 WkdApkTools.uninstallAPK(packageName, mContext);
					 Log.d("wkd_apkbutler", "uninstallAPK filePackageName=" + packageName);
					 ApkButlerAssist.tencentKVEvent("apkbutler", "uninstall", apkName);

					 break;
				case LAUNCH:
					 mDealApkInfoXml.lanuchApp(apkName, packageName, mContext);
					 Log.d("wkd_apkbutler", "lanuchApp fileApkName=" + apkName);
					 ApkButlerAssist.tencentKVEvent("apkbutler", "launch", apkName);	 
					 break;
				}
			}
		});
		uninstallThread.start();	
	}
	
	/**
	 * Replies with code 20495 and -1 in both the operation and third fields.
	 */
	public void sendDeviceInfo(final int connectId, final AppOperationInfo appInfo) {
		Thread sendInfoThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				mConnectId = connectId;
				String deviceXML = mDealApkInfoXml.getDeviceInfo(mContext);
				Log.d("wkd_apkbutler", "sendDeviceInfo deviceXML=" +deviceXML);
				MultipleSendThread.getInstance().sendButlerInfoToMobile(connectId, 
						20495, -1, -1, deviceXML);
			}
		});
		sendInfoThread.start();
	}
	
	public void setNeedProgress(final int connectId, boolean isNeed) {
		ButlerDownload.getInstance().setNeedProgress(connectId, isNeed);
	}
	
	public void cancelDownload(int connectId, AppOperationInfo appInfo) {
		ButlerDownload.getInstance().onCancel(mContext, connectId, appInfo);
	}
	
	/**
	 * Shared with ButlerBroadcastAction, which removes one matching entry for each removal
	 * broadcast it suppresses.
	 */
	public static List<String> sUpgradePackageName = new ArrayList<String>();
	
	private static final int INSTALL = 1;
	private static final int UNISTALL = 1;
	private static final int UPGRADE = 2;
	private static final int LAUNCH = 2;
	
	/**
	 * 同一包名的操作在3秒内只允许执行一次
	 */
	private boolean isCanUseFromTables(String packetName) {
		
		// A null package name is always rejected.
		boolean state = false;
		if (packetName == null) {
			return state;
		}
		
		final long now = System.currentTimeMillis();
		List<PacketData> readUsers = null;
		
		// Copying under the lock lets the scan below run without holding it.
		synchronized (mLock) {
			readUsers = new ArrayList<PacketData>();
			readUsers.addAll(mUsers);
		}
		
		Iterator<PacketData> readIt = readUsers.iterator();
		while (readIt.hasNext()) {
			PacketData elem = readIt.next();
			// The stored name only has to contain the requested one. A stored "com.a.bc" therefore
			// matches a request for "com.a.b".
			if (elem.mPath.contains(packetName)) {
				// With a stored time of 1000: now=3500 gives 2500 ≤ 3000, so the request is
				// rejected; now=4500 is allowed. Because the stored time is refreshed even on
				// rejection, repeated requests less than 3 s apart keep being rejected.
				if (Math.abs(now - elem.mModifyTime) > 3000) {
					state = true;
				} else {
					state = false;
				}

				// update time when path exist
				elem.mModifyTime = now;
				return state;
			}
		}

		/** 未记录过的包名加入列表 */
		PacketData item = new PacketData(packetName, now);
		synchronized (mLock) {
			mUsers.add(item);
		}
		// The first request for an unseen name is always allowed.
		return true;
	}
	
	private static void tencentKVEvent(String event, String key, String value) {
		// A null value means nothing is reported; each event carries a single key/value pair.
		if (value != null) {
			Properties prop = new Properties();
			prop.setProperty(key, value);
			StatService.trackCustomKVEvent(WkdApplication.sWkdContext, event, prop);
		}
	}
	
	private String getUrlDomain(String url) {
		String domainName = "other";
		try {
			Pattern p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
			Matcher m = p.matcher(url);
			if (m.find()) {
				domainName = m.group();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("wkd_apkbutler", "domainName  " + domainName);
		return domainName;
	}
	
	
	/**
	 * The list is fetched at most once per instance, even if the fetch fails or returns nothing.
	 */
	private boolean isFirstGet = true;
	private void initUmengSelfChannel() {
		if (isFirstGet) {
			isFirstGet = false;
			String selfValue = UmengOnlineUtil.getUmengOnlineValue(mContext, "selfChannelAppList");
			if (!TextUtils.isEmpty(selfValue)) {
				// The config value is treated as a URL whose body is JSON shaped like
				// {"data":[{"package_name":…,"download_url":…}]}. On a parse error, entries
				// already stored are kept.
				String content = WkdNetworkUtils.getNetContent(selfValue);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject json = new JSONObject(content);
						JSONArray dataJonArray = json.getJSONArray("data");
						for (int i = 0; i < dataJonArray.length(); i++) {
							JSONObject pagJson = dataJonArray.getJSONObject(i);
							mMapSelfChannel.put(pagJson.getString("package_name"), pagJson.getString("download_url"));
						}
						Log.d("wkd_apkbutler", "setUmengSelfChannle  mMapSelfChannel  " + mMapSelfChannel);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
