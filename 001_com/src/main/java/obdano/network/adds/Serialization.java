package obdano.network.adds;

import java.nio.ByteBuffer;

/**
 * Writes objects to and reads them from a byte buffer.
 */
public interface Serialization {
	public void write(ByteBuffer buffer, Object object);

	public Object read(Connection connection, ByteBuffer buffer);
}
