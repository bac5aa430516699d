/*
 * Device information exchange: the phone sends a request cmd and the TV answers with a reply cmd
 * and the text in feedbackInfo.
 */
package obdano.network.protocol;

/**
 * TV device information request and reply.
 */
public class FeedbackTVInfo {
	private int cmd;
	private String feedbackInfo;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public String getFeedbackInfo() {
		return feedbackInfo;
	}

	public void setFeedbackInfo(String feedbackInfo) {
		this.feedbackInfo = feedbackInfo;
	}
}
