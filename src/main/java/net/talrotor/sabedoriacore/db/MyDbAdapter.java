package net.talrotor.sabedoriacore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.talrotor.sabedoriacore.model.Chapter;

public class MyDbAdapter {

    public static final String KEY_TEXTO = "texto";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_ORDINAL = "ordinal";
    public static final String KEY_PRIMEIRA = "primeira";

    private static final String DATABASE_TABLE = "capitulos";

    private final Context mCtx;
    /**
     * Order matters: populateCapitulo reads these by index, so 0 is _id, 1 ordinal, 2 primeira and
     * 3 texto.
     */
    public static final String[] columns = {KEY_ROWID,KEY_ORDINAL,KEY_PRIMEIRA,KEY_TEXTO};

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Opens and creates the chapters database
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Must equal DB_NAME in PrepareDatabaseTask, which copies the bundled file to this path so
         * this helper opens it instead of creating an empty table.
         */
        private static final String DATABASE_NAME = "sabedoria.db";
        private static final int DATABASE_VERSION = 1;

        private static final String DATABASE_CREATE =
                "create table " + DATABASE_TABLE + " (" +
                        KEY_ROWID + " integer primary key autoincrement, " +
                        KEY_ORDINAL + " integer not null," +
                        KEY_PRIMEIRA + " text not null," +
                        KEY_TEXTO + " text not null" +
                        ");";


        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        /**
         * Raising DATABASE_VERSION runs this, and it leaves the existing table and data as they
         * are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // do nothing
        }
    }

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public MyDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public MyDbAdapter open() throws SQLException {
        // Each open makes a new helper, and close only closes the one from the latest open or
        // openReadOnly call.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public MyDbAdapter openReadOnly() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getReadableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Create a new capitulo using the capitulo provided. If the capitulo is
     * successfully created return the new rowId for it, otherwise return
     * a -1 to indicate failure.
     *
     * @return rowId or -1 if failed
     */
    public long createChapter(Chapter capitulo) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ORDINAL, capitulo.ordinal);
        initialValues.put(KEY_PRIMEIRA, capitulo.subject);
        initialValues.put(KEY_TEXTO, capitulo.text);
        // The long row id is narrowed to fit the Integer id. A failed insert's -1 is kept by the
        // cast and is also stored on the chapter.
        int id = (int)mDb.insert(DATABASE_TABLE, null, initialValues);
        capitulo.id = id;
        return id;
    }

    /**
     * Return a Cursor over all chapters in the database, ordered by ordinal
     *
     * @return Cursor over all chapters
     */
    public Cursor fetchAllChapters() {

        // The caller owns the returned cursor. The caller must close it, and the adapter must stay
        // open while the cursor is read.
        return mDb.query(DATABASE_TABLE, columns, null, null, null, null, KEY_ORDINAL+" asc");
    }

    /**
     * Return the chapter that matches the given rowId
     *
     * @param rowId id of chapter to retrieve
     * @return matching chapter
     * @throws SQLException if chapter could not be retrieved
     */
    public Chapter fetchChapter(long rowId) throws SQLException {

        // This is the whole WHERE clause with the number inlined, e.g. rowId 5 gives "_id = 5". No
        // bind arguments are passed.
        String selection = KEY_ROWID+" = "+rowId;
        Cursor mCursor = mDb.query(DATABASE_TABLE, columns, selection, null, null, null, KEY_ORDINAL+" desc");
        Chapter capitulo = null;
        if (mCursor != null) {
            // populateCapitulo needs the cursor on a row. A missing id throws SQLException below.
            if (mCursor.moveToFirst())
                capitulo = populateCapitulo(mCursor);
        }
        mCursor.close();
        if (capitulo == null)
            throw new SQLException("Cap\u00edtulo n\u00e3o encontrado: " + selection);
        return capitulo;
    }

    public Chapter fetchChapterByOrdinal(int ordinal) throws SQLException {

        // Example: ordinal 12 gives "ordinal = 12". Only the first matching row is used.
        String selection = KEY_ORDINAL+" = "+ordinal;
        Cursor mCursor = mDb.query(DATABASE_TABLE, columns, selection, null, null, null, KEY_ORDINAL+" desc");
        Chapter capitulo = null;
        if (mCursor != null) {
            if (mCursor.moveToFirst())
                capitulo = populateCapitulo(mCursor);
        }
        mCursor.close();
        if (capitulo == null)
            throw new SQLException("Cap\u00edtulo n\u00e3o encontrado: " + selection);
        return capitulo;
    }

    /**
     * Reads by position, so it depends on the order of columns. Getters on a cursor not positioned
     * on a row cannot supply values.
     */
    private static Chapter populateCapitulo(Cursor cursor) {
        Chapter capitulo = new Chapter();
        capitulo.id = cursor.getInt(0);
        capitulo.ordinal = cursor.getInt(1);
        capitulo.subject = cursor.getString(2);
        capitulo.text = cursor.getString(3);
        return capitulo;
    }
}
