/*
 * Robolectric tests of the daily time setting. The first drives the menu, the settings screen and
 * the time dialog; the second drives a boot and checks the alarm that AlarmManagerUpdateService
 * sets. The tests seed and read the time under "horario_hour" and "horario_minute" in the default
 * shared preferences, before the code under test runs.
 */
package net.talrotor.sabedoriacore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import net.talrotor.sabedoriacore.activity.AlarmManagerUpdateService;
import net.talrotor.sabedoriacore.activity.MainActivity;
import net.talrotor.sabedoriacore.activity.MyPreferenceFragment;
import net.talrotor.sabedoriacore.activity.SettingsActivity;
import net.talrotor.sabedoriacore.widget.SabedoriaWidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Clicks the first entry of the preference screen to open its time dialog, sets the picker,
     * and presses the given button. It then idles the main looper so the change listener and any
     * posted work run before the caller checks.
     */
    private static void choose(MyPreferenceFragment fragment, int hour, int minute, int button) {
        fragment.getPreferenceScreen().onItemClick(null, null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStored(int hour, int minute) {
        // The default -1 makes a missing key fail here instead of passing as 0.
        assertEquals(hour, preferences.getInt("horario_hour", -1));
        assertEquals(minute, preferences.getInt("horario_minute", -1));
    }

    @Test
    public void okStoresTheChosenTimeAndShowsItAnyOtherButtonChangesNothing() throws Exception {
        // Seeded before the settings screen exists, so the fragment's first summary shows "21:30".
        preferences.edit().putInt("horario_hour", 21).putInt("horario_minute", 30).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.settle();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // Item 0 is the only menu item. The activity it starts is recorded, not launched, so the
        // next line builds it from the recorded intent.
        main.onOptionsItemSelected(menu.getItem(0));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        MyPreferenceFragment fragment = (MyPreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference time = fragment.findPreference("horario");
        assertEquals("21:30", time.getSummary().toString());

        // OK with 7 and 5 stores 07:05, shows it zero-padded, and starts the alarm service through
        // the fragment's listener.
        choose(fragment, 7, 5, DialogInterface.BUTTON_POSITIVE);
        assertStored(7, 5);
        assertEquals("07:05", time.getSummary().toString());
        assertEquals(AlarmManagerUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Cancel leaves both the stored time and the summary at 07:05.
        choose(fragment, 9, 10, DialogInterface.BUTTON_NEGATIVE);
        assertStored(7, 5);
        assertEquals("07:05", time.getSummary().toString());
    }

    @Test
    public void aBootSetsTheDailyAlarmAtTheStoredTimeThatUpdatesTheWidgets() throws Exception {
        preferences.edit().putInt("horario_hour", 7).putInt("horario_minute", 5).commit();
        // The widget is created before the boot, so its ID is read into the alarm's broadcast.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SabedoriaWidgetProvider.class, R.layout.widget_layout);
        Launcher.settle();

        // After the boot broadcast and an idle looper, Robolectric holds the resulting service
        // start as an intent. The service is then built from it and run by hand.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<AlarmManagerUpdateService> service = Robolectric
                .buildService(AlarmManagerUpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Confirms the service stopped itself after setting the alarm.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger falls at 07:05 local time and within the next day, whichever day that is.
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        long untilThen = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(untilThen > 0 && untilThen <= AlarmManager.INTERVAL_DAY);
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // The saved intent is the one the alarm will broadcast.
        Intent update = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(SabedoriaWidgetProvider.class.getName(), update.getComponent().getClassName());
        // Exactly the one widget created above is asked to update.
        assertArrayEquals(new int[]{widgetId}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }
}
