package com.selnolix.mediaSharePlayer.common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终滚动显示的TextView：总是报告自己有焦点，跑马灯不会停
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
