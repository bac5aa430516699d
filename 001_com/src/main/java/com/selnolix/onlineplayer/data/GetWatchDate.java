/*
 * Fetches the current time from a network source on a background AsyncTask and hands it to the
 * CurrentTimeListener on the UI thread, formatted as "yyyy-MM-dd HH:mm:ss", or reports failure
 * when no date comes back. getCurrentWebTime starts each fetch and first cancels a fetch that is
 * still running, so normally only the newest result is reported. getCurrentSystemTime gives the
 * same format from the local clock without any networking, and isOpenNetwork checks connectivity.
 */
package com.selnolix.onlineplayer.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.selnolix.onlineplayer.util.HttpUtil;
import com.selnolix.onlineplayer.util.Logger;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class GetWatchDate {
    private Context mContext;
    private getCurrentTimeTask mGetCurrentTimeTask;
    private CurrentTimeListener mCurrentTimeListener;

    public interface CurrentTimeListener{
        public void CompletionCurrentTime(String dataString);
        public void ErrorCurrentTime();
    }

    public GetWatchDate(Context context, CurrentTimeListener listener){
        mContext = context;
        mCurrentTimeListener = listener;
    }

    /**
     * Returns false when there is no active network; otherwise it returns whatever isAvailable
     * reports for that network.
     */
    public boolean isOpenNetwork() {
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable()
                : false;
    }

    public void getCurrentWebTime(){
        cancelGetCurrentWebTime();
        mGetCurrentTimeTask = new getCurrentTimeTask();
        mGetCurrentTimeTask.execute();
    }

    private void cancelGetCurrentWebTime(){
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the older result
        // never reaches the listener. Only a task in the RUNNING state is cancelled.
        if(mGetCurrentTimeTask != null && mGetCurrentTimeTask.getStatus() == AsyncTask.Status.RUNNING){
            mGetCurrentTimeTask.cancel(true);
        }
    }

    private class getCurrentTimeTask extends AsyncTask<Void, Void, Date>{
        @Override
        protected Date doInBackground(Void... nullParames){
            // The system property "wkd.online.time.url" overrides the default URL; a null Date
            // from HttpUtil counts as failure.
            return HttpUtil.httpGetData(System.getProperty("wkd.online.time.url", "http://www.baidu.com"));
        }

        @Override
        protected void onPostExecute(Date date) {
            if(date != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String netTime = formatter.format(date);
                Logger.v("get web current time:"+netTime);
                if(mCurrentTimeListener != null)
                    mCurrentTimeListener.CompletionCurrentTime(netTime);
            }
            else{
                Logger.v("failed get web current time !");
                if(mCurrentTimeListener != null)
                    mCurrentTimeListener.ErrorCurrentTime();
            }
        }
    }

    public String getCurrentSystemTime(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = formatter.format(System.currentTimeMillis());
        Logger.v("system current time:"+nowTime);
        return nowTime;
    }
}
