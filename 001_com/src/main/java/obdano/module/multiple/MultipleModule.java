/*
 * Works like the media module for the multiple channel: ScanPort looks for a port from 10601 to
 * 11600, which does not overlap the media range, for up to about 30 seconds, and a MultipleSvr is
 * started on that port. The other calls send to a connection by id, report the port and state, and
 * close connections.
 */
package obdano.module.multiple;

import obdano.manager.MsgHandler;
import obdano.manager.SvrModule;
import obdano.network.adds.Connection;
import obdano.network.tools.ScanPort;

public class MultipleModule implements SvrModule{
	private MultipleSvr mMultipleSvr = null;
	/**
	 * Static, so once any instance starts a server, later starts on every instance return 0.
	 */
	private static boolean isHadMultipleSvr = false;
	
	public int startMultipleSvr(final String hostIp,final MsgHandler listener){
		int ret=0;
		if(!isHadMultipleSvr){
			int port=-1;
			if(hostIp ==null)
				ret = -150;
			else if(listener==null)
				ret = -1100;
			else {
				ScanPort scan = ScanPort.getInstance(hostIp);
				try{
					scan.startScan(10601,11600);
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
				// An exception during the scan leaves port at -1 and ends here as -151; a null
				// host gives -150 and a null listener gives -1100.
				if(port <0)
					ret = -151;
				else{
					mMultipleSvr = new MultipleSvr(port,listener);
					mMultipleSvr.start("multipleSvr");
					isHadMultipleSvr=true;
				}
			}
		}
		return ret;
	}
	
	public int sendMultiplePacketByTCP(int connectionId,Object object){
		int ret =0;
		if(object==null || mMultipleSvr==null)
			ret = -1100;
		else{
			Connection connection = mMultipleSvr.GetDevConnection(connectionId);
			if(connection !=null){
				ret = connection.sendTCP(object);
			}else
				ret = -374;
		}
		return ret;
	}
	
	@Override
	public String querySvrInfo(){
		String SvrInfo ="";
		if(mMultipleSvr != null){
			SvrInfo=mMultipleSvr.querySvrPort();
		}
		return SvrInfo;
	}
	/**
	 * True when nothing was started; false when the server was started by another instance and so
	 * is not held here.
	 */
	@Override
	public boolean querySvrState(){
		 boolean bRet =false;
		 if(isHadMultipleSvr){
			 if(mMultipleSvr ==null)
				 bRet = false;
			 else
				 bRet=mMultipleSvr.querySvrState();
		 }else
			 bRet=true;
		 return bRet;
	}
	
	public boolean closeConnectionById(int connectionId){
		 boolean bRet=false;
		 if(isHadMultipleSvr && mMultipleSvr !=null)
			 bRet=mMultipleSvr.closeConnectionById(connectionId);
		 return bRet;
	}
	
}
