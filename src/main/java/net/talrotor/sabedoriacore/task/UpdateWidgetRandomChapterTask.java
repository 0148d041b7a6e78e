/*
 * Shows a chapter chosen by MainActivity.getRandomInt() in a home-screen widget. doInBackground
 * opens the database read-only and looks the chapter up by ordinal. onPostExecute closes the
 * adapter and, when the lookup succeeded, builds the widget's RemoteViews and pushes them through
 * AppWidgetManager.
 */
package net.talrotor.sabedoriacore.task;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import net.talrotor.sabedoriacore.R;
import net.talrotor.sabedoriacore.activity.MainActivity;
import net.talrotor.sabedoriacore.activity.UpdateWidgetService;
import net.talrotor.sabedoriacore.db.MyDbAdapter;
import net.talrotor.sabedoriacore.model.Chapter;

public class UpdateWidgetRandomChapterTask extends AsyncTask<Integer, String, Chapter> {

    private MyDbAdapter mDbHelper;
    private Context context;

    private SQLException exception;

    public UpdateWidgetRandomChapterTask(Context context) {
        this.context = context;
        this.mDbHelper = new MyDbAdapter(context);
    }

    @Override
    protected Chapter doInBackground(Integer... params) {
        mDbHelper.openReadOnly();
        Chapter capitulo = null;
        try {
            // fetchChapterByOrdinal throws SQLException when no row has that ordinal, so this
            // catch covers a missing chapter as well as a query error. Only params[0] is used, so
            // one widget id is served per run.
            capitulo = mDbHelper.fetchChapterByOrdinal(MainActivity.getRandomInt());
            capitulo.widgetId = params[0];
        } catch (SQLException e) {
            exception = e;
            Log.e("UpdateWidgetRandomChapterTask", "Erro ao buscar cap\u00edtulo do widget", e);
        }
        return capitulo;
    }

    @Override
    protected void onPostExecute(Chapter capitulo) {
        mDbHelper.close();

        // When the lookup failed, capitulo is null and the widget is left unchanged.
        if (exception == null) {

            Intent updateIntent = new Intent(context, UpdateWidgetService.class);
            updateIntent.putExtra("EXTRA_WIDGET_ID", capitulo.widgetId);
            // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's
            // extras, so tapping the button starts UpdateWidgetService with the latest widget id.
            PendingIntent updatePendingIntent = PendingIntent.getService(context.getApplicationContext(), 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent detalhesIntent = new Intent(context, MainActivity.class);
            detalhesIntent.putExtra("EXTRA_CAPITULO_INT", capitulo.ordinal);
            PendingIntent detalhesPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 1, detalhesIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // The text view shows the subject and, when tapped, opens MainActivity with this
            // chapter's ordinal.
            views.setTextViewText(R.id.widget_text, capitulo.subject);
            views.setOnClickPendingIntent(R.id.widget_button, updatePendingIntent);
            views.setOnClickPendingIntent(R.id.widget_text, detalhesPendingIntent);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(capitulo.widgetId, views);
        }
    }
}
