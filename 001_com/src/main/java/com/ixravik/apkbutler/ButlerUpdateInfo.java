/*
 * Holds the parsed reply of the update server. It keeps a success flag, the server base address
 * and a list of per-app Record entries. ButlerUpdate's parser fills it and its report builder
 * reads it back. Record keeps every field as the raw text from the XML.
 */
package com.ixravik.apkbutler;

import java.io.Serializable;
import java.util.List;

public class ButlerUpdateInfo implements Serializable{

	private static final long serialVersionUID = 7898347981698390222L;
	private String total;
	/**
	 * Public, and it is the same list getRecords returns. The parser adds entries to it directly
	 * after setRecords installs a fresh list.
	 */
	public List<Record> records;
	/**
	 * Starts false, and the shown parser only ever sets it to false.
	 */
	private boolean succeed;
	/**
	 * Base address that relative download and picture paths are joined to with "/".
	 */
	private String serveraddr;
	
	
	public static class Record{
		private String pkgname;
		
		private String appid;
		private String appname;
		private String versionName;
		/**
		 * Kept as text. isNeedUpdate parses it with Integer.valueOf, and a non-numeric value makes
		 * that record count as not needing an update.
		 */
		private String versionCode;
		private String picUrl;
		private String downloadurl;
		private String filesize;
		private String upgradetype;
		private String filedate;
		
		public void setAppId(String id) {
			appid = id;
		}
		
		public String getAppId() {
			return appid;
		}
		
		public void setAppName(String name) {
			appname = name;
		}
		
		public String getAppName() {
			return appname;
		}
		
		public void setPackageName(String name) {
			pkgname = name;
		}
		
		public String getPackageName() {
			return pkgname;
		}
		
		public void setTitlePic(String pic) {
			picUrl = pic;
		}
		
		public String getTitlePic() {
			return picUrl;
		}
		
		public void setVersionName(String name) {
			versionName = name;
		}
		
		public String getVersionName() {
			return versionName;
		}
		
		public void setVersionCode(String code) {
			versionCode = code;
		}
		
		public String getVersionCode() {
			return versionCode;
		}
		
		public void setDownloadurl(String path) {
			downloadurl = path;
		}
		
		public String getDownloadurl() {
			return downloadurl;
		}
		
		public void setFilesize(String size) {
			filesize = size;
		}
		
		public String getFilesize() {
			return filesize;
		}
		
		public void setUpgradetype(String type) {
			upgradetype = type;
		}
		
		public String getUpgradetype() {
			return upgradetype;
		}
		
		public void setUpdateDate(String date) {
			filedate = date;
		}
		
		public String getUpdateDate() {
			return filedate;
		}
		
	}
	
	public List<Record> getRecords() {
		return records;
	}

	public void setRecords(List<Record> records) {
		this.records = records;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}
	
	public boolean getSucceed() {
		return succeed;
	}
	
	public void setServeraddr(String serveraddr) {
		this.serveraddr = serveraddr;
	}
	
	public String getServeraddr() {
		return serveraddr;
	}
}
