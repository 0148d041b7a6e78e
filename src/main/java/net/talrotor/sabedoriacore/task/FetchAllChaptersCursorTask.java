/*
 * Queries every chapter in ordinal order on a background thread and delivers the cursor to the
 * MainActivity given to the constructor. The adapter is opened read-only in doInBackground. It is
 * passed on still open, together with the cursor and any SQLException, because the cursor reads
 * through that open database.
 */
package net.talrotor.sabedoriacore.task;

import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;

import net.talrotor.sabedoriacore.activity.MainActivity;
import net.talrotor.sabedoriacore.db.MyDbAdapter;

public class FetchAllChaptersCursorTask extends AsyncTask<Integer, String, Cursor> {

    private SQLException exception;
    private MainActivity activity;
    private MyDbAdapter mDbHelper;

    public FetchAllChaptersCursorTask(MainActivity activity) {
        this.activity = activity;
        this.mDbHelper = new MyDbAdapter(activity);
    }

    @Override
    protected Cursor doInBackground(Integer... params) {
        mDbHelper.openReadOnly();
        Cursor cursor = null;
        try {
            cursor = mDbHelper.fetchAllChapters();
        } catch (SQLException e) {
            exception = e;
        }
        return cursor;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        activity.executeAfterFetchAllChaptersCursorTask(cursor, mDbHelper, exception);
    }
}
