/*
 * Runs the TV side of the auxiliary UDP channel. Datagrams from the mobile port are decoded with
 * Kryo: an AuxUdpRsp acknowledgement sets forceQuit, and any other object goes to the listener.
 * sendAuxiliaryPacketBySync sends a packet up to three times, one second apart, and stops early
 * once an acknowledgement has set forceQuit.
 */
package obdano.module.auxiliary;

import android.annotation.SuppressLint;

import com.esotericsoftware.minlog.Log;

import obdano.manager.UdpClientListener;
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.CommonTool;
import obdano.network.protocol.FeedbackTVInfo;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.RemoteControlInfo;
import obdano.network.protocol.StateHold;
import obdano.network.protocol.Volume;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

class AuxiliaryTVBOX extends AuxiliaryBase {
	private int mRepeatCount = 0;
	/**
	 * Volatile because the receive thread writes it and the sending thread reads it.
	 */
	private volatile boolean forceQuit = false;
	public AuxiliaryTVBOX(int port, UdpClientListener listener) {
		super(port,listener);
	}
	@SuppressLint("NewApi")
	public void ParseUdpDataPacket(String ip,int port ,int length, byte[] receiveByte){
		try {
			// Only datagrams from the mobile's port 8055 are decoded as Kryo; all others reach the
			// listener as the raw 1024-byte array, with length giving the valid part.
			if (port == AuxiliaryModule.sMobilePort) {
				byte[] b = Arrays.copyOfRange(receiveByte, 0, length);
				ByteBuffer b_buffer = ByteBuffer.allocate(b.length);
				((Buffer) b_buffer).clear();
				b_buffer.put(b);
				((Buffer) b_buffer).flip();
				Object obj = mSerialization.read(null, b_buffer);
				if (obj instanceof AuxUdpRsp) {
					if (Log.INFO)
						Log
								.info("AuxiliaryTVBOX",
										"tvbox receive AuxUdpRsp time:"
												+ ((AuxUdpRsp) obj).getTime());
					// Any AuxUdpRsp from the mobile port ends the current resend loop; it is not
					// matched to a particular packet.
					forceQuit = true;
				} else {
					if (mListener != null) {
						mListener.received(ip, port, length, obj);
					}
				}
			}else{
				if (mListener != null) {
					mListener.received(ip, port, length, receiveByte);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void kryoRregister() {
		getKryo().register(RemoteControlInfo.class);
		getKryo().register(Volume.class);
		getKryo().register(AppOperationResult.class);
		getKryo().register(MediaPlayState.class);
		getKryo().register(StateHold.class);
		getKryo().register(CommonTool.class);
		getKryo().register(FeedbackTVInfo.class);
		getKryo().register(AuxUdpRsp.class);
	}

	/**
	 * Example: an acknowledgement arrives 1.5 s after the first send. At the 1 s check forceQuit
	 * is still false, so a second send goes out; at the 2 s check it is true and the loop ends
	 * after two sends. With no acknowledgement, three sends take about 3 s. The method always
	 * returns 0.
	 */
	public int sendAuxiliaryPacketBySync(Object packet, AuxiliaryModule.UdpDataType dataType,
			String ip, int port) {
		mRepeatCount = 3;
		// Clearing forceQuit first discards any acknowledgement that arrived between calls.
		forceQuit = false;
		try {
			while (mRepeatCount > 0 && !forceQuit) {
				sendAuxiliaryPacket(packet, dataType, ip, port);
				Thread.sleep(1000);
				mRepeatCount--;
			}
		} catch (Exception e) {
		}
		// Both fields are reset so the next call starts fresh.
		mRepeatCount = 0;
		forceQuit = false;
		return 0;
	}
}
