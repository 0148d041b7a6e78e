/*
 * Puts a MyPreferenceFragment in the content area. replace swaps out any fragment already there,
 * so the screen holds only one.
 */
package net.talrotor.sabedoriacore.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the settings screen.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
    }
}
