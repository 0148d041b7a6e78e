package net.talrotor.sabedoriacore;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.talrotor.sabedoriacore.activity.MainActivity;
import net.talrotor.sabedoriacore.widget.SabedoriaWidgetProvider;

/**
 * The start: Robolectric stands in for the phone. Launches MainActivity as the home screen does,
 * prints the chapters it lists, then adds one widget and prints its text.
 * Run with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Lets the app's AsyncTasks, and the tasks they start in turn, run to their end.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws InterruptedException {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        settle();

        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            System.out.println(((TextView) row.findViewById(android.R.id.text1)).getText() + ". "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }

        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widgetId = shadowOf(widgets).createWidget(SabedoriaWidgetProvider.class, R.layout.widget_layout);
        settle();
        System.out.println("Widget: " + ((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget_text)).getText());
    }
}
