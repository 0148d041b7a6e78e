/*
 * Exercises MyDbAdapter directly on a database that starts empty in each test. It covers insertion
 * and read-back by id, by ordinal and in full, the rejection of a chapter with a null field, and
 * the SQLException when a lookup finds no row.
 */
package net.talrotor.sabedoriacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.Cursor;
import android.database.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.talrotor.sabedoriacore.db.MyDbAdapter;
import net.talrotor.sabedoriacore.model.Chapter;

@RunWith(RobolectricTestRunner.class)
public class MyDbAdapterTest {

    private final MyDbAdapter db = new MyDbAdapter(RuntimeEnvironment.getApplication()).open();

    private static Chapter chapter(int ordinal, String subject) {
        Chapter chapter = new Chapter();
        chapter.ordinal = ordinal;
        chapter.subject = subject;
        chapter.text = "Texto do capítulo.";
        return chapter;
    }

    @Test
    public void storedChaptersAreFetchedByIdByOrdinalAndAllInOrder() {
        // Chapters are inserted out of order, so the list order checked below comes from the
        // ordinals and not from insertion order.
        long second = db.createChapter(chapter(2, "Segundo."));
        long first = db.createChapter(chapter(1, "Primeiro."));

        assertEquals("Segundo.", db.fetchChapter(second).subject);
        assertEquals(first, (long) db.fetchChapterByOrdinal(1).id);
        Cursor all = db.fetchAllChapters();
        all.moveToFirst();
        assertEquals("Primeiro.", all.getString(2));
        all.moveToNext();
        assertEquals("Segundo.", all.getString(2));
        all.close();
    }

    @Test
    public void aChapterWithAMissingFieldIsNotStored() {
        // A null subject makes createChapter return -1, and the count then proves nothing was
        // stored.
        assertEquals(-1, db.createChapter(chapter(1, null)));
        assertEquals(0, db.fetchAllChapters().getCount());
    }

    @Test
    public void aMissingChapterIsReportedAsSQLException() {
        // Both lookups run on the empty database, so neither row exists.
        assertThrows(SQLException.class, () -> db.fetchChapter(1));
        assertThrows(SQLException.class, () -> db.fetchChapterByOrdinal(1));
    }
}
