/*
 * Robolectric tests of MainActivity's launch path. Each launch runs setup and then waits in
 * Launcher.settle for the background tasks and their callbacks. Rows are read from the list
 * adapter's cursor, where column 1 holds the ordinal, 2 the subject and 3 the text, and dialogs
 * are checked against the same row.
 */
package net.talrotor.sabedoriacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CursorAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.talrotor.sabedoriacore.activity.MainActivity;
import net.talrotor.sabedoriacore.db.MyDbAdapter;
import net.talrotor.sabedoriacore.model.Chapter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns only after the preparation and fetch tasks have reported back, so callers can read
     * the list at once.
     */
    private static ActivityController<MainActivity> launch(Intent intent) throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Launcher.settle();
        return controller;
    }

    private static Cursor rows(MainActivity activity) {
        return ((CursorAdapter) activity.getListAdapter()).getCursor();
    }

    private static void assertChapterShown(Cursor row) {
        // Takes the most recent dialog, so it must be called right after the action that opens
        // one.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(row.getString(2), dialog.getTitle().toString());
        assertEquals(row.getString(3), dialog.getMessage().toString());
    }

    @Test
    public void firstLaunchCopiesTheDatabaseAndListsByOrdinalLaterLaunchesKeepIt() throws Exception {
        // The intent has no extras, so the launch lists the chapters without opening a dialog.
        ActivityController<MainActivity> first = launch(null);
        assertTrue(app.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).getBoolean("DBCRIADO", false));
        Cursor rows = rows(first.get());
        assertEquals(7, rows.getCount());
        // Row i holds ordinal i + 1, which shows the rows are ordered by ordinal from 1 to 7.
        for (int i = 0; rows.moveToPosition(i); i++)
            assertEquals(i + 1, rows.getInt(1));
        first.destroy();
        // Destroying the activity closes the cursor it kept.
        assertTrue(rows.isClosed());

        MyDbAdapter db = new MyDbAdapter(app).open();
        Chapter added = new Chapter();
        added.ordinal = 8;
        added.subject = added.text = "Novo.";
        db.createChapter(added);
        db.close();
        // Chapter 8 was added straight to the database. The second launch listing 8 rows shows the
        // flag stopped a fresh copy over it.
        assertEquals(8, rows(launch(null).get()).getCount());
    }

    @Test
    public void aFailedCopyShowsTheMessageAndListsNothing() throws Exception {
        // A folder where the database file goes makes the copy fail.
        app.getDatabasePath("sabedoria.db").mkdirs();
        MainActivity activity = launch(null).get();
        assertEquals(app.getString(R.string.erro), ShadowToast.getTextOfLatestToast());
        // The fetch never ran, so no adapter was set.
        assertNull(activity.getListAdapter());
        // The flag stays false, so the next launch tries the copy again.
        assertFalse(app.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).getBoolean("DBCRIADO", false));
    }

    @Test
    public void tappingARowShowsThatChapter() throws Exception {
        MainActivity activity = launch(null).get();
        ListView list = activity.getListView();
        // Position 2 is the third row, ordinal 3; the click passes the adapter's id for it, as a
        // real tap would.
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        Cursor rows = rows(activity);
        rows.moveToPosition(2);
        assertChapterShown(rows);
    }

    @Test
    public void theWidgetsChapterShowsOverTheList() throws Exception {
        // Ordinal 5 sits at position 4 because ordinals start at 1.
        MainActivity activity = launch(new Intent(app, MainActivity.class).putExtra("EXTRA_CAPITULO_INT", 5)).get();
        Cursor rows = rows(activity);
        rows.moveToPosition(4);
        assertEquals(5, rows.getInt(1));
        assertChapterShown(rows);
    }
}
