/*
 * Stand-in for the iapp.eric.utils library's Lyric (a private library no registry serves):
 * one search hit, the address of its LRC file.
 */
package iapp.eric.utils.metadata;

import iapp.eric.utils.base.Audio;

public class Lyric {
	private final Audio.LyricEngineType mLet;
	private final String mLrcUrl;

	public Lyric(Audio.LyricEngineType let, String lrcUrl) {
		mLet = let;
		mLrcUrl = lrcUrl;
	}

	public String getLrcUrl() {
		return mLrcUrl;
	}

	public Audio.LyricEngineType getLet() {
		return mLet;
	}
}
