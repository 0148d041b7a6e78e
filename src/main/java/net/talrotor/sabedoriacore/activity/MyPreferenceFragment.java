/*
 * Shows the settings from R.xml.preferences with the stored time as an HH:MM summary. While it
 * exists, it listens for preference changes and starts AlarmManagerUpdateService on each one, so
 * the daily alarm follows the new time. Registering in onCreate and unregistering in onDestroy tie
 * the listener to the fragment's life.
 */
package net.talrotor.sabedoriacore.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import java.text.DecimalFormat;

import net.talrotor.sabedoriacore.R;

/**
 * The daily time at which the widget gets a new chapter. A change of it sets the alarm again.
 */
public class MyPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The "00" pattern pads to two digits: 7 becomes "07" and 21 stays "21", giving "07:05".
     */
    public static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("00");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        String key = getString(R.string.chave_horario);
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        // Missing values read as 0, which shows "00:00".
        findPreference(key).setSummary(NUMBER_FORMAT.format(sharedPreferences.getInt(key + "_hour", 0)) + ":"
                + NUMBER_FORMAT.format(sharedPreferences.getInt(key + "_minute", 0)));
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any changed key restarts the alarm service, not only the time key.
        getActivity().startService(new Intent(getActivity(), AlarmManagerUpdateService.class));
    }
}
