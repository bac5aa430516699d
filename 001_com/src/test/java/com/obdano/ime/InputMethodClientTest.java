package com.obdano.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputMethodClientTest {

	@Test
	public void remoteKeysGoThroughTheInputMethodHomeAndVolumeToTheSystem() throws Exception {
		com.obdano.parse.Remotes.clear(InputMethodClient.class, "sInputMethodClient");
		Application app = RuntimeEnvironment.getApplication();
		IMEService ime = Robolectric.buildService(IMEService.class).create().get();
		final List<String> keys = new ArrayList<>();
		BaseInputConnection ic = new BaseInputConnection(new View(app), true) {
			@Override
			public boolean sendKeyEvent(KeyEvent event) {
				keys.add(event.getAction() + ":" + event.getKeyCode());
				return true;
			}
		};
		EditorInfo ei = new EditorInfo();
		((InputMethod) ime.onCreateInputMethodInterface()).startInput(ic, ei);

		InputMethodClient client = InputMethodClient.getInstance(app);
		client.executeIr((short) 103);
		client.executeIr((short) 11);
		assertEquals("[0:19, 1:19, 0:7, 1:7]", keys.toString());

		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		client.executeIr((short) 115);
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		client.executeIr((short) 102);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(4, keys.size());
	}
}
