/*
 * Lists the chapters, but on a first launch it has a background task prepare the database first.
 * That task reports to executeAfterAsyncTask, which records success under "DBCRIADO" and starts
 * the chapter fetch; later launches go straight to the fetch. The fetch reports to
 * executeAfterFetchAllChaptersCursorTask with a cursor and an open adapter, which the activity
 * keeps until onDestroy closes both. A row tap, or an EXTRA_CAPITULO_INT ordinal in the launching
 * intent, opens that chapter in a dialog.
 */
package net.talrotor.sabedoriacore.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.io.IOException;
import java.util.Random;

import net.talrotor.sabedoriacore.R;
import net.talrotor.sabedoriacore.db.MyDbAdapter;
import net.talrotor.sabedoriacore.model.Chapter;
import net.talrotor.sabedoriacore.task.FetchAllChaptersCursorTask;
import net.talrotor.sabedoriacore.task.PrepareDatabaseTask;

/**
 * Lists the chapters by ordinal. The first run copies the bundled database before listing.
 */
public class MainActivity extends ListActivity {

    /**
     * The number of chapters in the bundled database, whose ordinals run from 1 to this.
     */
    private static final int NUMBER_OF_CHAPTERS = 7;
    /**
     * Shared by every caller of getRandomInt.
     */
    private static final Random random = new Random();

    private Cursor cursor;
    private MyDbAdapter mDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = getSharedPreferences("PREFERENCES", MODE_PRIVATE);
        // The flag defaults to false, so a fresh install or cleared data prepares the database
        // before anything is listed.
        if (settings.getBoolean("DBCRIADO", false))
            new FetchAllChaptersCursorTask(this).execute();
        else
            new PrepareDatabaseTask(this).execute();
    }

    /**
     * On an IOException the flag stays unset, so the next launch tries the preparation again. The
     * Boolean result is not read.
     */
    public void executeAfterAsyncTask(Boolean result, IOException exception) {
        if (exception != null) {
            Toast.makeText(this, R.string.erro, Toast.LENGTH_SHORT).show();
            return;
        }
        // commit writes synchronously, so the flag is stored before the fetch begins.
        getSharedPreferences("PREFERENCES", MODE_PRIVATE).edit().putBoolean("DBCRIADO", true).commit();
        new FetchAllChaptersCursorTask(this).execute();
    }

    public void executeAfterFetchAllChaptersCursorTask(Cursor cursor, MyDbAdapter mDbHelper, SQLException exception) {
        // Both are stored before the exception check, so onDestroy closes whatever the fetch did
        // return, even on failure.
        this.cursor = cursor;
        this.mDbHelper = mDbHelper;
        if (exception != null) {
            Toast.makeText(this, R.string.erro, Toast.LENGTH_SHORT).show();
            return;
        }
        // Maps the ordinal column to the first line and KEY_PRIMEIRA to the second. Flag 0 turns
        // off automatic requery.
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{MyDbAdapter.KEY_ORDINAL, MyDbAdapter.KEY_PRIMEIRA},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));

        // Started from the widget's text: show its chapter over the list.
        int ordinal = getIntent().getIntExtra("EXTRA_CAPITULO_INT", 0);
        // 0 is the default when no extra is present, so a plain launch opens no dialog.
        if (ordinal > 0)
            showChapter(mDbHelper.fetchChapterByOrdinal(ordinal));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // id is the row id the cursor adapter reports for the tapped row, so the lookup is by row
        // id, not by ordinal.
        showChapter(mDbHelper.fetchChapter(id));
    }

    private void showChapter(Chapter capitulo) {
        new AlertDialog.Builder(this).setTitle(capitulo.subject).setMessage(capitulo.text).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is the only item, so onOptionsItemSelected opens settings whatever item it gets.
        menu.add(R.string.configuracoes);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }

    @Override
    protected void onDestroy() {
        // Both stay null when the fetch never reported back.
        if (cursor != null)
            cursor.close();
        if (mDbHelper != null)
            mDbHelper.close();
        super.onDestroy();
    }

    public static int getRandomInt() {
        // nextInt(7) gives 0 to 6; adding 1 gives an ordinal from 1 to 7.
        return random.nextInt(NUMBER_OF_CHAPTERS) + 1;
    }
}
