/*
 * Reply to the phone from the app handling. cmd names the reply, result its outcome code and
 * progress a download percentage. appXml carries XML text, a file path or a package name,
 * depending on the reply.
 */
package obdano.network.protocol;

/**
 * App butler result sent to the phone.
 */
public class AppOperationResult {
	private int cmd;
	private int result;
	private int progress;
	private String appXml;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getAppXml() {
		return appXml;
	}

	public void setAppXml(String appXml) {
		this.appXml = appXml;
	}
}
