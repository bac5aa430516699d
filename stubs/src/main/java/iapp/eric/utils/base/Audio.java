/*
 * Stand-in for the iapp.eric.utils library's Audio (a private library no registry serves):
 * parses LRC files and searches and downloads lyrics from a lyric service. The service's address
 * is a setting (LYRIC_SERVICE_URL, default from the system property "lyric.service.url"; none set
 * means nothing is found). The service answers GET <address>?title=..&artist=.. with one LRC URL
 * a line; lyricservice.LyricServer is a stand-in for it.
 */
package iapp.eric.utils.base;

import iapp.eric.utils.metadata.Lyric;
import iapp.eric.utils.metadata.LyricInfo;
import iapp.eric.utils.metadata.LyricSentence;
import iapp.eric.utils.metadata.SongInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Audio {
	public static String LYRIC_SERVICE_URL = System.getProperty("lyric.service.url");

	private static final Pattern STAMP = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
	private static final Pattern OFFSET = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\]");

	public enum LyricEngineType {
		LYRIC_SERVICE
	}

	/** LRC file → sentences sorted by start time (ms); null when the file can't be read. */
	public LyricInfo parseLyric(String filePath) {
		String text;
		try {
			text = new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
		long offset = 0;
		Matcher om = OFFSET.matcher(text);
		if (om.find()) {
			offset = Long.parseLong(om.group(1));
		}
		LyricInfo info = new LyricInfo();
		info.lyric = new ArrayList<LyricSentence>();
		for (String line : text.split("\r?\n")) {
			Matcher m = STAMP.matcher(line);
			ArrayList<Long> times = new ArrayList<Long>();
			int end = 0;
			while (m.find() && m.start() == end) {
				times.add(Long.parseLong(m.group(1)) * 60000 + Math.round(Double.parseDouble(m.group(2)) * 1000));
				end = m.end();
			}
			for (long t : times) {
				LyricSentence s = new LyricSentence();
				s.startTime = Math.max(0, t - offset);
				s.content = line.substring(end).trim();
				info.lyric.add(s);
			}
		}
		info.lyric.sort((a, b) -> Long.compare(a.startTime, b.startTime));
		return info;
	}

	/** Asks the lyric service; null when no service is set or it can't be reached. */
	public SongInfo searchSongInfo(String title, String artist) {
		if (LYRIC_SERVICE_URL == null || LYRIC_SERVICE_URL.length() == 0) {
			return null;
		}
		String body;
		try {
			body = get(LYRIC_SERVICE_URL + "?title=" + URLEncoder.encode(title, "UTF-8") + "&artist="
					+ URLEncoder.encode(artist, "UTF-8"));
		} catch (Exception e) {
			return null;
		}
		if (body == null) {
			return null;
		}
		SongInfo si = new SongInfo();
		for (String line : body.split("\r?\n")) {
			if (line.trim().length() > 0) {
				si.getLyricList().add(new Lyric(LyricEngineType.LYRIC_SERVICE, line.trim()));
			}
		}
		return si;
	}

	/** The LRC text, or null when the download fails. */
	public String downloadLyric(Lyric lyric) {
		try {
			return get(lyric.getLrcUrl());
		} catch (Exception e) {
			return null;
		}
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}
}
