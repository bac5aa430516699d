/*
 * Request from the phone to the TV's app handling. cmd picks the operation and optType its
 * variant, while the package name, display name and download URL describe the app. Any of these
 * may be null when the operation does not use them.
 */
package obdano.network.protocol;

/**
 * App butler request from the phone.
 */
public class AppOperationInfo {
	private int cmd;
	private int optType;
	private String apkPkgName;
	private String apkName;
	private String apkUrl;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getOptType() {
		return optType;
	}

	public void setOptType(int optType) {
		this.optType = optType;
	}

	public String getApkPkgName() {
		return apkPkgName;
	}

	public void setApkPkgName(String apkPkgName) {
		this.apkPkgName = apkPkgName;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
}
