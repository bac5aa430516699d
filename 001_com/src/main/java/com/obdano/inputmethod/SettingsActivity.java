/*
 * Shows the input method's preference screen from an XML resource and keeps an entry only if the
 * activity behind it can be opened. onCreate loads the preferences, looks up the prediction
 * checkbox, sets the screen's change listener and prunes the advanced entry. onPreferenceChange
 * accepts every change.
 */
package com.obdano.inputmethod;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.obdano.wkdremotemodule.R;

import java.util.List;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    private CheckBoxPreference predictionPreference;
    private static String TAG = "SettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        PreferenceScreen prefScreen = getPreferenceScreen();
        // The cast needs the prediction key's preference to be a CheckBoxPreference; a missing key
        // gives null instead.
        predictionPreference = (CheckBoxPreference) prefScreen
                .findPreference(getString(R.string.setting_prediction_key));
        prefScreen.setOnPreferenceChangeListener(this);
        updatePreference(prefScreen, getString(R.string.setting_advanced_key));
        refreshState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }

    private void refreshState() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Removes the preference under key when its intent resolves to no installed activity, so the
     * entry never leads nowhere.
     */
    public void updatePreference(PreferenceGroup preferenceGroup, String key) {
        Preference preference = preferenceGroup.findPreference(key);
        // A key with no preference leaves the group unchanged.
        if (preference == null)
            return;
        Intent intent = preference.getIntent();
        // A preference without an intent is kept.
        if (intent != null) {
            PackageManager pm = getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            int listSize = list.size();
            // Traced: an intent that matches no activity gives an empty list, size 0, so the entry
            // is removed; one or more matches keep it.
            if (listSize == 0) {
                preferenceGroup.removePreference(preference);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets every new value be stored.
        return true;
    }
}
