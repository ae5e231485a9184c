package com.normedex.mains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.normedex.lu.model.ImageFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashOpensTheMainScreenWithThePicturesOfTheCard() throws Exception {
		Phone.boot();
		File jpg = Phone.putPicture("DCIM/a.jpg");
		File png = Phone.putPicture("b.png");
		Phone.putPicture("notes.txt");
		MainActivity main = Phone.launch();
		Phone.waitForGrid(main, 2);
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < main.listViewAdapter.getCount(); i++) {
			shown.add(((ImageFile) main.listViewAdapter.getItem(i)).getLongName());
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList(jpg.getPath(), png.getPath())), shown);
		assertTrue(main.picCount.getText().toString().startsWith("[共2张]["));
		assertTrue(new File(SplashActivity.picTempPath).isDirectory());
		assertTrue(new File(SplashActivity.picPath, "pics.db").isFile());
	}
}
