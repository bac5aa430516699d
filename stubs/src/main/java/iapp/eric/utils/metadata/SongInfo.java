/*
 * Stand-in for the iapp.eric.utils library's SongInfo (a private library no registry serves):
 * the lyric search hits of one song.
 */
package iapp.eric.utils.metadata;

import java.util.ArrayList;

public class SongInfo {
	private final ArrayList<Lyric> mLyricList = new ArrayList<Lyric>();

	public ArrayList<Lyric> getLyricList() {
		return mLyricList;
	}
}
