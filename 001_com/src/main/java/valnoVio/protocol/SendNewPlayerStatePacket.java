/*
 * Builds the player-state packet: a NetHeader carrying TYPE and the given length, followed by the
 * UTF-8 bytes of the text. setBusinessInfo must be called before sizeOf or format, because both
 * encode mBusinessFlag. Callers size the buffer with sizeOf() and then fill it with format().
 */
package valnoVio.protocol;

import java.nio.charset.Charset;
import java.util.Arrays;

import com.ixravik.version.BaseProtocol;
import com.ixravik.version.NetHeader;

/**
 * Player state (JSON) sent to the phone: a header and the UTF-8 text.
 */
public class SendNewPlayerStatePacket extends BaseProtocol {
	public static final short TYPE = 0x4202;
	public NetHeader head;
	public String mBusinessFlag = null;

	public SendNewPlayerStatePacket(int len) {
		// len is cast to short, so values above 32767 wrap to negative in the header.
		head = new NetHeader((short) len, TYPE);
	}

	public void setBusinessInfo(String info) {
		mBusinessFlag = info;
	}

	@Override
	public int sizeOf() {
		return head.sizeOf() + mBusinessFlag.getBytes(Charset.forName("UTF-8")).length;
	}

	@Override
	public void format(byte[] buffer) {
		// The buffer is zeroed first and must be at least sizeOf() bytes long, or arraycopy
		// throws.
		Arrays.fill(buffer, (byte) 0);
		head.Format(buffer, 0);
		byte[] arr = mBusinessFlag.getBytes(Charset.forName("UTF-8"));
		System.arraycopy(arr, 0, buffer, head.sizeOf(), arr.length);
	}

	@Override
	public String printf(byte[] src) {
		return head.printf(src);
	}
}
