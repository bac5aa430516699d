/*
 * Runs two kinds of background loads through VideoProvider and reports each on the UI thread to a
 * DataListener. One load turns a JSON URL into a VideoInfo, and the other loads one numbered page
 * for a VideoSourceInfo. A null result goes to the matching Error callback and a non-null one to
 * the Completion callback. Each kind keeps its latest task in a field so a new request can cancel
 * one still running, and getSource picks which source key of a VideoInfo to use.
 */
package com.selnolix.onlineplayer.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selnolix.onlineplayer.util.VideoProvider;

import java.util.Iterator;

public class RequestVideoData {
    private static String TAG = "RequestVideoData";

    private Context mContext;
    private DataListener mDataListener;
    private parseVideoInfoTask mParseVideoInfoTask;
    private parseSourcesInfoTask mParseSourcesInfoTask;

    public interface DataListener {
        public void CompletionSourcesInfo(int page, VideoSourceInfo videoSourceInfo);
        public void ErrorSourcesInfo(int page, VideoSourceInfo videoSourceInfo);
        public void CompletionVideoInfo(VideoInfo videoInfo);
        public void ErrorVideoInfo(VideoInfo videoInfo);
    }

    public RequestVideoData(Context context, DataListener dataListener){
        mContext = context;
        mDataListener = dataListener;
    }

    /**
     * Results go to whichever listener is set when a task finishes, including tasks started before
     * the change.
     */
    public void setDataListener(DataListener mDataListener) {
        this.mDataListener = mDataListener;
    }

    public void parseVideoInfo(String jsonUrl){
        cancelVideoInfo();
        mParseVideoInfoTask = new parseVideoInfoTask();
        mParseVideoInfoTask.execute(jsonUrl);
    }

    /**
     * Only a RUNNING task is cancelled; a cancelled AsyncTask skips onPostExecute, so its result
     * reaches no listener.
     */
    public void cancelVideoInfo(){
        if(mParseVideoInfoTask != null && mParseVideoInfoTask.getStatus() == AsyncTask.Status.RUNNING){
            mParseVideoInfoTask.cancel(true);
        }
    }

    private class parseVideoInfoTask extends AsyncTask<String, Void, VideoInfo> {
        @Override
        protected VideoInfo doInBackground(String... url){
            Log.d(TAG, "parseVideoInfoTask doInBackground !");
            return VideoProvider.parseSourcesInfo(url[0]);
        }

        @Override
        protected void onPostExecute(VideoInfo videoInfo) {
            Log.d(TAG, "parseVideoInfoTask onPostExecute !");
            // The Error callback only runs for a null result, so it always receives null.
            if(videoInfo != null) {
                if(mDataListener != null)
                    mDataListener.CompletionVideoInfo(videoInfo);
            }
            else{
                Log.d(TAG, "parseSources failed !");
                if(mDataListener != null)
                    mDataListener.ErrorVideoInfo(videoInfo);
            }
        }
    }


    /**
     * A fresh load always starts at page 0 and cancels any source load that is still running.
     */
    public void parseSourcesInfo(VideoSourceInfo videoSourceInfo){
        cancelSourcesInfo();
        mParseSourcesInfoTask = new parseSourcesInfoTask(0, videoSourceInfo);
        mParseSourcesInfoTask.execute();
    }

    /**
     * Asks for the page after the given one, so page 0 requests page 1. It cancels nothing and
     * replaces the stored task.
     */
    public void nextPageSourcesInfo(int page, VideoSourceInfo videoSourceInfo){
        mParseSourcesInfoTask = new parseSourcesInfoTask(page + 1, videoSourceInfo);
        mParseSourcesInfoTask.execute();
    }

    public void cancelSourcesInfo(){
        if(mParseSourcesInfoTask != null && mParseSourcesInfoTask.getStatus() == AsyncTask.Status.RUNNING){
            mParseSourcesInfoTask.cancel(true);
        }
    }

    private class parseSourcesInfoTask extends AsyncTask<Void, Void, VideoSourceInfo> {
        /**
         * Passed through to the callback so the listener knows which page the result belongs to.
         */
        private int mPage;
        private VideoSourceInfo mVideoSourceInfo;

        public parseSourcesInfoTask(int page, VideoSourceInfo videoSourceInfo){
            mPage = page;
            mVideoSourceInfo = videoSourceInfo;
        }

        @Override
        protected VideoSourceInfo doInBackground(Void... nullParames){
            return VideoProvider.parseAllVideoInfo(mPage, mVideoSourceInfo);
        }

        @Override
        protected void onPostExecute(VideoSourceInfo videoSourceInfo) {
            if(videoSourceInfo != null) {
                if(mDataListener != null)
                    mDataListener.CompletionSourcesInfo(mPage, videoSourceInfo);
            }
            else{
                Log.d(TAG, "parseVideoInfo failed !");
                if(mDataListener != null)
                    mDataListener.ErrorSourcesInfo(mPage, videoSourceInfo);
            }
        }
    }

    /**
     * Returns source when it is a key of the source map, otherwise the map's first key in
     * iteration order.
     */
    public Object getSource(VideoInfo videoInfo, String source) {
        // After the loop, key holds source if source is among the keys, otherwise the last key
        // visited. For keys "a" then "b" in iteration order and source "c", the loop ends on "b"
        // with no match, so the first key "a" is returned. HashMap iteration order is not
        // insertion order.
        Object key = null;
        Iterator<String> it = videoInfo.getSourceDataMap().keySet().iterator();
        while (it.hasNext()){
            key = it.next();
            if (key.equals(source)){
                break;
            }
        }
        // The map is never empty: VideoProvider.parseSourcesInfo gives no info without a source.
        if (! key.equals(source)){
            key = videoInfo.getSourceDataMap().keySet().iterator().next();
        }
        Log.v(TAG, "key: " + key);
        return key;
    }
}
