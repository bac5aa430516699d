/*
 * Starts VideoPlayerActivity with a play intent for a URL. A doer registered on the shared
 * PlayerInterface records each reported state with its URL. The test checks the states reported
 * after preparing, after an exit command, and after a media error. Teardown unregisters the doer
 * so later tests start without it.
 */
package com.selnolix.mediaSharePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;

import com.selnolix.mediaSharePlayer.playerinterface.PlayCmdData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayStateData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.MediaType;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.PlayCMD;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video screen, which PlayerInterface itself never opens (VIDEO goes to the online player). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

	@After
	public void release() {
		PlayerInterface.mInstance.unregisterDoer();
	}

	@Test
	public void videoScreenPlaysReportsAndExits() throws Exception {
		// A copy-on-write list lets the doer add entries while the test reads the last ones.
		List<String> states = new CopyOnWriteArrayList<String>();
		PlayerInterface.mInstance.registerDoer(new PlayStateData.IPlayStateDataDoer() {
			public void onReceive(PlayStateData d) {
				states.add(d.state + " " + d.fileURL);
			}

			public void stopDataTimer() {
			}
		}, RuntimeEnvironment.getApplication());
		String url = "http://127.0.0.1:9/video/v.mp4";
		// Media type and command go in as enum ordinals, together with the file URL, as intent
		// extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
				.putExtra("MediaType", MediaType.MEDIA_TYPE_VIDEO.ordinal())
				.putExtra("PlayCMD", PlayCMD.PLAY_CMD_PLAY.ordinal()).putExtra("FileURL", url);
		VideoPlayerActivity act = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		// Idles the main looper so work posted while the activity started has run before the view
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		VideoView view = (VideoView) act.findViewById(R.id.video_view);
		assertEquals(url, shadowOf(view).getVideoURIString());
		// Calls the prepared listener through the shadow. The last recorded state must then be
		// play for the same URL.
		shadowOf(view).getOnPreparedListener().onPrepared(null);
		assertEquals("PLAY_STATE_PLAY " + url, states.get(states.size() - 1));
		PlayCmdData exit = new PlayCmdData();
		exit.type = MediaType.MEDIA_TYPE_VIDEO;
		exit.cmd = PlayCMD.PLAY_CMD_EXIT;
		// The exit goes through PlayerInterface.sendData, the same path a phone's command takes,
		// not straight to the activity.
		PlayerInterface.mInstance.sendData(exit);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("PLAY_STATE_EXIT " + url, states.get(states.size() - 1));
		assertTrue(act.isFinishing());

		// A second activity from the same intent covers the error path. After a server-died error
		// the last two states are error and then exit, and the activity finishes.
		act = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		view = (VideoView) act.findViewById(R.id.video_view);
		shadowOf(view).getOnPreparedListener().onPrepared(null);
		shadowOf(view).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertEquals("PLAY_STATE_ERROR " + url, states.get(states.size() - 2));
		assertEquals("PLAY_STATE_EXIT " + url, states.get(states.size() - 1));
		assertTrue(act.isFinishing());
	}
}
