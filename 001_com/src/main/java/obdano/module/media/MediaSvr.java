/*
 * Media server built on BaseSvr that reports its port as a decimal string, so 9601 becomes "9601",
 * and registers the same four packet classes in the same order as MediaClient, so Kryo class IDs
 * agree on both ends.
 */
package obdano.module.media;

import obdano.manager.BaseSvr;
import obdano.manager.MsgHandler;
import obdano.network.adds.Server;
import obdano.network.protocol.MediaPlay;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.StateHold;
import obdano.network.protocol.Volume;

class MediaSvr extends BaseSvr{

	public MediaSvr(final int port,final MsgHandler listener) {
		super(port, listener);
	}
	
	public String querySvrPort(){
		return ""+super.getPort();
	}
	@Override
	public 	void registerKryoClass(Server server){
		if(server!=null){
		    server.getKryo().register(MediaPlay.class);
		    server.getKryo().register(MediaPlayState.class);
		    server.getKryo().register(Volume.class);
		    server.getKryo().register(StateHold.class);
		}
	}
}
