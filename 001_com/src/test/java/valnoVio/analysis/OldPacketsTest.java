/*
 * Checks the byte layouts of the older binary packets against fixed hex strings, the text their
 * printf methods give, and the offsets AnalyticPacket reads. Each packet is formatted into a
 * buffer of exactly sizeOf bytes and compared as lowercase hex. udpInfo builds either of two
 * SendUdpInfoPacket classes from the same arguments, so the two outputs can be compared side by
 * side, and it appends their printf text to one shared builder.
 */
package valnoVio.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import com.dallator.tvbutlerfortv.protocol.ResponseSelnolixPass;
import com.dallator.tvbutlerfortv.protocol.UpgradeProgress;
import com.obdano.utility.JsonPacket;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older binary packets: formats, printf and the fixed-offset parser. */
@RunWith(RobolectricTestRunner.class)
public class OldPacketsTest {

	/**
	 * Formats each byte as two lowercase hex digits; Formatter treats a negative byte as unsigned,
	 * so it still takes two digits.
	 */
	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	/**
	 * The packet is sized from the name's UTF-8 byte count, not its character count.
	 */
	static byte[] udpInfo(boolean old, String name, StringBuilder printed) {
		int len = name.getBytes(StandardCharsets.UTF_8).length;
		if (old) {
			com.dallator.tvbutlerfortv.protocol.SendUdpInfoPacket p = new com.dallator.tvbutlerfortv.protocol.SendUdpInfoPacket(len);
			p.SetDeviceInfo(0, (short) 3, (short) 0x2ff, name);
			byte[] b = new byte[p.sizeOf()];
			p.format(b);
			printed.append(p.printf(b));
			return b;
		}
		com.ixravik.version.SendUdpInfoPacket p = new com.ixravik.version.SendUdpInfoPacket(len);
		p.SetDeviceInfo(0, (short) 3, (short) 0x2ff, name);
		byte[] b = new byte[p.sizeOf()];
		p.format(b);
		printed.append(p.printf(b));
		return b;
	}

	@Test
	public void packetsFormatToTheirHeadersAndFields() {
		UpgradeProgress up = new UpgradeProgress();
		up.setData(50);
		byte[] b = new byte[up.sizeOf()];
		up.format(b);
		assertEquals("0004500c00000032", hex(b));

		StringBuilder printed = new StringBuilder();
		assertEquals("001140700000000000030 2ff426f785f4142434431".replace(" ", ""),
				hex(udpInfo(false, "Box_ABCD1", printed)));
		assertEquals("00114010000000000003 02ff426f785f4142434431".replace(" ", ""),
				hex(udpInfo(true, "Box_ABCD1", printed)));
		// a Chinese name is sized by its UTF-8 bytes
		byte[] cn = udpInfo(true, "电视_ABCD", printed);
		// Twelve fixed bytes plus the name, where two Chinese characters at three UTF-8 bytes each
		// and five ASCII bytes make 11.
		assertEquals(12 + 11, cn.length);
		assertEquals("0013", hex(cn).substring(0, 4));
		// The builder holds every printf so far, so endsWith checks only the latest one; 767 is
		// 0x2ff in decimal.
		assertTrue(printed.toString(), printed.toString().endsWith("0,3,767,电视_ABCD"));
		udpInfo(false, "电视_ABCD", printed);
		assertTrue(printed.toString(), printed.toString().endsWith("0,3,767,电视_ABCD"));

		ResponseSelnolixPass pass = new ResponseSelnolixPass();
		pass.setFileListStr("ip:1");
		b = new byte[pass.sizeOf()];
		pass.format(b);
		assertEquals("000650005004" + hex("ip:1".getBytes()), hex(b));
		assertTrue(pass.printf(b).contains("20484 ip:1"));
		// the header counts a Chinese text by its UTF-8 bytes
		pass.setFileListStr("电视");
		// The text has two characters but six UTF-8 bytes.
		b = new byte[pass.sizeOf()];
		pass.format(b);
		assertEquals("0008", hex(b).substring(0, 4));

		// a JSON packet's header reads back as it was written
		JsonPacket jp = new JsonPacket();
		jp.cmd = JsonPacket.CMD_UTILITY_GetTVSystemInfoAck;
		jp.body = new JSONObject();
		b = jp.toBuffer();
		assertEquals(JsonPacket.CMD_UTILITY_GetTVSystemInfoAck, jp.getCmdFromeBuffer(b));
		// An empty JSONObject serializes as {}, which is two bytes.
		assertEquals(2, jp.getBodylenFromeBuffer(b));

		PacketAssist assist = new PacketAssist();
		assertEquals("00104201" + hex("1111000000010001".getBytes()), hex(assist.sendBusinessFlagToMobile()));
		assertEquals("000f4203" + hex("comm_mutiscreen".getBytes()), hex(assist.sendPlatformInfoToMobile()));
		String json = "{\"player\":1,\"modules\":\"mircoeyeshot\",\"version\":\"v1.0\"}";
		// A null argument still gives the fixed JSON; its length is written as four hex digits
		// before 4202.
		assertEquals(String.format("%04x4202", json.length()) + hex(json.getBytes()),
				hex(assist.sendNewPlayerStateToMobile(null)));
	}

	@Test
	public void analyticPacketReadsItsOffsets() {
		AnalyticPacket ap = new AnalyticPacket();
		byte[] url = new byte[17];
		// In each buffer below, the second byte is the buffer length minus four: 13 of 17, 10 of
		// 14, and 48 of 52.
		System.arraycopy(new byte[] { 0, 0x0d, 0x50, 0, 0x50, 0x07, 0, 0, 0, 1 }, 0, url, 0, 10);
		System.arraycopy("http://".getBytes(), 0, url, 10, 7);
		assertEquals("http://", ap.getPacketURL(url));

		byte[] path = new byte[14];
		System.arraycopy(new byte[] { 0, 10, 0x50, 0, 0x50, 0x05 }, 0, path, 0, 6);
		System.arraycopy("/a/b.mp3".getBytes(), 0, path, 6, 8);
		assertEquals("/a/b.mp3", ap.getFilePath(path));

		byte[] media = new byte[52];
		media[1] = 48;
		// The name comes back without the '&' and the text after it.
		System.arraycopy("a.jpg&MP".getBytes(), 0, media, 44, 8);
		assertEquals("a.jpg", ap.getPacketFileName(media));
		assertEquals(AnalyticPacket.MEDIA_TYPE.multiscreen_photo.ordinal(), ap.getPacketFileTypeString(media));
	}
}
