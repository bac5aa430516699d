/*
 * Stand-in for the iapp.eric.utils library's LyricSentence (a private library no registry
 * serves): one lyric line and its start time in ms.
 */
package iapp.eric.utils.metadata;

public class LyricSentence {
	public String content;
	public long startTime;
}
