/*
 * Tests the home-screen widget under Robolectric. Creating a widget runs the provider, and the
 * text it then shows is matched against the bundled chapters' subjects to find which chapter is on
 * it. One test checks where the button and the text lead, and the other that UpdateWidgetService
 * fills a widget whose text was blanked.
 */
package net.talrotor.sabedoriacore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.talrotor.sabedoriacore.activity.MainActivity;
import net.talrotor.sabedoriacore.activity.UpdateWidgetService;
import net.talrotor.sabedoriacore.db.MyDbAdapter;
import net.talrotor.sabedoriacore.widget.SabedoriaWidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

    private int newWidget() throws InterruptedException {
        // settle lets the provider's background work finish before the widget's view is read.
        int widgetId = shadowOf(widgets).createWidget(SabedoriaWidgetProvider.class, R.layout.widget_layout);
        Launcher.settle();
        return widgetId;
    }

    /**
     * The ordinal of the bundled chapter whose subject the widget shows; fails when none is.
     */
    private int shownOrdinal(int widgetId) {
        CharSequence text = ((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget_text)).getText();
        MyDbAdapter db = new MyDbAdapter(app).openReadOnly();
        try {
            // Ordinals 1 to 7 cover the bundled chapters. The first match wins, so two equal
            // subjects would give the lower ordinal.
            for (int ordinal = 1; ordinal <= 7; ordinal++)
                if (db.fetchChapterByOrdinal(ordinal).subject.equals(text.toString()))
                    return ordinal;
        } finally {
            // Closed even when a lookup throws.
            db.close();
        }
        // Reached when no subject matches, for example an empty text.
        throw new AssertionError("not a chapter's subject: " + text);
    }

    @Test
    public void aNewWidgetShowsAChapterWithItsButtonAndTextWired() throws Exception {
        int widgetId = newWidget();
        int ordinal = shownOrdinal(widgetId);
        View widget = shadowOf(widgets).getViewFor(widgetId);

        // The button starts UpdateWidgetService with this widget's own ID; the default -1 makes a
        // missing extra fail.
        widget.findViewById(R.id.widget_button).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(), service.getComponent().getClassName());
        assertEquals(widgetId, service.getIntExtra("EXTRA_WIDGET_ID", -1));

        // The text opens MainActivity with the ordinal of the shown chapter, which MainActivity
        // then opens in its dialog.
        widget.findViewById(R.id.widget_text).performClick();
        Intent activity = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), activity.getComponent().getClassName());
        assertEquals(ordinal, activity.getIntExtra("EXTRA_CAPITULO_INT", 0));
    }

    @Test
    public void theServicePutsAChapterOnTheWidgetItIsGiven() throws Exception {
        int widgetId = newWidget();
        // The blanked text would make shownOrdinal fail unless the service puts a chapter back.
        RemoteViews blank = new RemoteViews(app.getPackageName(), R.layout.widget_layout);
        blank.setTextViewText(R.id.widget_text, "");
        widgets.updateAppWidget(widgetId, blank);

        // Building the service runs onStartCommand directly, and settle then waits for the task it
        // started.
        Robolectric.buildService(UpdateWidgetService.class, new Intent().putExtra("EXTRA_WIDGET_ID", widgetId))
                .create().startCommand(0, 1);
        Launcher.settle();
        // The return value is not needed: the call fails when the text is not a chapter's subject.
        shownOrdinal(widgetId);
    }
}
