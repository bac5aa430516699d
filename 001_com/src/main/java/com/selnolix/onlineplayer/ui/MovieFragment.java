/*
 * Runs an online video player screen. It takes video info and play URLs from a RequestData
 * collaborator, plays them in a VideoView, and drives the overlay UI (title, playbar, episode
 * list, and loading, error and buffer tips) from remote keys, touch and mouse hover. setVideoPath
 * asks for video info. setData picks the source and episode and calls play, which requests a URL,
 * and setPlayPath hands that URL to the VideoView. Each failing request stage is retried once;
 * after that, changeSource tries the other sources before the error panel stays. Two Handlers
 * share the view state: mHandler runs overlay timers, the seekbar tick and delayed seeks, and
 * mNotSmoothHandler detects stalls to suggest a lower quality.
 */
package com.selnolix.onlineplayer.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.mediaSharePlayer.R;
import com.selnolix.onlineplayer.base.IMoviePlayer;
import com.selnolix.onlineplayer.base.MediaItem;
import com.selnolix.onlineplayer.data.VideoInfo;
import com.selnolix.onlineplayer.data.VideoSourceInfo;
import com.selnolix.onlineplayer.util.Logger;
import com.tencent.stat.StatService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment has no key callbacks of its own, so the host activity must pass key events to
 * onKeyDown, onKeyUp and onKeyLongPress. The IMoviePlayer methods let a controller push data in
 * (setData, setPlayPath, setVideoSource) and drive playback (pause, resume, seek, forward,
 * backward).
 */
public class MovieFragment extends Fragment implements IMoviePlayer {

	/**
	 * the handler message type constants
	 */
	private enum HandlerMsg {
		HM_TIMER_SEEKTO,
		HM_TIMER_UPDATE_SEEKBAR,
		HM_HIDE_TITLEANDPLAYBAR,
		HM_HIDE_WORKS,
		HM_HW_AND_ST
	}

	/**
	 * Kept separate from HandlerMsg because mNotSmoothHandler decodes its own ordinals. Both enums
	 * start at 0, so a code from one means something else on the other handler.
	 */
	private enum SmoothHandlerMsg{
		HM_REACH_DURATION,
		HM_NOT_EXECUTE
	}

	/**
	 * The constants of display time
	 */
	private static final int TIME_HIDE_PLAYBAR = 3000;
	private static final int TIME_HIDE_SELECTWORKS = 3000;
	/**
	 * Delay between the last seek input and the real seek. Every key press or mouse move restarts
	 * it in timerSeekTo, so a burst of presses ends in a single StartSeekTo call.
	 */
	private static final int TIME_START_SEEKBAR = 1500;
	private static final int TIMER_INTERVAL_UPDATE_SEEKBAR = 1000;

	/**
	 * Stall check: if playback moves less than PLAY_DURATION (11 s) during the
	 * TIMER_REACH_DURATION (20 s) after a buffering start, a lower-quality tip is shown. Counting
	 * only begins TIMER_NOT_EXECUTE (15 s) after a play URL is set.
	 */
	private static final int TIMER_REACH_DURATION = 20000;
	private static final int TIMER_NOT_EXECUTE = 15000;

	private static final int PLAY_DURATION = 11000;

	private VideoView mVideoView;
	private RequestData mRequestData;

	private LinearLayoutManager mLayoutManager;
	private RecyclerView mRecyclerView;
	private RelativeLayout mRelativeTitle;
	private FrameLayout mFramePlaybar;
	private RelativeLayout mRelativePlaybar;
	private RelativeLayout mRelativeWorks;
	private RelativeLayout mRelativeLoadOrError;
	private RelativeLayout mRelativeLoading;
	private RelativeLayout mRelativeError;
	private LinearLayout mLoadingSourceOffer;
	private RelativeLayout mRelativeBuffer;
	private RelativeLayout mRelativeSelectLoad;
	private TextView mTxtLoadingStep;
	private TextView mTxtErrorInfo;
	private TextView mTxtTitle;
	private TextView mTxtSelectTips;
	private TextView mTxtSourceLink;
	private TextView mTxtTotalTime;
	private TextView mTxtCurrentTime;
	private TextView mTxtLoadingSourceName;
	private TextView mTxtSelectName;
	private TextView mTxtSystemTime;
	private TextView mTxtLoadingSource;
	private TextView mTxtOperateIntroduce;
	private ImageView mImgPause;
	private ImageView mImgLoadingSource;
	private ImageView mImgLoadingRoate;
	private ImageView mImgBufferRoate;
	private ImageView mImgSelectRoate;
	private Button mBtnErrorExit;
	private LinearLayout mLinearSeekbar;
	private MySeekBar mMySeekBar;
	private WorksRecyclerAdapter mWorksRecyclerAdapter;
	private SimpleDateFormat mSimpleDateFormat;
	private NetWorkSpeedText mNetSpeedText;
	private OnlineToast mOnlineToast;

	private OnVideoCompletionListener mOnCompletionListener;
	private  MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private BroadcastAssist mBroadcastAssist;
	private SettingsPopupwindow mSettingsPopupwindow;

	/**
	 * Index into allSource of the next source changeSource will try. A value of 0 means a new
	 * fallback round starts, and that round takes a fresh snapshot of originalSource and
	 * allSource.
	 */
	private int mPlayUrlErrorChangeSourceNum;
	private List<String> allSource;
	private String originalSource;

	/**
	 * Added to the stored quality index to form RequestUrl's resolution argument. For example, the
	 * default preference value -1 gives 9, and setVideoQuality(2) gives 12.
	 */
	private static int BASE_RESOLUTION = 10;
	/**
	 * Number of retries allowed per request stage. With 1, the first failure retries, and the
	 * second (counter 2 > 1) gives up.
	 */
	private static int ERROR_NUM = 1;
	private VideoInfo mVideoInfo;
	private VideoSourceInfo mVideoSourceInfo;
	private int mEpisode;
	private int mNowPlaying;
	private int mSourceErrorNum;
	private int mPlayUrlErrorNum;
	/**
	 * Each of these three counters tracks consecutive failures of one stage: source parsing, play
	 * URL parsing and video info parsing. Each counter is reset only when its stage gives up or,
	 * for the URL and source counters, succeeds.
	 */
	private int mVideoErrorNum;  //视频流程出错的次数

	/**
	 * Seek state. mCurrentTime is the position taken when a seek gesture starts, mFastTime is the
	 * signed offset built up since then, and the seek target is mCurrentTime + mFastTime.
	 * mSpeedCount and mSlowCount are the growing forward and backward step sizes.
	 */
	private long mFastTime;
	private long mCurrentTime;
	/**
	 * unSpeedOrSlow true means no gesture is running, so the next one takes a new mCurrentTime.
	 * Only seekToVideo sets it back to true. unFasting is false while a delayed seek waits and
	 * becomes true when HM_TIMER_SEEKTO fires.
	 */
	private boolean unSpeedOrSlow = true;
	private boolean unFasting = true;
	private long mSpeedCount;
	private long mSlowCount;

	private String mTitle;
	private String mSourceLink;
	private String mNowSource;
	/**
	 * mSeekto marks a pending start position, which onPrepared or the seekbar tick applies. While
	 * it is not pending, each seekbar update copies the current position into mSeektoMsec, so
	 * setVideoSource can pass it on through syncSeekTime.
	 */
	private boolean mSeekto;
	private int mSeektoMsec;
	private String mPath;
	public String mUrl = "/mnt/usb/sda1/bb.MP4";
	private MediaItem mMediaItemNow;
	private long exitTime = 0;

