package com.selnolix.onlineplayer.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.mediaSharePlayer.R;

/** A toast in the player's own look (layout online_toast), shown for a given time. */
public class OnlineToast {
	private final Toast mToast;
	private TextView mText;

	public OnlineToast(Context context) {
		mToast = new Toast(context);
	}

	public void setView(View view) {
		mToast.setView(view);
		mText = (TextView) view.findViewById(R.id.on_toast_text);
	}

	public void setText(String text) {
		mText.setText(text);
	}

	public void show(int ms) {
		mToast.setDuration(ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		mToast.show();
	}
}
