/*
 * Stand-in for the iapp.eric.utils library's Mp3 (a private library no registry serves):
 * reads the ID3v2 text frames (v2.2 to v2.4) from the start and the ID3v1 tag from the last
 * 128 bytes of an MP3 file path or http URL.
 */
package iapp.eric.utils.metadata;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Mp3 {
	private ID3V2Tag mTagID3V2;
	private ID3V1Tag mTagID3V1;

	public Mp3(String path, boolean readID3V1, boolean readID3V2) throws IOException {
		if (readID3V2) {
			InputStream in = path.contains("://") ? open(path, null) : new java.io.FileInputStream(path);
			try {
				mTagID3V2 = readID3V2(new DataInputStream(in));
			} finally {
				in.close();
			}
		}
		if (readID3V1) {
			byte[] tail = path.contains("://") ? httpTail(path) : fileTail(path);
			if (tail.length == 128 && tail[0] == 'T' && tail[1] == 'A' && tail[2] == 'G') {
				mTagID3V1 = new ID3V1Tag(tail);
			}
		}
	}

	public ID3V2Tag getTagID3V2() {
		return mTagID3V2;
	}

	public ID3V1Tag getTagID3V1() {
		return mTagID3V1;
	}

	public static class ID3V2Tag {
		private final Map<String, ID3V2Frame> mFrames = new HashMap<String, ID3V2Frame>();

		public String getTagHeader() {
			return "ID3";
		}

		public Map<String, ID3V2Frame> getTagFrame() {
			return mFrames;
		}
	}

	public static class ID3V1Tag {
		private final String mTitle, mArtist, mAlbum;

		ID3V1Tag(byte[] b) {
			mTitle = field(b, 3);
			mArtist = field(b, 33);
			mAlbum = field(b, 63);
		}

		private static String field(byte[] b, int off) {
			int end = off;
			while (end < off + 30 && b[end] != 0) {
				end++;
			}
			return new String(b, off, end - off, Charset.forName("GBK")).trim();
		}

		public String getTitle() {
			return mTitle;
		}

		public String getArtist() {
			return mArtist;
		}

		public String getAlbum() {
			return mAlbum;
		}
	}

	private static ID3V2Tag readID3V2(DataInputStream in) throws IOException {
		byte[] h = new byte[10];
		in.readFully(h);
		if (h[0] != 'I' || h[1] != 'D' || h[2] != '3') {
			return null;
		}
		int ver = h[3];
		byte[] body = new byte[syncsafe(h, 6)];
		in.readFully(body);
		int pos = 0;
		if ((h[5] & 0x40) != 0 && ver >= 3) {
			pos = ver == 3 ? 4 + int32(body, 0) : syncsafe(body, 0);
		}
		int hdr = ver == 2 ? 6 : 10;
		ID3V2Tag tag = new ID3V2Tag();
		while (pos + hdr <= body.length && body[pos] != 0) {
			String id = new String(body, pos, ver == 2 ? 3 : 4, StandardCharsets.ISO_8859_1);
			int size = ver == 2 ? ((body[pos + 3] & 0xff) << 16) | ((body[pos + 4] & 0xff) << 8) | (body[pos + 5] & 0xff)
					: ver == 3 ? int32(body, pos + 4) : syncsafe(body, pos + 4);
			pos += hdr;
			if (size <= 0 || pos + size > body.length) {
				break;
			}
			if (ver == 2) {
				id = id.equals("TT2") ? "TIT2" : id.equals("TP1") ? "TPE1" : id.equals("TAL") ? "TALB" : id;
			}
			if (id.charAt(0) == 'T' && !id.equals("TXXX")) {
				tag.mFrames.put(id, new ID3V2Frame(text(body, pos, size)));
			}
			pos += size;
		}
		return tag;
	}

	private static String text(byte[] b, int off, int len) {
		Charset[] cs = { StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE,
				StandardCharsets.UTF_8 };
		int enc = b[off] & 0xff;
		String s = new String(b, off + 1, len - 1, enc < 4 ? cs[enc] : cs[0]);
		int nul = s.indexOf('\0');
		return nul < 0 ? s : s.substring(0, nul);
	}

	private static int syncsafe(byte[] b, int off) {
		return ((b[off] & 0x7f) << 21) | ((b[off + 1] & 0x7f) << 14) | ((b[off + 2] & 0x7f) << 7) | (b[off + 3] & 0x7f);
	}

	private static int int32(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static InputStream open(String url, String range) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		return conn.getInputStream();
	}

	private static byte[] fileTail(String path) throws IOException {
		RandomAccessFile f = new RandomAccessFile(path, "r");
		try {
			byte[] b = new byte[(int) Math.min(128, f.length())];
			f.seek(f.length() - b.length);
			f.readFully(b);
			return b;
		} finally {
			f.close();
		}
	}

	/** The last 128 bytes: a range request, or the whole body when the server ignores ranges. */
	private static byte[] httpTail(String url) throws IOException {
		InputStream in = open(url, "bytes=-128");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		byte[] all = out.toByteArray();
		byte[] tail = new byte[Math.min(128, all.length)];
		System.arraycopy(all, all.length - tail.length, tail, 0, tail.length);
		return tail;
	}
}
