package network.NetIO.packetwriter;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.crypto.Cipher;

import network.Interface.PacketWriter;

/**
 * A {@link network.Interface.PacketWriter} which transparently ciphers each packet produced by the
 * wrapped {@code PacketWriter}. The last packet of each invocation of {@link #write(ByteBuffer[])}
 * is passed through {@link Cipher#doFinal(ByteBuffer, ByteBuffer)}, all others through
 * {@link Cipher#update(ByteBuffer, ByteBuffer)}.
 * 
 *
 */
public class CipherPacketWriter implements PacketWriter {

	/** The cipher object to cipher each packet with. */
	private final Cipher m_cipher;

	/** The PacketWriter to invoke. */
	private PacketWriter m_packetWriter;

	/**
	 * Constructs a new CipherPacketWriter instance.
	 * 
	 * @param cipher
	 *            the cipher object to cipher each packet sent in the given {@link PacketWriter}.
	 * @param packetWriter
	 *            the PacketWriter to invoke.
	 */
	public CipherPacketWriter(final Cipher cipher, final PacketWriter packetWriter) {
		m_cipher = cipher;
		m_packetWriter = packetWriter;
	}

	/**
	 * Returns the PacketWriter to invoke.
	 * 
	 * @return the PacketWriter to invoke.
	 */
	public PacketWriter getPacketWriter() {
		return m_packetWriter;
	}

	/**
	 * Sets the PacketWriter to invoke.
	 * 
	 * @param packetWriter
	 *            the PacketWriter to invoke.
	 */
	public void setPacketWriter(final PacketWriter packetWriter) {
		m_packetWriter = packetWriter;
	}

	@Override
	public ByteBuffer[] write(final ByteBuffer[] byteBuffer) {
		// The wrapped writer runs first, so the cipher sees its framed output.
		final ByteBuffer[] buffers = m_packetWriter.write(byteBuffer);
		// There is one output buffer per packet from the wrapped writer.
		final ByteBuffer[] resultBuffer = new ByteBuffer[buffers.length];

		int i = 0;
		try {
			while (i < buffers.length) {
				// Each output buffer is sized by getOutputSize, so update and doFinal have room
				// for the cipher's output, including any padding added on the final call.
				resultBuffer[i] = ByteBuffer.allocate(m_cipher.getOutputSize(buffers[i]
						.remaining()));

				// Only the last packet of a call is finalised, which also resets the cipher for
				// the next write call.
				if (i == buffers.length - 1) {
					m_cipher.doFinal(buffers[i], resultBuffer[i]);
				} else {
					m_cipher.update(buffers[i], resultBuffer[i]);
				}

				// The cipher must consume the whole input packet.
				assert buffers[i].remaining() == 0;

				((Buffer) resultBuffer[i]).flip();

				i++;
			}

			return resultBuffer;
		} catch (final Exception e) {
			// Any cipher failure, such as short buffer or bad padding, becomes an unchecked
			// exception, and partial results are dropped.
			throw new RuntimeException(e);
		}
	}
}
