/*
 * TCP client for the multiple channel: BaseTcpClient does the connecting and sending, while this
 * class names its start "MultipleClient", registers the five protocol classes with Kryo, and
 * offers typed send methods for tool, app-operation and TV feedback packets.
 */
package obdano.module.multiple;

import com.esotericsoftware.kryo.Kryo;

import obdano.manager.BaseTcpClient;
import obdano.manager.TcpClientListener;
import obdano.network.adds.Client;
import obdano.network.protocol.AppOperationInfo;
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.CommonTool;
import obdano.network.protocol.FeedbackTVInfo;
import obdano.network.protocol.StateHold;

public class MultipleClient extends BaseTcpClient{

	public MultipleClient(final String desIp, final int tcpPort,
			TcpClientListener listener) {
		super(desIp, tcpPort, listener);
	}
	public void start(){
		super.start("MultipleClient");
	}
	@Override
	public void stop(){
		super.stop();
	}
	/**
	 * The order must match MultipleSvr.registerKryoClass because Kryo numbers classes as they are
	 * registered; a null client is skipped.
	 */
	@Override
	public void kryoRregister(Client client){
		if(client!=null){
	        Kryo kryo = client.getKryo();
	        kryo.register(CommonTool.class);
	        kryo.register(AppOperationInfo.class);
	        kryo.register(AppOperationResult.class);
	        kryo.register(StateHold.class);
	        kryo.register(FeedbackTVInfo.class);
		}
	}
	/**
	 * Each send method returns whatever BaseTcpClient.sendPacketByTcp returns.
	 */
	public int sendCommonToolPacket( CommonTool common){
		return super.sendPacketByTcp(common);
	}
	public int sendAppOperationInfoPacket( AppOperationInfo info){
		return super.sendPacketByTcp(info);
	}
	public int sendFeedbackTVInfoPacket(FeedbackTVInfo info){
		return super.sendPacketByTcp(info);
	}
	@Override
	public boolean isConnect(){
		return super.isConnect();
	}
}
