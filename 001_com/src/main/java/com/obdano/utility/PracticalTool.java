package com.obdano.utility;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.util.Log;

import com.obdano.multiscreen.tv.MainApp;
import com.obdano.multiscreen.tv.R;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PracticalTool
{
	private String		TAG = "PracticalTool";
	/**
	 * Set by each public entry point. Every later reply, including those sent from the kill
	 * thread, goes to the last IP stored here.
	 */
	private String 		mClientIp = "";
	
	/**
	 * get system info send to remote
	 * @param clientIp  client address
	 */
	public void sendTvMemoryInfo(String clientIp)
	{
		mClientIp = clientIp;
		
		JsonPacket pkt = new JsonPacket();
		pkt.cmd = JsonPacket.CMD_UTILITY_GetTVSystemInfoAck;
		pkt.body = new JSONObject();
		try 
		{
			pkt.body.put("return", 0);
			// mem_info is a used-memory percentage, and mem_used_size is total minus available in
			// bytes.
			pkt.body.put("mem_info", ExternFunction.getUsedMenPencent());
			pkt.body.put("storage_info", "0");
			pkt.body.put("mem_used_size", ExternFunction.getAvailMem());
			// This value is read again from /proc/meminfo on every call.
			pkt.body.put("mem_total_size", ExternFunction.getTotalMem());

			((MainApp)MainApp.mAppContext).ToOuterMsgToClient(mClientIp, pkt.toBuffer());
		}
		catch (JSONException jse)
		{
			Log.e(TAG, "onPictureTaken() JSONException: " + jse.getMessage());
		}
		
	}
	/*****************************************************************************
	 *  function    : public void beginOneAccelerate(String clientIp)
	 *  description : begin one accelerate
	 *  others      : send message to remote
	 ****************************************************************************/
	public void beginOneAccelerate(String clientIp)
	{
		mClientIp = clientIp;
		
		// The Ack is sent before any kill starts, so the client learns the operation has begun.
		sendResultPacket(JsonPacket.CMD_UTILITY_BeginAutoOptimizeTVAck,"doPacketBeginAutoOptimizeTV() JSONException: ",0);
		
		// killProgress runs off the calling thread. It sends one OptimizedOneApk per killed
		// package and then AutoOptimizeTVEnd.
		new Thread(new Runnable() 
		{
	         public void run() 
	         {
	        	 killProgress();
	         }
		}).start();  		
	}	
	
	/**
	 * accelerate every app send message
	 */
	private void sendOneAccelerateMsg(String sPkgName)
	{
		JsonPacket pkt = new JsonPacket();
		pkt.body = new JSONObject();
		pkt.cmd = JsonPacket.CMD_UTILITY_OptimizedOneApk;	
		try 
		{
			pkt.body.put("package_name", sPkgName);
			pkt.body.put("return", 0);
			
			((MainApp)MainApp.mAppContext).ToOuterMsgToClient(mClientIp, pkt.toBuffer());
		}
		catch(JSONException e)
		{
			Log.e(TAG,"onScanFinishReceive() JSONException:"+e.getMessage());
		}
	}
	
	/**
     * send message when accelerate finished
     */
    private void sendOneAccelerateFinish(long saveMen){
    	
    	//send message to client
    	JsonPacket pkt = new JsonPacket();
		pkt.body = new JSONObject();
		try
		{
			pkt.cmd = JsonPacket.CMD_UTILITY_AutoOptimizeTVEnd;
			pkt.body.put("mem_size", saveMen);
			pkt.body.put("storage_size", "0");
			pkt.body.put("return", 0);

			((MainApp)MainApp.mAppContext).ToOuterMsgToClient(mClientIp, pkt.toBuffer());
			// The toast text combines a percentage of total memory and a size, for example
			// "…3%\n…64MB".
			String toastText = MainApp.mAppContext.getString(R.string.accelerate_percent) + formatSaveMenPercent(saveMen) + "\n" +
									 MainApp.mAppContext.getString(R.string.accelerate_size) + formatSaveMenSize(saveMen);
			ExternFunction.showToast(toastText,1500);
		} 
		catch (JSONException jse) 
		{			
			Log.e(TAG,"onScanFinishReceive(0) JSONException:"+jse.getMessage());
		}
		
    }
    
    /**
     * send cmd and result
     * @param cmd
     * @param strErrMsg
     * @param result
     */
    private void sendResultPacket(int cmd, String strErrMsg, int result)
	{
		JsonPacket pkt = new JsonPacket();		
		pkt.cmd = cmd;
		pkt.body = new JSONObject();
		try 
		{
			pkt.body.put("return", result);
			((MainApp)MainApp.mAppContext).ToOuterMsgToClient(mClientIp, pkt.toBuffer());
		} 
		catch (JSONException jse) 
		{
			Log.e(TAG, strErrMsg + jse.getMessage() );
		}
	}
    
    /**
	 * packages never killed by killProgress
	 */
	private String[] mWhiteListFilter = 
    	{
			"com.selnolix.livelauncher", "com.selnolix.ios7launcher", "com.selnolix.metrolauncher",
    		"com.selnolix.SmartControl", 
    		"com.android.bluetooth", "com.iflytek.speech", "com.android.defcontainer", "com.selnolix.market.main"
    		};

	/**
	 * Kills background packages in each running process whose importance is above 200 (less
	 * important than visible), skipping any package on mWhiteListFilter.
	 */
	private void killProgress()
	{
		ActivityManager am = (ActivityManager)MainApp.mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
		// Used memory is sampled before and after the kills, so the difference is the memory
		// freed.
		long beforeMem = ExternFunction.getAvailMem();

		if(infoList != null)
		{
			 for(int i = 0; i< infoList.size();i++){
			RunningAppProcessInfo appProcessInfo = infoList.get(i);  
			     if(appProcessInfo.importance > RunningAppProcessInfo.IMPORTANCE_VISIBLE)
			     {
			     String[] pkgList = appProcessInfo.pkgList;
			     for(int j=0;j<pkgList.length;j++){
			      boolean bPackageKill = true;
			      for(String apps: mWhiteListFilter){
			       // Whitelist matching ignores case and compares the whole package name.
			       if(pkgList[j].equalsIgnoreCase(apps)){
			    	bPackageKill = false;
			        Log.d("pkgzwl", "apps:" + apps);
			       }
			      }
			      
			      if(bPackageKill)
			      {
			    	  am.killBackgroundProcesses(pkgList[j]);
				      Log.d("pkgzwl", "killBackgroundProcesses:" + pkgList[j]);
				      //send mesage to client
				      sendOneAccelerateMsg(pkgList[j]);
			      }
			     
			     }}
			     
			 }
		}

		long afterMem = ExternFunction.getAvailMem();
		long saveMen = beforeMem - afterMem;
		// Other activity can raise used memory during the kills, so a negative result is reported
		// as 0.
		if (saveMen < 0)
		{
			saveMen = 0;
		}
		sendOneAccelerateFinish(saveMen);
	}
	
	private String formatSaveMenPercent(long saveMen){
		long totalMem = ExternFunction.getTotalMem();
		// Example: 104857600 freed out of 2097152000 total gives 0.05, shown as "5%" (the value is
		// truncated, not rounded).
		float percent = (float)saveMen/totalMem;
		return (int)(percent*100) +"%";
	}
	
	private String formatSaveMenSize(long fileS){
		   // The "#" pattern rounds to a whole number, and each unit uses 1024-based steps. For
		   // example, 1536000 bytes gives "1500KB" and 3145728 bytes gives "3MB".
		   DecimalFormat df = new DecimalFormat("#");  
		   String fileSize;      
		   if (fileS < 1024) {  
		    fileSize = df.format((double) fileS) + "B";  
		   } 
		   else if (fileS < 1048576) {  
		    fileSize = df.format((double) fileS / 1024) + "KB";  
		   } 
		   else if (fileS < 1073741824) {  
		    fileSize = df.format((double) fileS / 1048576) + "MB";  
		   }
		   else{  
		    fileSize = df.format((double) fileS / 1073741824) + "GB";  
		   } 
		   return fileSize;  
	}
}
