/*
 * Plain holder for a local app's package name, version name and version code. Strings stay null
 * and the code stays 0 until set.
 */
package com.ixravik.apkbutler;

public class ButlerLocalInfo {

	private String mLocalPackageName;
	private String mLocalVersionName;
	private int mLocalVersionCode;

	public String getLocalPackageName() {
		return mLocalPackageName;
	}

	public void setLocalPackageName(String packageName) {
		this.mLocalPackageName = packageName;
	}

	public String getLocalVersionName() {
		return mLocalVersionName;
	}

	public void setLocalVersionName(String versionName) {
		this.mLocalVersionName = versionName;
	}

	public int getLocalVersionCode() {
		return mLocalVersionCode;
	}

	public void setLocalVersionCode(int versionCode) {
		this.mLocalVersionCode = versionCode;
	}

}