	/**
	 * Set by onErrorVideo, read once by setVideoSource to pick the play-error loading text, then
	 * cleared.
	 */
	private boolean mPlayError = false;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only views are set up here. The VideoView listeners are attached in onStart, so they are
		// set again on every start.
		View view	= inflater.inflate(R.layout.videoview, container, false);
		mVideoView = (VideoView) view.findViewById(R.id.online_videoview);
		initView(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		mVideoView.setOnCompletionListener(mCompletionListener);
		mVideoView.setOnPreparedListener(mPreparedListener);
		mVideoView.setOnErrorListener(mErrorListener);
		mVideoView.setOnInfoListener(mInfoListener);
		mVideoView.setOnSeekCompleteListener(mSeekCompleteListener);
		mVideoView.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mVideoView.setOnTouchListener(new mVideoviewTouchListener());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops HLS and the speed display on stop rather than on pause, so a short pause of the
		// fragment keeps streaming.
		if (mRequestData != null) {
			mRequestData.StopHls();
		}
		if(mNetSpeedText!=null){
			mNetSpeedText.quit();
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the broadcast helper and drops every pending message on both handlers, so no
		// delayed hide, tick or seek touches views after destroy. mBroadcastAssist is created in
		// initView, so this needs onCreateView to have run.
		mBroadcastAssist.cancelRegister();
		removeMessage();
		super.onDestroy();
	}

	/**
	 * The method initialize the view and set the listener
	 * 
	 */
	private void initView(View view) {
		mRelativeTitle = (RelativeLayout) view.findViewById(R.id.on_relative_video_title);
		mFramePlaybar = (FrameLayout) view.findViewById(R.id.on_frame_video_playbar);
		mRelativePlaybar = (RelativeLayout) view.findViewById(R.id.on_relative_video_playbar);
		mLinearSeekbar = (LinearLayout) view.findViewById(R.id.on_linear_seekbar);
		mRelativeWorks = (RelativeLayout) view.findViewById(R.id.on_relative_select_works);
		mRelativeLoadOrError = (RelativeLayout) view.findViewById(R.id.on_relative_load_or_error);
		mRelativeLoading = (RelativeLayout) view.findViewById(R.id.on_relative_loading);
		mRelativeError = (RelativeLayout) view.findViewById(R.id.on_relative_error_warn);
		mLoadingSourceOffer = (LinearLayout) view.findViewById(R.id.on_linear_source_offer);
		mRelativeBuffer = (RelativeLayout) view.findViewById(R.id.on_relative_buffer_tip);
		mRelativeSelectLoad = (RelativeLayout) view.findViewById(R.id.on_relative_select_tip);

		mTxtLoadingStep = (TextView) view.findViewById(R.id.on_txt_step_remind);
		mTxtErrorInfo = (TextView) view.findViewById(R.id.on_txt_error_info);
		mTxtTitle = (TextView) view.findViewById(R.id.on_txt_video_name);
		mTxtSelectTips = (TextView) view.findViewById(R.id.on_txt_select_tips);
		mTxtSourceLink = (TextView) view.findViewById(R.id.on_txt_source_link);
		mTxtTotalTime = (TextView) view.findViewById(R.id.on_txt_total_time);
		mTxtCurrentTime = (TextView) view.findViewById(R.id.on_txt_play_time);
		mTxtLoadingSourceName = (TextView) view.findViewById(R.id.on_loading_videoname);
		mTxtSelectName = (TextView) view.findViewById(R.id.on_txt_selcet_name);
		mTxtSystemTime = (TextView) view.findViewById(R.id.on_txt_system_time);
		mTxtLoadingSource = (TextView) view.findViewById(R.id.on_txt_sourceclient);
		mTxtOperateIntroduce = (TextView) view.findViewById(R.id.on_txt_operate_introduce);

		mImgPause = (ImageView) view.findViewById(R.id.on_img_pause);
		mImgLoadingSource = (ImageView) view.findViewById(R.id.on_img_sourceclient);
		mImgLoadingRoate = (ImageView) view.findViewById(R.id.on_img_loadingrotate);
		mImgBufferRoate = (ImageView) view.findViewById(R.id.on_img_bufferrotate);
		mImgSelectRoate = (ImageView) view.findViewById(R.id.on_img_selectrotate);
		mBtnErrorExit = (Button) view.findViewById(R.id.on_btn_error_exit);
		// The error panel takes focus on this button (see showErrorInfoTip), so OK on a remote
		// exits the player.
		mBtnErrorExit.setOnClickListener(new ErrorExitClickListener());
		mRecyclerView = (RecyclerView) view.findViewById(R.id.on_recyclerView);

		mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);

		// The seekbar is a custom view built in code and added into the layout container, not
		// inflated.
		mMySeekBar = new MySeekBar(getActivity());
		mLinearSeekbar.addView(mMySeekBar);
		mNetSpeedText = (NetWorkSpeedText)view.findViewById(R.id.on_txt_bufferspeed);
		mBroadcastAssist = new BroadcastAssist(getActivity(),this);
		initToast();
		// Must run before any showLoadingTips call, because getOperateIntroduce reads the tips
		// array filled here.
		fillOperateIntroduce();

		// Hover on the playbar holds its hide timer, and touch or drag on it seeks by position.
		mRelativePlaybar.setOnHoverListener(new mPlayerOnHoverListener());
		mRelativePlaybar.setOnTouchListener(new mPlayerOnTouchListener());
		mRelativeWorks.setOnHoverListener(new mWorksOnHoverListener());
	}

	private void initData(ArrayList<MediaItem> videoInfoList) {
		// Called from setData for each new video info. It clears the pause icon, buffer tip and
		// settings popup, and builds a fresh list adapter from the current source's episodes.
		clearPreviousInfo();
		updateLoadingTips();


		mTxtTitle.setText(mTitle);
		mTxtSourceLink.setText(mSourceLink);
		Logger.d("getTotalTime=" + getTotalTime() + "getDuration" + getDuration());
		Logger.d("getCurrentTime=" + getCurrentTime() + "getCurrentPosition" + getCurrentPosition());

		mWorksRecyclerAdapter = new WorksRecyclerAdapter(getActivity(), videoInfoList);
		mRecyclerView.setAdapter(mWorksRecyclerAdapter);
		mWorksRecyclerAdapter.setOnRecyclerViewItemClickListene(new RecyclerViewItemClickListener());
		mWorksRecyclerAdapter.setOnRecyclerViewHoverListener(new RecycletViewHoverListener());
	}

