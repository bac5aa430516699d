/*
 * Stand-in program for the online lyric service that iapp.eric.utils.base.Audio asks (the real
 * one can't be had). It serves the LRC files it is given, matched by their [ti:] and [ar:] tags:
 *   GET /search?title=T&artist=A  -> one LRC URL a line (title must match, artist if given)
 *   GET /lrc/N                    -> the N-th file
 * Run: java lyricservice.LyricServer PORT FILE.lrc...   (binds 127.0.0.1)
 */
package lyricservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricServer {
	private final HttpServer mServer;
	private final List<String> mLyrics = new ArrayList<String>();

	public LyricServer(int port, List<File> lrcFiles) throws IOException {
		for (File f : lrcFiles) {
			mLyrics.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		}
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** The search address to set as Audio.LYRIC_SERVICE_URL. */
	public String searchUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/search";
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = null;
		if (path.equals("/search")) {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mLyrics.size(); i++) {
				String artist = q.getOrDefault("artist", "");
				if (tag(mLyrics.get(i), "ti").equalsIgnoreCase(q.getOrDefault("title", "").trim())
						&& (artist.trim().isEmpty() || tag(mLyrics.get(i), "ar").equalsIgnoreCase(artist.trim()))) {
					sb.append("http://").append(ex.getRequestHeaders().getFirst("Host")).append("/lrc/").append(i).append('\n');
				}
			}
			body = sb.toString();
		} else if (path.matches("/lrc/\\d+") && Integer.parseInt(path.substring(5)) < mLyrics.size()) {
			body = mLyrics.get(Integer.parseInt(path.substring(5)));
		}
		byte[] out = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(body == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String tag(String lrc, String name) {
		Matcher m = Pattern.compile("\\[" + name + ":([^\\]]*)\\]").matcher(lrc);
		return m.find() ? m.group(1).trim() : "";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	public static void main(String[] args) throws IOException {
		List<File> files = new ArrayList<File>();
		for (int i = 1; i < args.length; i++) {
			files.add(new File(args[i]));
		}
		LyricServer s = new LyricServer(Integer.parseInt(args[0]), files);
		System.out.println("lyric service at " + s.searchUrl());
	}
}
