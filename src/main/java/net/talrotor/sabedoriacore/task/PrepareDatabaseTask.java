/*
 * Copies the bundled sabedoria.db asset over the app's database file of the same name, which is
 * the file MyDbAdapter opens, on a background thread. With a MainActivity, the outcome goes to
 * executeAfterAsyncTask. With a context and widget ids, a successful copy starts
 * UpdateWidgetRandomChapterTask for those widgets.
 */
package net.talrotor.sabedoriacore.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.talrotor.sabedoriacore.activity.MainActivity;

/**
 * The constructor sets the mode. With an activity, the result is reported to it. Otherwise, the
 * given widgets are refreshed after a successful copy.
 */
public class PrepareDatabaseTask extends AsyncTask<String, String, Boolean> {

    private MainActivity activity;
    private IOException exception;

    private static final String DB_NAME = "sabedoria.db";

    private Context context;
    private Integer[] appWidgetIds;

    public PrepareDatabaseTask(MainActivity activity) {
        this.activity = activity;
    }

    public PrepareDatabaseTask(Context context, Integer[] appWidgetIds) {

        this.context = context;
        this.appWidgetIds = appWidgetIds;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            copyDataBase(activity != null ? activity : context);
        } catch (IOException e) {
            exception = e;
        }
        // The result is true even when the copy failed; callers tell a failure apart by the
        // exception passed alongside it.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (activity != null)
            activity.executeAfterAsyncTask(result, exception);
        else if (exception == null)
            new UpdateWidgetRandomChapterTask(context).execute(appWidgetIds);
    }

    private void copyDataBase(Context context) throws IOException{

        InputStream myInput = context.getAssets().open(DB_NAME);
        File file = context.getDatabasePath(DB_NAME);
        File folder = file.getParentFile();

        // The folder returned for the database path may not exist before any database has been
        // opened, and FileOutputStream cannot create the file without it.
        if (!folder.exists())
            folder.mkdirs();

        OutputStream myOutput = null;
        try {
            myOutput = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the bytes actually read, up to the 1024-byte buffer size.
            while ((length = myInput.read(buffer))>0)
                myOutput.write(buffer, 0, length);

            myOutput.flush();
        } finally {
            if (myOutput != null)
                myOutput.close();
            myInput.close();
        }
    }
}
