package com.obdano.utility;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.obdano.multiscreen.tv.MainApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Memory helpers backed by /proc/meminfo and ActivityManager; the total is cached in mTotalMem
 * once it is non-zero.
 */
public class ExternFunction {
	private static  long	mTotalMem =0;
	//get the total mem of the android box
		@SuppressLint("NewApi")
		public static long getTotalMem(){
			// Returns the total RAM in bytes, or 0 if /proc/meminfo cannot be read or parsed.
			long result = 0;
									    	
			try 
			{
				FileInputStream fis = new FileInputStream( new File( "/proc/meminfo" ) );	
		    	BufferedReader reader = new BufferedReader( new InputStreamReader( fis ) );	     
		    	
		    	// Only the first line of /proc/meminfo is read; the code expects it to hold the
		    	// total in kB.
		    	String totalInfo = reader.readLine( ); 
		    	if ( totalInfo == null ) return result;
		    	
		    	StringBuffer strTmp = new StringBuffer();
		    	// Every digit on the line is joined together, so "MemTotal:  2048000 kB" becomes
		    	// 2048000.
		    	for ( char subCh: totalInfo.toCharArray( ) ) 
		    	{			    		
		    		if ( subCh >= '0' && subCh <= '9' )
		    		{
		    			strTmp.append( subCh );
		    		}
		    	}
		    	
		    	result = Long.parseLong( strTmp.toString( ) ); 
		    	// Converts kB to bytes: 2048000 kB becomes 2097152000.
		    	result *= 1024;
	    	
		    	// A zero parse falls back to ActivityManager's totalMem, which is already in
		    	// bytes.
		    	if (result == 0) {
		    		ActivityManager am = (ActivityManager) MainApp.mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
		    		MemoryInfo outInfo = new MemoryInfo();
		    		am.getMemoryInfo(outInfo);
		    		
		    		result = outInfo.totalMem;
		    	}
		        mTotalMem = result;
		    	return mTotalMem;
	    	}
			catch(Exception e) 
			{
				e.printStackTrace();
				// If parsing throws, this returns the value reached so far, which is usually 0.
				return result;
			}
		}
		
		//get the used mem (total minus available)
		public static long getAvailMem(){
			// Returns total minus available bytes, which is the used memory despite the name.
			ActivityManager am = (ActivityManager) MainApp.mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
			MemoryInfo outInfo = new MemoryInfo();
			am.getMemoryInfo(outInfo);
			long availMem = outInfo.availMem;
			if(mTotalMem == 0 ){
				mTotalMem = getTotalMem();
			}
			// Example: total 2000 MB and availMem 500 MB gives 1500 MB.
			return mTotalMem - availMem;
		}
		
		//get the total mem minus the value of getAvailMem()
		public static long getUsedMen(){
			if(mTotalMem == 0 ){
				mTotalMem = getTotalMem();
			}
			return  mTotalMem - getAvailMem();
		}
		
		//get the usedmen percent
		public static  int getUsedMenPencent(){
			if(mTotalMem == 0 ){
				mTotalMem = getTotalMem();
			}
			long usedMen = getAvailMem();
			// Divides getAvailMem() (used bytes) by the total, so 1500 of 2000 gives 75.
			return (int)(((float)usedMen/mTotalMem)*100);
		}
		
		/**
		 * Posts message what=4 to MainApp's toast handler; the text travels under the key
		 * "appname", and delayTime is in milliseconds.
		 */
		public static void showToast(String str,long delayTime){
			Message msg = new Message();
			msg.what = 4;
			Bundle bunHandle = new Bundle();
			bunHandle.putString("appname", str);
			msg.setData(bunHandle);
			MainApp app = (MainApp)MainApp.mAppContext;
			app.mToastHandler.sendMessageDelayed(msg,delayTime);
		}

}
