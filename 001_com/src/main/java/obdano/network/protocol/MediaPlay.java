/*
 * Plain bean carried from the phone. cmd selects the media action, playType and playUrl say what
 * to play, and seekPos gives the position to seek to.
 */
package obdano.network.protocol;

/**
 * Media command from the phone: play type, URL and seek position.
 */
public class MediaPlay {
	private int cmd;
	private String playType;
	private String playUrl;
	private int seekPos;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public String getPlayType() {
		return playType;
	}

	public void setPlayType(String playType) {
		this.playType = playType;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public int getSeekPos() {
		return seekPos;
	}

	public void setSeekPos(int seekPos) {
		this.seekPos = seekPos;
	}
}
