/*
 * Reads the stored hour and minute, works out the next moment that time of day comes round, and
 * gives the alarm manager a daily repeating broadcast that asks SabedoriaWidgetProvider to update
 * the widgets that exist right now. Each start builds the schedule again from the current
 * preferences and widget list, and then stops the service.
 */
package net.talrotor.sabedoriacore.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.Calendar;

import net.talrotor.sabedoriacore.R;
import net.talrotor.sabedoriacore.widget.SabedoriaWidgetProvider;

/**
 * Sets the daily alarm that updates every widget at the time chosen in the settings, then stops.
 */
public class AlarmManagerUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The hour and minute are stored under this key with "_hour" and "_minute" appended. A
        // missing value reads as 0, so with nothing stored the alarm falls at 00:00.
        String key = getString(R.string.chave_horario);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, sharedPreferences.getInt(key + "_hour", 0));
        calendar.set(Calendar.MINUTE, sharedPreferences.getInt(key + "_minute", 0));
        // Zeroing seconds and milliseconds puts the trigger exactly on the minute. For example, at
        // 08:00 with 07:05 stored, today's 07:05 is not later than now, so the next step moves it
        // to tomorrow; 21:30 would stay today.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The next time of day that is still to come.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        Intent updateIntent = new Intent(this, SabedoriaWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The widget IDs are fixed into the intent here, so a widget added later is not in the
        // broadcast until this service runs again.
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, SabedoriaWidgetProvider.class)));
        // With the same request code and intent, a later start gets the same PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras with the current IDs.
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(this, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC counts in wall-clock time and does not wake the device; the broadcast then repeats
        // each INTERVAL_DAY after the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, updatePendingIntent);

        // START_NOT_STICKY keeps the system from restarting the service once the alarm is set.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
