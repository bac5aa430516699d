/*
 * Starts at most one media server per process: ScanPort looks for a port from 9601 to 10600 on the
 * host for up to about 30 seconds, and a MediaSvr is started on the port it finds. Later calls
 * send objects to a connection by id, report the port and state, and close connections.
 */
package obdano.module.media;

import obdano.manager.MsgHandler;
import obdano.manager.SvrModule;
import obdano.network.adds.Connection;
import obdano.network.tools.ScanPort;

public class MediaModule implements SvrModule{
	private MediaSvr mMediaSvr=null;
	/**
	 * Static, so one started server blocks further starts from every instance.
	 */
	private static boolean isHadMediaSvr = false;
	
	/**
	 * Returns 0 on success or when a server was already started, -150 for a null host, -1100 for a
	 * null listener, and -151 when no port was found.
	 */
	public int startMediaSvr(final String hostIp,final MsgHandler listener){
		int ret =0;
		if(!isHadMediaSvr){
			int port=-1;
			if(hostIp==null)
				ret = -150;
			else if(listener==null)
				ret= -1100;
			else{
				ScanPort scan = ScanPort.getInstance(hostIp);
				try{
					scan.startScan(9601,10600);
					// poll the scan result once a second, up to 30 times
					int retry=0;
					while(retry<30){
							Thread.sleep(1000);
							if(scan.getScanRes()==true){
									port = scan.getPort();
									break;
							}
						retry++;
					}
					scan.stopScan();
				}catch(Exception e){
					e.printStackTrace();
				}
				// An exception during the scan leaves port at -1, so it is reported as -151.
				if(port <0)
					ret = -151;
				else{
					mMediaSvr = new MediaSvr(port,listener);
					mMediaSvr.start("mediaSvr");
					isHadMediaSvr=true;
				}
			}
		}
		return ret;
	}
	/**
	 * Returns -1100 for a null object or when this instance holds no server, -374 when the id has
	 * no connection, and otherwise sendTCP's result.
	 */
	public int sendMediaPacketByTCP(int connectionId,Object object){
		int ret=0;
		if(object ==null || mMediaSvr==null)
			ret = -1100;
		else{
			Connection connection = mMediaSvr.GetDevConnection(connectionId);
			if(connection !=null){
				ret= connection.sendTCP(object);
			}else
				ret=-374;
		}
		return ret;
	}
	
	@Override
	public String querySvrInfo(){
		String SvrInfo ="";
		if(mMediaSvr != null){
			SvrInfo=mMediaSvr.querySvrPort();
		}
		return SvrInfo;
	}
	/**
	 * True when no server was ever started; false when one was started by another instance, so
	 * this one holds none.
	 */
	@Override
	public boolean querySvrState(){
		 boolean bret =false;
		if(isHadMediaSvr){
			if(mMediaSvr == null)
				bret=false;
			else
				bret = mMediaSvr.querySvrState();
		}
		else
			bret = true;
		return bret;
	}
	
	public boolean closeConnectionById(int connectionId){
		 boolean bRet=false;
		 if(isHadMediaSvr && mMediaSvr !=null)
			 bRet=mMediaSvr.closeConnectionById(connectionId);
		 return bRet;
	}
}
