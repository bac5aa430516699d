/*
 * Plays video in a VideoView and fills in the same *AV hooks of AVPlayerActivity as the audio
 * player, but VideoView prepares the source itself. Once prepared, it records play-count analytics
 * keyed by the cast source and, for most sources, by a site label matched from substrings of the
 * URL. On newer devices an info listener shows a round progress bar during buffering. A fake timer
 * fills that bar until real progress values arrive with info code 704. Completion, timeout and
 * activity stop all end in exit, which zeroes the stored duration and position.
 */
package com.selnolix.mediaSharePlayer;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import com.selnolix.mediaSharePlayer.common.customview.RoundProgressBar;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Properties;

public class VideoPlayerActivity extends AVPlayerActivity {

	private static final String TAG = "VideoPlayerActivity";
	private VideoView mPlayer;

	private RoundProgressBar mVideoDownLoadProgressBar;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		mPlayer = (VideoView) findViewById(R.id.video_view);
		mVideoDownLoadProgressBar = (RoundProgressBar) findViewById(R.id.downLoadProgressBar);

		mPlayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "onClick");
				// A tap shows the control container if it is hidden and restarts the timer that
				// hides the play bar.
				if (!mFocusManager.isContainerShow()) {
					mFocusManager.setContainershow(true);
				}

				timerHidePlaybar();
			}
		});

		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				Log.d(TAG, "setOnPreparedListener");
				cancelPrepareWarnDlg();
				onPreparedAV();

				// ////////////视频源数据统计//////////////////
				// 统计播放视频来源
				HashMap<String, String> map = new HashMap<String, String>();
				// Analytics run only when both URL and source are set; getVideoSource needs a
				// non-null URL.
				if (mPlayCmdData.fileURL != null
						&& mPlayCmdData.source != null) {
					String strSource = getVideoSource(mPlayCmdData.fileURL);
					Log.d(TAG, "Video url:  " + mPlayCmdData.fileURL);
					Log.d(TAG, "Video source:  " + mPlayCmdData.source);

					switch (mPlayCmdData.source) {
					// Local media gets a fixed value instead of a URL label; each case sends one
					// key both to the map for MobclickAgent and to a one-entry Properties for
					// StatService.
					case MEDIA_SOURCE_MediaCloud:
						map.put("MediaCloud", "本地");
						// 腾讯统计
						Properties prop1 = new Properties();
						prop1.setProperty("MediaCloud", "本地");
						StatService.trackCustomKVEvent(VideoPlayerActivity.this,
								"PlayVideoNum", prop1);
						break;
					case MEDIA_SOURCE_DLNA:
						map.put("DLNA", strSource);
						// 腾讯统计
						Properties prop2 = new Properties();
						prop2.setProperty("DLNA", strSource);
						StatService.trackCustomKVEvent(VideoPlayerActivity.this,
								"PlayVideoNum", prop2);
						break;
					case MEDIA_SOURCE_AIRPLAY:
						map.put("AIRPLAY", strSource);
						// 腾讯统计
						Properties prop3 = new Properties();
						prop3.setProperty("AIRPLAY", strSource);
						StatService.trackCustomKVEvent(VideoPlayerActivity.this,
								"PlayVideoNum", prop3);
						break;
					case MEDIA_SOURCE_MicroEyeshot:
						// If this check fails the case falls through to default, so StatService
						// records nothing and MobclickAgent gets an empty map; otherwise the first
						// space-separated word of the name is also tracked as its own event.
						if (mFileName != null && mFileName != "") {
							StatService
									.trackCustomEvent(VideoPlayerActivity.this,
											"MicroEyeshot",
											mFileName.split(" ")[0]);
							// 腾讯统计
							Properties prop4 = new Properties();
							prop4.setProperty("MicroEyeshot", strSource);
							StatService.trackCustomKVEvent(
									VideoPlayerActivity.this, "PlayVideoNum",
									prop4);
							break;
						}
					default:
						break;
					}
					MobclickAgent.onEvent(VideoPlayerActivity.this,
							"PlayVideoNum", map);
				}

			}
		});

		// Unlike the audio player, completion also calls exit.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Log.d(TAG, "setOnCompletionListener");
				onCompletionAV();
				exit();
			}
		});

		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d(TAG, "setOnErrorListener  what: " + what + "   extra: "
						+ extra);
				if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
						|| what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					popToastWarn(getString(R.string.video_load_fail));
					onErrorAV();
				}
				return true;
			}
		});

		// The info listener is only installed above JELLY_BEAN_MR1, so older devices get no
		// buffering bar, no timeout exit and no duration retry.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					Log.d(TAG, "setOnInfoListener： " + what + " " + extra);
					switch (what) {
					case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
						Log.d(TAG, "setOnInfoListener：  MEDIA_ERROR_TIMED_OUT");
						popToastWarn(getString(R.string.video_load_fail));
						exit();
						break;
					case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
						Log.d(TAG,
								"setOnInfoListener：  MEDIA_INFO_VIDEO_RENDERING_START");
						// If no duration was read at prepare time (zero or less), onPreparedAV
						// runs again once rendering starts.
						if (mPlayStateData.duration <= 0) {
							onPreparedAV();
						}
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						Log.d(TAG,
								"setOnInfoListener：  MEDIA_INFO_BUFFERING_START");
						mVideoDownLoadProgressBar.setVisibility(View.VISIBLE);
						// Buffering starts the bar at 1 and queues the first fake step after 1000
						// ms; the handler below then adds 8 every 500 ms.
						mVideoDownLoadProgressBar.setProgress(1);
						mFakeProgressBarHandler
								.sendEmptyMessageDelayed(
										FakeProgressHandlerMsg.ADD_PROGRESS
												.ordinal(), 1000);
						if (mPlayStateData.duration <= 0) {
							Log.d(TAG, "get duration faill !!!!");
							onPreparedAV();
						}
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						Log.d(TAG, "setOnInfoListener： MEDIA_INFO_BUFFERING_END ");
						mVideoDownLoadProgressBar.setVisibility(View.INVISIBLE);
						mFakeProgressBarHandler
								.removeMessages(FakeProgressHandlerMsg.ADD_PROGRESS
										.ordinal());
						break;
					// Real progress arrives in extra with this code, so pending fake steps are
					// cancelled and the bar shows extra.
					case 704:
						Log.d(TAG, "setOnInfoListener： downing ");
						mFakeProgressBarHandler
								.removeMessages(FakeProgressHandlerMsg.ADD_PROGRESS
										.ordinal());
						mVideoDownLoadProgressBar.setProgress(extra);
						break;
					}
					return false;
				}
			});
		}

		init();

	}

	/**
	 * Each message adds 8 while the bar is below 90 and then queues the next step. Starting from 1
	 * the values run 9, 17, … 89, then 97; 97 is not below 90, so stepping stops after 12 steps.
	 * BUFFERING_END or code 704 removes the pending steps.
	 */
	private Handler mFakeProgressBarHandler = new Handler() {

		public void handleMessage(Message msg) {
			int pro = mVideoDownLoadProgressBar.getProgress();
			if (pro < 90) {
				pro += 8;
				mVideoDownLoadProgressBar.setProgress(pro);
				mFakeProgressBarHandler
						.sendEmptyMessageDelayed(
								FakeProgressHandlerMsg.ADD_PROGRESS.ordinal(),
								500);
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The buffering bar is hidden whenever the activity pauses.
		mVideoDownLoadProgressBar.setVisibility(View.INVISIBLE);
		MobclickAgent.onPause(this);
		StatService.onPause(this);
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		exit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	protected void init() {
		// Set before super.init() so the shared setup treats this screen as a video player.
		mIsVideo = true;
		super.init();
	}

	/*
	 * 退出播放
	 */
	public void exit() {
		super.exit();
		// Zeroed after the base exit so the info listener's duration <= 0 checks treat the next
		// source as not yet measured.
		mPlayStateData.duration = 0;
		mPlayStateData.pos = 0;
	}

	@Override
	protected void setUriAV(Uri uri) {
		try {
			// setVideoURI makes VideoView prepare the source itself, so no explicit prepare call
			// is made; the prepared listener closes the wait dialog shown next.
			mPlayer.setVideoURI(uri);
			Log.d(TAG, "setUriAV");

			showPrepareWarnDialog(mFileName);
			mVideoDownLoadProgressBar.setVisibility(View.INVISIBLE);
		} catch (Exception e) {

		}
	}

	@Override
	protected void playAV() {
		mPlayer.start();
		mVideoDownLoadProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void stopAV() {
		mPlayer.stopPlayback();
	}

	@Override
	protected void pauseAV() {
		Log.d(TAG, "pauseAV");
		// Pause, resume and seek each show the control container and refresh the UI before acting
		// on the player.
		mFocusManager.setContainershow(true);
		timerUpdateUI();
		mPlayer.pause();
		mVideoDownLoadProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void resumeAV() {
		Log.d(TAG, "pauseAV");
		mFocusManager.setContainershow(true);
		timerUpdateUI();
		mPlayer.start();
		mVideoDownLoadProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void seekAV(int pos) {
		Log.d(TAG, "seekAV pos: " + pos);
		mFocusManager.setContainershow(true);
		timerUpdateUI();
		mPlayer.seekTo(pos);
	}

	@Override
	protected int getCurTimeAV() {
		return mPlayer.getCurrentPosition();
	}

	@Override
	protected int getTotalTimeAV() {
		return mPlayer.getDuration();
	}

	@Override
	protected boolean isPlayingAV() {
		return mPlayer.isPlaying();
	}

	/**
	 * 解析视频来自于哪种视频网站
	 * 
	 * @param url
	 * @return
	 */
	private String getVideoSource(String url) {
		String strSource = null;
		// The first match wins, so order matters: a URL containing both "youku" and "qq" gets the
		// youku label. With no match the fallback label is returned, never null.
		if (url.contains("youku")) {
			strSource = "优酷";

		} else if (url.contains("iqiyi")) {
			strSource = "爱奇艺";

		} else if (url.contains("tudou")) {
			strSource = "土豆";

		} else if (url.contains("qq")) {
			strSource = "腾讯";

		} else if (url.contains("letv")) {
			strSource = "乐视";

		} else if (url.contains("sohu")) {
			strSource = "搜狐";

		} else if (url.contains("kankan")) {
			strSource = "讯雷";

		} else if (url.contains("bestv")) {
			strSource = "百视通";

		} else {
			strSource = "其它";
		}

		return strSource;
	}

	/**
	 * The ordinal of ADD_PROGRESS (0) serves as the Handler message code, both when sending and
	 * when removing.
	 */
	public enum FakeProgressHandlerMsg {
		ADD_PROGRESS,
	}
}
