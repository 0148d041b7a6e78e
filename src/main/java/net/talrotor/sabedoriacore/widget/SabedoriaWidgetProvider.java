/*
 * Responds to widget update broadcasts by passing the widget ids to one of two background tasks,
 * chosen by a boolean stored in private preferences.
 */
package net.talrotor.sabedoriacore.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;

import net.talrotor.sabedoriacore.task.PrepareDatabaseTask;
import net.talrotor.sabedoriacore.task.UpdateWidgetRandomChapterTask;

public class SabedoriaWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		int length = appWidgetIds.length;
		// The primitive ids are copied into a boxed Integer array, which is the form both tasks
		// receive.
		Integer widgetIds[] = new Integer[length];
		for (int x = 0; x < length; x++)
			widgetIds[x] = appWidgetIds[x];

		SharedPreferences settings = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		// A missing key reads as false, so a fresh install takes the preparation branch.
		boolean is_db_criado = settings.getBoolean("DBCRIADO", false);
		
		// Until the database has been created, build it first
		if (is_db_criado)
			new UpdateWidgetRandomChapterTask(context).execute(widgetIds);
		else
			new PrepareDatabaseTask(context, widgetIds).execute();			
	}
}