	private void initToast() {
		mOnlineToast = new OnlineToast(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastView = inflater.inflate(R.layout.online_toast, null);
		mOnlineToast.setView(toastView);
	}


	//处理按键事件处理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Always returns false, so the host still handles every key, including BACK. Left and
		// right seek only when the title bar is already visible and no select tip is shown;
		// otherwise the first press just shows the bar.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				if (!mRelativeLoadOrError.isShown()) {
					if(isPausing()){
						setPauseImgVisible(false);
					}
					if (mSettingsPopupwindow == null) {
						// Created once and reused. Its items are refreshed from the current video
						// info and source on every MENU press.
						mSettingsPopupwindow = new SettingsPopupwindow(this,getActivity());
					}
					mSettingsPopupwindow.updateSettingItemsData(mVideoInfo,mNowSource);
					mSettingsPopupwindow.showAtLocation((View) getActivity().findViewById(R.id.online_videoview), Gravity.CENTER, 0, 0);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_UP:
				showSelectWorks();
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				showSelectWorks();
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_PROG_BLUE:
				if (!mRelativeLoadOrError.isShown()) {
					if (mRelativeTitle.isShown() && !mRelativeSelectLoad.isShown()) {
						fastBackward();
					}
					showTitleAndPlayerbar();
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_PROG_YELLOW:
				if (!mRelativeLoadOrError.isShown()) {
					if (mRelativeTitle.isShown() && !mRelativeSelectLoad.isShown()) {
						fastForward();
					}
					showTitleAndPlayerbar();
				}
				break;

			case KeyEvent.KEYCODE_BACK:
				quitStrategy();
				break;

			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if(!mRelativeLoadOrError.isShown()) {
					if (isPlaying()) {
						pauseVideo();
					} else if (isPausing()) {
						// On devices whose model string contains the checked value, the buffer tip
						// is hidden before resuming from pause. Other devices keep it until the
						// buffering-end event.
						if(mRelativeBuffer.isShown()&& Build.MODEL.contains("Yunhe")){
							hideBufferTip();
						}
						resumeVideo();
					}
					playShowAndHide();
				}
				break;
			default:
				break;
		}

		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	private String getVideoTitle(){
		// && binds tighter than ||. The bare title is used when there is no JS URL and the source
		// format is "item", or when the subtitle contains the play string resource; otherwise the
		// subtitle follows after four spaces. mVideoInfo, mVideoSourceInfo and mMediaItemNow must
		// all be set.
		String title;
		if(mVideoInfo.getJsUrl()==null&&mVideoSourceInfo.getSourceFormat().equals("item")||
				mMediaItemNow.getSubTitle().contains(getActivity().getString(R.string.subTitle_bofang))){
			title = mVideoInfo.getTitle();
		}else{
			title = mVideoInfo.getTitle()+"    "+mMediaItemNow.getSubTitle();
		}
		return title;
	}

	/*******************************************************************************************
	 *实现了IMoviePlayer接口中的get set等方法
	 *
	 ********************************************************************************************/

	/**列表播放过程输入title source url
	 *
	 *
	 *
	 */
	@Override
	public void setLoadingViewInfo(String title, String source, String playurl) {

		// Only the title and source are kept; playurl is ignored. The loading panel shows the
		// get-source step.
		mTitle = title;
		mNowSource = source;

		showLoadingTips(getActivity().getString(R.string.load_step_getsource));

	}



	/**
	 * The method set the  mPath
	 *
	 */
	@Override
	public void setVideoPath(String path) {
		// mPath is kept so ParseVideoInfoError can retry the same request.
		mPath = path;
		getVideoInfo(path);
	}

	/**
	 * set data for playback
	 *
	 */
	@Override
	public void setData(int start, VideoInfo videoInfo) {

		// start is the episode index into the now-source's list. If the list is missing or too
		// short, the error panel is shown and nothing plays.
		mVideoInfo = videoInfo;
		mNowPlaying = start;

		mNowSource = mVideoInfo.getNowSource();
		mVideoSourceInfo = mVideoInfo.getSourceDataMap().get(mNowSource);
		ArrayList<MediaItem> videoInfoList = mVideoSourceInfo.getVideoInfoList();
		if(videoInfoList!=null&&videoInfoList.size()>mNowPlaying) {
			mMediaItemNow = videoInfoList.get(mNowPlaying);
			mTitle = getVideoTitle();
			mSourceLink = getActivity().getString(R.string.source_link_string) + mMediaItemNow.getWebUrl();
			// The episode count comes from the source's total rather than the list size.
			// onCompletionVideo and the completion listener compare against it to decide whether
			// another episode follows.
			mEpisode = mVideoSourceInfo.getVideoTotal();

			Logger.d("setData:    mNowPlaying=" + start + "    mNowSource=" +
					mNowSource + "    mTitle=" + mTitle + "     mEpisode=" + mEpisode+"mSourceLink="+mSourceLink);

			initData(videoInfoList);
			play(mMediaItemNow);
			// Reset only after a valid episode was found and its URL requested, so a failed source
			// keeps its count for ParseSourceError.
			mSourceErrorNum = 0;
		}else{
			showErrorInfoTip(getActivity().getString(R.string.error_info_getsource));
		}
	}

	/**
	 * 请求视频信息解析失败，重新解析1次
	 */

	@Override
	public void ParseVideoInfoError(VideoInfo videoInfo) {
		// With ERROR_NUM 1, the first failure (count 1) re-requests info for mPath, and the second
		// (count 2) shows the error, reports a stat event and resets. If mRequestData is null, the
		// first failure only counts.
		mVideoErrorNum ++;
		if(mVideoErrorNum>ERROR_NUM){
			showErrorInfoTip(getActivity().getString(R.string.error_info_getsource));
			tencentEvent(getActivity(),"OnlinePlayerInfoParseError","VideoError");
			mVideoErrorNum = 0;
		}else {
			if (mRequestData != null) {
				showLoadingTips(getActivity().getString(R.string.load_error_getsource));
				mRequestData.RequestVideoInfo(mPath);
			}
		}

	}

	/**
	 * 请求信息解析失败，重新解析1次
	 */

	@Override
	public void ParseSourceError(int page,VideoInfo videoInfo) {
		// Retries once like ParseVideoInfoError. On giving up it stores the given videoInfo and
		// tries the next source, whose loading tips replace the error panel if that source is
		// accepted. page is not used.
		mSourceErrorNum ++;
		if(mSourceErrorNum>ERROR_NUM){
			showErrorInfoTip(getActivity().getString(R.string.error_info_getsource));
			mVideoInfo = videoInfo;
			changeSource(getActivity().getString(R.string.error_info_getsource));
			mSourceErrorNum = 0;
		}else {
			if (mRequestData != null) {
				showLoadingTips(getActivity().getString(R.string.load_error_getsource));
				mRequestData.RequestSourceInfo(videoInfo);
			}
		}
	}


	/*
	*
	* 播放地址为空或者urlOk
	* */
	public void parseVideoPlayUrlError(){
		// Retries RequestUrl with the stored quality, as play does. After the retry also fails, it
		// falls back to changeSource if video info exists; otherwise it shows the analysis error
		// and leaves the counter as it is.
		mPlayUrlErrorNum ++;
		if(mPlayUrlErrorNum>ERROR_NUM){
			if(mVideoInfo == null) {
				showErrorInfoTip(getActivity().getString(R.string.error_info_analysis));
			}else {
				changeSource(getActivity().getString(R.string.error_info_analysis));
				mPlayUrlErrorNum = 0;
			}
		}else {
			if (mRequestData != null) {
				// While switching episodes the select tip stays up instead of the full loading
				// panel covering the screen.
				if(!mRelativeSelectLoad.isShown()) {
					showLoadingTips(getActivity().getString(R.string.load_error_analysis));
				}
				SharedPreferences pref = getActivity().getSharedPreferences("wsj_setting_info", Context.MODE_PRIVATE);
				int definition = pref.getInt("video_quality", -1);
				mRequestData.RequestUrl(mMediaItemNow, BASE_RESOLUTION+definition);
			}
		}
	}

	/**
	 * Walks the sources other than the one that failed, one per call. Example: allSource [A,B,C],
	 * original B. The first call sets A (index becomes 1). The second finds B, skips to C and sets
	 * it (index 3). The third call, with index 3 not < 3, resets to A and shows the error. A
	 * single source goes straight to the error.
	 */
	private void changeSource(String show){

		String candidate;

		// Taken only at the start of a round, so the setVideoSource calls made during the round do
		// not change which source is skipped.
		if(mPlayUrlErrorChangeSourceNum == 0){
			originalSource = mVideoInfo.getNowSource();
			allSource = mVideoInfo.getAllSources();
		}
		if(allSource.size()>1 && mPlayUrlErrorChangeSourceNum<allSource.size()){
			candidate = allSource.get(mPlayUrlErrorChangeSourceNum);
			if(candidate.equals(originalSource)) {
				mPlayUrlErrorChangeSourceNum++;
				// The original was the last untried entry, e.g. [A,B] with B original. The round
				// ends here, resetting to the first source and showing the error.
				if(mPlayUrlErrorChangeSourceNum>=allSource.size()){
					mPlayUrlErrorChangeSourceNum = 0;
					mVideoInfo.setNowSource(allSource.get(mPlayUrlErrorChangeSourceNum));
					showErrorInfoTip(show);
					errorShowStat(show);
					return;
				}else{
					candidate = allSource.get(mPlayUrlErrorChangeSourceNum);
				}
			}else{
				candidate = allSource.get(mPlayUrlErrorChangeSourceNum);
			}
			// setVideoSource does nothing for a source missing from the data map, but the index
			// still moves on, so the next failure tries the one after it.
			setVideoSource(candidate);
			Logger.v("changeSource: " + candidate);
			mPlayUrlErrorChangeSourceNum ++;
		} else{
			mPlayUrlErrorChangeSourceNum = 0;
			// On giving up, the now-source is set to the first listed source, not back to
			// originalSource.
			mVideoInfo.setNowSource(allSource.get(mPlayUrlErrorChangeSourceNum));
			showErrorInfoTip(show);
			errorShowStat(show);
		}
	}


	@Override
	public void setPlayPath(Object id, String path) {
		// Ignored while mVideoInfo is null, which getVideoInfo sets until setData runs, so a URL
		// that arrives for a previous video is dropped. id is not used. A URL that arrives in time
		// also resets the URL retry counter and starts stall detection.
		if (mVideoInfo != null) {
			mUrl = path;
			mVideoView.setVideoPath(mUrl);
			mPlayUrlErrorNum = 0;
			Logger.d("setPlayPath");
			setShowNotSmooth();
		}
	}

	/*
	 * get mMediaItemNow
	 */

	@Override
	public MediaItem getPlayItem() {
		return mMediaItemNow;
	}

	public int getPlayIndex(){
		return mNowPlaying;
	}

	@Override
	public void seekTo(int msec) {
		// Only records the position. onPrepared (or the seekbar tick on the checked product)
		// applies it. Negative values become 0, and 0 is then skipped by the > 0 checks there.
		mSeekto = true;
		if (msec>=0){
			mSeektoMsec = msec;
		}else {
			mSeektoMsec = 0;
		}
	}

	/**
	 * The method get mVideoView is playing
	 */
	public boolean isPlaying() {
		return mVideoView.isPlaying();
	}

	public boolean isPausing() {
		return mVideoView.isPausing();
	}

	/**
	 * The method get the current time of playing position
	 */
	@Override
	public int getCurrentPosition() {
		return mVideoView.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		// On one device brand and model whose strings match these checks, a reported duration of 0
		// is replaced by the sum of segment durations from a locally saved m3u8 playlist.
		int duration;
		duration = mVideoView.getDuration();

		//hls 华为M310上部分视频获取失败 手动计算

		if(Build.BRAND.contains("Huawei")&& Build.MODEL.contains("M310") && duration ==0){
			duration = getM3u8FileDuration();
		}
		return duration;
	}

	/**
	 * The method is set episode
	 */
	@Override
	public void setEpisode(int episode) {
		mEpisode = episode;
	}

	/**
	 * The method set mNowPlaying
	 */
	@Override
	public void play(int item) {
		// Indices outside the current source's list are ignored silently. Valid ones update
		// mNowPlaying before play(MediaItem) highlights it.
		if (mVideoSourceInfo.getVideoInfoList().size() > item && item >= 0) {
			mMediaItemNow = mVideoSourceInfo.getVideoInfoList().get(item);
			mNowPlaying = item;
			play(mMediaItemNow);
		}
	}

	/**
	 * The method requests the play url of the media item
	 */
	@Override
	public void play(MediaItem mediaItem) {
		// Reads the quality preference on each call (default -1, giving BASE_RESOLUTION - 1). The
		// adapter highlights mNowPlaying, so callers must update it first, as play(int) does.
		if (mediaItem!=null) {
			mMediaItemNow = mediaItem;
			if (mRequestData != null) {
				SharedPreferences pref = getActivity().getSharedPreferences("wsj_setting_info", Context.MODE_PRIVATE);
				int definition = pref.getInt("video_quality", -1);
				mRequestData.RequestUrl(mediaItem, BASE_RESOLUTION+definition);
			}
			if (mWorksRecyclerAdapter != null)
				mWorksRecyclerAdapter.setPosition(mNowPlaying);
		}
	}

	@Override
	public void getVideoInfo(String path) {
		// Stops playback and clears any pending settings-popup messages. It then nulls mVideoInfo
		// so setPlayPath ignores URLs for the old video until setData arrives.
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		if (mSettingsPopupwindow!=null){
			mSettingsPopupwindow.removeHandleMessage();
		}
		//在getdata的时候赋值
		mVideoInfo = null;

		if (mRequestData != null) {
			mRequestData.RequestVideoInfo(path);
		}

	}


	@Override
	public void setVideoSource(String source) {
		// Accepted only when the source has data in the map. It stops playback, records the source
		// in both fields and passes the last known position so the new source can resume there. It
		// also cancels any open stall window.
		if (mVideoInfo.getSourceDataMap().get(source) != null) {
			if(mVideoView!=null)
				mVideoView.stopPlayback();
			mNowSource = source;
			mVideoInfo.setNowSource(source);
			mRequestData.syncSeekTime(mSeektoMsec);
			endBufferCount();
			if(mPlayError) {
				showLoadingTips(getActivity().getString(R.string.load_error_play));
			}else {
				showLoadingTips(getActivity().getString(R.string.load_step_getsource));
			}
			// mPlayError is consumed here, so only the first source switch after a play error
			// shows the play-error text.
			mPlayError = false;
			if (mRequestData != null)
				mRequestData.RequestSourceInfo(mVideoInfo);
		}
	}

	@Override
	public void setRequestData(RequestData requestData) {
		mRequestData = requestData;
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	@Override
	public void setOnCompletionListener(OnVideoCompletionListener l) {
		mOnCompletionListener = l;
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}

	/**
	/******************************************************************
	  *执行到MediaPlayer状态到prepared时，播放视频最先开始调用该函数
	  *
	  ******************************************************************/
	private void onPreparedVideo() {
		// Runs after start(). It swaps the loading and select panels for the title and playbar
		// with current times, then starts the 1 s seekbar tick. Old tick messages are removed
		// first so two chains never run.
		hideLoadingTips();
		hideSelectTip();
		hideChangeVideoQuality();
		Logger.d("getDuration:" + getDuration());
		mTxtTotalTime.setText(getTotalTime());
		mTxtCurrentTime.setText(getCurrentTime());

		mMySeekBar.setCurrentTime(getCurrentPosition());
		mMySeekBar.setTotalTime(getDuration());
		updateTime();

		showTitleAndPlaybarAnimation();
		timerHideTitleAndPlaybar();
		mHandler.removeMessages(HandlerMsg.HM_TIMER_UPDATE_SEEKBAR.ordinal());
		mHandler.sendEmptyMessageDelayed(
				HandlerMsg.HM_TIMER_UPDATE_SEEKBAR.ordinal(),
				TIMER_INTERVAL_UPDATE_SEEKBAR);
		mWorksRecyclerAdapter.setWorkPlayName(mVideoSourceInfo.getVideoInfoList().get(mNowPlaying).getSubTitle());
		// Shows the skip-title toast unless the product string contains both checked parts. On
		// such products the toast is shown from the seekbar tick, after the delayed start seek.
		if(!Build.PRODUCT.contains("selnolix")||!Build.PRODUCT.contains("801")){
			if(mVideoInfo.isSkipTitle()){
				showSkipTitle();
			}
		}
	}

	/**
	/******************************************************************
	  *执行到MediaPlayer状态到error时
	  *
	  *******************************************************************/
	protected void onErrorVideo(){
		// Stops first so the seekbar tick ends. The error panel is shown before trying the next
		// source, whose loading tips replace it if that source is accepted.
		stopVideo();
		mPlayError = true;
		showErrorInfoTip(getActivity().getString(R.string.load_error_play));
		changeSource(getActivity().getString(R.string.error_info_play));
	}

	/**
	/******************************************************************
	  *执行到MediaPlayer状态到completion时，播放视频最后开始调用该函数
	  *
	  *******************************************************************/
	protected void onCompletionVideo(){
		// Auto-advances to the next episode. For example, with mEpisode 10, index 8 goes on to 9,
		// while index 9 stops because 10 < 10 is false.
		if(mNowPlaying+1<mEpisode){
			selectWork(mNowPlaying+1);
			Logger.d("onCompletionVideo:selectWork("+(mNowPlaying + 1)+")");
		}
	}

	/**
	/******************************************************************
	  *停止视频播放，并使mVideoView状态成为idle状态
	  *
	  *******************************************************************/
	public void stopVideo() {
		// Also stops the seekbar tick, since isPlaying would no longer re-arm it correctly after
		// stopPlayback.
		mVideoView.stopPlayback();
		mHandler.removeMessages(HandlerMsg.HM_TIMER_UPDATE_SEEKBAR.ordinal());
	}

	/**
	 * The method pause the video
	 */
	private void pauseVideo() {
		// The seekbar is refreshed before pausing so the shown time matches the paused position.
		// The tick, the stall window and the remote stream are then paused as well.
		timerUpdateSeekbarUI();
		mVideoView.pause();
		mHandler.removeMessages(HandlerMsg.HM_TIMER_UPDATE_SEEKBAR.ordinal());
		endBufferCount();
		if(mRequestData!=null)
			mRequestData.pause();
	}

	/**
	 * The method resume the video
	 */
	private void resumeVideo() {

		// The tick restarts 1 s after resume, and RequestData is told so it can resume its stream.
		timerUpdateSeekbarUI();

		mVideoView.start();
		mHandler.removeMessages(HandlerMsg.HM_TIMER_UPDATE_SEEKBAR.ordinal());
		mHandler.sendEmptyMessageDelayed(
				HandlerMsg.HM_TIMER_UPDATE_SEEKBAR.ordinal(),
				TIMER_INTERVAL_UPDATE_SEEKBAR);
		if(mRequestData!=null)
			mRequestData.resume();
	}

	/**
	 * The method seek to the current time of playing
	 */
	public void seekToVideo(int currentTime) {

		// Ends a seek gesture. It clears both step sizes and the offset, drops the seek preview
		// and re-arms unSpeedOrSlow so the next gesture takes a new start position.
		mVideoView.seekTo(currentTime);
		mTxtCurrentTime.setText(getCurrentTime());
		mSpeedCount = 0;
		mSlowCount = 0;
		mFastTime = 0;
		
		mMySeekBar.setIsFasting(false);
		mMySeekBar.setFastTime(mFastTime);
		mMySeekBar.setCurrentTime(getCurrentPosition());
		mHandler.sendEmptyMessageDelayed(
				HandlerMsg.HM_TIMER_UPDATE_SEEKBAR.ordinal(),
				TIMER_INTERVAL_UPDATE_SEEKBAR);
		unSpeedOrSlow = true;
		Logger.d("currentTime:" + currentTime);
	}

	/**
	 * The method fast-forwards the video, the step growing up to 30 seconds
	 */
	private void fastForward() {
		// Each press adds a growing step to the offset, capped at the remaining time. Example:
		// duration 600000, start 590000, offset 6000, step 4000 gives 6000 <= 6000, so the offset
		// becomes 10000. At the next step (5000), 10000 > 5000, so the offset is clamped to 10000
		// and the video end.
		if (getDuration() != 0) {
			unFasting = false;
			if (unSpeedOrSlow) {
				mCurrentTime = getCurrentPosition();
				unSpeedOrSlow = false;
			}
			mSlowCount = 0;
			// Steps grow 1000, 2000, ... and stay at 30000 once reached. Offsets after n presses
			// are 1000, 3000, 6000, and so on.
			mSpeedCount = mSpeedCount < 30000 ? mSpeedCount + 1000
					: mSpeedCount;
			if (mFastTime <= getDuration() - mCurrentTime - mSpeedCount) {
				mFastTime = mFastTime + mSpeedCount;
			} else if (mFastTime > getDuration() - mCurrentTime - mSpeedCount) {
				mFastTime = getDuration() - mCurrentTime;
			}
			mMySeekBar.setIsFasting(true);
			mMySeekBar.setFastTime(mFastTime);
			timerSeekTo();
		}
	}

	/**
	 * The method rewinds the video, the step growing up to 30 seconds
	 */
	private void fastBackward() {
		// Mirror of fastForward with a negative step that grows down to -30000. Example: start
		// 5000, and presses give offsets -1000 and -3000. At the third press 3000 >= 5000-3000, so
		// the offset clamps to -5000, the video start.
		if (getDuration() != 0) {
			unFasting = false;
			if (unSpeedOrSlow) {
				mCurrentTime = getCurrentPosition();
				unSpeedOrSlow = false;
			}
			// Resets the forward step, so changing direction starts again from the smallest step.
			mSpeedCount = 0;
			mSlowCount = -mSlowCount < 30000 ? mSlowCount - 1000 : mSlowCount;
			if (mFastTime <= 0) {
				if (-mFastTime >= mCurrentTime + mSlowCount) {
					mFastTime = -mCurrentTime;
				} else if (-mFastTime < mCurrentTime + mSlowCount) {
					mFastTime = mFastTime + mSlowCount;
				}
			} else {
				if (-mSlowCount > mCurrentTime + mFastTime) {
					mSlowCount = -(mCurrentTime + mFastTime);
				}
				mFastTime = mFastTime + mSlowCount;
			}
			mMySeekBar.setIsFasting(true);
			mMySeekBar.setFastTime(mFastTime);
			timerSeekTo();
		}
	}

	/**
	 * The method is mouse clicked the playbar to seek the current time
	 */

	private void mouseClickPlaybar(int x,int y) {
		// Only touches 1 to 15 pixels from the top of the playbar count as clicks on the bar;
		// other rows of the playbar are ignored.
		if(y<=0||y>15){
			return;
		}
		int seekbarWidth = mMySeekBar.getSeekbarWidth();
		if(seekbarWidth ==0||x<0||x>seekbarWidth){
			return;
		}

		unFasting = false;
		if (unSpeedOrSlow) {
			mCurrentTime = getCurrentPosition();
			unSpeedOrSlow = false;
		}
		// Maps x across the bar width to a time. Example: duration 3600000, width 1200, x 300
		// gives 900000. The long cast keeps duration*x from overflowing int, since 7200000*1200 is
		// already past its range.
		long mouseClickPos= (long)getDuration()*x/seekbarWidth;
		mFastTime = mouseClickPos - mCurrentTime;
		mMySeekBar.setIsFasting(true);
		mMySeekBar.setFastTime(mFastTime);

		timerSeekTo();
	}

	/**
	 * The method is mouse moved on the playbar to seek the current time
	 */
	private void mouseMovePlaybar(int x,int y) {
		// There is no y check, so a drag that starts on the bar keeps seeking even after it leaves
		// the thin click strip.
		int seekbarWidth = mMySeekBar.getSeekbarWidth();
		if(seekbarWidth ==0||x<0||x>seekbarWidth){
			return;
		}

		unFasting = false;
		if (unSpeedOrSlow) {
			mCurrentTime = getCurrentPosition();
			unSpeedOrSlow = false;
		}
		long mouseClickPos= (long)getDuration()*x/seekbarWidth;
		mFastTime = mouseClickPos - mCurrentTime;
		mMySeekBar.setIsFasting(true);
		mMySeekBar.setFastTime(mFastTime);
		timerSeekTo();
	}


	/**
	 * Returns true when no delayed seek is pending, false between a seek input and
	 * HM_TIMER_SEEKTO.
	 */
	public boolean getIsFasting(){
		return unFasting;
	}

	/**
	 * The method to prepare the new video to play
	 */
	private void selectWork(int pos) {

		// Stops the old episode, then play requests the new URL. The title here always has the
		// subtitle appended, unlike getVideoTitle. Times show zero and the select tip spins until
		// onPreparedVideo hides it.
		stopVideo();
		play(pos);

		endBufferCount();
		mTitle = mVideoInfo.getTitle()+"    "+mMediaItemNow.getSubTitle();
		mSourceLink = getActivity().getString(R.string.source_link_string) + mMediaItemNow.getWebUrl();

		mTxtTitle.setText(mTitle);
		mTxtSourceLink.setText(mSourceLink);
		mTxtTotalTime.setText("00:00:00");
		mTxtCurrentTime.setText("00:00:00");
		mMySeekBar.setCurrentTime(0);
		mWorksRecyclerAdapter.clearNotPlayTextColor();
		mWorksRecyclerAdapter.setWorkPlayName(mVideoSourceInfo.getVideoInfoList().get(mNowPlaying).getSubTitle());
		showSelectTip();
	}

	/**
	 * The method is start animation for title and playbar to show
	 */
	private void showTitleAndPlaybarAnimation() {
		// The animation starts before the view becomes visible, so it plays from its first frame
		// when the view appears.
		mRelativeTitle.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.title_show));
		mFramePlaybar.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.playbar_show));
		mRelativeTitle.setVisibility(View.VISIBLE);
		mFramePlaybar.setVisibility(View.VISIBLE);
	}

	/**
	 * The method is start animation for title and playbar to hide
	 */
	private void hideTitleAndPlaybarAnimation() {
		mRelativeTitle.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.title_hide));
		mFramePlaybar.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.playbar_hide));
		mRelativeTitle.setVisibility(View.GONE);
		mFramePlaybar.setVisibility(View.GONE);
	}

	/**
	 * The method is start animation for selecteed works to show
	 */
	private void showSelectWorksAnimation() {
		// When the list finishes sliding in, focus goes to the row whose tag equals the playing
		// subtitle. Only laid-out rows are searched, so the callers scroll to mNowPlaying first.
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.works_show);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (mLayoutManager.getFocusedChild() != null) {
					mLayoutManager.getFocusedChild().clearFocus();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				for (int i = 0; i < mLayoutManager.getChildCount(); i++) {
					if (mLayoutManager.getChildAt(i) != null
							&& mVideoSourceInfo.getVideoInfoList().get(mNowPlaying).getSubTitle() != null) {
						if (mLayoutManager.getChildAt(i).getTag()
								.equals(mVideoSourceInfo.getVideoInfoList().get(mNowPlaying)
										.getSubTitle())) {
							mWorksRecyclerAdapter.viewRequestFocus(mLayoutManager
									.getChildAt(i));
							break;
						}
					}
				}
			}
		});
		mRelativeWorks.startAnimation(animation);
		mRelativeWorks.setVisibility(View.VISIBLE);
	}

	/**
	 * The method is start animation for selecteed works to hide
	 */
	private void hideSelectWorksAnimation() {
		mRelativeWorks.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.works_hide));
		mRelativeWorks.setVisibility(View.GONE);
	}

	/**
	 * The method is to delay hide playbar and title
	 */
	private void timerHideTitleAndPlaybar() {
		// Removing first makes repeated calls restart the 3 s countdown instead of queuing several
		// hides.
		mHandler.removeMessages(HandlerMsg.HM_HIDE_TITLEANDPLAYBAR.ordinal());
		mHandler.sendEmptyMessageDelayed(
				HandlerMsg.HM_HIDE_TITLEANDPLAYBAR.ordinal(),
				TIME_HIDE_PLAYBAR);
	}

	/**
	 * The method is to delay hide works
	 */
	private void timerHideSelectWorks() {
		mHandler.removeMessages(HandlerMsg.HM_HIDE_WORKS.ordinal());
		mHandler.sendEmptyMessageDelayed(HandlerMsg.HM_HIDE_WORKS.ordinal(),
				TIME_HIDE_SELECTWORKS);
	}

	private void timerUpdateSeekbarUI() {
		// While no start seek is pending, the current position is recorded, so a source or quality
		// change resumes at the last shown time.
		if(!mSeekto) {
			mSeektoMsec = getCurrentPosition();
		}
		mTxtCurrentTime.setText(getCurrentTime());
		mMySeekBar.setCurrentTime(getCurrentPosition());
	}

	/**
	 * The method is to seek the select time to playing
	 */
	private void timerSeekTo() {
		// Stops the seekbar tick so it cannot overwrite the seek preview. The pending seek is then
		// reset to fire 1.5 s after this latest input.
		mHandler.removeMessages(HandlerMsg.HM_TIMER_UPDATE_SEEKBAR.ordinal());
		mHandler.removeMessages(HandlerMsg.HM_TIMER_SEEKTO.ordinal());
		mHandler.sendEmptyMessageDelayed(HandlerMsg.HM_TIMER_SEEKTO.ordinal(),
				TIME_START_SEEKBAR);
	}

	/**
	 * The method shows the title and playbar and schedules their hiding
	 */
	private void showTitleAndPlayerbar() {
		// Does nothing while the episode list is shown. When paused (pause icon visible), it
		// cancels the list-to-bar swap and leaves the bar up; otherwise it restarts the hide
		// timer.
		if ( !mRelativeWorks.isShown()) {
			if (mRelativeTitle.isShown()) {
				if (mImgPause.isShown()) {
					mHandler.removeMessages(HandlerMsg.HM_HW_AND_ST
							.ordinal());
				} else {
					timerHideTitleAndPlaybar();
				}
			} else {
				showTitleAndPlaybarAnimation();
				timerHideTitleAndPlaybar();
			}
		}
	}


	private void showSelectWorks() {

		if (!mRelativeLoadOrError.isShown()) {
			// The list opens only when there is more than one episode. Paused, it swaps back to
			// the title bar after 3 s through HM_HW_AND_ST; playing, it simply hides.
			if ( mWorksRecyclerAdapter.getItemCount() > 1 ) {
				// 显示播放列表
				if (!mRelativeWorks.isShown()) {
					// 待隐藏的界面处于显示状态
					if (mRelativeTitle.isShown()) {
						// 同时隐藏标题和播放条
						mHandler.removeMessages(HandlerMsg.HM_HIDE_TITLEANDPLAYBAR
								.ordinal());
						hideTitleAndPlaybarAnimation();
						showSelectWorksAnimation();
						mLayoutManager.scrollToPosition(mNowPlaying);
					} else {
						// 播放列表显示
						showSelectWorksAnimation();
						mLayoutManager.scrollToPosition(mNowPlaying);
					}
				}

				// 保持标题和播放列表的显示
				if (mImgPause.isShown()) {
					mHandler.removeMessages(HandlerMsg.HM_HW_AND_ST
							.ordinal());
					mHandler.sendEmptyMessageDelayed(
							HandlerMsg.HM_HW_AND_ST.ordinal(), TIME_HIDE_SELECTWORKS);
				} else {
					timerHideSelectWorks();
				}
			}
		}
	}

	/**
	 * Called after play or pause was toggled. When playing, the bar hides on its timer, and an
	 * open list is swapped for the bar. When paused, the bar is shown with no hide timer, so it
	 * stays next to the pause icon.
	 */
	private void playShowAndHide() {
		if (isPlaying()) {
			if (mRelativeTitle.isShown()) {
				timerHideTitleAndPlaybar();
			} else if(mRelativeWorks.isShown()){
				mHandler.removeMessages(HandlerMsg.HM_HW_AND_ST.ordinal());
				mHandler.removeMessages(HandlerMsg.HM_HIDE_WORKS.ordinal());
				hideSelectWorksAnimation();
				showTitleAndPlaybarAnimation();
				timerHideTitleAndPlaybar();
			}
			mImgPause.setVisibility(View.GONE);

		} else if (isPausing()) {
			if (mRelativeTitle.isShown()) {
				mHandler.removeMessages(HandlerMsg.HM_HIDE_TITLEANDPLAYBAR
						.ordinal());
			} else {
				// 保持遥控器暂停时的状态
				showTitleAndPlaybarAnimation();
			}
			mImgPause.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * BACK handling. With the bar visible, it counts toward the double-press exit. With the list
	 * open, it closes the list without exiting. Otherwise it shows the bar and also counts toward
	 * exit.
	 */
	private void quitStrategy() {
		if (mRelativeTitle.isShown()) {
			// 显示播放器的状态
			exit();
		} else if (mRelativeWorks.isShown()) {
			mHandler.removeMessages(HandlerMsg.HM_HW_AND_ST.ordinal());
			mHandler.removeMessages(HandlerMsg.HM_HIDE_WORKS.ordinal());
			hideSelectWorksAnimation();
			if (mImgPause.isShown()) {
				// 显示暂停和播放器的状态
				showTitleAndPlaybarAnimation();
			}
		} else {
			// 隐藏播放器和暂停及播放器的状态
			showTitleAndPlaybarAnimation();
			timerHideTitleAndPlaybar();
			exit();
		}
	}

	private void recyclerviewClickItemStrategy() {
		// A click from the list swaps it for the title bar. If the video was paused, the pause
		// icon is cleared too, because the new episode will start playing.
		if (!mImgPause.isShown()) {
			mHandler.removeMessages(HandlerMsg.HM_HIDE_WORKS.ordinal());
			hideSelectWorksAnimation();
			showTitleAndPlaybarAnimation();
			timerHideTitleAndPlaybar();
		} else {
			mHandler.removeMessages(HandlerMsg.HM_HW_AND_ST.ordinal());
			hideSelectWorksAnimation();
			mImgPause.setVisibility(View.GONE);
			showTitleAndPlaybarAnimation();
			timerHideTitleAndPlaybar();
		}

	}

	/**
	 * Shows the loading panel, hides the error panel, and picks a random operating tip each time.
	 * The logo row stays invisible until updateLoadingTips reveals it.
	 */
	private void showLoadingTips(String loadStep) {

		mRelativeError.setVisibility(View.GONE);
		mRelativeLoading.setVisibility(View.VISIBLE);
		mLoadingSourceOffer.setVisibility(View.INVISIBLE);
		mTxtLoadingSourceName.setText(mTitle);
		mTxtLoadingStep.setVisibility(View.VISIBLE);
		mTxtLoadingStep.setText(loadStep);
		mTxtOperateIntroduce.setText(getOperateIntroduce());
		mRelativeLoadOrError.setVisibility(View.VISIBLE);
		mImgLoadingRoate.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.loading_img_rotate));

	}

	/**
	 * Called from initData once the source is known. It hides the step text and shows which source
	 * is loading.
	 */
	private void updateLoadingTips() {
		mTxtLoadingStep.setVisibility(View.INVISIBLE);
		mTxtLoadingSourceName.setText(mTitle);
		setLoadingSourceImg();
	}

	private void hideLoadingTips() {
		mImgLoadingRoate.clearAnimation();
		mRelativeLoadOrError.setVisibility(View.GONE);
	}

	private void showBufferTip() {
		// Suppressed while the select tip is spinning, so two spinners never overlap during an
		// episode or quality switch.
		if(!mRelativeSelectLoad.isShown()) {
			mRelativeBuffer.setVisibility(View.VISIBLE);
			mNetSpeedText.setVisibility(View.VISIBLE);
			mImgBufferRoate.startAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.loading_img_rotate));
		}
	}

	private void hideBufferTip() {
		mImgBufferRoate.clearAnimation();
		mRelativeBuffer.setVisibility(View.GONE);
		mNetSpeedText.setVisibility(View.GONE);
	}

	private void showSelectTip(){
		if(mRelativeBuffer.isShown()){
			mRelativeBuffer.setVisibility(View.GONE);
		}
		mRelativeSelectLoad.setVisibility(View.VISIBLE);
		mImgSelectRoate.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.loading_img_rotate));
		mTxtSelectTips.setText(getString(R.string.load_soon_play));
		mTxtSelectName.setText(mTitle);
	}

	private void hideSelectTip(){
		mImgSelectRoate.clearAnimation();
		mRelativeSelectLoad.setVisibility(View.GONE);
	}


	/**
	 * Uses the same panel and spinner as showSelectTip but shows the new definition name.
	 * onPreparedVideo hides it.
	 */
	private void showChangeVideoQuality(){
		if(mRelativeBuffer.isShown()){
			mRelativeBuffer.setVisibility(View.GONE);
		}
		mRelativeSelectLoad.setVisibility(View.VISIBLE);
		mImgSelectRoate.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.loading_img_rotate));
		mTxtSelectTips.setText(getString(R.string.load_soon_change));
		String quality = mVideoInfo.getNowDefinition();
		mTxtSelectName.setText(quality);
	}

	private void hideChangeVideoQuality(){
		mImgSelectRoate.clearAnimation();
		mRelativeSelectLoad.setVisibility(View.GONE);
	}

	/**
	 * The method set the LoadingSourceImg of a name and a image
	 */
	private void setLoadingSourceImg() {
		// Matches mNowSource against a fixed set of source-name string resources to pick a logo.
		// Any other name is shown as plain text instead. mNowSource must not be null.
		if (mNowSource.equals(getActivity().getString(R.string.source_name_youku))) {
			mImgLoadingSource.setImageDrawable(getResources().getDrawable(
					R.drawable.on_youku));
			mImgLoadingSource.setVisibility(View.VISIBLE);
			mTxtLoadingSource.setVisibility(View.INVISIBLE);
			mLoadingSourceOffer.setVisibility(View.VISIBLE);

		} else if (mNowSource.equals(getActivity().getString(R.string.source_name_tudou))) {
			mImgLoadingSource.setImageDrawable(getResources().getDrawable(
					R.drawable.on_tudou));
			mImgLoadingSource.setVisibility(View.VISIBLE);
			mTxtLoadingSource.setVisibility(View.INVISIBLE);
			mLoadingSourceOffer.setVisibility(View.VISIBLE);

		} else if (mNowSource.equals(getActivity().getString(R.string.source_name_tengxun))) {
			mImgLoadingSource.setImageDrawable(getResources().getDrawable(
					R.drawable.on_tengxun));
			mImgLoadingSource.setVisibility(View.VISIBLE);
			mTxtLoadingSource.setVisibility(View.INVISIBLE);
			mLoadingSourceOffer.setVisibility(View.VISIBLE);

		} else if (mNowSource.equals(getActivity().getString(R.string.source_name_letv))) {
			mImgLoadingSource.setImageDrawable(getResources().getDrawable(
					R.drawable.on_letv));
			mImgLoadingSource.setVisibility(View.VISIBLE);
			mTxtLoadingSource.setVisibility(View.INVISIBLE);
			mLoadingSourceOffer.setVisibility(View.VISIBLE);

		} else if (mNowSource.equals(getActivity().getString(R.string.source_name_souhu))) {
			mImgLoadingSource.setImageDrawable(getResources().getDrawable(
					R.drawable.on_souhu));
			mImgLoadingSource.setVisibility(View.VISIBLE);
			mTxtLoadingSource.setVisibility(View.INVISIBLE);
			mLoadingSourceOffer.setVisibility(View.VISIBLE);

		} else if (mNowSource.equals(getActivity().getString(R.string.source_name_aiqiyi))) {
			mImgLoadingSource.setImageDrawable(getResources().getDrawable(
					R.drawable.on_aqy));
			mImgLoadingSource.setVisibility(View.VISIBLE);
			mTxtLoadingSource.setVisibility(View.INVISIBLE);
			mLoadingSourceOffer.setVisibility(View.VISIBLE);

		} else if (mNowSource.equals(getActivity().getString(R.string.source_name_56))) {
			mImgLoadingSource.setImageDrawable(getResources().getDrawable(
					R.drawable.on_56));
			mImgLoadingSource.setVisibility(View.VISIBLE);
			mTxtLoadingSource.setVisibility(View.INVISIBLE);
			mLoadingSourceOffer.setVisibility(View.VISIBLE);

		} else if (mNowSource.equals(getActivity().getString(R.string.source_name_cntv))) {
			mImgLoadingSource.setImageDrawable(getResources().getDrawable(
					R.drawable.on_cntv));
			mImgLoadingSource.setVisibility(View.VISIBLE);
			mTxtLoadingSource.setVisibility(View.INVISIBLE);
			mLoadingSourceOffer.setVisibility(View.VISIBLE);

		} else if (mNowSource.equals(getActivity().getString(R.string.source_name_dianyingwang))) {
			mImgLoadingSource.setImageDrawable(getResources().getDrawable(
					R.drawable.on_dyw));
			mImgLoadingSource.setVisibility(View.VISIBLE);
			mTxtLoadingSource.setVisibility(View.INVISIBLE);
			mLoadingSourceOffer.setVisibility(View.VISIBLE);

		} else if (mNowSource.equals(getActivity().getString(R.string.source_name_mangguoTV))) {
			mImgLoadingSource.setImageDrawable(getResources().getDrawable(
					R.drawable.on_mgtv));
			mImgLoadingSource.setVisibility(View.VISIBLE);
			mTxtLoadingSource.setVisibility(View.INVISIBLE);
			mLoadingSourceOffer.setVisibility(View.VISIBLE);

		} else {
			mTxtLoadingSource.setText(mNowSource);
			mImgLoadingSource.setVisibility(View.INVISIBLE);
			mTxtLoadingSource.setVisibility(View.VISIBLE);
			mLoadingSourceOffer.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * The method displays the view of error information
	 * @param errorInfo errorinfo for displays the view
	 */
	public void showErrorInfoTip(String errorInfo) {
		// If RequestData reports an error state, the player exits instead of showing the panel.
		// Otherwise the exit button takes focus and the loading part of the shared panel is
		// swapped for the error part.
		Logger.d("showErrorInfoTip");
		if (mSettingsPopupwindow != null) {
			if (mSettingsPopupwindow.isShowing()) {
				mSettingsPopupwindow.dismiss();
			}
		}
		if(mRequestData!=null&&mRequestData.error()){
			mRequestData.exitplayer();

		}else {
			mBtnErrorExit.requestFocus();
			mRelativeLoading.setVisibility(View.GONE);
			if(!mRelativeLoadOrError.isShown()){
				mRelativeLoadOrError.setVisibility(View.VISIBLE);
			}
			mRelativeError.setVisibility(View.VISIBLE);
			mTxtErrorInfo.setText(errorInfo);
		}
	}

	private void clearPreviousInfo() {
		if (mImgPause.isShown()) {
			mImgPause.setVisibility(View.GONE);
		}
		if (mRelativeBuffer.isShown()){
			hideBufferTip();
		}
		if (mSettingsPopupwindow != null) {
			if (mSettingsPopupwindow.isShowing()) {
				mSettingsPopupwindow.dismiss();
			}
		}
	}

	/**
	 * Pauses the VideoView directly, without RequestData.pause or clearing the stall window, and
	 * shows the buffer tip. hideTencentBuffer resumes through resumeVideo, which also calls
	 * RequestData.resume.
	 */
	public void showTencentBuffer() {
		if (isPlaying()) {
			mVideoView.pause();
			mHandler.removeMessages(HandlerMsg.HM_TIMER_UPDATE_SEEKBAR
					.ordinal());
			showBufferTip();
		}
	}

	public void hideTencentBuffer() {

		if (isPausing()) {
			hideBufferTip();
			resumeVideo();
		}

	}

	private void showSkipTitle(){
		mOnlineToast.setText(getString(R.string.skip_title));
		mOnlineToast.show(2000);
	}

	public void setPauseImgVisible(boolean isShow){
		if(isShow){
			mImgPause.setVisibility(View.VISIBLE);
		}else{
			mImgPause.setVisibility(View.GONE);
		}
	}

	/**
	 * The method get the totalTime of playing
	 */
	private String getTotalTime() {
		// Example: 3725000 ms gives 3725 s, shown as 01:02:05. Hours are not wrapped at 24.
		int totalTime = getDuration() / 1000;
		return String.format("%02d:%02d:%02d", totalTime / 3600, totalTime % 3600/ 60, totalTime % 60);
	}

	/**
	 * The method get the currentTime of playing
	 */
	private String getCurrentTime() {
		long currentTime = getCurrentPosition() / 1000;
		return String.format("%02d:%02d:%02d", currentTime / 3600, currentTime % 3600/ 60, currentTime % 60);
	}

	/**
	 * The method for updateTime
	 */
	public void updateTime() {
		if (mSimpleDateFormat == null) {
			// Created lazily and reused. The system clock text is refreshed only when a video
			// prepares.
			mSimpleDateFormat = new SimpleDateFormat("HH:mm");
		}
		String currentTime = mSimpleDateFormat.format(System.currentTimeMillis());
		mTxtSystemTime.setText(currentTime);
	}

	private void removeMessage() {
		mHandler.removeMessages(HandlerMsg.HM_TIMER_SEEKTO.ordinal());
		mHandler.removeMessages(HandlerMsg.HM_HIDE_TITLEANDPLAYBAR.ordinal());
		mHandler.removeMessages(HandlerMsg.HM_HIDE_WORKS.ordinal());
		mHandler.removeMessages(HandlerMsg.HM_HW_AND_ST.ordinal());
		mHandler.removeMessages(HandlerMsg.HM_TIMER_UPDATE_SEEKBAR.ordinal());

		mNotSmoothHandler.removeMessages(SmoothHandlerMsg.HM_REACH_DURATION.ordinal());
		mNotSmoothHandler.removeMessages(SmoothHandlerMsg.HM_NOT_EXECUTE.ordinal());
	}

	/**
	 * The method is exit to appliction
	 */
	private void exit() {
		Logger.d("exit()");
		// Double-press exit: a second call within 2 s exits. exitTime starts at 0, so the first
		// call always shows the toast.
		if ((System.currentTimeMillis() - exitTime) > 2000) {

			mOnlineToast.setText(getActivity().getString(R.string.exit_toast_tip));
			mOnlineToast.show(2000);
			exitTime = System.currentTimeMillis();
		} else {
			if (mRequestData != null) {
				mRequestData.exitplayer();
			}
		}
	}

	public void setDisplayScale(int flag) {
		mVideoView.setVideoLayout(flag);
	}


	/**
	 * Requests a new URL at BASE_RESOLUTION + flag and stores the current position in the video
	 * info so the new stream can resume there. The stall window is closed first, so the switch's
	 * own buffering is not counted.
	 */
	public void setVideoQuality(int flag) {

		if (mRequestData != null) {
			endBufferCount();
			mRequestData.RequestUrl(mMediaItemNow, BASE_RESOLUTION + flag);
			mVideoInfo.setChangeDefinitionSeekMesc(getCurrentPosition());
			showChangeVideoQuality();
		}
	}
	public void setSkipTitle(int flag) {

	}

	@Override
	public void pause() {
		// Remote-control API. It is ignored while the loading or error panel is shown, matching
		// the key handling.
		if (!mRelativeLoadOrError.isShown()) {
			pauseVideo();
			playShowAndHide();
		}
	}

	@Override
	public void resume() {
		if (!mRelativeLoadOrError.isShown()) {
			resumeVideo();
			playShowAndHide();
		}
	}

	@Override
	public void stop() {
		stopVideo();
	}

	@Override
	public void seek(int pos) {
		// Turns an absolute target into the gesture offset. Example: start 60000 and pos 90000
		// give an offset of 30000, committed after the 1.5 s delay.
		if (!mRelativeLoadOrError.isShown()) {
			if (unSpeedOrSlow) {
				mCurrentTime = getCurrentPosition();
				unSpeedOrSlow = false;
			}
			mFastTime = pos - mCurrentTime;
			showTitleAndPlayerbar();
			mMySeekBar.setIsFasting(true);
			mMySeekBar.setFastTime(mFastTime);
			timerSeekTo();
		}
	}

	@Override
	public void forward() {
		if (!mRelativeLoadOrError.isShown()) {
			showTitleAndPlayerbar();
			fastForward();
		}
	}

	@Override
	public void backward() {
		if (!mRelativeLoadOrError.isShown()) {
			showTitleAndPlayerbar();
			fastBackward();
		}
	}

	/**
	 * The method is click the error_exit so that call exitplayer
	 */
	private final class ErrorExitClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Leaves the player from the error panel. Nothing happens if RequestData was never
			// set.
			Logger.d("ErrorExitClickListener");
			if (mRequestData != null) {
				mRequestData.exitplayer();
			}
		}
	}

	private class mVideoviewTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A tap toggles play and pause only when the bar is already shown and no select tip is
			// up. Otherwise it just shows the bar. It returns false so the view still gets the
			// event.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!mRelativeLoadOrError.isShown()) {
					if (mRelativeTitle.isShown()
							&& !mRelativeSelectLoad.isShown()) {
						if (isPlaying()) {
							pauseVideo();
						} else if (isPausing()) {
							resumeVideo();
						}
						playShowAndHide();
					}
					showTitleAndPlayerbar();
				}
				break;
			default:
				break;
			}
			return false;
		}
	}

	private class mPlayerOnTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns true to consume DOWN, which keeps MOVE events coming to this listener during
			// a drag.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mouseClickPlaybar((int)event.getX(),(int)event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					mouseMovePlaybar((int)event.getX(),(int)event.getY());
					break;
				default:
					break;
			}
			return true;
		}
	}

	private final class mPlayerOnHoverListener implements View.OnHoverListener {

		@Override
		public boolean onHover(View v, MotionEvent event) {
			// While the pointer is over the playbar it never hides. Leaving restarts the hide
			// timer only when playing, so a paused bar stays.
			int what = event.getAction();
			switch (what) {
			case MotionEvent.ACTION_HOVER_ENTER:
				mHandler.removeMessages(HandlerMsg.HM_HIDE_TITLEANDPLAYBAR
						.ordinal());
				break;
			case MotionEvent.ACTION_HOVER_EXIT:
				if (isPlaying()) {
					timerHideTitleAndPlaybar();
				}
				break;
			}
			return false;
		}
	}

	private final class mWorksOnHoverListener implements View.OnHoverListener {

		@Override
		public boolean onHover(View v, MotionEvent event) {
			// While the pointer is over the list it stays open. On leaving, a playing video hides
			// the list after 3 s, and a paused one swaps it back to the title bar.
			int what = event.getAction();
			switch (what) {
			case MotionEvent.ACTION_HOVER_ENTER:
				// <--- 鼠标进入view时的处理代码 --->
				if (isPlaying()) {
					mHandler.removeMessages(HandlerMsg.HM_HIDE_WORKS.ordinal());
					break;
				}else if(isPausing()){
					mHandler.removeMessages(HandlerMsg.HM_HW_AND_ST.ordinal());
				}
				break;
			case MotionEvent.ACTION_HOVER_EXIT:
				// <---- 鼠标划出view时的处理代码 --->
				if (isPlaying()) {
					timerHideSelectWorks();
					break;
				}else if(isPausing()){
					mHandler.removeMessages(HandlerMsg.HM_HW_AND_ST.ordinal());
					mHandler.sendEmptyMessageDelayed(
							HandlerMsg.HM_HW_AND_ST.ordinal(), TIME_HIDE_SELECTWORKS);
				}
				break;
			}
			return false;
		}
	}

	class RecycletViewHoverListener implements WorksRecyclerAdapter.OnRecyclerViewHoverListener {

		@Override
		public void onHover(View view, MotionEvent event) {
			// The hovered row takes focus, so the mouse and D-pad highlight the same row, and the
			// list's hide timer is held.
			switch (event.getAction()) {
			case MotionEvent.ACTION_HOVER_ENTER:
				if (isPlaying()) {
					mHandler.removeMessages(HandlerMsg.HM_HIDE_WORKS.ordinal());
				} else if(isPausing()){
					mHandler.removeMessages(HandlerMsg.HM_HW_AND_ST.ordinal());
				}
				view.requestFocus();
				break;

			default:
				break;
			}
		}

	}

	class RecyclerViewItemClickListener implements
			WorksRecyclerAdapter.OnRecyclerViewItemClickListener {

		@Override
		public void onItemClick(View view, int position) {
			// Clicking the episode already playing is ignored.
			if (position != mNowPlaying) {
				recyclerviewClickItemStrategy();
				selectWork(position);
			}
		}
	}

	/**
	 * A null value skips the report. These helpers forward a custom event or a single key/value
	 * property to StatService.
	 */
	public void tencentEvent(Context context,String id,String value){
		if(value!=null) {
			StatService.trackCustomEvent(context, id ,value);
		}
	}

	public void tencentKVEvent(Context context,String id,String key,String value){
		if(value!=null) {
			Properties prop = new Properties();
			prop.setProperty(key , value);
			StatService.trackCustomKVEvent(context, id ,prop);
		}
	}

	public void tencentkBeginKVEvent(Context context,String id,String key,String value){
		if(value!=null) {
			Properties prop = new Properties();
			prop.setProperty(key, value);     //设置KV属性（自定义参数）
			StatService.trackCustomBeginKVEvent(context, id, prop);
		}
	}

	public void tencentEndKVEvent(Context context,String id,String key,String value){
		if(value!=null) {
			Properties prop = new Properties();
			prop.setProperty(key, value);     //设置KV属性（自定义参数）
			StatService.trackCustomEndKVEvent(context, id, prop);
		}
	}

	public int getVideoWidth(){
		if(mVideoView!=null) {
			return mVideoView.getVideoWidth();
		}else{
			return 0;
		}
	}

	public int getVideoHeight(){
		if(mVideoView!=null) {
			return mVideoView.getVideoHeight();
		}else{
			return 0;
		}
	}


	/**
	 * Collaborator used by this fragment to fetch video info, source info and play URLs, to start
	 * and sync seeks, to pause, resume and stop the stream, and to exit the player.
	 */
	public interface RequestData {
		void RequestVideoInfo(String id);

		void RequestSourceInfo(VideoInfo videoInfo);

		void RequestUrl(MediaItem mediaItem, int resolution);

		/**
		 * This fragment always passes the target position, 0, and whether the seek offset was
		 * non-negative.
		 */
		void StartSeekTo(int ms, int rebuild, boolean goOn);

		void skipEnd(boolean isLast);

		void pause();

		void resume();

		void syncSeekTime(int time);

		void StopHls();

		void exitplayer();

		boolean error();

	}

	/**
	 * Called when a video completes; isLast tells whether it was the last episode
	 * 
	 */
	public interface OnVideoCompletionListener {
		/**
		 * isLast is true when mNowPlaying + 1 >= mEpisode.
		 */
		void onCompletion(MediaPlayer mp,boolean isLast);
	}

	/**
	 * 开始播放
	 * 
	 */
	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// The pending start seek is applied before start(), except on products whose string
			// contains both checked parts. There the seekbar tick applies it once playback runs.
			if(!Build.PRODUCT.contains("selnolix")||!Build.PRODUCT.contains("801")){
				if (mSeekto) {
					if(mSeektoMsec>0){
						mVideoView.seekTo(mSeektoMsec);
					}
					mSeekto = false;
				}
			}
			mVideoView.start();
			onPreparedVideo();
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}

		}
	};

	/**
	 * 结束播放
	 * 
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			Logger.d("MediaPlayer onCompletion");
			// The outer listener is called before auto-advance, so it still sees the finished
			// episode's index.
			if (mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(mp,mNowPlaying+1>=mEpisode);
			onCompletionVideo();
		}
	};

	/**
	 * 视频播放失败
	 */
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Logger.d("MediaPlayer.OnErrorListener what:" + what + "extra:"
					+ extra);
			// Reports the extra code as a stat event, then falls back to another source. It always
			// returns true, so MediaPlayer does not also report completion for the failed stream.
			tencentEvent(getActivity(),"OnlinePlayerOnError",""+extra);
			onErrorVideo();
			if (mOnErrorListener != null) {
				if (mOnErrorListener.onError(mp, what, extra)) {
					return true;
				}
			}
			return true;
		}
	};

	/**
	 * 调用修改时间后执行监听程序
	 * 
	 */
	private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		// 有个bug，在View.STATE_PAUSE时进度调整后会播放,解决方法:先播放后暂停
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (isPausing()) {
				if (Build.VERSION.SDK_INT < 16) {
					mVideoView.start();
					mVideoView.pause();
				}
			}
			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(mp);
			}
		}
	};

	/**
	 * view显示状态：
	 * <p>
	 * BUFFERING_START： 开始缓冲数据，视频暂停 BUFFERRING_END：
	 * 数据缓冲完毕，视频开始播放，隐藏loadingview
	 * 
	 */
	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			// A buffering start opens a stall window, and a buffering end only hides the tip. The
			// window stays open until its 20 s check or an endBufferCount call.
			case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
				showBufferTip();
				startBufferCount();
			}
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
				hideBufferTip();
			}
				break;
			default:
				break;
			}
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}
	};

	/**
	 * Bound to the looper of the thread that builds the fragment. It runs overlay timers, the 1 s
	 * seekbar tick and the delayed seek commit.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (HandlerMsg.values()[msg.what]) {
				case HM_TIMER_SEEKTO:
					unFasting = true;
					// Commits the gesture to the target mCurrentTime + mFastTime. The last
					// argument tells whether it moved forward.
					mRequestData.StartSeekTo((int) (mCurrentTime + mFastTime), 0, mFastTime >= 0);
					endBufferCount();
					break;
				case HM_TIMER_UPDATE_SEEKBAR:
					timerUpdateSeekbarUI();
					// Re-arms only while playing, so pausing or stopping ends the tick chain on
					// its own.
					if (isPlaying()) {
						sendEmptyMessageDelayed(HandlerMsg.HM_TIMER_UPDATE_SEEKBAR.ordinal(),
								TIMER_INTERVAL_UPDATE_SEEKBAR);
					}
					if (isPlaying()) {
						// on selnolix 801 devices the pending seek is done once playback runs
						if (Build.PRODUCT.contains("selnolix") && Build.PRODUCT.contains("801") && mSeekto) {
							if (mSeektoMsec > 0) {
								mVideoView.seekTo(mSeektoMsec);
							}
							mSeekto = false;
							if (mVideoInfo.isSkipTitle()) {
								showSkipTitle();
							}
						}
						// Once the video info has a non-zero end time and the position passes it,
						// RequestData is told to skip the end and the next episode starts, unless
						// the stored skip_title preference is 1.
						if (mVideoInfo.getEndTime() != 0 && getCurrentPosition() > mVideoInfo.getEndTime()) {
							SharedPreferences pref = getActivity().getSharedPreferences("wsj_setting_info", Context.MODE_PRIVATE);
							int jumpStartAndEnd = pref.getInt("skip_title", 0);
							if (jumpStartAndEnd != 1) {
								mRequestData.skipEnd(mNowPlaying + 1 >= mEpisode);
								onCompletionVideo();
							}
						}
					}
					break;
				case HM_HIDE_TITLEANDPLAYBAR:
					hideTitleAndPlaybarAnimation();
					break;
				case HM_HIDE_WORKS:
					hideSelectWorksAnimation();
					break;
				// Paused-state timeout from the list: the list hides and the bar reappears without
				// a hide timer.
				case HM_HW_AND_ST:
					hideSelectWorksAnimation();
					showTitleAndPlaybarAnimation();
					break;
				default:
					break;
			}
		}
	};

	private void errorShowStat(String error){
		// Maps the error text back to a stat event. Any other text reports nothing.
		if(error.equals(getActivity().getString(R.string.error_info_play))){
			tencentEvent(getActivity(),"OnlinePlayerPlayUrlError","playerror");
		}else if(error.equals(getActivity().getString(R.string.error_info_analysis))){
			tencentEvent(getActivity(),"OnlinePlayerPlayUrlError","analyerror");
		}else if(error.equals(getActivity().getString(R.string.error_info_getsource))){
			tencentEvent(getActivity(),"OnlinePlayerInfoParseError","SourceError");
		}
	}

	//以下处理画质卡顿

	private boolean mExecuteCount = true;
	/**
	 * Stall state. mExecuteCount enables detection for the current stream. mStartCount turns on 15
	 * s after a URL arrives. mReachDuration marks an open window, mShowNotSmooth holds a tip until
	 * the next buffering, and mOldTime is the position when the window opened.
	 */
	private boolean mReachDuration = false;
	private boolean mStartCount = false;
	private boolean mShowNotSmooth = false;
	private int mOldTime = 0;

	private void setShowNotSmooth(){
		Log.d("smoothcount","setShowNotSmooth");
		mStartCount = false;
		// Detection stays off when the current definition is the first in the list, since no lower
		// choice is assumed there. For other indices it is enabled and starts after 15 s. If
		// nothing matches, the flags keep their earlier values, apart from mStartCount.
		String [] quality = mVideoInfo.getDefinition();
		if(quality!=null) {
			for (int i = 0; i < quality.length; i++) {
				if (quality[i].equals(mVideoInfo.getNowDefinition())) {
					if (i != 0) {
						mExecuteCount = true;
						mNotSmoothHandler.sendEmptyMessageDelayed(
								SmoothHandlerMsg.HM_NOT_EXECUTE.ordinal(), TIMER_NOT_EXECUTE);
					} else if (i == 0) {
						mExecuteCount = false;
					}
				}
			}
		}else{
			mShowNotSmooth = false;
			mStartCount = false;
			mExecuteCount = false;
		}
	}

	private void startBufferCount(){
		Log.d("smoothcount","startBufferCount  mExecuteCount:"+mExecuteCount+"  mStartCount:"+mStartCount);
		// A stall found while the buffer tip was hidden is shown at the next buffering start.
		if(mShowNotSmooth){
			showNotSmoothTip();
		}
		if(mStartCount&&mExecuteCount&&isPlaying()){
		Log.d("smoothcount","startBufferCount  mReachDuration:"+mReachDuration);
			// Only one window opens at a time. Further buffering starts inside the 20 s do not
			// reset mOldTime.
			if(!mReachDuration){
				mReachDuration = true;
				mOldTime = getCurrentPosition();
				Log.d("smoothcount","mOldTime:"+mOldTime);
				mNotSmoothHandler.sendEmptyMessageDelayed(
						SmoothHandlerMsg.HM_REACH_DURATION.ordinal(), TIMER_REACH_DURATION);
			}

		}
	}

	private void endBufferCount(){
		Log.d("smoothcount","endBufferCount  mExecuteCount:"+mExecuteCount+"  mStartCount:"+mStartCount);
		// Called on pause, seek, and source or episode change, so stalls the user caused are not
		// counted.
		if(mStartCount&&mExecuteCount){
			mOldTime = 0;
			mReachDuration = false;
			mNotSmoothHandler.removeMessages(SmoothHandlerMsg.HM_REACH_DURATION.ordinal());
		}

	}

	private void showNotSmoothTip(){
		Log.d("smoothcount","showNotSmoothTip");

		mOnlineToast.setText(getString(R.string.change_quality_tip));
		mOnlineToast.show(10000);

		// Detection turns off after one tip until setShowNotSmooth runs for the next URL.
		mShowNotSmooth = false;
		mExecuteCount = false;
		tencentEvent(getActivity(),"showNotSmoothTip","showNotSmoothTip");
	}


	private Handler mNotSmoothHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (SmoothHandlerMsg.values()[msg.what]) {
				case HM_NOT_EXECUTE:
					mStartCount = true;
					break;
				case HM_REACH_DURATION:
					if(mReachDuration) {
						mReachDuration = false;
						// Example: the window opened at 60000 and 20 s later the position is
						// 68000. 8000 < 11000 counts as a stall. A negative difference, such as
						// after a backward jump, is ignored.
						int playDuration = getCurrentPosition() - mOldTime;
						Log.d("smoothcount","playDuration:"+playDuration);
						if (playDuration >= 0 && playDuration < PLAY_DURATION) {
							if(mRelativeBuffer.getVisibility() ==View.VISIBLE) {
								showNotSmoothTip();
							}else{
								mShowNotSmooth = true;
							}
						}
					}
					break;
				default:
					break;
			}

	}
	};

	/**
	 * Sums every #EXTINF duration in a playlist file from the app's files directory and converts
	 * seconds to milliseconds. Example: 10.0 + 10.0 + 4.5 gives 24500. It returns 0 if the file is
	 * missing, empty of entries or fails to read.
	 */
	private  int getM3u8FileDuration(){
		int duration = 0 ;
		try {
			String encoding = "UTF-8";
			File file = new File(getActivity().getFilesDir(), "wkdum3u8");
			if (file.isFile() && file.exists()) {
				InputStreamReader read = new InputStreamReader(
						new FileInputStream(file), encoding);
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt;
				double totalTime = 0;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					totalTime += matchHlsTime(lineTxt);
				}
				read.close();
				if(totalTime != 0) {
					duration = (int) (totalTime * 1000);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}

	private double matchHlsTime(String hlsInfo){
		double total = 0 ;
		// Group 2 is either a decimal with a fraction or an integer of 1 to 3 digits, followed by
		// a comma. Example: "#EXTINF:9.984," gives 9.984 and "#EXTINF:10," gives 10. Several
		// matches on one line are summed.
		String regex = "(#EXTINF:)((\\d+(\\.\\d+))|(\\d{1,3}))(,)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(hlsInfo);
		while (matcher.find()){
			total += Double.parseDouble(matcher.group(2));
		}
		return total;
	}

	private String[] mOperaTip = new String[3];
	private void fillOperateIntroduce(){
		mOperaTip[0] = getActivity().getString(R.string.operate_introduce_ok);
		mOperaTip[1] = getActivity().getString(R.string.operate_introduce_ud);
		mOperaTip[2] = getActivity().getString(R.string.operate_introduce_menu);
	}

	private String getOperateIntroduce(){
		// Picks one of the three tips at random (index 0 to 2) for each loading panel shown.
		int pos =new Random().nextInt(3);
		return mOperaTip[pos];
	}
}
