/*
 * Runs the mobile side of the auxiliary UDP channel. Each datagram is decoded with Kryo and passed
 * to the listener, and the sender then gets an AuxUdpRsp stamped with the current time. That reply
 * is what AuxiliaryTVBOX treats as an acknowledgement that stops its resends.
 */
package obdano.module.auxiliary;

import android.annotation.SuppressLint;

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

class AuxiliaryMobile  extends AuxiliaryBase{

	public AuxiliaryMobile(int port, UdpClientListener listener) {
		super(port,listener);
	}
	
	@SuppressLint("NewApi")
	public void ParseUdpDataPacket(String ip,int port ,int length, byte[] receiveByte){
		try {
			// Copies only the valid part of the 1024-byte receive buffer before decoding.
			byte[] b = Arrays.copyOfRange(receiveByte, 0, length);
	    	ByteBuffer b_buffer = ByteBuffer.allocate(b.length);
	    	((Buffer) b_buffer).clear();
			b_buffer.put(b);
			((Buffer) b_buffer).flip();
			Object obj = mSerialization.read(null , b_buffer);
			if(mListener != null){
				mListener.received(ip, port,length, obj);
			}
			// A single cached response is reused, and only the receive thread changes it. If
			// decoding throws, no acknowledgement is sent.
			mCacheRsp.setTime(System.currentTimeMillis());
		    // The acknowledgement goes back to the sender's own IP and port, even when no listener
		    // is set.
		    sendAuxiliaryPacket(mCacheRsp, AuxiliaryModule.UdpDataType.KRYO, ip, port);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private AuxUdpRsp mCacheRsp = new AuxUdpRsp();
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

}
