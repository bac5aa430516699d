/*
 * Serializable bean describing one playable item: stream and web URLs, an image, an id, titles, a
 * play type and a format. Each field can be set and read with no checks, so unset strings stay
 * null and the play type stays 0.
 */
package com.selnolix.onlineplayer.base;

import java.io.Serializable;

public class MediaItem implements Serializable {
    protected String mUrl;
    protected String mId;
    protected String mWebUrl; // web url
    protected String mImageUrl;// image url
    protected String mTitle;
    protected String mSubTitle;
    protected int mPlayType;
    protected String mFormat;

    /**
     * Java serialization compares this value when reading, so changing it makes items serialized
     * before the change fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -7068882684893307930L;

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setWebUrl(String webUrl) {
        mWebUrl = webUrl;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public void setImageUrl(String imageurl) {
        mImageUrl = imageurl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() { return mSubTitle; }

    public void setSubTitle(String subtitle) { mSubTitle = subtitle; }

    public int getPlayType(){
        return mPlayType;
    }

    public void setPlayType(int playType){
        mPlayType = playType;
    }

    public String getFormat() {return mFormat;}

    public void setFormat(String format) {mFormat = format;}

    /**
     * Covers only the id, the title and the three URLs; subtitle, play type and format are left
     * out, and unset fields print as null.
     */
    @Override
    public String toString() {
        return "MediaItem{" +
                "id=" + mId +
                ", title='" + mTitle + '\'' +
                ", webUrl='" + mWebUrl + '\'' +
                ", imageUrl='" + mImageUrl + '\'' +
                ", url='" + mUrl + '\'' +
                '}';
    }
}
