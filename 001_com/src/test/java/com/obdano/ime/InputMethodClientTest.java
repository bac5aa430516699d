/*
 * Checks that, with remote way 2 forced on the RemoteClient singleton, phone keys given to
 * RemoteMsgHandler reach an editor as key events through IMEService, recorded as action:code
 * pairs.
 */
package com.obdano.ime;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;

import com.ixravik.packethandle.RemoteMsgHandler;
import com.obdano.parse.RemoteClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import obdano.network.protocol.RemoteControlInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputMethodClientTest {

	@Test
	public void withNoVendorDaemonRemoteKeysReachTheEditorThroughTheInputMethod() throws Exception {
		// Clears the static client so none made by an earlier test is reused.
		com.obdano.parse.Remotes.clear(InputMethodClient.class, "sInputMethodClient");
		Application app = RuntimeEnvironment.getApplication();
		IMEService ime = Robolectric.buildService(IMEService.class).create().get();
		final List<String> keys = new ArrayList<>();
		// Overrides sendKeyEvent to record each event instead of delivering it.
		BaseInputConnection ic = new BaseInputConnection(new View(app), true) {
			@Override
			public boolean sendKeyEvent(KeyEvent event) {
				keys.add(event.getAction() + ":" + event.getKeyCode());
				return true;
			}
		};
		((InputMethod) ime.onCreateInputMethodInterface()).startInput(ic, new EditorInfo());

		RemoteMsgHandler handler = RemoteMsgHandler.getInstance(app);
		// remote way 2: no vendor daemon on this box, adb open
		Field way = RemoteClient.class.getDeclaredField("mCurRemoteWay");
		way.setAccessible(true);
		way.setInt(RemoteClient.getInstance(), 2);
		for (int key : new int[] {103, 11}) {
			RemoteControlInfo info = new RemoteControlInfo();
			info.setCmd(4099);
			info.setRemotekey(key);
			handler.onHandler(1, info);
		}
		// Keys 103 and 11 are expected as codes 19 and 7, each as down (0) then up (1).
		assertEquals("[0:19, 1:19, 0:7, 1:7]", keys.toString());
	}
}
