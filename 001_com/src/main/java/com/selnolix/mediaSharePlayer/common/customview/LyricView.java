/*
 * Shows time-synced lyrics as a centered column: the line for the current playback time is drawn
 * with a highlight paint at 40% of the view height, earlier lines are stacked above it and later
 * lines below. downLoadLyricView starts a worker thread that reads the song's title and artist
 * from its ID3 tags and searches for lyrics through the Audio helper. The thread downloads the
 * first match into an app-private .lrc file and posts the parsed lines back to the UI thread, but
 * only if that song is still current. SelectIndex must then be called with the playback time to
 * move the highlight. The static showTextFlag is shared by every instance and by the worker
 * thread: 1 shows a searching message instead of lyrics, and it is set back to 0 when a step fails
 * or a downloaded file is parsed.
 */
package com.selnolix.mediaSharePlayer.common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.selnolix.mediaSharePlayer.MusicPlayerActivity;

import iapp.eric.utils.base.Audio;
import iapp.eric.utils.base.Trace;
import iapp.eric.utils.metadata.ID3V2Frame;
import iapp.eric.utils.metadata.Lyric;
import iapp.eric.utils.metadata.LyricInfo;
import iapp.eric.utils.metadata.LyricSentence;
import iapp.eric.utils.metadata.Mp3;
import iapp.eric.utils.metadata.SongInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class LyricView extends View {
    private static final String TAG = "LyricView";
    /**
     * Static, so shared by all instances; readLrc sets it true when a parsed file yields lines and
     * false when a parsed file yields none.
     */
    private static boolean blLrc = false;
    private float mX;
    private float middleY;
    private float offsetY;
    /**
     * Position in mLrcList of the highlighted line, set by SelectIndex from the playback time.
     */
    private int lrcIndex = 0;
    private int SIZEWORD = 0;
    /**
     * Vertical distance in pixels between the baselines of neighbouring lyric lines.
     */
    private int INTERVAL = 50;
    /**
     * These initial Paint objects are replaced by init, so the settings made there are the ones
     * used.
     */
    Paint paint = new Paint();
    Paint paintHL = new Paint();

    private static int showTextFlag = 0;

    private int mY;// 控件高度
    private ArrayList<LyricSentence> mLrcList;
    private DownLoadLyricThread mDownLyricThread;
    /**
     * Path of the song whose lyrics should be on screen; posted results from a worker are dropped
     * when their path no longer equals it.
     */
    private String mCurrentURL = "";

    public LyricView(Context context) {
        super(context);
        init();
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void onDraw(Canvas canvas) {
        // The searching message is drawn at a fixed y of 310, whatever the view height.
        if (showTextFlag == 1) {
            paint.setTextSize(25);
            canvas.drawText("正在为您搜索歌词,请稍等...", mX, 310, paint);
        } else {
            paint.setTextSize(SIZEWORD);
            paintHL.setTextSize(SIZEWORD);

            paint.setTextAlign(Paint.Align.CENTER);
            float tempY = middleY;
            if (lrcIndex == -1) {
                return;
            }

            if (mLrcList != null && mLrcList.size() != 0) {
                paintHL.setTextAlign(Paint.Align.CENTER);
                // The highlighted line is drawn only when the index is inside the list; a new
                // song's list comes with the index reset to 0 (downLoadLyricView).
                if (lrcIndex < mLrcList.size()) {
                    canvas.drawText(mLrcList.get(lrcIndex).content, mX, middleY, paintHL);
                }

                // line before
                tempY = middleY;
                // Walks backwards from the highlighted line until a baseline would go above the
                // top; with h = 800, middleY = 320, so lines land at 270, 220, 170, 120, 70 and
                // 20, and -30 stops the loop after six lines.
                for (int i = lrcIndex - 1; i >= 0; i--) {
                    tempY -= INTERVAL;
                    if (tempY < 0) {
                        break;
                    }
                    canvas.drawText(mLrcList.get(i).content, mX, tempY, paint);
                }
                // line after
                tempY = middleY;
                // Same walk downwards, stopping past the view height; with h = 800 the lines land
                // at 370 through 770 (nine lines), and 820 stops the loop.
                for (int i = lrcIndex + 1; i < mLrcList.size(); i++) {
                    tempY += INTERVAL;
                    if (tempY > mY)
                        break;
                    canvas.drawText(mLrcList.get(i).content, mX, tempY, paint);
                }
            } else {
                // Reached both when readLrc returned null and when downLoadLyricView cleared the
                // list before a new search.
                paint.setTextSize(25);
                canvas.drawText("未搜索到歌词", mX, 310, paint);
            }
        }

        super.onDraw(canvas);
    }

    private void init() {
        mDownLyricThread = null;
        SetTextSize();
        offsetY = 400;
        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true); // 去除锯齿
        paint.setDither(true);// 设置图像的抖动
        paint.setAlpha(255);

        paintHL = new Paint();
        paintHL.setTextAlign(Paint.Align.CENTER);
        // 0x00aa00 has an alpha byte of zero, so this colour would be invisible; the setAlpha(255)
        // after it is what makes the highlight opaque, and the two calls must stay in this order.
        paintHL.setColor(0x00aa00);
        paintHL.setAntiAlias(true); // 去除锯齿
        paintHL.setAlpha(255);
    }

    private void SetTextSize() {
        SIZEWORD = 25;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mX = w * 0.5f;
        mY = h;

        // The highlight sits at 40% of the height, leaving more room for the upcoming lines below
        // it than for past lines above it.
        middleY = h * 0.4f;
        Trace.Info("middley" + middleY);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void SelectIndex(int time) {
        // The int time is widened to long for Index, and invalidate forces onDraw to redraw around
        // the new index.
        lrcIndex = Index(time);
        invalidate();
    }

    // 设置歌词显示提示
    private void setShowTextFlag(int flag) {
        showTextFlag = flag;
    }

    // 返回 null 表示没有可用的歌词
    private ArrayList<LyricSentence> readLrc(String filePath, int type, boolean isShowToast) {
        ArrayList<LyricSentence> result = null;
        ArrayList<LyricSentence> lrcList = new ArrayList<LyricSentence>();
        // Type 1 only switches to the searching message and returns an empty list, not null.
        if (type == 1) {
            // 显示字幕搜索
            showTextFlag = 1;
            result = lrcList;
        } else {
            showTextFlag = 0;
            // An empty path, a parser result of null, or a lyric list that is null or empty all
            // leave result at null.
            if (!filePath.equals("")) {
                Audio audio = new Audio();
                LyricInfo li = audio.parseLyric(filePath);

                if (li != null) {
                    lrcList = li.lyric;
                    if (lrcList != null && lrcList.size() != 0) {
                        blLrc = true;
                        if (isShowToast) {
                            Log.d(TAG, "showLrcSucess()");
                        }
                        result = lrcList;
                    } else {
                        if (isShowToast) {
                            Log.d(TAG, "showLrcFail()");
                        }
                        blLrc = false;
                    }
                }
            }
        }
        return result;
    }

    private float getOffsetY() {
        return offsetY;
    }

    private void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    private int getSIZEWORD() {
        return SIZEWORD;
    }

    private void setLrcList(ArrayList<LyricSentence> alLrc) {
        mLrcList = alLrc;
    }

    /**
     * Assumes startTime rises along the list. With start times 0, 5000 and 9000, a time of 7000
     * matches the pair at i = 1 and returns 1, while 12000 matches no pair and falls through to
     * the last index, 2.
     */
    private int Index(long current) {
        int CurrentIndex = 0;

        if (mLrcList != null && mLrcList.size() > 0) {
            // Before the first line starts, and also when the list is null or empty, the result is
            // 0, so the first line is already highlighted.
            if (current < mLrcList.get(0).startTime) {
                return CurrentIndex;
            }

            for (int i = 0; i < mLrcList.size(); i++) {
                if (i < mLrcList.size() - 1) {
                    if (current >= mLrcList.get(i).startTime && current < mLrcList.get(i + 1).startTime) {
                        return i;
                    }
                }
                if (i == mLrcList.size() - 1) {
                    CurrentIndex = i;
                }
                if (i >= mLrcList.size() - 1) {
                    break;
                }
            }
        }

        return CurrentIndex;
    }

    public void downLoadLyricView(MusicPlayerActivity context, String musicPath) {
        // Cancelling only sets a flag that the old thread checks after its song search and before
        // its download; if it gets past those checks, the mCurrentURL test still drops its result.
        if (mDownLyricThread != null) {
            mDownLyricThread.cancelDownLoad();
        }
        if (mLrcList != null) {
            // The list is emptied in place, so it also empties the object the previous readLrc
            // call returned.
            mLrcList.clear();
        }
        // The index belongs to the old list; the new song's list starts from its first line.
        lrcIndex = 0;
        mCurrentURL = musicPath;
        mDownLyricThread = new DownLoadLyricThread(context, musicPath);
        mDownLyricThread.start();
    }

    private class DownLoadLyricThread extends Thread {
        private String mPath;
        private Context mContext;
        private boolean mIsCancel;

        public DownLoadLyricThread(Context context, String url) {
            mContext = context;
            mPath = url;
            mIsCancel = false;
        }

        public void cancelDownLoad() {
            mIsCancel = true;
        }

        @Override
        public void run() {
            setShowTextFlag(1);
            String singer = "";
            String songName = "";
            String url = mPath;
            Log.d(TAG, "url = " + url);
            Mp3 mp3 = null;
            try {
                // If the file can't be parsed as an Mp3, the search ends here with the searching
                // message turned off.
                mp3 = new Mp3(url, true, true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "getSingerInfo:: Exception-----------------------");
                setShowTextFlag(0);
                return;
            }

            Log.d(TAG, "gettagID3v2 = " + mp3.getTagID3V2());

            if (mp3.getTagID3V2() != null) {
                Log.d(TAG, "####ID3V2不为空");
                // Frames are read only when the ID3v2 header reads "ID3"; otherwise singer and
                // songName stay empty strings and the search runs with them.
                if (mp3.getTagID3V2().getTagHeader().equals("ID3")) {
                    Log.d(TAG, "获取到了DI3V2标签中的数据");
                    String album = "";
                    // Each field prefers its ID3v2 frame and falls back to the ID3v1 tag; the
                    // album found here is only written to the log.
                    if (mp3.getTagID3V2().getTagFrame().get("TALB") != null) {
                        album = ((ID3V2Frame) (mp3.getTagID3V2().getTagFrame().get("TALB"))).getContent()
                                .toString().trim();
                        Log.d("moonfield", "###专辑名称" + album);
                    } else if (mp3.getTagID3V1() != null) {
                        album = mp3.getTagID3V1().getAlbum() == null ? "" : mp3.getTagID3V1().getAlbum()
                                .trim();
                        Log.d(TAG, "###v1标签中的专辑名称" + album);
                    }
                    if (mp3.getTagID3V2().getTagFrame().get("TPE1") != null) {
                        singer = ((ID3V2Frame) (mp3.getTagID3V2().getTagFrame().get("TPE1"))).getContent()
                                .toString().trim();
                        Log.d(TAG, "###歌手名称" + singer);
                    } else if (mp3.getTagID3V1() != null) {
                        singer = mp3.getTagID3V1().getArtist() == null ? "" : mp3.getTagID3V1().getArtist()
                                .trim();
                    } else {
                        singer = "";
                    }
                    if (mp3.getTagID3V2().getTagFrame().get("TIT2") != null) {
                        songName = ((ID3V2Frame) (mp3.getTagID3V2().getTagFrame().get("TIT2"))).getContent()
                                .toString().trim();
                        Log.d(TAG, "###标题名称" + songName);
                    } else if (mp3.getTagID3V1() != null) {
                        songName = mp3.getTagID3V1().getTitle() == null ? "" : mp3.getTagID3V1().getTitle()
                                .trim();
                    } else {
                        songName = "";
                    }
                }
            }

            Audio audio = new Audio();
            SongInfo si = audio.searchSongInfo(songName, singer);
            if (null == si) {
                setShowTextFlag(0);
                Log.d(TAG, "null == si-----------------------");
                return;
            }
            Log.d(TAG, "###qvm 歌名" + songName + "歌手" + singer + "qvm");
            if (mIsCancel)
                return;
            // The lyric list comes from a second searchSongInfo call with the same arguments; si
            // only serves as the null check.
            ArrayList<Lyric> list = audio.searchSongInfo(songName, singer)
                    .getLyricList();
            if (list == null || list.size() == 0) {
                setShowTextFlag(0);
                return;
            }
            // Only the first match is used, through its download URL and engine type.
            String lrcUrl = list.get(0).getLrcUrl();
            Audio.LyricEngineType let = list.get(0).getLet();
            Lyric lyric = new Lyric(let, lrcUrl);
            Log.d(TAG, "lrc url -->" + lrcUrl);
            if (mIsCancel)
                return;
            String conString = audio.downloadLyric(lyric);
            Log.d(TAG, "conString = " + conString);
            if (conString == null) {
                setShowTextFlag(0);
                return;
            }
            // openFileOutput takes a bare file name, which transFormUrl supplies by keeping only
            // the last path segment; songs with the same base name in different folders therefore
            // share one .lrc file.
            String lrcFilePath = transFormUrl(mPath) + ".lrc";
            Log.d(TAG, "lrcFilePath = " + lrcFilePath);
            // 创建文件并写歌词
            FileOutputStream outputStream;
            try {
                outputStream = mContext.openFileOutput(lrcFilePath, Context.MODE_WORLD_READABLE);
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
                bufferedWriter.write(conString);
                bufferedWriter.close();
            } catch (Exception e) {
                Log.d(TAG, "exception");
                e.printStackTrace();
                setShowTextFlag(0);
                Log.d(TAG, "null == si-----------------------");
                return;
            } finally {
                // The finally block also runs after the catch returns, so a file with this name
                // left by an earlier download is still loaded when this write fails.
                final File lyricFile = new File(mContext.getFilesDir() + "/" + lrcFilePath);
                if (lyricFile.exists()) {
                    Log.d(TAG, "down lryic ok !!!");
                    // The list is applied on the UI thread, which sets mCurrentURL and draws the
                    // list, and only if this path is still the current song.
                    post(new Runnable() {
                        public void run() {
                            if (mCurrentURL.equals(mPath)) {
                                // readLrc with type 0 turns the searching message off and returns
                                // null when the file yields no lines, which then makes onDraw show
                                // the not-found message.
                                setLrcList(readLrc(lyricFile.getPath(), 0, false));
                            }
                        }
                    });
                    Log.d(TAG, "歌词下载完成!");
                }
            }
            super.run();
        }
    }

    // 路径转换歌词路径
    private static String transFormUrl(String url) {
        // Keeps the last segment and cuts it at the first dot: "/sdcard/music/song.name.mp3"
        // becomes "song", and a name without a dot is kept whole.
        String[] url_part = url.split("/");
        String url_head = url_part[url_part.length - 1];
        url_part = url_head.split("\\.");
        return url_part[0];
    }

}
