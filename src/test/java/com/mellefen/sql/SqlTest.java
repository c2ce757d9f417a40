/*
 * Runs the app's SQLite row classes against Robolectric's database, covering BookSql, PhotoSql and
 * SoundSql with their data sources, and AccountSetting. Each class follows the same cycle: load by
 * key marks the object new when no row exists, update writes it, and delete removes it. A fresh
 * object loaded after each step shows what was really stored.
 */
package com.mellefen.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqlTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bookIsInsertedUpdatedAndDeleted() {
        BookSql book = new BookSql();
        book.load("7", context);
        // No row exists yet for "7", so the loaded object is new.
        assertTrue(book.isNew);
        book.setBookFullJson("full");
        book.update(context);

        BookSql loaded = new BookSql();
        loaded.load("7", context);
        // A row read back from the database is neither new nor dirty.
        assertFalse(loaded.isNew);
        assertFalse(loaded.isDirty);
        assertEquals("full", loaded.getBookFullJson());
        loaded.setBookDetailsJson("details");
        loaded.update(context);

        BookSql updated = new BookSql();
        updated.load("7", context);
        // Updating only the details json leaves the stored full json in place.
        assertEquals("full", updated.getBookFullJson());
        assertEquals("details", updated.getBookDetailsJson());

        updated.delete(context);
        BookSql gone = new BookSql();
        gone.load("7", context);
        // After the delete, loading gives a new object with no json.
        assertTrue(gone.isNew);
        assertNull(gone.getBookFullJson());
    }

    @Test
    public void photoAndSoundRowsKeepTheirLocalPaths() {
        PhotoSql photo = new PhotoSql();
        photo.load("p1", context);
        photo.setPhotoUrl("http://host/p1.png");
        photo.setPhotoLocalUrl("/data/p1.png");
        photo.update(context);
        PhotoSqlDataSource photos = new PhotoSqlDataSource(context);
        photos.open();
        assertEquals("/data/p1.png", photos.getPhotoLocalUrl("p1"));
        assertEquals("http://host/p1.png", photos.getPhoto("p1").getPhotoUrl());
        // createPhoto for an existing id leaves the stored local path unchanged.
        photos.createPhoto("p1", "other", "/other.png");
        assertEquals("/data/p1.png", photos.getPhotoLocalUrl("p1"));
        // deletePhoto returns true when a row is removed. A SoundSql that was never loaded returns
        // false below.
        assertTrue(photos.deletePhoto(photo));
        assertNull(photos.getPhotoLocalUrl("p1"));
        photos.close();

        SoundSql sound = new SoundSql();
        sound.load("s1", context);
        sound.setSoundLocalUrl("/data/s1.mp3");
        sound.update(context);
        // A second update replaces the stored path rather than adding a row.
        sound.setSoundLocalUrl("/data/s1b.mp3");
        sound.update(context);
        SoundSqlDataSource sounds = new SoundSqlDataSource(context);
        sounds.open();
        assertEquals("/data/s1b.mp3", sounds.getSoundLocalUrl("s1"));
        sounds.close();
        // The delete goes through SoundSql while the data source is closed, so the source is
        // reopened before querying.
        sound.delete(context);
        sounds.open();
        assertNull(sounds.getSoundLocalUrl("s1"));
        assertFalse(sounds.deleteSound(new SoundSql()));
        sounds.close();
    }

    @Test
    public void accountSettingIsStoredAndRemoved() {
        AccountSetting account = new AccountSetting();
        account.load("0912", context);
        account.setMusic(2);
        account.setChangePageStyle(true);
        account.setBoughtBooksJson("[1]");
        // Two updates still leave a single account row, holding both json fields. Music is stored
        // as 2 and the page style true as 1.
        account.update(context);
        account.setAllBooksJson("[1,2]");
        account.update(context);

        DatabaseHelper helper = new DatabaseHelper(context);
        Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TABLE_Account, null, null, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("[1,2]", cursor.getString(cursor.getColumnIndex(DatabaseHelper.TABLE_Account_AllBooks)));
        assertEquals("[1]", cursor.getString(cursor.getColumnIndex(DatabaseHelper.TABLE_Account_BoughtBooks)));
        assertEquals(2, cursor.getInt(cursor.getColumnIndex(DatabaseHelper.TABLE_Account_Music)));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex(DatabaseHelper.TABLE_Account_PageStyle)));
        cursor.close();
        helper.close();

        AccountSetting loaded = new AccountSetting();
        loaded.load("0912", context);
        // An account loaded from an existing row is neither new nor dirty.
        assertFalse(loaded.isNew);
        assertFalse(loaded.isDirty);
        loaded.delete(context);
        AccountSetting gone = new AccountSetting();
        gone.load("0912", context);
        assertTrue(gone.isNew);
    }
}
