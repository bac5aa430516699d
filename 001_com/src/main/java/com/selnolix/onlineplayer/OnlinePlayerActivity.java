/*
 * Runs a remote-controlled video player: play commands arrive through PlayerInterface, are turned
 * into a video to load in MovieFragment, and the playback state is sent back. Commands from
 * mPlayCmdDataDoer are posted to mReceiveHandler, so getPlayCmd runs on the main thread, and PLAY
 * commands go through parsePlayData, which sets mVideoType, mUrl and the names. MovieFragment then
 * calls back through mRequestData for video info, source info and a playable URL; RequestVideoData
 * answers through the DataListener callbacks, and the base activity answers through onVideoParseOk
 * or onVideoParseFail. setPlayStatAndSend reports each state, and a one-second handler loop
 * refreshes the position while playing. For episode videos with a user id, a watch-history message
 * is built and handed to PersonalHistoryService.
 */
package com.selnolix.onlineplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.selnolix.mediaSharePlayer.R;
import com.selnolix.mediaSharePlayer.common.DecodeEncodeURL;
import com.selnolix.mediaSharePlayer.playerinterface.PlayCmdData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayStateData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.MediaSource;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.MediaType;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.PlayCMD;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.PlayState;
import com.selnolix.onlineplayer.base.MediaItem;
import com.selnolix.onlineplayer.data.GetWatchDate;
import com.selnolix.onlineplayer.data.GetWatchDate.CurrentTimeListener;
import com.selnolix.onlineplayer.data.RequestVideoData;
import com.selnolix.onlineplayer.data.VideoInfo;
import com.selnolix.onlineplayer.data.VideoInfo.VideoType;
import com.selnolix.onlineplayer.data.VideoSourceInfo;
import com.selnolix.onlineplayer.service.PersonalHistoryService;
import com.selnolix.onlineplayer.ui.DownloadThread;
import com.selnolix.onlineplayer.ui.MovieFragment;
import com.selnolix.onlineplayer.ui.MovieFragment.OnVideoCompletionListener;
import com.selnolix.onlineplayer.ui.MovieFragment.RequestData;
import com.selnolix.onlineplayer.ui.NetInfoAssist;
import com.selnolix.onlineplayer.util.Logger;
import com.ixravik.apkbutler.utils.ButlerMD5Util;
import com.selnolix.onlineplayer.util.VideoProvider;
import com.rockitv.android.AdotService;
import com.rockitv.android.BasePlayerActivity;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class OnlinePlayerActivity extends BasePlayerActivity implements RequestVideoData.DataListener {

	/**
	 * The fields from episodeNum to videoId are a snapshot that updateReportParams takes for the
	 * history report, so a report can still describe an episode after the live fields have moved
	 * on to the next command.
	 */
	private int episodeNum;
	private String reportNowSource;
	private String mPlayVideoUrl;
	private String mReportPlayVideoUrl;
	private String mPlayVideoName;
	private String subTitle;
	private String sourceName;
	private String userId;
	private String videoId;
	/**
	 * Both this and duration are whole seconds, derived in updatePhoneState from the millisecond
	 * values, and are read only by personalHistory.
	 */
	private int currentPosition;
	private int duration;
	/**
	 * Index of the item being played inside the current VideoInfo; it is passed to
	 * MovieFragment.setData and put into the episode JSON.
	 */
	private int nowPlaying;
	/**
	 * Main URL of the current video; onCreate and parsePlayData overwrite it, and
	 * CompletionVideoInfo compares responses against it to drop stale ones.
	 */
	private String mUrl = "http://cdn.example/epg/bvp/1/0/bvp_10DF49ED4DA5A55E0C791DB89416F5BE_p1.js";
	private VideoType mVideoType;
	private MovieFragment movieFragment;
	private VideoInfo mVideoInfo;
	private String sourceJsurl;
	private RequestVideoData mRequestVideoData;
	private String mVideoTitle;
	/**
	 * Pending start position in milliseconds, taken from the command or from syncSeekTime;
	 * judgeSeekMesc consumes it and resets it to 0 so it applies once.
	 */
	private int seektoMsec;
	/**
	 * True only between onPause and onStop; onResume reads it to tell a return from pause (keep
	 * playing) apart from a resume with no new command (exit).
	 */
	private boolean mActivityPause;
	private long startTime;
	private long parsePlayUrlTime;
	private String mUid;
	private String mVid;
	/**
	 * One-second tick of the position loop driven by HMSG_TIMER_UPDATE_SEEKBAR in mReceiveHandler.
	 */
	private static final int TIMER_INTERVAL_UPDATE_SEEKBAR = 1000;
	private static final int HMSG_TIMER_UPDATE_SEEKBAR = 2;
	private static final int PLAY_CMD_DATA = 1;
	private PlayCmdData mStartData ;
	protected PlayCmdData mPlayCmdData = new PlayCmdData();
	protected PlayStateData mPlayStateData = new PlayStateData();
	private GetWatchDate mCurrentTime;
	private NetInfoAssist mNetInfoAssist;
	private static String TAG = OnlinePlayerActivity.class.getSimpleName();
	/**
	 * Codes for the download result of a playlist file, handled in mReceiveHandler.
	 */
	public static final int YOUKU_M3U8_DOWNLOAD_SUCCEED = 3;
	public static final int YOUKU_M3U8_DOWNLOAD_FAILURE = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The saved fragment state under this key is dropped before super.onCreate reads the
		// bundle, so the MovieFragment added below is the one in use after a restore.
		if (savedInstanceState != null) {
			final String FRAGMENTS_TAG = "android:support:fragments";
			savedInstanceState.remove(FRAGMENTS_TAG);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_player);
		mUrl = "http://cdn.example/epg/bvp/A/3/bvp_A3506CE21A9EE70D60C2B014CEE2DAB3_p1.js";  

		movieFragment = new MovieFragment();
		getFragmentManager().beginTransaction().add(R.id.main_frame, movieFragment).commit();
		startRockiSdk();
		Logger.init().setMethodCount(1);
		mPlayStateData.type =  PlayerInterface.MediaType.MEDIA_TYPE_VIDEO;
		// Registering the doer for the video media type is what routes remote commands to
		// mPlayCmdDataDoer; uninit unregisters it.
		PlayerInterface.mInstance.registerDoer(mPlayCmdDataDoer,  mPlayStateData.type);
		// The starting command is only stored here; onResume executes it once the activity is
		// visible and then clears it.
		mStartData = PlayerInterface.mInstance.getBundleData(getIntent());
		mRequestVideoData = new RequestVideoData(this, this);
		// All four listeners must be set before any command runs, because parsePlayData and the
		// parse callbacks depend on them being wired to this activity.
		movieFragment.setRequestData(mRequestData);
		movieFragment.setOnPreparedListener(mPreparedListener);
		movieFragment.setOnSeekCompleteListener(mSeekCompleteListener);
		movieFragment.setOnCompletionListener(mCompletionListener);
		mActivityPause = false;
	}
	
	/**
	 * Sends the start broadcast every time, but starts AdotService only when existAdotService does
	 * not find it among the running services.
	 */
	private void startRockiSdk(){
		Intent intent=new Intent();
		intent.setAction("com.rockitv.action.START_SDK");
		sendBroadcast(intent);
		if(!existAdotService()){
		    Intent i = new Intent(this, AdotService.class);
		    startService(i);
		}
	}
	

	/**
	 * Resets playback to the first item at position 0 with a fixed source name, title and the
	 * episode type, then loads mUrl.
	 */
	private void init(){
		
		nowPlaying = 0;
		seektoMsec = 0;
		sourceName = "乐视";
		mPlayVideoName = "天使之城    第1集";
		mVideoType = VideoType.EPISODE_VIDEO;
		movieFragment.setVideoPath(mUrl);

	}

	/**
	 * Callbacks from MovieFragment: it asks for video info, source info and a playable URL in
	 * turn, and reports user actions such as pause, exit and seeking.
	 */
	private RequestData mRequestData = new RequestData() {
		@Override
		public void RequestVideoInfo(String jsonurl) {
			// startTime is the base for the total-time log in onVideoParseOk.
			startTime = System.currentTimeMillis();
			switch (mVideoType) {
			case EPISODE_VIDEO:
				// Episode info is fetched asynchronously; the answer comes back in
				// CompletionVideoInfo or ErrorVideoInfo.
				mRequestVideoData.parseVideoInfo(jsonurl);
				movieFragment.tencentkBeginKVEvent(OnlinePlayerActivity.this, "OnlinePlayerParseVideoTime", "1", mUrl);
				break;
			case WEB_VIDEO:
			case HTTP_VIDEO:
				// Web and plain HTTP videos need no request: getWebhttpVideoInfo builds a one-item
				// VideoInfo in place.
				getWebhttpVideoInfo();
				break;
			default:
				break;
			}
		}

		@Override
		public void RequestSourceInfo(VideoInfo videoInfo) {
			ParseSourceInfo(videoInfo);
		}

		// Records the item's web URL as mPlayVideoUrl before parsing, because onVideoParseOk and
		// onVideoParseFail only accept results whose original URL equals it.
		@Override
		public void RequestUrl(MediaItem mediaItem, int definition) {
			Logger.v("Parse webUrl "+mediaItem.getWebUrl());
			if(mVideoType == VideoType.EPISODE_VIDEO){
				mVideoTitle = mediaItem.getTitle();
			}
			mPlayVideoUrl = mediaItem.getWebUrl();
			parsePlayUrlTime = System.currentTimeMillis();
			switch (mVideoType) {
            case EPISODE_VIDEO:
            case WEB_VIDEO:
				startParse(mediaItem.getWebUrl(), definition);
				movieFragment.tencentkBeginKVEvent(OnlinePlayerActivity.this, "OnlinePlayerParseVideoTime", "3", mPlayVideoUrl);
				break;
            case HTTP_VIDEO:
				// A plain HTTP URL is already playable, so the parse step is skipped and
				// onVideoParseOk is called at once with the same URL as original, which passes its
				// equality check.
				onVideoParseOk(mPlayVideoUrl, DecodeEncodeURL.encodeURL(mPlayVideoUrl), null, null);
				break;
			default:
				break;
			}
		}

		@Override
		public void pause() {
			setPlayStatAndSend(PlayState.PLAY_STATE_PAUSE);
		}

		@Override
		public void resume() {
			updatePhoneState();
		}

		@Override
		public void exitplayer() {
			Logger.d("exitplayer");
			exit();

		}

		// At the end of an episode, position is set equal to duration and PLAY then STOP are sent,
		// so the remote side sees the video run to its end before the fields are reset and the
		// player exits.
		@Override
		public void skipEnd(boolean isEpisode) {
			if (isEpisode) {
				mPlayStateData.pos = movieFragment.getDuration();
				mPlayStateData.duration = movieFragment.getDuration();
				setPlayStatAndSend(PlayState.PLAY_STATE_PLAY);
				setPlayStatAndSend(PlayState.PLAY_STATE_STOP);
				mPlayStateData.pos = 0;
				mPlayStateData.duration = 0;
				exit();
			} else {
				setPlayStatAndSend(PlayState.PLAY_STATE_PLAY);
				if(mVideoType == VideoType.EPISODE_VIDEO && mUid != null){
				    updateReportParams();
				    watchDate();
				}
			}
		}

		@Override
		public boolean error() {
			setPlayStatAndSend(PlayState.PLAY_STATE_ERROR);
			// Returns true for every type except EPISODE_VIDEO, including when no type is set yet.
			return mVideoType == null || mVideoType != VideoType.EPISODE_VIDEO;
		}

		@Override
		public void syncSeekTime(int seekTime) {
			// The stored position is applied by the next setData seek or by judgeSeekMesc.
			seektoMsec = seekTime;	
		}

		@Override
		public void StartSeekTo(int msec,int sumTrackCount, boolean bFastSeek) {
			// HTTP videos seek directly through onVideoSeekTo; other types go through the base
			// class's startSeekTo.
			if(mVideoType==VideoType.HTTP_VIDEO)
				onVideoSeekTo(msec);
			else
				startSeekTo(msec, sumTrackCount, bFastSeek);
		}

		@Override
		public void StopHls() {
			
		}
		
	};
    /**
     * Created as a field of the activity, so messages run on the main thread; all state changes
     * from remote commands and download results pass through here.
     */
    public Handler mReceiveHandler = new Handler() {
		    
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// Each tick calls updatePhoneState, which reschedules this message only while
				// playing, so the loop stops by itself on pause.
				case HMSG_TIMER_UPDATE_SEEKBAR:
					updatePhoneState();
					break;

				case PLAY_CMD_DATA:
					PlayCmdData data = (PlayCmdData) msg.obj;
					getPlayCmd(data);
					break;
				case YOUKU_M3U8_DOWNLOAD_SUCCEED:
					String downloadUrl = msg.getData().getString("url");
					movieFragment.tencentEvent(OnlinePlayerActivity.this, "OnlinePlayeryouku", "setplaypath");
					// The download result is checked by file presence: with the file, playback
					// starts from it; without it, the parse error is shown.
					File file = new File(getFilesDir(), "wkdum3u8");
					if(file.exists()){
						// On one specific device brand and model the URL carried in the message is
						// played instead of the local file, and a missing URL counts as a parse
						// error.
						if(Build.BRAND.contains("Huawei")&&Build.MODEL.contains("M310")){
							if(downloadUrl!=null){
							   movieFragment.setPlayPath(null,downloadUrl);
							}else{
								movieFragment.parseVideoPlayUrlError();
							}
						}else{
							// the downloaded m3u8 is served to the player over local http
							movieFragment.setPlayPath(null,"http://"+getIpAddress()+":8086"+file.getPath());
						}
					}else{
						movieFragment.parseVideoPlayUrlError();
					}
					break;
				case YOUKU_M3U8_DOWNLOAD_FAILURE:
					movieFragment.tencentEvent(OnlinePlayerActivity.this, "OnlinePlayeryouku", "downloadfailure");
					movieFragment.parseVideoPlayUrlError();
					break;
				}
			}

		};

	/**
	 * Only posts the command to mReceiveHandler; the work happens in getPlayCmd on the main
	 * thread, in arrival order.
	 */
	private PlayCmdData.IPlayCmdDataDoer mPlayCmdDataDoer = new PlayCmdData.IPlayCmdDataDoer() {

		@Override
		public void onReceive(PlayCmdData data) {
			Message msg = new Message();
			msg.what = PLAY_CMD_DATA;
			msg.obj = data;
			mReceiveHandler.sendMessage(msg);
		}

	};

	OnPreparedListener mPreparedListener = new OnPreparedListener(){

		@Override
		public void onPrepared(MediaPlayer mp) {
			// For episodes, the fragment's current index, title and web URL replace the stored
			// ones, since the fragment may have moved to another item on its own.
			if(mVideoType != null && mVideoType == VideoType.EPISODE_VIDEO){
				if(movieFragment != null){
					nowPlaying = movieFragment.getPlayIndex();
				    MediaItem mediaItem = movieFragment.getPlayItem();
				    if(mediaItem != null){
				    	mVideoTitle = mediaItem.getTitle();
						mPlayVideoUrl = mediaItem.getWebUrl();
						}      
				}
				// History is recorded only for a known user id, as set by MicroEyeshot from the
				// command JSON.
				if(mUid!= null){
					updateReportParams();
					watchDate();
				}
			}
			// Starts the position loop by sending the first PLAY state.
			updatePhoneState();
		}
	};

	private OnVideoCompletionListener mCompletionListener = new OnVideoCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp, boolean last) {
			// last is true for the final item: position is reported at the end, then PLAY and
			// STOP, then the player exits; otherwise playing continues and the next episode is
			// recorded in the history.
			if (last) {
				mPlayStateData.pos = movieFragment.getDuration();
				mPlayStateData.duration = movieFragment.getDuration();
				setPlayStatAndSend(PlayState.PLAY_STATE_PLAY);
				setPlayStatAndSend(PlayState.PLAY_STATE_STOP);
				mPlayStateData.duration = 0;
				mPlayStateData.pos = 0;
				exit();
			} else {
				setPlayStatAndSend(PlayState.PLAY_STATE_PLAY);
				if(mVideoType == VideoType.EPISODE_VIDEO && mUid != null){
				    updateReportParams();
				    watchDate();
				}
			}
		}
	};

	private OnSeekCompleteListener mSeekCompleteListener = new OnSeekCompleteListener(){

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			updatePhoneState();			
			// Removing the pending tick before scheduling a new one keeps at most one timer
			// message queued, so ticks never pile up after many seeks.
			mReceiveHandler.removeMessages(HMSG_TIMER_UPDATE_SEEKBAR);
			mReceiveHandler.sendEmptyMessageDelayed(HMSG_TIMER_UPDATE_SEEKBAR, TIMER_INTERVAL_UPDATE_SEEKBAR); 
		}
	};
	
	private CurrentTimeListener mCurrentTimeListener = new CurrentTimeListener() {
		
		// When the network time cannot be fetched, the device's own time is used so the history
		// report is still sent.
		@Override
		public void ErrorCurrentTime() {
			String strMessage = personalHistory(mCurrentTime.getCurrentSystemTime());
			startReportService(strMessage);
		}
		
		@Override
		public void CompletionCurrentTime(String currentTime) {
			String strMessage = personalHistory(currentTime);
			startReportService(strMessage);
		}
	};
	

	/**
	 * Decoded URLs longer than 50 characters are shortened to the first 29, "..." and the last 20,
	 * 52 characters in all; for example an 80-character URL keeps characters 0–28 and 60–79.
	 * Shorter ones use the decoded last path segment of the raw URL, and the result is null when
	 * there is no slash.
	 */
	private String getNameFromUrl(String url) {
		String outputUrl = DecodeEncodeURL.decodeUrl(url);	        	
		String videoName = null;
		if(outputUrl.length()>50){
			videoName = outputUrl.substring(0,29);
			videoName = videoName+"...";
			videoName = videoName+outputUrl.substring(outputUrl.length()-20, outputUrl.length());
		}else{
			int start = url.lastIndexOf("/");
	        if(start!=-1){
	        	videoName = DecodeEncodeURL.decodeUrl(url.substring(start+1));
	        }
		}
		return videoName;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshes the loading view with the title, source and URL set by the last command.
		movieFragment.setLoadingViewInfo(getPlayTitle(), sourceName, mPlayVideoUrl);
	}

	@Override
	protected void onPause() {
		Logger.d("onPause()");
		mActivityPause = true;
		super.onPause();
		StatService.onPause(this);
		Logger.d("onPause()");
	}

	/**
	 * Leaving the screen always ends the player: the history of an episode in progress is
	 * recorded, then exit() runs.
	 */
	@Override
	protected void onStop() {
		Logger.d("onStop()");
		mActivityPause = false;
		super.onStop();
		if (mVideoType == VideoType.EPISODE_VIDEO &&mUid!= null&& mVideoInfo != null){
			updateReportParams();
			watchDate();
		}
		exit();
		Logger.d("onStop()");
	}

	/**
	 * Only re-registers and stores the new command; onResume, which follows, executes it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		mPlayStateData.type =  PlayerInterface.MediaType.MEDIA_TYPE_VIDEO;
		PlayerInterface.mInstance.registerDoer(mPlayCmdDataDoer,  mPlayStateData.type);
		mStartData = PlayerInterface.mInstance.getBundleData(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// A pending start command is run once and cleared; without one, a resume that did not
		// follow onPause ends the player.
		if (mStartData != null) {
			getPlayCmd(mStartData);
			mStartData = null;
		}else if(!mActivityPause){
			Logger.d("onResume  exit");
			exit();			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret;
		switch (keyCode) {
		// Back is always reported as handled, so the activity's default finish does not run and
		// MovieFragment alone decides what Back does.
		case KeyEvent.KEYCODE_BACK:
			movieFragment.onKeyDown(keyCode, event);
			ret = true;
			break;
		default:
			movieFragment.onKeyDown(keyCode, event);
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		movieFragment.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		movieFragment.onKeyLongPress(keyCode, event);
		return super.onKeyLongPress(keyCode, event);
	}

	public int getCurrentPosition() {
		return movieFragment.getCurrentPosition();
	}

	public int getDuration() {
		return movieFragment.getDuration();
	}

	/**
	 * Builds a VideoInfo with one source, keyed by sourceName, holding one item whose web URL is
	 * mUrl, then calls CompletionSourcesInfo directly with page 0 and no source info instead of
	 * making a network request.
	 */
	private void getWebhttpVideoInfo() {
		mVideoInfo = new VideoInfo();
		mVideoInfo.setVideoType(mVideoType);
		mVideoInfo.setSourcesJsonUrl(mUrl);
		mVideoInfo.setTitle(mPlayVideoName);
		nowPlaying = 0;
		mVideoInfo.setNowSource(sourceName);
		// A LinkedHashMap keeps sources in insertion order; here it only ever holds the one entry.
		HashMap<String, VideoSourceInfo> sourceDataMap = new LinkedHashMap<String, VideoSourceInfo>();
		VideoSourceInfo videoSourceInfo = new VideoSourceInfo();
		videoSourceInfo.setTitle(mPlayVideoName);
		videoSourceInfo.setSourceFormat("item");
		videoSourceInfo.setCountvi(1);
		videoSourceInfo.setSourceJsonUrl(mUrl);
		videoSourceInfo.setFromSiteName(sourceName);

		MediaItem mediaItem = new MediaItem();
		videoSourceInfo.setVideoTotal(1);
		videoSourceInfo.setVideoPage(1);
		mediaItem.setTitle(mPlayVideoName);
		mediaItem.setWebUrl(mUrl);
		ArrayList<MediaItem> mediaItemList = new ArrayList<MediaItem>();
		mediaItemList.add(mediaItem);

		videoSourceInfo.setVideoInfoList(mediaItemList);

		sourceDataMap.put(videoSourceInfo.getFromSiteName(), videoSourceInfo);
		
		mVideoInfo.setSourceDataMap(sourceDataMap);
		sourceJsurl = mUrl;
		movieFragment.setLoadingViewInfo(getPlayTitle(), sourceName, mPlayVideoUrl);
		CompletionSourcesInfo(0, null);
	}

	@Override
	public void CompletionVideoInfo(VideoInfo videoInfo) {
		// The format "item" with no js URL means the response already holds the item list, so the
		// player can be filled at once; otherwise the sources must be parsed first.
		if (videoInfo.getSourcesFormat().equals("item") && videoInfo.getJsUrl() == null) {
			mVideoInfo = videoInfo;
			Logger.v("CompletionVideoInfo");
			String nowSource = (String) mRequestVideoData.getSource(mVideoInfo, sourceName);
			sourceName = nowSource;
			mVideoInfo.setNowSource(nowSource);
			Logger.v("nowSource:"+mVideoInfo.getNowSource());
			movieFragment.seekTo(seektoMsec);
			movieFragment.setData(nowPlaying, videoInfo);

		} else {
			// A response whose json URL differs from the current mUrl belongs to an earlier
			// command that finished late and is dropped, without ending its timing event.
			if (!videoInfo.getSourcesJsonUrl().equals(this.mUrl)) {
				 return;
			} else {
				videoInfo.setNowSource(sourceName);
				ParseSourceInfo(videoInfo);
	
			}
		}
		movieFragment.tencentEndKVEvent(OnlinePlayerActivity.this, "OnlinePlayerParseVideoTime", "1", mUrl);
	}
	/**
	 * Picks the source to use and starts the asynchronous parse of its item list; the answer comes
	 * back in CompletionSourcesInfo or ErrorSourcesInfo.
	 */
	private void ParseSourceInfo(VideoInfo videoInfo){
		mVideoInfo = videoInfo;
		if(mVideoInfo.getNowSource()==null){
			// With no source named, a fixed default source name is used before getSource chooses
			// the final one.
			mVideoInfo.setNowSource("优酷");
		}
		sourceName = videoInfo.getNowSource();
		Logger.v("CompletionVideoInfo");
		// getSource may return a different name than the one asked for, so both sourceName and the
		// VideoInfo are updated with its result before the map lookup.
		String nowSource = (String) mRequestVideoData.getSource(mVideoInfo, sourceName);
		sourceName =  nowSource;
		mVideoInfo.setNowSource(nowSource);
		Logger.v("nowSource:"+mVideoInfo.getNowSource());
		mRequestVideoData.parseSourcesInfo(mVideoInfo.getSourceDataMap().get(nowSource));
		sourceJsurl = mVideoInfo.getSourceDataMap().get(nowSource).getSourceJsonUrl();
		movieFragment.tencentkBeginKVEvent(OnlinePlayerActivity.this, "OnlinePlayerParseVideoTime", "2", sourceJsurl);
	
	}

	@Override
	public void ErrorVideoInfo(VideoInfo videoInfo) {
		movieFragment.tencentEvent(OnlinePlayerActivity.this, "OnlinePlayerInfoParseError", "VideoInfo");
		movieFragment.ParseVideoInfoError(videoInfo);
	}

	@Override
	public void CompletionSourcesInfo(int page,
			VideoSourceInfo videoSourceInfo) {

		// page and videoSourceInfo are not used; the player is filled from mVideoInfo, with the
		// pending seek applied first.
		movieFragment.seekTo(seektoMsec);
		movieFragment.setData(nowPlaying, mVideoInfo);
		movieFragment.tencentEndKVEvent(OnlinePlayerActivity.this, "OnlinePlayerParseVideoTime", "2", sourceJsurl);
	}

	@Override
	public void ErrorSourcesInfo(int page, VideoSourceInfo videoSourceInfo) {
		movieFragment.tencentEvent(OnlinePlayerActivity.this, "OnlinePlayerInfoParseError", "SourcesInfo");
		movieFragment.ParseSourceError(page, mVideoInfo);
	}

	@Override
	public void onDestroy() {
		Logger.d("onDestroy()");
		super.onDestroy();

		// Outstanding RequestVideoData requests are cancelled when the activity is destroyed.
		mRequestVideoData.cancelSourcesInfo();
		mRequestVideoData.cancelVideoInfo();
		Logger.d("onDestroy()");
	}

	@Override
	protected void onVideoParseFail(String oriurl) {
		// A failure is shown to the user only when it belongs to the URL being played now;
		// failures for earlier URLs are only logged.
		if (mPlayVideoUrl == null || oriurl == null) {
			movieFragment.showErrorInfoTip(getString(R.string.error_info_analysis));
		} else {
			if (mPlayVideoUrl.equals(oriurl)) {
				movieFragment.parseVideoPlayUrlError();
				movieFragment.tencentEvent(OnlinePlayerActivity.this, "OnlinePlayerPlayUrlParseFail",mVideoInfo.getTitle() +":"+ oriurl);
				movieFragment.tencentEndKVEvent(OnlinePlayerActivity.this, "OnlinePlayerParseVideoTime", "3", mPlayVideoUrl);
			}
			Logger.v("PlayUrl parse failed: " + oriurl + " mPlayVideoUrl: "
					+ mPlayVideoUrl);
		}
	}

	@Override
	protected void onVideoParseOk(String oriurl , String playUrl, String nowDefinition, String val) {
		Logger.v("ParseOk "+playUrl+"  originalUrl:"+oriurl+"  mPlayVideoUrl:"+mPlayVideoUrl);	
		Logger.v("3 setps time get the play url  "+String.valueOf(System.currentTimeMillis()-startTime));
		Logger.v("only parse the playUrl time "+String.valueOf(System.currentTimeMillis()-parsePlayUrlTime));
		if(mVideoType!=VideoType.HTTP_VIDEO){
           movieFragment.tencentEndKVEvent(OnlinePlayerActivity.this, "OnlinePlayerParseVideoTime", "3", mPlayVideoUrl);
		}
		if (mPlayVideoUrl == null || oriurl == null) {
			movieFragment.showErrorInfoTip(getString(R.string.error_info_analysis));
		} else {
			if (!mPlayVideoUrl.equals(oriurl)) {
				return;
			} else {
				// val is a comma list of definition codes, for example "sd,hd,720p", which change
				// turns into three display labels; nowDefinition is mapped the same way.
				if (val != null) {
					String[] definition = val.split(",");
					nowPlaying = movieFragment.getPlayIndex();
					mVideoInfo.setDefinition(change(definition));
					mVideoInfo.setNowDefinition(changeDifinition(nowDefinition));
				}
				// getETime is in seconds and is stored in milliseconds; HTTP videos have no parse
				// data, so their end time is 0.
				mVideoInfo.setEndTime(mVideoType == VideoType.HTTP_VIDEO ? 0 : getETime() * 1000);
				setPlayPath(playUrl);
				// judgeSeekMesc also clears the pending seek values, so it must run only after the
				// play path is set.
				int setmsec = judgeSeekMesc();
				if(setmsec != 0)
					movieFragment.seekTo(setmsec);
			}
		}
	}

	/**
	 * For URLs containing one host name on a matching product, and for one device brand and model,
	 * the URL is handed to a DownloadThread instead of being played directly; mReceiveHandler's
	 * download-result cases are the ones that set the path from the downloaded file.
	 */
	private void setPlayPath(String playUrl) {
		String PRODUCT = Build.PRODUCT;
		if(playUrl.contains("youku")&&PRODUCT.contains("selnolix")&&PRODUCT.contains("801")){
		    movieFragment.tencentEvent(OnlinePlayerActivity.this, "OnlinePlayeryouku", "selnolix801");
		    DownloadThread download = new DownloadThread(OnlinePlayerActivity.this,playUrl);
		    download.start();
		}else if(Build.BRAND.contains("Huawei")&&Build.MODEL.contains("M310")){
			movieFragment.tencentEvent(OnlinePlayerActivity.this, "OnlinePlayeryouku", "huawei310");
			DownloadThread download = new DownloadThread(OnlinePlayerActivity.this,playUrl);
		    download.start();
		}else {
			movieFragment.setPlayPath(null, playUrl);
		}
	}

	/**
	 * Returns the start position in milliseconds as the largest of the title-skip mark (only when
	 * the skip_title setting is 0), the pending seektoMsec and the seek saved by a definition
	 * change. Example: setting 0, stime 90 and seektoMsec 120000 give 120000 with skipTitle false;
	 * with seektoMsec 0 they give 90000 and skipTitle true.
	 */
	private int judgeSeekMesc() {
		SharedPreferences pref = getSharedPreferences("wsj_setting_info", MODE_PRIVATE);
		int startSkip = pref.getInt("skip_title", 0);
		int setmsec = 0;
		// Plain URLs are never parsed, so the marks of an earlier parse are not theirs.
		int stime = mVideoType == VideoType.HTTP_VIDEO ? 0 : getStime();
		mVideoInfo.setSkipTitle(false);
		if(startSkip==0){
			setmsec = stime*1000;
		}
		if(seektoMsec>setmsec){
			setmsec = seektoMsec;
		}
		if(mVideoInfo.getChangeDefinitionSeekMesc()>setmsec){
			setmsec = mVideoInfo.getChangeDefinitionSeekMesc();
		}
		// Both one-time seek values are cleared here, so a later parse of the same video starts
		// from the title-skip mark only.
		mVideoInfo.setChangeDefinitionSeekMesc(0);
		if(setmsec == stime*1000&&startSkip==0&&setmsec!=0){
			Logger.v("skip start of the video");
		mVideoInfo.setSkipTitle(true);	
		}
		Logger.v("start and end time: start:"+getStime()+" end:"+getETime());
		seektoMsec = 0;
		return setmsec;
	}

	private String[] change(String[] list) {
		String[] changed = new String[list.length];
		for (int i=0; i<list.length;i++) {
			changed[i] = changeDifinition(list[i]);
		}
		return changed;
	}


	/**
	 * Maps the codes sd, hd, 720p and fhd to display labels from the resources; any other code is
	 * returned unchanged.
	 */
	private String changeDifinition(String difi) {
		if (difi.equals("sd")) {
			difi = getResources().getString(R.string.videoquality_standard); 
		}
		if (difi.equals("hd")) {
			difi = getResources().getString(R.string.videoquality_high);
		}
		if (difi.equals("720p")) {
			difi = getResources().getString(R.string.videoquality_superhigh);
		}
		if(difi.equals("fhd")){
			difi = getResources().getString(R.string.videoquality_1080p);
		}
		return difi;
	}

	@Override
	protected void onVideoPageChange(String url) {
		
	}

	/**
	 * Negative times are ignored, and so is any seek while the fragment does not report fast-seek
	 * mode.
	 */
	@Override
	protected void onVideoSeekTo(int setTime) {
		if(setTime<0){
			return;
		}
		if(!movieFragment.getIsFasting()) {
			return;
		}
		Logger.v("onVideoSeekTo"+setTime);
		movieFragment.seekToVideo(setTime);
	}

	public void pause() {
		movieFragment.pause();
	}

	public void resume() {
		movieFragment.resume();
	}

	public void stop() {
		movieFragment.stop();
		// STOP is reported after the fragment has stopped, so the remote side sees the final
		// state.
		setPlayStatAndSend(PlayState.PLAY_STATE_STOP);
	}

	public void seek(int time) {
		movieFragment.seek(time);
	}

	public void forward() {
		movieFragment.forward();
	}

	public void backward() {
		movieFragment.backward();
	}

	public void exit() {
		// Once EXIT has been sent, only finish() runs, so the doer is not unregistered twice and
		// EXIT is not sent twice.
		if(mPlayStateData.state == PlayState.PLAY_STATE_EXIT) {
			finish();
		} else {
			uninit();
		}
	}

	protected void uninit(){
		// The doer is unregistered only if the interface's current media type is still video, so
		// another player's registration is left alone.
		if(PlayerInterface.mInstance.getCurrentMediaType() == mPlayStateData.type) {
			PlayerInterface.mInstance.unregisterDoer();
		}
		// An active or paused video is stopped first, so STOP is reported before EXIT.
		if(mPlayStateData.state  == PlayState.PLAY_STATE_PLAY || mPlayStateData.state  == PlayState.PLAY_STATE_PAUSE){
			stop();
		}
		setPlayStatAndSend(PlayerInterface.PlayState.PLAY_STATE_EXIT);
		finish();
	}

	/**
	 * Formats milliseconds as h:mm:ss when an hour or more, else m:ss; for example 3725000 gives
	 * "01:02:05" and 125000 gives "2:05".
	 */
	private String transformVideoTime(float time) {
		int second = (int) (time / 1000.0f);
		int hh = second / 3600;
		int mm = second % 3600 / 60;
		int ss = second % 60;
		String str = null;
		if (hh > 0) {
			str = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			str = String.format("%d:%02d", mm, ss);
		}
		return str;
	}

	private String getIpAddress() {
		String netState = "";
		if (mNetInfoAssist == null) {
			mNetInfoAssist = new NetInfoAssist(this);
		}
		if (mNetInfoAssist.wifiIsOpened()) {
			boolean connected = mNetInfoAssist.wifiConnectedSucceed();
			if (connected) {
				netState = mNetInfoAssist.getWifiIpAddress();
			} else {
				if(mNetInfoAssist.wiredDisabled()){
					netState = "0.0.0.0";
				}else{
					try {
						netState = mNetInfoAssist.getWiredIPAddress(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if(mNetInfoAssist.isApWifi()){
			netState = mNetInfoAssist.getWiredIPAddress(true);
		}else {
			if(mNetInfoAssist.wiredDisabled()){
				netState = "0.0.0.0";
			}else{
				try {
					netState = mNetInfoAssist.getWiredIPAddress(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		return netState;
	}
	private void updatePhoneState() {
		// Does nothing after EXIT, so the loop cannot report a position once the player has ended.
		if(PlayerInterface.PlayState.PLAY_STATE_EXIT != mPlayStateData.state) {
			mPlayStateData.pos = movieFragment.getCurrentPosition();
			mPlayStateData.duration = movieFragment.getDuration();
			// The seconds for the history report are updated only when a duration is known, so the
			// last good values stay when the player reports 0; for example pos 65400 gives
			// currentPosition 65.
			if(mPlayStateData.duration !=0){
				duration = mPlayStateData.duration / 1000;
				currentPosition = mPlayStateData.pos / 1000;
			}
			// While playing, PLAY is sent and the next tick is scheduled one second later; this is
			// the only place that keeps the loop going.
			if(mPlayStateData.state  == PlayState.PLAY_STATE_PLAY || movieFragment.isPlaying()){
				setPlayStatAndSend(PlayerInterface.PlayState.PLAY_STATE_PLAY);
				mReceiveHandler.removeMessages(HMSG_TIMER_UPDATE_SEEKBAR);
				mReceiveHandler.sendEmptyMessageDelayed(HMSG_TIMER_UPDATE_SEEKBAR, TIMER_INTERVAL_UPDATE_SEEKBAR); 
			}
		}

	}

	private void setPlayStatAndSend(PlayerInterface.PlayState state) {
		mPlayStateData.state = state;
		// The state is always stored, but it is sent only when fileURL() returns a value, that is
		// once mVideoType is set.
		mPlayStateData.fileURL = fileURL();
		if (mPlayStateData.fileURL != null) {
			PlayerInterface.mInstance.sendData(mPlayStateData);

			Logger.d("setPlayStatAndSend:" + " state: " + mPlayStateData.state + " mPlayStateData.fileURL: "
					+ mPlayStateData.fileURL
					+ "\n" + "  mPlayStateData.pos: " + mPlayStateData.pos
					+ " mPlayStateData.duration: " + mPlayStateData.duration);
		}
	}

	// Builds the state description sent back: web/http videos reuse the url, episodes are described as JSON
	private String fileURL() {
		if(mVideoType== null){
			return null;
		}
		switch(mVideoType){
		case WEB_VIDEO:
			// Web and HTTP videos report the command's own URL with the "&mv" suffix.
			return mPlayCmdData.fileURL+"&mv";
		case HTTP_VIDEO:
			return mPlayCmdData.fileURL +"&mv";
		case EPISODE_VIDEO:
			String playUrl;
			String sitesrc,mainurl,playname,videoName;
			// Episodes are reported as JSON with the same keys MicroEyeshot reads, and the text
			// between the first "{" and the last "}" there strips the "&mm" suffix; playState is
			// the ordinal of the state.
			JSONObject json = new JSONObject();
			json.put("videoID", mVid);
            // Without parsed video info, the fields from the command are used and totalDuration is
            // 0.
            if(mVideoInfo == null){
            	json.put("mainUrl", mUrl);
	            json.put("srcSite", sourceName);
	            json.put("playUrl", mPlayVideoUrl);
	            json.put("currentPlayTitle", mVideoTitle);
				json.put("totalDuration", 0);
				json.put("currentPlayNumber", nowPlaying);
				json.put("currentPlayDuration", mPlayCmdData.pos);
				json.put("playState", mPlayStateData.state.ordinal());
				videoName = mPlayVideoName ;
	            json.put("videoName", videoName);
            } else {
			mainurl = mVideoInfo.getSourcesJsonUrl();
			json.put("mainUrl", mainurl);
			sitesrc = mVideoInfo.getNowSource();
			json.put("srcSite", sitesrc);
			MediaItem mediaItem = movieFragment.getPlayItem();
			// With video info but no current item in the fragment, the same command fields are
			// used, but mainUrl and srcSite come from the VideoInfo.
			if(mediaItem == null){
			    json.put("playUrl", mPlayVideoUrl);
	            json.put("currentPlayTitle", mVideoTitle);
				json.put("totalDuration", 0);
				json.put("currentPlayNumber", nowPlaying);
				json.put("currentPlayDuration", mPlayCmdData.pos);
				json.put("playState", mPlayStateData.state.ordinal());
				videoName = mPlayVideoName ;
	            json.put("videoName", videoName);
			}else{
			playUrl = mediaItem.getWebUrl();
			playname = mediaItem.getTitle();
			json.put("playUrl", playUrl);
			json.put("currentPlayTitle", playname);
			json.put("totalDuration", mPlayStateData.duration);
			json.put("currentPlayNumber", movieFragment.getPlayIndex());
			json.put("currentPlayDuration", mPlayStateData.pos);
			json.put("playState", mPlayStateData.state.ordinal());
			videoName = mVideoInfo.getTitle() ;
			json.put("videoName", videoName);
			}
            }
			String jsonStr = json.toString();
			return jsonStr+"&mm";
		default:
			return null;
		}
	}

	/**
	 * Exit is handled before anything else; commands of another media type, and airplay pause,
	 * seek or resume before a duration is known, only echo the current state.
	 */
	private void getPlayCmd(PlayCmdData data) {
		Logger.d(data.toString());
		if (data.cmd == PlayCMD.PLAY_CMD_EXIT) {
			Logger.d("PlayCMD.PLAY_CMD_EXIT");
			PlayerInterface.mInstance.unregisterDoer();
			exit() ;
			return;
		}

		if (data.type != MediaType.MEDIA_TYPE_VIDEO) {
			setPlayStatAndSend(mPlayStateData.state);
			return;
		}

		if(data.source != null && mPlayStateData.duration <= 0 && data.source == MediaSource.MEDIA_SOURCE_AIRPLAY &&
				(data.cmd == PlayCMD.PLAY_CMD_PAUSE || data.cmd == PlayCMD.PLAY_CMD_SEEK || data.cmd == PlayCMD.PLAY_CMD_RESUME)){
			setPlayStatAndSend(mPlayStateData.state);
			return;
		}

		switch (data.cmd) {
		case PLAY_CMD_PLAY:
			parsePlayData(data);
			break;
		case PLAY_CMD_PAUSE:
			pause();
			break;
		case PLAY_CMD_RESUME:
			// Resume applies only from the paused state; other states ignore it.
			if(mPlayStateData.state  == PlayState.PLAY_STATE_PAUSE){
				resume();
			}
			break;
		case PLAY_CMD_STOP:
			stop();
			break;
		case PLAY_CMD_SEEK:
			seek(data.pos);
			// The state is sent straight after a seek so the remote side gets the new position
			// without waiting for the next tick.
			updatePhoneState();
			break;
		case PLAY_CMD_FORWARD:
			forward();
			break;
		case PLAY_CMD_BACKWARD:
			backward();
			break;
		}
	}

	private void parsePlayData(PlayCmdData data) {
		// The previous type and user id are captured first, because MicroEyeshot overwrites
		// mVideoType and mUid. The history report for the old episode (watchDate below) depends on the
		// old values.
		VideoType lastVideoType = mVideoType;
		String lastUid = mUid;
		// The snapshot is taken while mVideoInfo still describes the old episode;
		// updateReportParams needs it to be non-null.
		if(mVideoType == VideoType.EPISODE_VIDEO && mVideoInfo!=null){
			updateReportParams();
		}
		mPlayCmdData = data;
		mVideoTitle = null;
		// The old position loop is stopped so the previous item does not report under the new
		// command.
		mReceiveHandler.removeMessages(HMSG_TIMER_UPDATE_SEEKBAR);
		switch(data.source){
		case MEDIA_SOURCE_MediaCloud:
			mVideoType = VideoType.HTTP_VIDEO;
			// The name is the decoded last path segment of the URL; the command's position becomes
			// the pending seek.
			int start = data.fileURL.lastIndexOf("/");
			if(start!=-1){
				mPlayVideoName = DecodeEncodeURL.decodeUrl(data.fileURL.substring(start+1));
			}
			
			seektoMsec = data.pos;
			mUrl = data.fileURL;
			sourceName = "其他";
			movieFragment.tencentKVEvent(OnlinePlayerActivity.this, "OnlinePlayerVideoSource", "MediaCloud", mUrl);
			movieFragment.tencentEvent(OnlinePlayerActivity.this, "OnlinePlayerVideoName", mPlayVideoName);
			movieFragment.tencentEvent(OnlinePlayerActivity.this, "OnlinePlayerMediaCloudVideoName", mPlayVideoName);
			break;
		case MEDIA_SOURCE_DLNA:
			mVideoType = VideoType.HTTP_VIDEO;
			mPlayVideoName = getNameFromUrl(data.fileURL);
			mUrl = data.fileURL;
			seektoMsec = data.pos;
			sourceName = "其他";
			movieFragment.tencentKVEvent(OnlinePlayerActivity.this, "OnlinePlayerVideoSource", "DLNA", mUrl);
			movieFragment.tencentEvent(OnlinePlayerActivity.this, "OnlinePlayerVideoName", mPlayVideoName);
			break;
		case MEDIA_SOURCE_AIRPLAY:
			mVideoType = VideoType.HTTP_VIDEO;
			mPlayVideoName = getNameFromUrl(data.fileURL);
			mUrl = data.fileURL;
			seektoMsec = data.pos;
			sourceName = "其他";
			movieFragment.tencentKVEvent(OnlinePlayerActivity.this, "OnlinePlayerVideoSource", "AIRPLAY", mUrl);
			movieFragment.tencentEvent(OnlinePlayerActivity.this, "OnlinePlayerVideoName", mPlayVideoName);
			break;
		case MEDIA_SOURCE_WEBVIDEO:
		case MEDIA_SOURCE_MicroEyeshot:
			MicroEyeshot(data);
			movieFragment.tencentKVEvent(OnlinePlayerActivity.this, "OnlinePlayerVideoSource", "MicroEyeshot", sourceName);
			movieFragment.tencentEvent(OnlinePlayerActivity.this, "OnlinePlayerVideoName", mPlayVideoName);
			movieFragment.tencentEvent(OnlinePlayerActivity.this, "OnlinePlayerMicroEyeshotVideoName", mPlayVideoName);
			break;
		}
		// watchDate runs after the new command is parsed but uses the report fields saved by
		// updateReportParams above, so it describes the previous episode.
		if(lastVideoType == VideoType.EPISODE_VIDEO && lastUid != null){
			watchDate();
		}
		// MicroEyeshot calls exit() when the command holds no JSON, so the new path must not be
		// loaded after that.
		if(isFinishing()){
			return;
		}
		movieFragment.setVideoPath(mUrl);
		// Web videos skip this, since their loading view is set up from getWebhttpVideoInfo.
		if(mVideoType != VideoType.WEB_VIDEO){
			movieFragment.setLoadingViewInfo(getPlayTitle(), sourceName, mPlayVideoUrl);
		}
	}

	private void MicroEyeshot(PlayCmdData data) {
		mUid = null;
		// Anything that does not start with an http or https scheme is read as episode JSON taken
		// from the first "{" to the last "}"; text without a "{" ends the player.
		if(!data.fileURL.startsWith("http://")&&!data.fileURL.startsWith("https://")){
			org.json.JSONObject json;
			String jsonContent = data.fileURL.indexOf("{") == -1 ? null : data.fileURL.substring(data.fileURL.indexOf("{"),data.fileURL.lastIndexOf("}")+1);
			if(jsonContent==null||jsonContent.length()==0||jsonContent.isEmpty()){
				Logger.d("jsonContent == null");
				exit();
				return ;
			}
			try{
				// The type is set before parsing, so a JSON error leaves an episode type with only
				// the fields read before the missing key; userID is optional and leaves mUid null.
				mVideoType = VideoType.EPISODE_VIDEO;
				json = new org.json.JSONObject(jsonContent);
				mUrl = json.getString("mainUrl");
				sourceName = json.getString("srcSite");
				mPlayVideoName = json.getString("videoName");
				nowPlaying = json.getInt("currentPlayNumber");
				mVideoTitle = json.getString("currentPlayTitle");
				mVid = json.getString("videoID");
                seektoMsec = json.getInt("currentPlayDuration");
				mPlayVideoUrl = json.getString("playUrl");
				if(json.has("userID")){
				    mUid  = json.getString("userID");
				}
			}catch(Exception e){
				Logger.e("Failed to parse SourcesInfo", e);
			}
		}else{
			mVideoType = VideoType.WEB_VIDEO;
            mPlayVideoName = data.fileName;
			String url = data.fileURL;
			if(url.indexOf("##")>0){
				data.fileURL = url.split("##")[0];
				mPlayVideoName = url.split("##")[1];
			}
			mPlayVideoUrl = data.fileURL;
			// mPlayCmdData is this same command object, so fileURL() later reports the URL without
			// the name part.
			mPlayCmdData.fileURL = mPlayVideoUrl;
			// The source name comes from the first matching host substring in this fixed order; no
			// match gives the generic name.
			if(mPlayVideoUrl.indexOf("youku") > -1)
				sourceName = getString(R.string.source_name_youku);
			else if(mPlayVideoUrl.indexOf("sohu") > -1)
				sourceName = getString(R.string.source_name_souhu);
			else if(mPlayVideoUrl.indexOf("qq") > -1)
				sourceName = getString(R.string.source_name_tengxun);				
			else if(mPlayVideoUrl.indexOf("letv") > -1)
				sourceName = getString(R.string.source_name_letv);
			else if(mPlayVideoUrl.indexOf("iqiyi") > -1)
				sourceName = getString(R.string.source_name_aiqiyi);
			else if(mPlayVideoUrl.indexOf("tudou") > -1)
			    sourceName = getString(R.string.source_name_tudou);
			else if(mPlayVideoUrl.indexOf("56.com") > -1)
				sourceName = getString(R.string.source_name_56);
			else if(mPlayVideoUrl.indexOf("cntv") > -1)
				sourceName = getString(R.string.source_name_cntv);
			else if(mPlayVideoUrl.indexOf("1905.com") > -1)
				sourceName = getString(R.string.source_name_dianyingwang);	
			else if(mPlayVideoUrl.indexOf("hunantv.com") > -1)
				sourceName = getString(R.string.source_name_mangguoTV);	
			else 
				sourceName = getString(R.string.source_name_qita);
			seektoMsec = 0;
			mUrl = mPlayVideoUrl;
		}	
	}
	
	private String getPlayTitle() {
		String title = mPlayVideoName;
		// The episode suffix is added only when the current title is a whole number, for example a
		// title of "12" adds an episode-12 suffix to the name.
		if(mVideoTitle!=null&&VideoProvider.isInteger(mVideoTitle)){
			title = (title+"    第"+mVideoTitle+"集");
		}
		return title;
	}
	
	/**
	 * Each call creates a new GetWatchDate; with a network, the web time arrives later in
	 * mCurrentTimeListener, otherwise the device time is used and the report is sent at once.
	 */
	private void watchDate() {
		mCurrentTime = new GetWatchDate(this,mCurrentTimeListener);
		if(mCurrentTime.isOpenNetwork()){
		    mCurrentTime.getCurrentWebTime();
		}else{
			String strMessage = personalHistory(mCurrentTime.getCurrentSystemTime());
		    startReportService(strMessage);
		}
	}

	/**
	 * Builds the history query from the snapshot fields, not the live ones; durations are in
	 * hh:mm:ss, for example 3725 seconds gives "01:02:05", and sign is the MD5 of the user and
	 * video ids with a key.
	 */
	private String personalHistory(String strCurrentTime) {
		String durationStr = String.format(
		        "%02d:%02d:%02d",
		        duration / 3600 ,
		        (duration % 3600) / 60,
		        (duration % 60)
		    );
		String currentPositionStr = String.format(
		        "%02d:%02d:%02d",
		        currentPosition / 3600 ,
		        (currentPosition % 3600) / 60,
		        (currentPosition % 60)
		    );
		String sign = ButlerMD5Util.MD5Encode("userid="+userId+"&videoid="+videoId+"&key=SIGN_KEY_PLACEHOLDER");
		String strMessage = "userid=" + userId +
				            "&videoid=" + videoId +
				            "&episodenum=" + episodeNum +
				            "&total_time=" + durationStr +
				            "&play_time=" + currentPositionStr +
				            "&watch_date=" + strCurrentTime +
				            "&episode_title=" + subTitle +
				            "&episode_url=" + mReportPlayVideoUrl +
				            "&site=" + reportNowSource +
				            "&sign=" + sign;
		return strMessage;
	}
	
	private void updateReportParams(){
		// Reads mVideoInfo without a null check, so callers call it only with video info present.
		episodeNum = movieFragment.getPlayIndex();
		videoId = mVid;
		userId = mUid;
		mReportPlayVideoUrl = mPlayVideoUrl;
		reportNowSource = mVideoInfo.getNowSource();
		// A null title keeps the previous subTitle.
		if(mVideoTitle!=null){
		    subTitle = mVideoTitle;
		}
	}
	
	private void startReportService(String strMessage){
		Intent intent = new Intent(this, PersonalHistoryService.class); 
        // The whole query string is passed to the service as the "history" extra.
        intent.putExtra("history", strMessage);  
		startService(intent);
	}
	
	private boolean existAdotService(){
		boolean value=false;  
		ActivityManager activityManager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);  
		// Checks at most 30 running services, comparing class names.
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(30);  
		for(int i=0;i<services.size();i++){  
		String className=services.get(i).service.getClassName();  
		if(className.equals("com.rockitv.android.AdotService")){  
		    value=true;
		}
		}
		return value;
	}

}
