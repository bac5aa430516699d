/*
 * Plain bean sent to the phone. It holds a numeric play state, the URL being played, and the
 * current position and total duration, in whatever units the code that fills it uses.
 */
package obdano.network.protocol;

/**
 * Player state pushed to the phone.
 */
public class MediaPlayState {
	private int playState;
	private String playUrl;
	private int currentPos;
	private int maxDuration;

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public int getCurrentPos() {
		return currentPos;
	}

	public void setCurrentPos(int currentPos) {
		this.currentPos = currentPos;
	}

	public int getMaxDuration() {
		return maxDuration;
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}
}
