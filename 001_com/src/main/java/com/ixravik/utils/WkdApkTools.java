/*
 * Installs and uninstalls APKs by first asking RemoteClient for a silent operation and, if that is
 * absent or reports failure, starting the system installer or uninstaller with an intent. Also
 * launches an installed app by package name through its launcher intent.
 */
package com.ixravik.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.obdano.parse.RemoteClient;

import java.io.File;

public class WkdApkTools{
	
	/**
	 * A null path does nothing.
	 */
	public static void installApk(String path, Context context){
		if(path != null){
			boolean silentInstallSucceed = false;
			if (RemoteClient.getInstance() != null) {
				silentInstallSucceed = RemoteClient.getInstance().executeSilentInstall(path);
			}
			if (silentInstallSucceed) {
				Log.d("wkd_info", "silentInstallApk  path:"+path);
			} else {
				Log.d("wkd_info", "installApk  path:"+path);
				// Only the file name is kept and joined to this app's files dir: ".../files/x.apk"
				// becomes files/x.apk, where UpgradeDownLoad stores its downloads.
				String[] split = path.split("/");
				String apkName = split[split.length-1];
				Uri apkpath = Uri.fromFile(new File(context.getFilesDir() + "/" + apkName));
				Log.d("wkd_info", "installApk  getFilesDir():"+context.getFilesDir()+"\napkpath:"+apkpath);
				Intent intent = new Intent();
				// FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, such as an
				// application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.intent.action.VIEW");
				intent.setDataAndType(apkpath,"application/vnd.android.package-archive");
				context.startActivity(intent);
			} 
		}
		
		
	}


	/**
	 * Here path is a package name; it is sent to the silent uninstall and used in the "package:"
	 * URI.
	 */
	public static void uninstallAPK(String path, Context context){
		boolean silentUninstallSucceed = false;
		if (RemoteClient.getInstance() != null) {
			silentUninstallSucceed = RemoteClient.getInstance().executeSilentUninstall(path);
		}
		if (silentUninstallSucceed) {
			Log.d("wkd_info", "silentUninstallApk  path:"+path);
		} else {
			Log.d("wkd_info", "uninstallAPK  path:"+path);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.DELETE");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("package:"+path));
			context.startActivity(intent);
		} 
	}
	

	public static void launchApk(String pkgName, Context appContext){
		Log.d("wkd_info", "launchApk  pkgName:"+pkgName);
		PackageManager packageManager = appContext.getPackageManager();
		Intent startIntent = packageManager.getLaunchIntentForPackage(pkgName);
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, and then nothing starts.
		if (startIntent != null) {
			appContext.startActivity(startIntent);
		}
	}
}
