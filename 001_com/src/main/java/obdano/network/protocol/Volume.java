package obdano.network.protocol;

/**
 * Volume request (cmd 0x1011 get, 0x1012 set) and reply (0x100F).
 */
public class Volume {
	private int cmd;
	private int curVolume;
	private int maxVolume;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getCurVolume() {
		return curVolume;
	}

	public void setCurVolume(int curVolume) {
		this.curVolume = curVolume;
	}

	public int getMaxVolume() {
		return maxVolume;
	}

	public void setMaxVolume(int maxVolume) {
		this.maxVolume = maxVolume;
	}
}
