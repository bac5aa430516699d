/*
 * Serializable holder for one update-server reply: a success flag, a server address, a total and a
 * list of per-app Record entries, which UpdateAssist.parseXML fills from XML and getUpdateInfoXml
 * reads to build its output.
 */
package com.dallator.tvbutler;

import java.io.Serializable;
import java.util.List;

public class UpdateAppInfo implements Serializable {
	private static final long serialVersionUID = 7898347981698390222L;
	/**
	 * Public so parseXML can assign a fresh list directly; it stays null until a parse reaches
	 * that point, and getUpdateInfoXml treats null as no reply.
	 */
	public List<Record> records;
	private String total;
	/**
	 * Defaults to false; parseXML sets it to false when the successful tag is not exactly yes and
	 * otherwise leaves it as it was.
	 */
	private boolean succeed;
	/**
	 * Prefix joined with a slash to each record's download and icon paths when getUpdateInfoXml
	 * builds links.
	 */
	private String serveraddr;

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

	public void setSucceed(boolean succeed){
		this.succeed=succeed;
	}

	public boolean getSucceed(){
		return this.succeed;
	}

	public void setServeraddr(String serveraddr){
		this.serveraddr=serveraddr;
	}

	public String getServeraddr(){
		return this.serveraddr;
	}

	/**
	 * One offered app. Every field holds the raw tag text, so versionCode and filesize stay
	 * strings; isNeedUpdate parses versionCode as an int and treats a failure as no update.
	 */
	public static class Record implements Serializable {
		private String appid;
		private String appname;
		private String pkgname;
		private String picUrl;
		private String versionName;
		private String versionCode;
		private String downloadurl;
		private String filesize;
		private String upgradetype;
		private String filedate;

		public void setAppId(String appid) {
			this.appid = appid;
		}

		public String getAppId() {
			return this.appid;
		}

		public void setAppName(String appname) {
			this.appname = appname;
		}

		public String getAppName() {
			return this.appname;
		}

		public void setPackageName(String pkgname) {
			this.pkgname = pkgname;
		}

		public String getPackageName() {
			return this.pkgname;
		}

		public void setTitlePic(String picUrl) {
			this.picUrl = picUrl;
		}

		public String getTitlePic() {
			return this.picUrl;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}

		public String getVersionName() {
			return this.versionName;
		}

		public void setVersionCode(String versionCode) {
			this.versionCode = versionCode;
		}

		public String getVersionCode() {
			return this.versionCode;
		}

		public void setDownloadurl(String downloadurl) {
			this.downloadurl = downloadurl;
		}

		public String getDownloadurl() {
			return this.downloadurl;
		}

		public void setFilesize(String filesize) {
			this.filesize = filesize;
		}

		public String getFilesize() {
			return this.filesize;
		}

		public void setUpgradetype(String upgradetype) {
			this.upgradetype = upgradetype;
		}

		public String getUpgradetype() {
			return this.upgradetype;
		}

		public void setUpdateDate(String filedate) {
			this.filedate = filedate;
		}

		public String getUpdateDate() {
			return this.filedate;
		}
	}
}
