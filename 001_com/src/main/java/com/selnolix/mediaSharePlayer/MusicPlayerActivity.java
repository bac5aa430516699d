/*
 * Plays audio through one MediaPlayer and fills in the *AV hooks overridden from AVPlayerActivity:
 * set source, play, pause, resume, stop, seek and position queries. It also shows a lyric view and
 * a spinning CD image. setUriAV resets the player, sets the source, starts asynchronous
 * preparation and shows a wait dialog; the prepared listener later closes that dialog and passes
 * control on through onPreparedAV. Buffering info drives the round progress bar. Stopping the
 * activity calls exit, which releases the player.
 */
package com.selnolix.mediaSharePlayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.selnolix.mediaSharePlayer.common.customview.LyricView;
import com.selnolix.mediaSharePlayer.common.customview.RoundProgressBar;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

public class MusicPlayerActivity extends AVPlayerActivity {

	private static final String TAG = "MusicPlayerActivity";
	private LyricView mLyricview;
	/**
	 * Created once with the activity and reused for every track through reset in setUriAV; exit
	 * releases it, after which it cannot be used again.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();

	private RoundProgressBar mMusicDownLoadProgressBar;

	private ImageView mIVCD;

	Animation mAnimCD;

	/**
	 * Info code whose extra value the info listener passes straight to the download progress bar.
	 */
	private static final int LOADING = 704;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_player);
		mLyricview = (LyricView) findViewById(R.id.lyric_view);
		mMusicDownLoadProgressBar = (RoundProgressBar) findViewById(R.id.downLoadProgressBar);
		mIVCD = (ImageView) findViewById(R.id.iv_cd);

		mAnimCD = AnimationUtils.loadAnimation(this, R.anim.m_rotate_cd);

		// Fires when prepareAsync from setUriAV finishes: closes the wait dialog opened there,
		// hands over to onPreparedAV, then counts one played song with both analytics services.
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				cancelPrepareWarnDlg();
				onPreparedAV();
				// 点击播放歌曲数统计
				MobclickAgent.onEvent(MusicPlayerActivity.this, "PlaySongNum");
				StatService.trackCustomEvent(MusicPlayerActivity.this,
						"PlaySongNum");
			}
		});

		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {

				onCompletionAV();
			}
		});

		// MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_SERVER_DIED show a toast and call onErrorAV; other
		// codes (such as a call made in the wrong state) are just logged. Returning true stops
		// MediaPlayer from also calling onCompletion.
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d(TAG, "MediaPlayer.Error what : " + what + " extra: "
						+ extra);
				if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
						|| what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					popToastWarn(getString(R.string.music_load_fail));
					onErrorAV();
					Log.d(TAG, "reset");
				}
				return true;
			}
		});

		// Buffering start resets the bar to 0 and shows it, buffering end hides it, and LOADING
		// sets it to extra; returning false marks the info as not handled.
		mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Log.d(TAG, "setOnInfoListener： " + what + "  " + extra);
				switch (what) {
				case LOADING:
					mMusicDownLoadProgressBar.setProgress(extra);
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					mMusicDownLoadProgressBar.setProgress(0);
					mMusicDownLoadProgressBar.setVisibility(View.VISIBLE);
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					mMusicDownLoadProgressBar.setVisibility(View.INVISIBLE);
					break;
				case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
					popToastWarn(getString(R.string.music_load_fail));
					exit();
				}
				return false;
			}
		});

		init();
	}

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
		MobclickAgent.onPause(this);
		StatService.onPause(this);
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		// Stopping the activity ends playback outright rather than pausing it, and exit releases
		// the MediaPlayer.
		exit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void exit() {
		
		// The base shutdown runs first while the player is still live; release comes last because
		// a released MediaPlayer accepts no further calls.
		super.exit();
		mPlayer.release();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new play intent reuses this activity and its player, and the intent is passed to
		// initData.
		initData(intent);
	}

	@Override
	protected void init() {
		// Set before super.init() so the shared setup treats this screen as an audio player.
		mIsVideo = false;
		super.init();
	}

	@Override
	protected void timerUpdateUI() {
		super.timerUpdateUI();
		// After the base update, highlights the lyric line for the current position on each timer
		// tick.
		mLyricview.SelectIndex(mPlayStateData.pos);
	}

	@Override
	protected void setUriAV(Uri uri) {
		// reset returns the player to the idle state from any state, and setDataSource needs that
		// state when a second track is loaded.
		mPlayer.reset();

		try {
			mPlayer.setDataSource(MusicPlayerActivity.this, uri);
			Log.d(TAG, uri.toString());
			mLyricview.downLoadLyricView(this, uri.toString());
			// Preparation is asynchronous, so the wait dialog shown next stays up until the
			// prepared listener cancels it.
			mPlayer.prepareAsync();

			showPrepareWarnDialog(mFileName);
			mMusicDownLoadProgressBar.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			// Reported as the error listener does, once play() has sent its PLAY state.
			Log.d(TAG, "setDataSource failed: " + e);
			popToastWarn(getString(R.string.music_load_fail));
			mHandler.post(new Runnable() {
				public void run() {
					onErrorAV();
				}
			});
		}
	}

	@Override
	protected void playAV() {
		mPlayer.start();

		mMusicDownLoadProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void stopAV() {
		mPlayer.stop();
		// Clears the stored length and position so the UI shows zero after a stop.
		mPlayStateData.duration = 0;
		mPlayStateData.pos = 0;
	}

	@Override
	protected void pauseAV() {
		mPlayer.pause();
		mMusicDownLoadProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void resumeAV() {
		mPlayer.start();
		mMusicDownLoadProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void seekAV(int pos) {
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

	protected void onPlayUpdateUI() {
		super.onPlayUpdateUI();

		// The CD spins on play and resume, and its animation is cleared on pause and stop.
		mIVCD.startAnimation(mAnimCD);
	}

	protected void onResumeUpdateUI() {
		super.onResumeUpdateUI();

		mIVCD.startAnimation(mAnimCD);
	}

	protected void onPauseUpdateUI() {
		super.onPauseUpdateUI();

		mIVCD.clearAnimation();
	}

	protected void onStopUpdateUI() {
		super.onStopUpdateUI();

		mIVCD.clearAnimation();
	}
}
