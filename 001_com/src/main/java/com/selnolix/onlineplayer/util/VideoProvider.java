/*
 * Turns JSON responses about a video and its sources into VideoInfo, VideoSourceInfo and MediaItem
 * objects. parseSourcesInfo fetches a work's details and builds its sources keyed by site name.
 * parseVideoInfo then fetches one page of a source's episodes and appends them, while
 * parseAllVideoInfo fetches every episode in one request and replaces the list. The first two trim
 * the response to its outer braces before parsing with fastjson, and the third reads org.json
 * types from RequestJsonData.getAllVideos. Parse failures caught in each method come back as null
 * instead of a partly built object.
 */
package com.selnolix.onlineplayer.util;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnolix.onlineplayer.base.MediaItem;
import com.selnolix.onlineplayer.data.RequestJsonData;
import com.selnolix.onlineplayer.data.VideoInfo;
import com.selnolix.onlineplayer.data.VideoSourceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;

public class VideoProvider {
    private static String TAG = "VideoProvider";
    /**
     * Gates the verbose per-item logs in parseAllVideoInfo.
     */
    private static boolean mOpenLog = false;

    /**
     * Returns null when the response is empty, names no source, or parsing throws. Otherwise it
     * returns a VideoInfo whose source map is keyed by site name.
     */
    public static VideoInfo parseSourcesInfo(String sourceJsonUrl) {
        VideoInfo videoInfo = new VideoInfo();
        RequestJsonData requestJsonText = new RequestJsonData();
        // The given URL is used unchanged for the request and also stored on the result as its
        // sources URL.
        String jsonText = requestJsonText.getJsonText(sourceJsonUrl);
        try {
            if (!TextUtils.isEmpty(jsonText)) {
                // Keeps only the span from the first '{' to the last '}', e.g. 'x({"a":1});'
                // becomes '{"a":1}'; a response with no brace makes substring throw, and the catch
                // returns null.
                jsonText = jsonText.substring(jsonText.indexOf("{"),
                        jsonText.lastIndexOf("}") + 1);

                Logger.json(jsonText);
                JSONObject jsonObject = JSON.parseObject(jsonText);
                if (jsonObject != null) {
                    // fastjson's getIntValue gives 0 for a missing key, while getString gives
                    // null.
                    videoInfo.setSourcesTotal(jsonObject.getIntValue("total"));
                    videoInfo.setDescription(jsonObject.getString("desc"));
                    videoInfo.setAlias(jsonObject.getString("alias"));
                    videoInfo.setImgUrl(jsonObject.getString("img"));
                    // format picks how sources are read below; if it is missing, the equals call
                    // throws and the method returns null.
                    String format = jsonObject.getString("format");
                    videoInfo.setSourcesFormat(format);
                    videoInfo.setActor(jsonObject.getString("actor"));
                    videoInfo.setDirector(jsonObject.getString("director"));
                    videoInfo.setTail(jsonObject.getString("tail"));
                    videoInfo.setSourcesJsonUrl(sourceJsonUrl);
                    videoInfo.setTitle(jsonObject.getString("title"));
                    videoInfo.setCategory(jsonObject.getString("category"));
                    videoInfo.setArea(jsonObject.getString("area"));
                    videoInfo.setSourcePage(jsonObject.getIntValue("page"));
                    videoInfo.setYear(jsonObject.getString("year"));
                    // LinkedHashMap keeps sources in response order; a repeated fromSiteName
                    // replaces the earlier value but keeps its first position.
                    HashMap<String, VideoSourceInfo> sourceDataMap = new LinkedHashMap<String,VideoSourceInfo>();
                    // A format other than bigvideo or item adds no source, so the empty-map check
                    // below returns null; a bigvideo response without cates throws on size and
                    // also returns null.
                    if (format.equals("bigvideo")) {
                        JSONArray catesJsonArray = jsonObject.getJSONArray("cates");
                        for (int i = 0; i < catesJsonArray.size(); i++) {
                            VideoSourceInfo videoSourceInfo = new VideoSourceInfo();
                            JSONObject catesJsonObject = catesJsonArray.getJSONObject(i);
                            videoSourceInfo.setTitle(catesJsonObject.getString("title"));
                            videoSourceInfo.setSourceImageUrl(catesJsonObject.getString("img"));
                            videoSourceInfo.setSourceFormat(catesJsonObject.getString("format"));
                            videoSourceInfo.setLasted(catesJsonObject.getString("lasted"));
                            videoSourceInfo.setCountvi(catesJsonObject.getIntValue("countvi"));
                            videoSourceInfo.setSourceJsonUrl(catesJsonObject.getString("url"));
                            videoSourceInfo.setFromSiteName(catesJsonObject.getString("fromSiteName"));
                            sourceDataMap.put(videoSourceInfo.getFromSiteName(), videoSourceInfo);
                        }
                    }else if (format.equals("item")) {
                        VideoSourceInfo videoSourceInfo = new VideoSourceInfo();
                        String jsurl = jsonObject.getString("jsurl"); // 单个视频源不一定提供jsurl
                        String url = jsonObject.getString("url"); // web url
                        String title = jsonObject.getString("title");
                        String img = jsonObject.getString("img");
                        videoSourceInfo.setTitle(title);
                        videoSourceInfo.setSourceImageUrl(img);
                        videoSourceInfo.setSourceFormat(format);
                        videoSourceInfo.setCountvi(1);
                        videoSourceInfo.setFromSiteName(jsonObject.getString("fromSiteName"));
                        // With a jsurl, no episodes are built here; the page parsers later read
                        // this URL from the source to fetch them.
                        if (jsurl != null) {
                            videoInfo.setJsUrl(jsurl);
                            videoSourceInfo.setSourceJsonUrl(jsurl);
                        } else {
                            // 如果没有jsurl，那么单个视频源只有一个web url对应
                            MediaItem mediaItem = new MediaItem();
                            // Total and page are both 1 because the single MediaItem below is the
                            // whole list; it gets no subtitle, image or play type.
                            videoSourceInfo.setVideoTotal(1);
                            videoSourceInfo.setVideoPage(1);
                            mediaItem.setTitle(title);
                            mediaItem.setFormat(format);
                            mediaItem.setWebUrl(url);
                            ArrayList<MediaItem> mediaItemList = new ArrayList<MediaItem>();
                            mediaItemList.add(mediaItem);
                            videoSourceInfo.setVideoInfoList(mediaItemList);
                        }
                        sourceDataMap.put(videoSourceInfo.getFromSiteName(), videoSourceInfo);
                    }
                    videoInfo.setSourceDataMap(sourceDataMap);
                    // The map is already stored on the object, but an empty map discards the whole
                    // result.
                    if (sourceDataMap.isEmpty()) {
                        videoInfo = null;
                    }
                }
            } else {
                videoInfo = null;
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to parse SourcesInfo", e);
            videoInfo = null;
        }
        return videoInfo;
    }

    /**
     * Accepts exactly what Integer.parseInt accepts: "12" and "-3" give true, while "1.5", " 12"
     * and null give false.
     */
    public static boolean isInteger(String value) {
        boolean result = false;
        try {
            Integer.parseInt(value);
            result = true;
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * Requires a non-null videoSourceInfo, since its URL is read before the try.
     * RequestJsonData.getPageUrl builds the page URL, and the object passed in is filled and
     * returned, so loading page 1 then page 2 accumulates both pages in one list.
     */
    public static VideoSourceInfo parseVideoInfo(int page, VideoSourceInfo videoSourceInfo) {
        RequestJsonData requestJsonText = new RequestJsonData();
        String jsonText = requestJsonText.getJsonText(RequestJsonData
                .getPageUrl(page, videoSourceInfo.getSourceJsonUrl()));
        try {
            if (!TextUtils.isEmpty(jsonText)) {
                jsonText = jsonText.substring(jsonText.indexOf("{"),
                        jsonText.lastIndexOf("}") + 1);
                Logger.json(jsonText);
                JSONObject jsonObject = JSON.parseObject(jsonText);
                if (jsonObject != null) {
                    // Total and page come from the response and overwrite earlier values; total is
                    // the server's count, not the list length.
                    videoSourceInfo.setVideoTotal(jsonObject.getIntValue("total"));
                    videoSourceInfo.setVideoPage(jsonObject.getIntValue("page"));
                    JSONArray catesJsonArray = jsonObject.getJSONArray("cates");
                    ArrayList<MediaItem> mediaItemList;
                    // Items are appended to any existing list, so parsing the same page twice adds
                    // its items twice.
                    if (videoSourceInfo.getVideoInfoList() != null) {
                        mediaItemList = videoSourceInfo.getVideoInfoList();
                    } else {
                        mediaItemList = new ArrayList<MediaItem>();
                    }
                    for (int i = 0; i < catesJsonArray.size(); i++) {
                        MediaItem mediaItem = new MediaItem();
                        JSONObject catesJsonObject = catesJsonArray.getJSONObject(i);
                        String titleString = catesJsonObject.getString("title");
                        mediaItem.setTitle(titleString);
                        // A title of "5" becomes the subtitle 第5集; any other title is used
                        // unchanged.
                        if (isInteger(titleString)) {
                            mediaItem.setSubTitle("第" + titleString + "集");
                        } else {
                            mediaItem.setSubTitle(titleString);
                        }
                        mediaItem.setImageUrl(catesJsonObject.getString("img"));
                        // A missing playtype becomes 0 rather than failing.
                        mediaItem.setPlayType(catesJsonObject.getIntValue("playtype"));
                        mediaItem.setFormat(catesJsonObject.getString("format"));
                        mediaItem.setWebUrl(catesJsonObject.getString("url"));
                        mediaItemList.add(mediaItem);
                    }
                    videoSourceInfo.setVideoInfoList(mediaItemList);
                }
            } else {
                // An empty response returns null, and the object passed in keeps whatever it held
                // before.
                videoSourceInfo = null;
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to parse VideoInfo", e);
            videoSourceInfo = null;
        }
        return videoSourceInfo;
    }

    /**
     * Fetches every item in one request and replaces the existing items instead of appending, so
     * the result holds only this response.
     */
    public static VideoSourceInfo parseAllVideoInfo(int page, VideoSourceInfo videoSourceInfo) {
        org.json.JSONArray catesJsonArray = RequestJsonData.getAllVideos(videoSourceInfo.getSourceJsonUrl());
        if (catesJsonArray == null)
            videoSourceInfo = null;
        else {
            ArrayList<MediaItem> mediaItemList;
            if (videoSourceInfo.getVideoInfoList() != null) {
                mediaItemList = videoSourceInfo.getVideoInfoList();
                // The old list is cleared in place, so any holder of that same list object sees it
                // emptied.
                mediaItemList.clear();
            } else {
                mediaItemList = new ArrayList<MediaItem>();
            }
            try {
                // An empty array returns null, although the old list has already been cleared
                // above.
                if (catesJsonArray.length() != 0) {
                    for (int i = 0; i < catesJsonArray.length(); i++) {
                        MediaItem mediaItem = new MediaItem();
                        // org.json's getString and getInt throw JSONException when a key is
                        // missing, so one incomplete item makes the method return null, with
                        // earlier items already added to the cleared list.
                        org.json.JSONObject catesJsonObject = catesJsonArray.getJSONObject(i);
                        String titleString = catesJsonObject.getString("title");
                        mediaItem.setTitle(titleString);
                        if (isInteger(titleString)) {
                            mediaItem.setSubTitle("第" + titleString + "集");
                        } else {
                            mediaItem.setSubTitle(titleString);
                        }

                        mediaItem.setImageUrl(catesJsonObject.getString("img"));
                        mediaItem.setPlayType(catesJsonObject.getInt("playtype"));
                        mediaItem.setFormat(catesJsonObject.getString("format"));
                        mediaItem.setWebUrl(catesJsonObject.getString("url"));
                        mediaItemList.add(mediaItem);
                        if (mOpenLog) {
                            Log.v(TAG, "title " + mediaItem.getSubTitle());
                            Log.v(TAG, "img " + mediaItem.getImageUrl());
                            Log.v(TAG, "playtype " + mediaItem.getPlayType());
                            Log.v(TAG, "format " + mediaItem.getFormat());
                            Log.v(TAG, "url " + mediaItem.getWebUrl());
                        }
                    }

                    videoSourceInfo.setVideoInfoList(mediaItemList);
                    // Total here is the number of items parsed, and the stored page value is left
                    // as it was.
                    videoSourceInfo.setVideoTotal(mediaItemList.size());
                    if (mOpenLog) {
                        Log.v(TAG, "total " + videoSourceInfo.getVideoTotal());
                        Log.v(TAG, "page " + videoSourceInfo.getVideoPage());
                    }
                } else {
                    videoSourceInfo = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                videoSourceInfo = null;
            }
        }
        return videoSourceInfo;
    }
}
