package com.selnolix.mediaSharePlayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.selnolix.mediaSharePlayer.playerinterface.PlayCmdData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayStateData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.MediaType;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.PlayCMD;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Records the players' states ("STATE pos/duration url") and serves files on 127.0.0.1. */
public abstract class PlayerTestSupport {
	protected final List<String> mStates = new CopyOnWriteArrayList<String>();
	protected HttpServer mServer;
	protected Application mApp;

	@Before
	public void startRecording() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.start();
		mApp = RuntimeEnvironment.getApplication();
		PlayerInterface.mInstance.registerDoer(new PlayStateData.IPlayStateDataDoer() {
			public void onReceive(PlayStateData d) {
				mStates.add(d.state + " " + d.pos + "/" + d.duration + " " + d.fileURL);
			}

			public void stopDataTimer() {
			}
		}, mApp);
	}

	@After
	public void stopRecording() {
		mServer.stop(0);
		PlayerInterface.mInstance.unregisterDoer();
	}

	protected String serve(String path, byte[] body) {
		mServer.createContext(path, ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	protected static PlayCmdData cmd(MediaType type, PlayCMD c, String url, int pos) {
		PlayCmdData d = new PlayCmdData();
		d.type = type;
		d.cmd = c;
		d.fileURL = url;
		d.pos = pos;
		return d;
	}

	/** Runs the main looper until a recorded state starts with the prefix. */
	protected void waitFor(String prefix) throws InterruptedException {
		for (int i = 0; i < 250 && !has(prefix); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(mStates + " lacks " + prefix, has(prefix));
	}

	protected boolean has(String prefix) {
		for (String s : mStates) {
			if (s.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
