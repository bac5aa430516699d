package com.tencent.stat.lbs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs every client call on the given looper's thread, one message at a time.
 */
class LocationHandler extends Handler
{
  final StatLbsClient client;

  public LocationHandler(StatLbsClient client, Looper paramLooper)
  {
    super(paramLooper);
    this.client = client;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    StatLbsClient.logger.d("LocationHandler>>handleMessage msg:" + paramMessage);
    // The codes 0 to 4 must match the senders' message codes.
    switch (paramMessage.what)
    {
    case 0:
      StatLbsClient.access$100(this.client, (StatLbsClearOption)paramMessage.obj);
      break;
    case 1:
      JSONObject localJSONObject = (JSONObject)paramMessage.obj;
      try
      {
        // A missing "user" throws JSONException, so registration is skipped and only a warning
        // logged; a missing "option" passes null instead.
        this.client.register((StatUser)localJSONObject.get("user"), (StatLbsRegisterOption)localJSONObject.opt("option"));
      }
      catch (JSONException localJSONException)
      {
        StatLbsClient.logger.w(localJSONException);
      }
      break;
    case 2:
      StatLbsClient.access$200(this.client, (StatLbsRequestOption)paramMessage.obj);
      break;
    case 3:
      this.client.processPendingWork();
      break;
    case 4:
      this.client.processScheduledWork();
      break;
    default:
      super.handleMessage(paramMessage);
      break;
    }
  }
}
