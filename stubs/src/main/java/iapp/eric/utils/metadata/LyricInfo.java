/*
 * Stand-in for the iapp.eric.utils library's LyricInfo (a private library no registry serves):
 * the timed sentences of a parsed LRC file.
 */
package iapp.eric.utils.metadata;

import java.util.ArrayList;

public class LyricInfo {
	public ArrayList<LyricSentence> lyric;
}
