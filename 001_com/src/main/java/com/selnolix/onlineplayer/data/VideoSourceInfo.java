/*
 * Holds the details of one video source as a plain mutable bean: counts, paging, site name, title,
 * image and JSON URLs, format, latest-index text and a list of media items. Each getter returns
 * its field as stored and each setter assigns it directly, with no validation, defaulting or
 * copying.
 */
package com.selnolix.onlineplayer.data;

import com.selnolix.onlineplayer.base.MediaItem;

import java.util.ArrayList;

public class VideoSourceInfo {
	/**
	 * Defaults to 0 until set, and nothing in this class ties it to the size of mVideoInfoList.
	 */
	private int mVideoTotal; // the number of the video source
	private int mVideoPage;
	private String mFromSiteName;// the name of the video source
	private String mTitle;
	private String mSourceImageUrl;// the image of the video source
	private String mSourceFormat;// the format of the source
	/**
	 * Kept as text, so whatever value the source gives is stored unchanged.
	 */
	private String mLasted;// the latest index of the source
	private int mCountvi;
	private String mSourceJsonUrl;
	/**
	 * Null until setVideoInfoList is called. After that, the getter hands back that same list
	 * instance, so changes a caller makes to it are visible to every holder.
	 */
	private ArrayList<MediaItem> mVideoInfoList;

	public int getVideoTotal() {
		return mVideoTotal;
	}

	public void setVideoTotal(int videoTotal) {
		mVideoTotal = videoTotal;
	}

	public int getVideoPage() {
		return mVideoPage;
	}

	public void setVideoPage(int videoPage) {
		mVideoPage = videoPage;
	}

	public String getFromSiteName() {
		return mFromSiteName;
	}

	public void setFromSiteName(String fromSiteName) {
		mFromSiteName = fromSiteName;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSourceImageUrl() {
		return mSourceImageUrl;
	}

	public void setSourceImageUrl(String imageUrl) {
		mSourceImageUrl = imageUrl;
	}

	public String getSourceFormat() {
		return mSourceFormat;
	}

	public void setSourceFormat(String format) {
		mSourceFormat = format;
	}

	public String getLasted() {
		return mLasted;
	}

	public void setLasted(String lasted) {
		mLasted = lasted;
	}

	public int getCountvi() {
		return mCountvi;
	}

	public void setCountvi(int countvi) {
		mCountvi = countvi;
	}

	public String getSourceJsonUrl() {
		return mSourceJsonUrl;
	}

	public void setSourceJsonUrl(String sourceJsonUrl) {
		mSourceJsonUrl = sourceJsonUrl;
	}

	public ArrayList<MediaItem> getVideoInfoList() {
		return mVideoInfoList;
	}

	public void setVideoInfoList(ArrayList<MediaItem> videoInfoList) {
		mVideoInfoList = videoInfoList;
	}

}
