/*
 * Checks the settings screen and the input dialog through Robolectric. The first test clicks the
 * first preference and reads the stored prediction choice. The second switches Settings.Secure
 * DEFAULT_INPUT_METHOD between this service and another input method, checks which panel of
 * InputDialog is visible, and clicks its confirm button to see the input method settings start.
 */
package com.obdano.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.ixravik.ui.InputDialog;
import com.obdano.inputmethod.SettingsActivity;
import com.obdano.multiscreen.tv.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeSettingsAndSwitchTest {

	@Test
	public void settingsScreenStoresThePredictionChoice() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Lets posted work load the preference screen before it is queried.
		shadowOf(Looper.getMainLooper()).idle();
		// nothing here answers the advanced entry's intent
		assertNull(settings.getPreferenceScreen().findPreference("advanced"));
		// Clicking position 0 is expected to store prediction as false; reading it with a default
		// of true shows it was written.
		settings.getListView().performItemClick(null, 0, 0);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("prediction", true));
	}

	@Test
	public void inputDialogTellsWhetherThisImeIsCurrentAndSwitchOpensTheImeSettings() {
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		// Names this package's IMEService as the current input method, so the dialog should show
		// the panel for it.
		Settings.Secure.putString(launcher.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				"com.obdano.multiscreen.tv/com.obdano.ime.IMEService");
		InputDialog dialog = new InputDialog(launcher);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_our_input).getVisibility());

		Settings.Secure.putString(launcher.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				"com.example/.OtherIme");
		// Regaining focus is expected to make the dialog check the current input method again; one
		// second of looper time lets that run.
		dialog.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_tips_input).getVisibility());

		ResolveInfo imeSettings = new ResolveInfo();
		imeSettings.activityInfo = new ActivityInfo();
		imeSettings.activityInfo.packageName = "com.android.settings";
		imeSettings.activityInfo.name = "InputMethodSettings";
		// Registers an activity for the input method settings intent, so the click has a target to
		// start.
		shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(
				new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), imeSettings);
		dialog.findViewById(R.id.wkd_input_sure).performClick();
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS,
				shadowOf(launcher).getNextStartedActivity().getAction());
	}
}
