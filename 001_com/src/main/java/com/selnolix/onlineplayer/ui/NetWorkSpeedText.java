package com.selnolix.onlineplayer.ui;

import android.content.Context;
import android.net.TrafficStats;
import android.util.AttributeSet;
import android.widget.TextView;

/** Shows the download speed, from the received-bytes count each second, while it is visible. */
public class NetWorkSpeedText extends TextView {
	private static final int INTERVAL = 1000;
	private long mLastBytes = -1;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			long bytes = TrafficStats.getTotalRxBytes();
			if (mLastBytes >= 0 && bytes >= mLastBytes) {
				setText((bytes - mLastBytes) * 1000 / INTERVAL / 1024 + "KB/s");
			}
			mLastBytes = bytes;
			postDelayed(this, INTERVAL);
		}
	};

	public NetWorkSpeedText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		quit();
		if (visibility == VISIBLE) {
			mLastBytes = -1;
			mTick.run();
		}
	}

	public void quit() {
		removeCallbacks(mTick);
	}
}
