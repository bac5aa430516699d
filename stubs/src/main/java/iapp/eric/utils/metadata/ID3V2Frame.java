/*
 * Stand-in for the iapp.eric.utils library's ID3V2Frame (a private library no registry serves):
 * a decoded ID3v2 text frame.
 */
package iapp.eric.utils.metadata;

public class ID3V2Frame {
	private final String mContent;

	public ID3V2Frame(String content) {
		mContent = content;
	}

	public Object getContent() {
		return mContent;
	}

	@Override
	public String toString() {
		return mContent;
	}
}
