package com.ixravik.xgpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdano.multiscreen.tv.R;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CustomPushReceiverTest {

	private static void push(Application app, String time) {
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("content",
				"{\"response\":{\"data\":[{\"type\":\"text\",\"url\":\"\",\"title\":\"Hi " + time
						+ "\"}]},\"time\":\"" + time + "\"}"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<View> views(Context ctx) {
		return ((ShadowWindowManagerImpl) shadowOf((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	@Test
	public void pushedNoticeShowsItsTitleAndGoesAfterItsTime() {
		Application app = RuntimeEnvironment.getApplication();
		push(app, "5");
		assertEquals(1, views(app).size());
		assertEquals("Hi 5", ((TextView) views(app).get(0).findViewById(R.id.inform_title)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		assertEquals(1, views(app).size());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(0, views(app).size());

		push(app, "x");
		assertEquals(1, views(app).size());
	}
}
