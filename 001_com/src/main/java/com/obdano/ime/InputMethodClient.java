package com.obdano.ime;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

import com.obdano.remoteframework.GeneralField;
import com.obdano.remoteframework.IRemoteClient;

/**
 * Remote client of the boxes with no vendor daemon (remote ways 2 and 4): the Linux key codes of
 * GeneralField are sent as Android keys through this app's input method, HOME starts the launcher
 * and the volume keys move the music stream.
 */
public class InputMethodClient implements IRemoteClient {

	private static volatile InputMethodClient sInputMethodClient;
	private Context mContext;

	private InputMethodClient(Context context) {
		mContext = context;
	}

	public static InputMethodClient getInstance(Context context) {
		if (sInputMethodClient == null) {
			synchronized (InputMethodClient.class) {
				if (sInputMethodClient == null) {
					sInputMethodClient = new InputMethodClient(context);
				}
			}
		}
		return sInputMethodClient;
	}

	@Override
	public IRemoteClient getInstance() {
		return sInputMethodClient;
	}

	/** Android key of a Linux key code, or 0 for none. */
	private int changeIr(int key) {
		switch (key) {
		case GeneralField.IR_UP:
			return KeyEvent.KEYCODE_DPAD_UP;
		case GeneralField.IR_DOWN:
			return KeyEvent.KEYCODE_DPAD_DOWN;
		case GeneralField.IR_LEFT:
			return KeyEvent.KEYCODE_DPAD_LEFT;
		case GeneralField.IR_RIGHT:
			return KeyEvent.KEYCODE_DPAD_RIGHT;
		case GeneralField.IR_OK:
			return KeyEvent.KEYCODE_DPAD_CENTER;
		case GeneralField.IR_BACK:
			return KeyEvent.KEYCODE_BACK;
		case GeneralField.IR_MENU:
			return KeyEvent.KEYCODE_MENU;
		case GeneralField.IR_DELETE:
			return KeyEvent.KEYCODE_DEL;
		case 11:	// KEY_0
			return KeyEvent.KEYCODE_0;
		default:
			if (key >= 2 && key <= 10) {	// KEY_1 .. KEY_9
				return KeyEvent.KEYCODE_1 + key - 2;
			}
			return 0;
		}
	}

	@Override
	public void executeIr(Short key) {
		Log.d("wkd_remote", "InputMethodClient executeIr:" + key);
		if (key == GeneralField.IR_HOME_102 || key == GeneralField.IR_HOME_8294) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else if (key == GeneralField.IR_VOL_UP || key == GeneralField.IR_VOL_DOWN) {
			AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, key == GeneralField.IR_VOL_UP
					? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		} else {
			int code = changeIr(key);
			// The keys reach the focused editor only while this app's input method is the current one.
			if (code != 0 && IMEService.instance != null) {
				IMEService.instance.sendDownUpKeyEvents(code);
			}
		}
	}

	@Override
	public void executeMouse(int... tpmouse) {}

	@Override
	public void executeInput(int... key_info) {}
}
