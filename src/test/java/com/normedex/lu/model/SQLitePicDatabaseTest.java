/*
 * Runs Robolectric tests of SQLitePicDatabase against the runtime's real SQLite. One test stores
 * JPEG blobs under paths full of SQL and LIKE special characters, then checks that lookups,
 * updates and deletes hit exactly that row. The other turns a failed open into a toast, migrates a
 * table with the older schema, ends a transaction whose body throws, and round-trips the
 * recent-book list. The jpeg helper makes small real images; their width shows which blob a row
 * holds.
 */
package com.normedex.lu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.normedex.mains.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SQLitePicDatabaseTest {
	/**
	 * The image is always 6 pixels tall and only its width varies, so reading the width back tells
	 * which blob was stored.
	 */
	private static byte[] jpeg(int width) {
		Bitmap picture = Bitmap.createBitmap(width, 6, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return jpeg.toByteArray();
	}

	@Test
	public void namesThatNeedEscapingRoundTrip() {
		// Makes sure the folder that holds pics.db exists before the database is opened.
		new File(SplashActivity.pathString).mkdirs();
		SQLitePicDatabase database = new SQLitePicDatabase(RuntimeEnvironment.getApplication(), "showshow");
		// The folder and file names hold a quote, the LIKE wildcards % and _, brackets,
		// parentheses and an ampersand, so any unescaped use in SQL or LIKE would miss the row or
		// match the wrong one.
		String folder = SplashActivity.rootPath + "/it's [1] 100%_(x)&y/";
		String name = folder + "a_b%c'[d](e)&f.jpg";
		database.insertImgFiles(name, jpeg(8));
		assertEquals(8, database.getBitMap(name).getWidth());
		// ifExist, updateImageDataByName and getFile are given the escaped form; insertImgFiles,
		// getBitMap and deleteImageFileByName are given the raw path.
		assertTrue(database.ifExist(SQLitePicDatabase.sqliteEscape(folder)) >= 0);
		// This name differs from the stored one only where the stored one has _, so null here
		// shows _ is matched literally and not as a one-character wildcard.
		assertNull(database.getBitMap(folder + "aXb%c'[d](e)&f.jpg"));
		database.updateImageDataByName(jpeg(5), 7, SQLitePicDatabase.sqliteEscape(name));
		assertEquals(5, database.getBitMap(name).getWidth());
		Cursor row = database.getFile(SQLitePicDatabase.sqliteEscape(name));
		assertTrue(row.moveToFirst());
		assertEquals(7, row.getInt(row.getColumnIndex("parent_id")));
		row.close();
		database.deleteImageFileByName(name);
		assertNull(database.getBitMap(name));
		database.closeDataBase();
	}

	@Test
	public void anOlderTableMigratesOnceAndFailedTransactionsEnd() {
		Application app = RuntimeEnvironment.getApplication();
		// Deleting any old database and then making a directory at pics.db's path makes the open
		// fail; the constructor must show a toast rather than throw.
		File file = new File(SplashActivity.pathString, "pics.db");
		SQLiteDatabase.deleteDatabase(file);
		file.mkdirs();
		new SQLitePicDatabase(app, "showshow");
		assertNotNull(ShadowToast.getLatestToast());
		// Removes that directory and writes a Files table in the older four-column form, without
		// size or createTime.
		file.delete();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE Files(file_id INTEGER PRIMARY KEY, name TEXT NOT NULL, parent_id INTEGER, img BLOB)");
		old.close();
		final int[] created = {0};
		SQLitePicDatabase.OnCreateDBFinishCallBack callBack = () -> created[0]++;
		// The database is opened twice with the same callback, and the count below shows the
		// callback fired on the first open only.
		new SQLitePicDatabase(app, "showshow", callBack).closeDataBase();
		SQLitePicDatabase database = new SQLitePicDatabase(app, "showshow", callBack);
		assertEquals(1, created[0]);
		database.insertImgFiles(SplashActivity.rootPath + "/a.jpg", jpeg(8));
		Cursor row = database.getFile(SQLitePicDatabase.sqliteEscape(SplashActivity.rootPath + "/a.jpg"));
		// getColumnIndex returns -1 for a missing column, so values above 0 prove that both new
		// columns exist after migration.
		assertTrue(row.moveToFirst() && row.getColumnIndex("size") > 0 && row.getColumnIndex("createTime") > 0);
		row.close();
		// The exception does not reach the test; the next check reads the private myDatabase field
		// to confirm the transaction still ended.
		database.executeAsATransaction(() -> {
			throw new IllegalStateException();
		});
		assertFalse(((SQLiteDatabase) ReflectionHelpers.getField(database, "myDatabase")).inTransaction());
		// The order 3, 1, 2 must come back as given, not sorted.
		database.saveRecentBookIds(Arrays.asList(3L, 1L, 2L));
		assertEquals(Arrays.asList(3L, 1L, 2L), database.loadRecentBookIds());
		// Adding and then removing the same favourite must only run without error; nothing is read
		// back.
		database.addToFavorites(3L);
		database.removeFromFavorites(3L);
		database.closeDataBase();
	}
}
