/*
 * Serializes objects with a Kryo instance of its own through kryonet's KryoSerialization, for data
 * sent outside a connection. When registrationRequired is true, every class must be registered on
 * getKryo() before it is written or read.
 */
package obdano.network.adds;

import com.esotericsoftware.kryo.Kryo;

import java.nio.ByteBuffer;

/**
 * Kryo serialization outside a connection (datagrams); registrationRequired as the server and
 * client have it.
 */
public class KryoSerialization implements Serialization {
	private final com.esotericsoftware.kryonet.KryoSerialization mSerialization;

	public KryoSerialization(boolean registrationRequired) {
		Kryo kryo = new Kryo();
		kryo.setRegistrationRequired(registrationRequired);
		mSerialization = new com.esotericsoftware.kryonet.KryoSerialization(kryo);
	}

	public Kryo getKryo() {
		return mSerialization.getKryo();
	}

	@Override
	public void write(ByteBuffer buffer, Object object) {
		// No connection is passed when writing.
		mSerialization.write(null, buffer, object);
	}

	@Override
	public Object read(Connection connection, ByteBuffer buffer) {
		// A null connection reaches the library as null, so a datagram can be read without a peer.
		return mSerialization.read(connection == null ? null : connection.mConnection, buffer);
	}
}
