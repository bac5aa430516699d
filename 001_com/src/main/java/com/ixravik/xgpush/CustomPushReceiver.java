/*
 * Receives push callbacks and acts only on text messages. Each message is logged, its content is
 * parsed for a nested item to log, and it is then shown in an InformDialog; a top-level "time"
 * value, when present, closes that dialog through delayDestroy. The receiver holds at most one
 * dialog: showing is skipped while one is held, and closing releases it so the next message can
 * open a new one. The other callbacks do nothing.
 */
package com.ixravik.xgpush;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPushReceiver extends XGPushBaseReceiver {

	private InformDialog mInformDialog;

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		Log.d("TPush", "" + message.getTitle());
		Log.d("TPush", "" + message.getCustomContent());
		Log.d("TPush", "" + message.getContent());

    	// Expects {"response":{"data":[{"type","url","title"}]}}. The values are only logged, and
    	// any missing key or malformed content is ignored so the dialog still shows.
    	try {  
    		JSONObject jsonObject = new JSONObject(message.getContent());  
    		  
    		JSONObject response = jsonObject.getJSONObject("response");  
    		JSONObject data = response.getJSONArray("data").getJSONObject(0);   
    		String type = data.getString("type");
    		String url = data.getString("url");   
    		String title = data.getString("title");   
    		Log.d("TPush", "json data = " + type + " " + url + " " + title);
    	} catch (JSONException ex) {  
    	}  

    	showInformDialog(context, message.getContent());  

    	// findInfo returns "" when the content is not JSON or has no time key, and in that case
    	// the dialog stays held.
    	String time = findInfo(message.getContent(), "time");
    	if(!time.equals("")){
    		try {
    			closeInformDialog(Integer.parseInt(time));
    		} catch (NumberFormatException e) {
    			Log.e("TPush", "bad time " + time);
    		}
    	}
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
	}

	/**
	 * Returns the key's string from a top-level JSON object, or "" if parsing fails or the key is
	 * absent, since both raise JSONException.
	 */
	public static String findInfo(String data, String key) {

		String result = "";
		JSONObject jsonObject;
		Log.d("TPush", "line = " + data + " regex = " + key);
		try {
			jsonObject = new JSONObject(data);
			result = jsonObject.getString(key);
			Log.d("TPush", "mJsonObject.getString(regex) = "
					+ jsonObject.getString(key));
		} catch (JSONException e) {
			Log.e("TPush", "JSONException");
			e.printStackTrace();
		}
		return result;
	}

	private void showInformDialog(Context context, String data) {
		if(mInformDialog == null){
    		mInformDialog = InformDialog.getInstance(context, data);
    	}
	}
	
	private void closeInformDialog(int second){
		if (mInformDialog != null){
			mInformDialog.delayDestroy(second) ;
			mInformDialog = null;
		}		
	}
}
