package com.obdano.ime;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The keyboard's saved choices: the soft keyboard type (1001 T9, 1002 full).
 */
public class SharedSetting {

	private static final String KEY_SKB_STATE = "skb_state";
	private SharedPreferences mPreferences;

	public SharedSetting(Context context) {
		mPreferences = context.getSharedPreferences("ime_setting", Context.MODE_PRIVATE);
	}

	public int getSKBState() {
		return mPreferences.getInt(KEY_SKB_STATE, 1002);
	}

	public void saveSKBState(int state) {
		mPreferences.edit().putInt(KEY_SKB_STATE, state).apply();
	}
}
