/*
 * Plain bean for one remote-control input. cmd tells which kind of input it is, remotekey carries
 * a numeric key value and remoteKeyName a string.
 */
package obdano.network.protocol;

/**
 * Remote-control key, mouse or text from the phone (cmd 4099, 4100, 4106).
 */
public class RemoteControlInfo {
	private int cmd;
	private int remotekey;
	private String remoteKeyName;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getRemotekey() {
		return remotekey;
	}

	public void setRemotekey(int remotekey) {
		this.remotekey = remotekey;
	}

	public String getRemoteKeyName() {
		return remoteKeyName;
	}

	public void setRemoteKeyName(String remoteKeyName) {
		this.remoteKeyName = remoteKeyName;
	}
}
