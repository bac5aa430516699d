/*
 * On every package broadcast, regenerates both app XML lists before checking the action. For an
 * added package, sends code 20492 with type 1 to the connection that ApkButlerAssist recorded for
 * it (or -1), removes that record, then deletes the package's APK. For a removed package, sends
 * code 20492 with type 2 and id -1, unless the name is in the upgrade list.
 */
package com.ixravik.apkbutler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obdano.multiscreen.tv.WkdApplication;
import com.ixravik.data.ConnectAssist;
import com.ixravik.sendpacket.MultipleSendThread;

/**
 * 功能： 
 *     监听应用安装和卸载 的广播
 *     收到广播时刷新可启动应用和卸载信息的xml文件，并把安装/卸载结果通知手机端
 **/

public class ButlerBroadcastAction extends BroadcastReceiver {

	private ButlerDealApkXml mDealApkInfoXml = new ButlerDealApkXml();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Runs for every action, before the action is checked.
		mDealApkInfoXml.setCanLaunchAppXml(context);
		mDealApkInfoXml.setUninstallXml(context);

		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			String installName = intent.getDataString();

			// A data string such as "package:com.example.app" becomes "com.example.app".
			if (installName.contains(":")) {
				installName = installName.split(":")[1];
			}

			Log.d("wkd_apkbutler", "install succeed:" + installName);
			// The result is only sent while the service manager exists, but the APK is deleted
			// either way.
			if (WkdApplication.sWkdContext.getSvrMgr() != null) {
				int id = -1;
				if (ConnectAssist.getMapPagId().containsKey(installName)) {
					id = ConnectAssist.getMapPagId().get(installName);
					ConnectAssist.getMapPagId().remove(installName);
				}
				Log.d("wkd_apkbutler", "install succeed getMapPagId  " + id);
				MultipleSendThread.getInstance().sendButlerInfoToMobile(id, 
						20492,
						1, -1, installName);
			}

			mDealApkInfoXml.deleteAPK(context, installName);
		}
		
		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
			String uninstallName = intent.getDataString();
			if (uninstallName.contains(":")) {
				uninstallName = uninstallName.split(":")[1];
			}
			// During an upgrade the old version's removal broadcast arrives here and is
			// suppressed.
			if (needSendUninstallInfo(uninstallName)) {
				Log.d("wkd_apkbutler", "uninstall succeed:"
						+ uninstallName);
				if (WkdApplication.sWkdContext.getSvrMgr() != null) {// 同时向手机端发送一个TV端
																		// 主动的应用卸载通知
					MultipleSendThread.getInstance().sendButlerInfoToMobile(-1, 
							20492,
							2, -1, uninstallName);
					
				}
			}	
		}
	}
	
	
	/**
	 * Removes only the first match, so one upgrade suppresses exactly one removal report. Names
	 * not in the list return true.
	 */
	private boolean needSendUninstallInfo(String pkgName) {
		if (ApkButlerAssist.sUpgradePackageName != null && ApkButlerAssist.sUpgradePackageName.size() > 0) {
			int size = ApkButlerAssist.sUpgradePackageName.size();
			for (int i = 0; i < size; i++) {
				if (ApkButlerAssist.sUpgradePackageName.get(i).equals(pkgName)) {
					Log.d("wkd_apkbutler", "sUpgradePackageName contain:" + ApkButlerAssist.sUpgradePackageName.get(i) + ".    So dont send!!!");
					ApkButlerAssist.sUpgradePackageName.remove(i);
					return false;
				}
			}
			return true;
		} else {
			Log.d("wkd_apkbutler", "needSendUninstallInfo");
			return true;
		}
	}

}
