/*
 * Holds one media connection's id and whether to push progress; MediaMsgHandler stores one per
 * remote IP, with the id starting at -1.
 */
package com.ixravik.media;

public class MediaConnectInfo {
    private int mConnectId = -1;// 连接id
	private boolean mNeedProgress = false; // 是否需要发送进度信息
	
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
