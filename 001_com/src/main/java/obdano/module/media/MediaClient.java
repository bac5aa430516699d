/*
 * Media-channel TCP client: BaseTcpClient does the connecting, sending and stopping, while this
 * class names its start "MediaClient" and teaches the client's Kryo serializer the four media
 * packet classes so play, state, volume and hold packets can be sent and read.
 */
package obdano.module.media;

import com.esotericsoftware.kryo.Kryo;

import obdano.manager.BaseTcpClient;
import obdano.manager.TcpClientListener;
import obdano.network.adds.Client;
import obdano.network.protocol.MediaPlay;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.StateHold;
import obdano.network.protocol.Volume;

public class MediaClient extends  BaseTcpClient{
	public MediaClient(final String IP,final int tcpPort,TcpClientListener listener){
		super(IP,tcpPort,listener);
	}
	public void start(){
		super.start("MediaClient");
	}
	@Override
	public void stop(){
		super.stop();
	}
	public int sendMediaPacketByTcp(MediaPlay play){
		return super.sendPacketByTcp(play);
	}
	public int sendVolumePacket(Volume vol){
		return super.sendPacketByTcp(vol);
	}
	/**
	 * Registers the same four classes in the same order as MediaSvr.registerKryoClass, because
	 * Kryo numbers classes in registration order and both ends must agree; a null client is
	 * skipped.
	 */
	@Override
	public void kryoRregister(Client client){
		if(client!=null){
	        Kryo kryo = client.getKryo();
	        kryo.register(MediaPlay.class);
	        kryo.register(MediaPlayState.class);
	        kryo.register(Volume.class);
	        kryo.register(StateHold.class);
		}
	}
	@Override
	public boolean isConnect(){
		return super.isConnect();
	}
}
