package com.ixravik.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WkdBroadcastAssistTest {

	@Test
	public void networkUpDeletesTheTmpFiles() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "tmp_1com.example.demo.apk", "tmp_x", "post.xml" }) {
			new File(app.getFilesDir(), name).createNewFile();
		}
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[post.xml]", Arrays.toString(app.getFilesDir().list()));
	}
}
