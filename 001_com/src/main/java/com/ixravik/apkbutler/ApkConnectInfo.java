/*
 * Holds a connection id (-1 means none) and whether download progress should be reported (true by
 * default).
 */
package com.ixravik.apkbutler;

public class ApkConnectInfo {
	private int mConnectId = -1;
	private boolean mNeedProgress = true;
	
	public int getConnectId() {
		return mConnectId;
	}
	public void setConnectId(int connectId) {
		this.mConnectId = connectId;
	}
	public boolean isNeedProgress() {
		return mNeedProgress;
	}
	public void setNeedProgress(boolean needProgress) {
		this.mNeedProgress = needProgress;
	}
	
}
