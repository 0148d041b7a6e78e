/*
 * Lets the user pick a time in a 24-hour TimePicker dialog and stores it as two int preferences:
 * the key plus "_hour" and the key plus "_minute". onBindDialogView loads the stored values into
 * the picker. onClick reads the picker back and saves it only for the positive button, so the
 * dialog must be bound before a click arrives.
 */
package net.talrotor.sabedoriacore.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import net.talrotor.sabedoriacore.R;
import net.talrotor.sabedoriacore.activity.MyPreferenceFragment;

public class TimePickerSettingsDialog extends DialogPreference {

    private TimePicker timePicker;

    public TimePickerSettingsDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.time_picker);
    }

    @Override
    protected void onBindDialogView(View view) {

        timePicker = view.findViewById(R.id.time_picker);

        SharedPreferences sharedPreferences = getSharedPreferences();

        // Missing values default to 0, so a time never saved opens at 00:00.
        timePicker.setCurrentHour(sharedPreferences.getInt(getKey() + "_hour", 0));
        timePicker.setCurrentMinute(sharedPreferences.getInt(getKey() +"_minute", 0));
        timePicker.setIs24HourView(true);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Any other button leaves the stored time and the summary unchanged.
        if (which == DialogInterface.BUTTON_POSITIVE) {

            Integer hour = timePicker.getCurrentHour();
            Integer minute = timePicker.getCurrentMinute();

            SharedPreferences.Editor editor = getEditor();

            editor.putInt(getKey() + "_hour",  hour);
            editor.putInt(getKey() + "_minute",  minute);
            editor.commit();

            setSummary(MyPreferenceFragment.NUMBER_FORMAT.format(hour) + ":" +MyPreferenceFragment.NUMBER_FORMAT.format(minute));
        }
    }
}
