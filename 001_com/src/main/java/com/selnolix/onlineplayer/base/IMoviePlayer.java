/*
 * Declares the operations a movie player offers to its callers: loading by path, by id and path,
 * by episode position or by MediaItem, transport control and seeking, position and duration
 * queries, listener registration, loading-screen details, and callbacks for video-info and source
 * parsing failures.
 */
package com.selnolix.onlineplayer.base;

import android.media.MediaPlayer;

import com.selnolix.onlineplayer.data.VideoInfo;
import com.selnolix.onlineplayer.ui.MovieFragment;

public interface  IMoviePlayer {
    public void setVideoPath(String path);
    public void setPlayPath(Object id,String path);
    public void seek(int seekTime);
    public void stop();
    public void forward();
    public void backward();
    public void resume();
    public void pause();
    public void getVideoInfo(String path);
    public boolean isPlaying();
    public int getCurrentPosition();
    public int getDuration();
    public void seekTo(int msec);
    void setOnPreparedListener(final MediaPlayer.OnPreparedListener l);
    void setOnErrorListener(final MediaPlayer.OnErrorListener l);
    void setOnCompletionListener(final MovieFragment.OnVideoCompletionListener l);
    public void setLoadingViewInfo(String resourceName,String iconPath,String backgroundPath);
    public MediaItem getPlayItem() ;

    void setData(int start, VideoInfo videoInfo);

    /**
     * The two error hooks take the same arguments as RequestVideoData.DataListener's
     * ErrorVideoInfo and ErrorSourcesInfo: a VideoInfo and, for sources, the page number.
     */
    void ParseVideoInfoError(VideoInfo videoInfo);
    void ParseSourceError(int page, VideoInfo videoInfo);
    public void setEpisode(int position);
    public void play(MediaItem item);
    public void play(int position);
    public void setVideoSource(final String source);
    public void setRequestData(MovieFragment.RequestData requestData);

}
