/*
 * Server side of the multiple channel: a BaseSvr that registers its packet classes with Kryo and
 * reports its port as a string.
 */
package obdano.module.multiple;

import com.esotericsoftware.kryo.Kryo;

import obdano.manager.BaseSvr;
import obdano.manager.MsgHandler;
import obdano.network.adds.Server;
import obdano.network.protocol.AppOperationInfo;
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.CommonTool;
import obdano.network.protocol.FeedbackTVInfo;
import obdano.network.protocol.StateHold;

public class MultipleSvr extends BaseSvr{

	public MultipleSvr(final int port, final MsgHandler listener) {
		super(port,listener);
	}
	/**
	 * Registers five classes in the same order as MultipleClient.kryoRregister, since Kryo assigns
	 * IDs by registration order; a null server is skipped.
	 */
	@Override
	public void registerKryoClass(Server server){
		if(server !=null){
	        Kryo kryo = server.getKryo();
	        kryo.register(CommonTool.class);
	        kryo.register(AppOperationInfo.class);
	        kryo.register(AppOperationResult.class);
	        kryo.register(StateHold.class);
	        kryo.register(FeedbackTVInfo.class);
		}
	}

	public String querySvrPort(){
		return ""+super.getPort();
	}
}
