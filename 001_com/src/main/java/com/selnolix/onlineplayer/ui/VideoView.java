package com.selnolix.onlineplayer.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * The platform VideoView with what the player adds: a paused flag, seek-complete and buffering
 * listeners on the MediaPlayer, the video size, and the picture scale (0 original, 1 wide screen,
 * 2 16:9, 3 4:3).
 */
public class VideoView extends android.widget.VideoView {
	private static final float[] RATIOS = { 0f, 0f, 16f / 9f, 4f / 3f };

	private boolean mPausing;
	private int mLayout;
	private int mVideoWidth;
	private int mVideoHeight;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoWidth = mp.getVideoWidth();
				mVideoHeight = mp.getVideoHeight();
				mp.setOnSeekCompleteListener(mOnSeekCompleteListener);
				mp.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
			}
		});
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	@Override
	public void setVideoPath(String path) {
		mPausing = false;
		super.setVideoPath(path);
	}

	@Override
	public void start() {
		mPausing = false;
		super.start();
	}

	@Override
	public void pause() {
		super.pause();
		mPausing = true;
	}

	@Override
	public void stopPlayback() {
		mPausing = false;
		super.stopPlayback();
	}

	public boolean isPausing() {
		return mPausing;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public void setVideoLayout(int layout) {
		mLayout = layout;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mLayout == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		float ratio = RATIOS[mLayout];
		if (ratio != 0f) {
			if (width > height * ratio) {
				width = (int) (height * ratio);
			} else {
				height = (int) (width / ratio);
			}
		}
		setMeasuredDimension(width, height);
	}
}
