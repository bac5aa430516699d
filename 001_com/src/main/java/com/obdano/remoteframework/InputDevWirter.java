/*
 * Runs a single background thread that passes remote-control events on in order. Producers queue
 * IR codes and keyboard text as "type&value" strings under mWriterLock. run wakes every 20 ms,
 * takes one string, parses it and dispatches it: IR codes go to the client from RemoteClient, and
 * text goes out as a broadcast to the input method. Mouse data skips the queue and is sent on the
 * caller's thread. create must come first, since it also starts the thread. closeInstance clears
 * the shared instance, which ends run's loop.
 */
package com.obdano.remoteframework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obdano.parse.RemoteClient;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

public class InputDevWirter extends Thread{
	
	/**
	 * LinkedList is not synchronised on its own. Each add and poll holds mWriterLock, while run's
	 * isEmpty check does not.
	 */
	private Queue<String> mEventsQue;
	private Object mWriterLock = new Object();
	private Context mContext = null;
	private String mInputAction = "com.obdano.multiscreen.tv.InputMethod";
	private String mInputPermission = "com.obdano.multiscreen.tv.permission.INPUT_TEXT";
	private static final String TAG = "wkd_remote_devwirter";
	/**
	 * Field separator. Keyboard text may itself contain '&', because writeKeyboardData keeps
	 * everything after the first separator.
	 */
	private static final String ANDGAP = "&";
	private static volatile InputDevWirter mInputDevWirter = null;
	private InputDevWirter(Context cnt)
	{
		mContext = cnt;
		mEventsQue = new LinkedList<String>();
	}
	/**
	 * Returns null when cnt is null and no instance exists yet. The context passed in later calls
	 * is ignored.
	 */
	public static InputDevWirter create(Context cnt)
	{
		if(mInputDevWirter == null && cnt != null)
		{
			try
			{
				synchronized (InputDevWirter.class)
				{
					if(mInputDevWirter == null)
					{
						mInputDevWirter = new InputDevWirter(cnt);
						mInputDevWirter.start();
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mInputDevWirter;
	}
	public static InputDevWirter getInstance()
	{
		return mInputDevWirter;
	}
	/**
	 * Only clears the static reference. run sees this at its next loop check, within about one 20
	 * ms sleep, and a later create can then start a new thread.
	 */
	public void closeInstance()
    {
        try 
        {
        	if(mInputDevWirter != null)
            {
        		mInputDevWirter = null;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
	@Override  
    public void run() {  
        try 
        {  
            Log.d(TAG, "starting InputDevThread:\n");
            // Polls rather than waits; the empty check is made outside the lock and repeated by
            // poll() inside it. closeInstance ends the loop.
            while(mInputDevWirter == this)
            {
                if(!mEventsQue.isEmpty())
                {
                    Log.d(TAG, "!mEventsQue.isEmpty()");
                    try {
                        synchronized (mWriterLock)
                        {
                            String td = mEventsQue.poll();
                            if(td != null) 
                            {
                                parseEvent(td);
                            }
                        }
                    } catch (NoSuchElementException e) {
                        e.printStackTrace();
                        continue;
                    }catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                // The sleep runs on every pass, even after an event, so at most about 50 events a
                // second are handled (1000 / 20).
                Thread.sleep(20);
            }
        }   
        catch (Exception e)   
        {  
            // An exception from the sleep leaves this loop too; parse errors are caught inside
            // and the loop goes on.
            System.out.println(e);  
            Log.d(TAG, "Leave InputDevThread !\n");  
            closeInstance();
        }  
          
    }
	/**
	 * The first field picks the handler. "300&115" calls writeIrData(115). A mouse string needs
	 * four more fields. "303&ab&c" sends "ab&c". Non-numeric fields throw NumberFormatException,
	 * which run catches. Touch, sensor and unknown types are ignored.
	 */
	private void parseEvent(String td) 
	{
		String[] items_str = td.split(ANDGAP);
		switch(Integer.parseInt(items_str[0]))
		{
			case GeneralField.IRTYPE:
				short keys = (short) Integer.parseInt(items_str[1]);
				writeIrData(keys);
				break;
			case GeneralField.MOUSETYPE:
				writeMouseData(Integer.parseInt(items_str[1]), Integer.parseInt(items_str[2]), Integer.parseInt(items_str[3]), Integer.parseInt(items_str[4]));
				break;
			case GeneralField.TOUCHTYPE:
			
				break;
			case GeneralField.KEYBOARDTYPE:
				writeKeyboardData(td.substring(td.indexOf(ANDGAP) + 1));
				break;
			case GeneralField.SENSORTYPE:
				break;
			default:
				break;
		}
	}
	/**
	 * Queues only the first code, and only if it is positive. appendIrData(115) queues "300&115",
	 * while 0 or a negative code is ignored.
	 */
	public void appendIrData(int... RmtCtlPhy_Code)
	{
		if(RmtCtlPhy_Code != null && RmtCtlPhy_Code[0] > 0)
    	{
			String irdatadel = GeneralField.IRTYPE + ANDGAP + RmtCtlPhy_Code[0]; 
			InEventQueue(irdatadel);
		}
	}
	/**
	 * Skips the queue and sends at once on the caller's thread, so a mouse event can overtake IR
	 * events still waiting in the queue.
	 */
	public void appendMouseData(int... ReportConValue_Info)
	{
		if(ReportConValue_Info != null)
    	{
			writeMouseData(ReportConValue_Info);
		}
	}
	public void appendKeyboardData(int Httpid,String downKey)
	{
		// Id 14 broadcasts type 1 at once, without the queue and even if downKey is null. Any
		// other id queues non-null text as "303&text".
		if (Httpid == GeneralField.IR_DELETE) 
		{
			sendToInputMethod(1, downKey);
		}else if(downKey != null)
		{
			String temp = GeneralField.KEYBOARDTYPE + ANDGAP + downKey; 
			InEventQueue(temp);
		}
	}
	private void InEventQueue(String event) {

		try 
    	{
    		if(event != null)
    		{
    			synchronized (mWriterLock)
    			{
    				mEventsQue.add(event);
    			}
    		}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	private void writeIrData(int... key)
	{
		// With no RemoteClient instance the key is dropped without any error.
		if(RemoteClient.getInstance() != null)
		{
			RemoteClient.getInstance().getRemoteClient().executeIr((short)key[0]);
			Log.d(TAG, "writeIrData:" + (short)key[0]);
		}
	}
	private void writeMouseData(int... key)
	{
		if(RemoteClient.getInstance() != null)
		{
			RemoteClient.getInstance().getRemoteClient().executeMouse(key);
			Log.d(TAG, "writeMouseData:" + key[0] +"  " + key[1] +"  " + key[2] +"  " + key[3]);
		}
		
	}
	private void writeKeyboardData(String ... key_info)
	{
		if(key_info == null || mContext == null)
		{
			return ;
		}
		sendToInputMethod(0,key_info[0]);
	}
	private void sendToInputMethod(int type, String data)
	{
		Intent intent = new Intent();
		intent.setAction(mInputAction);
		intent.setPackage(mContext.getPackageName());
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("result", data);
		intent.putExtras(bundle);
		// Broadcast to the input-method action, to this app alone and only to a receiver that
		// holds its signature permission; "type" is 0 for typed text and 1 for id 0x000e.
		mContext.sendBroadcast(intent, mInputPermission);
		Log.d(TAG, "wirteKeyboardData  type:" + type + "  data:" + data);
	}
}
