package obdano.network.protocol;

/**
 * Memory and speed-up tool request and reply, JSON in toolInfo.
 */
public class CommonTool {
	private int cmd;
	private String toolInfo;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public String getToolInfo() {
		return toolInfo;
	}

	public void setToolInfo(String toolInfo) {
		this.toolInfo = toolInfo;
	}
}
