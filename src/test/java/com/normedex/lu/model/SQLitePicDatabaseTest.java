package com.normedex.lu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.normedex.mains.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SQLitePicDatabaseTest {
	@Test
	public void namesThatNeedEscapingRoundTrip() {
		new File(SplashActivity.pathString).mkdirs();
		SQLitePicDatabase database = new SQLitePicDatabase(RuntimeEnvironment.getApplication(), "showshow");
		Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		String folder = SplashActivity.rootPath + "/it's [1] 100%_(x)&y/";
		String name = folder + "a_b%c'[d](e)&f.jpg";
		database.insertImgFiles(name, jpeg.toByteArray());
		assertEquals(8, database.getBitMap(name).getWidth());
		assertTrue(database.ifExist(SQLitePicDatabase.sqliteEscape(folder)) >= 0);
		assertNull(database.getBitMap(folder + "aXb%c'[d](e)&f.jpg"));
		database.deleteImageFileByName(name);
		assertNull(database.getBitMap(name));
		database.closeDataBase();
	}
}
