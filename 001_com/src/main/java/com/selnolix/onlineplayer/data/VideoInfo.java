/*
 * Mutable holder for one video. It carries descriptive metadata such as title, alias, year, area,
 * category, cast, description and image, plus the URLs it was loaded from and a map from source
 * key to VideoSourceInfo. It also holds playback state: the current source and definition, the
 * definition choices, a seek position, an end time and a skip-title flag. Setters store values
 * without checks or copies, so numbers start at 0, the flag at false and every reference at null
 * until set.
 */
package com.selnolix.onlineplayer.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VideoInfo {
    private String[] mDefinition;
    private String mNowSource;
    private String mNowDefinition;
    private int mChangeDefinitionSeekMesc;
    private String mJsUrl;
    private VideoType mVideoType;
    private String mTitle;
    private String mAlias;
    private String mYear;
    private String mArea;
    private String mCategory;
    /**
     * RequestVideoData.getSource matches its keys against a source string, and getAllSources lists
     * them; getAllSources throws NullPointerException while the map is null.
     */
    private HashMap<String, VideoSourceInfo> mSourceDataMap;
    private String mSourcesJsonUrl;
    private String mImgUrl;
    private String mDescription;
    private String mSourcesFormat;
    private String mActor;//主演
    private String mDirector;//导演
    private String mTail;
    /**
     * The total and the page default to 0 and change only through their setters; nothing here
     * derives them from the map.
     */
    private int mSourcesTotal;
    private int mSourcesPage;
    /**
     * Rebuilt on every getAllSources call, so it reflects the map only as of the last call.
     */
    private List<String> mAllSources;
    private int mEndTime;
    private boolean skipTitle;

    public enum VideoType{
        WEB_VIDEO,//网页视频
        HTTP_VIDEO,
        EPISODE_VIDEO//电影电视剧
    }

    public VideoInfo() {}

    public void setVideoType(VideoType videoType) {
        this.mVideoType = videoType;
    }

    public VideoType getVideoType(){
        return mVideoType;
    }

    public int getSourcesTotal() {
        return mSourcesTotal;
    }

    public void setSourcesTotal(int mSourcesTotal) {
        this.mSourcesTotal = mSourcesTotal;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String mAlias) {
        this.mAlias = mAlias;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String mImgUrl) {
        this.mImgUrl = mImgUrl;
    }

    public String getSourcesFormat() {
        return mSourcesFormat;
    }

    public void setSourcesFormat(String format) {
        mSourcesFormat = format;
    }

    public String getActor() {
        return mActor;
    }

    public void setActor(String mActor) {
        this.mActor = mActor;
    }

    public String getDirector() {
        return mDirector;
    }

    public void setDirector(String mDirector) {
        this.mDirector = mDirector;
    }

    public String getTail() {return mTail;}

    public void setTail(String mTail) {this.mTail = mTail;}

    public String getSourcesJsonUrl() {
        return mSourcesJsonUrl;
    }

    public void setSourcesJsonUrl(String mSourceJsUrl) {
        this.mSourcesJsonUrl = mSourceJsUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public String getArea() {
        return mArea;
    }

    public void setArea(String area) {
        this.mArea = area;
    }

    public int getSourcePage() {
        return mSourcesPage;
    }

    public void setSourcePage(int mSourcePage) {
        this.mSourcesPage = mSourcePage;
    }

    public String getYear() {
        return mYear;
    }

    public void setYear(String year) {
        this.mYear = year;
    }

    public String getJsUrl() {
        return mJsUrl;
    }

    public void setJsUrl(String jsurl) {
        this.mJsUrl = jsurl;
    }

    /**
     * Returns the live map, so changes made by callers show up in this object.
     */
    public HashMap<String, VideoSourceInfo> getSourceDataMap() {
        return mSourceDataMap;
    }

    /**
     * Keeps the caller's map itself, not a copy.
     */
    public void setSourceDataMap(HashMap<String, VideoSourceInfo> directDataMap) {
        mSourceDataMap = directDataMap;
    }

    public String getNowSource() { return mNowSource; }

    public void setNowSource(String nowSource) {
        mNowSource = nowSource;
    }

    /**
     * Each call builds a new list of the map's keys in HashMap iteration order, which is not
     * insertion order. The list is separate from the map, so editing the list leaves the map
     * unchanged.
     */
    public List<String> getAllSources() {
        mAllSources = new ArrayList<String>();
        Iterator<String> it = mSourceDataMap.keySet().iterator();
        while (it.hasNext()){
            mAllSources.add(it.next());
        }
        return mAllSources;
    }

    /**
     * Returns the stored array itself, so callers share its elements.
     */
    public String[] getDefinition() { return mDefinition; }

    public void setDefinition(String[] definition) {
        this.mDefinition = definition;
    }

    public String getNowDefinition() {
        return mNowDefinition;
    }

    public void setNowDefinition(String nowDefinition) {
        this.mNowDefinition = nowDefinition;
    }

    public int getChangeDefinitionSeekMesc() {
        return mChangeDefinitionSeekMesc;
    }

    public void setChangeDefinitionSeekMesc(int playTime) {
        this.mChangeDefinitionSeekMesc = playTime;
    }

    public int getEndTime() {return mEndTime;}

    /**
     * Stored as given; no unit or range is checked.
     */
    public void setEndTime(int endTime) {mEndTime = endTime;}

    public boolean isSkipTitle() {
        return skipTitle;
    }

    public void setSkipTitle(boolean skipTitle) {
        this.skipTitle = skipTitle;
    }
}
