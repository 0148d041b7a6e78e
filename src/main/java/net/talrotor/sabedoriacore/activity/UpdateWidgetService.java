/*
 * Passes the widget ID from the start intent to a background task and stops at once, while the
 * task finishes on its own thread.
 */
package net.talrotor.sabedoriacore.activity;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

import net.talrotor.sabedoriacore.task.UpdateWidgetRandomChapterTask;

/**
 * Puts another random chapter on the widget given by EXTRA_WIDGET_ID.
 */
public class UpdateWidgetService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without the extra, the task gets AppWidgetManager.INVALID_APPWIDGET_ID.
        new UpdateWidgetRandomChapterTask(this).execute(intent.getIntExtra("EXTRA_WIDGET_ID", AppWidgetManager.INVALID_APPWIDGET_ID));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
