/*
 * Runs StatLbsClient work on the thread of the given Looper: each message's what code picks clear,
 * register, request, pending or scheduled work, and obj carries the argument.
 */
package com.tencent.stat.lbs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class LocationHandler extends Handler
{
  final StatLbsClient client;

  public LocationHandler(StatLbsClient client, Looper looper)
  {
    super(looper);
    this.client = client;
  }

  @Override
  public void handleMessage(Message msg)
  {
    StatLbsClient.logger.d("LocationHandler>>handleMessage msg:" + msg);
    switch (msg.what)
    {
    case 0:
      this.client.clear((StatLbsClearOption)msg.obj);
      break;
    case 1:
      JSONObject json = (JSONObject)msg.obj;
      try
      {
        // A missing "user" key makes get throw, so registration is skipped and logged; a missing
        // "option" passes null.
        this.client.register((StatUser)json.get("user"), (StatLbsRegisterOption)json.opt("option"));
      }
      catch (JSONException e)
      {
        StatLbsClient.logger.w(e);
      }
      break;
    case 2:
      this.client.request((StatLbsRequestOption)msg.obj);
      break;
    case 3:
      this.client.processPendingWork();
      break;
    case 4:
      this.client.processScheduledWork();
      break;
    // Unknown codes fall to Handler's default, which does nothing.
    default:
      super.handleMessage(msg);
      break;
    }
  }
}
