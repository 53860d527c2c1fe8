/*
 * Checks under Robolectric that the app's two SQLite helpers create their tables and that
 * BannerSqlite stores, reads back and clears banner rows. Both tests reach the databases through
 * the Robolectric application context.
 */
package com.fenrilio.young.sqilte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.fenrilio.young.model.Banner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqliteHelpersTest {

    /**
     * Reads sqlite_master rows whose type is 'table', so views and indexes are left out, and
     * closes the cursor before returning the names.
     */
    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("select name from sqlite_master where type = ?", new String[] {"table"});
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    @Test
    public void helpersCreateTheirTables() {
        // getReadableDatabase opens the database, which runs the helper's create step on first
        // open; all seven names must then appear in the main helper's database.
        List<String> main = tables(new MySqliteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase());
        for (String t : new String[] {"Banner", "PushPictureView", "StudentMailList", "ChatLog", "GroupLog", "SchoolData", "Recipes"}) {
            assertTrue(t, main.contains(t));
        }
        // Teacher mail sits in a separate helper's database, so it is looked for there and not in
        // the main list.
        assertTrue(tables(new TeacherMailSqliteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase())
                .contains("TeacherMailList"));
    }

    @Test
    public void bannerRoundTripAndDelete() {
        BannerSqlite sqlite = new BannerSqlite(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put("bannerFile", "/data/BannerIcon/banner1.png");
        values.put("bannerUrl", "http://127.0.0.1/school");
        sqlite.insert(values);
        List<Banner> banners = sqlite.query();
        // Exactly one row is expected after one insert, so the Banner table must hold no rows
        // before it.
        assertEquals(1, banners.size());
        assertEquals("/data/BannerIcon/banner1.png", banners.get(0).getJgp());
        assertEquals("http://127.0.0.1/school", banners.get(0).getUrl());
        // Delete clears every banner row, which the empty query after it confirms.
        sqlite.Delete();
        assertEquals(0, sqlite.query().size());
    }
}
