package obdano.module.auxiliary;

/**
 * Auxiliary UDP channel of the TV: sends from port 8056 to the phone's port 8055 until the phone
 * acknowledges.
 */
public class AuxiliaryModule {
	public enum UdpDataType {
		KRYO, BIN
	}

	static int sMobilePort = 8055;
	static int sTvBoxPort = 8056;
	private static AuxiliaryTVBOX sTvBox = null;

	/** 0 once sent (acknowledged or after 3 tries) */
	public int syncAuxiliaryPacketToMoblie(Object packet, String ip) {
		synchronized (AuxiliaryModule.class) {
			if (sTvBox == null) {
				sTvBox = new AuxiliaryTVBOX(sTvBoxPort, null);
				sTvBox.start("AuxiliaryTVBOX");
			}
			return sTvBox.sendAuxiliaryPacketBySync(packet, UdpDataType.KRYO, ip, sMobilePort);
		}
	}
}
