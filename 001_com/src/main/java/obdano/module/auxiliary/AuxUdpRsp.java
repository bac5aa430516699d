package obdano.module.auxiliary;

/**
 * Acknowledgement of an auxiliary datagram.
 */
public class AuxUdpRsp {
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
