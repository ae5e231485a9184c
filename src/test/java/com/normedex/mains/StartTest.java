/*
 * Tests the splash's start-up on the Robolectric phone. With a card, it creates the app's folders
 * and database and opens the main screen, listing only the picture files. Without a card, it shows
 * a waiting notice until the card is mounted. It opens the main screen once even after a pause and
 * resume, and never after back. Two tests hold the main queue's lock so the splash's thread cannot
 * post while the test sets the card state.
 */
package com.normedex.mains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.normedex.lu.model.ImageFile;
import com.normedex.mains.kuaituchakan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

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
		// A text file on the card must not appear in the grid.
		Phone.putPicture("notes.txt");
		MainActivity main = Phone.launch();
		Phone.waitForGrid(main, 2);
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < main.listViewAdapter.getCount(); i++) {
			shown.add(((ImageFile) main.listViewAdapter.getItem(i)).getLongName());
		}
		// The two paths are compared as sets, so the grid's order does not matter.
		assertEquals(new HashSet<String>(java.util.Arrays.asList(jpg.getPath(), png.getPath())), shown);
		assertTrue(main.picCount.getText().toString().startsWith("[共2张]["));
		// The splash has created the temp folder and the pics.db file.
		assertTrue(new File(SplashActivity.picTempPath).isDirectory());
		assertTrue(new File(SplashActivity.picPath, "pics.db").isFile());
	}

	@Test
	public void splashWaitsForTheCard() throws Exception {
		Phone.boot();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Without a card the splash's thread posts the notice in a loop whose sleep takes no time
		// here; while this thread holds the main queue's lock, that thread waits to post.
		MessageQueue queue = Looper.getMainLooper().getQueue();
		SplashActivity splash;
		synchronized (queue) {
			splash = Phone.startSplash();
		}
		// Gives the splash's thread time to reach its waiting loop.
		Thread.sleep(50);
		try {
			synchronized (queue) {
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(View.VISIBLE, splash.findViewById(R.id.waitingInsertSdCard).getVisibility());
				assertEquals("亲,请插入SD卡,否则无法初始化数据...",
						((TextView) splash.findViewById(R.id.msgtext)).getText().toString());
				assertFalse(splash.isFinishing());
			}
		} finally {
			// The card is mounted again even if an assert fails, so the splash's thread can leave
			// its loop.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		}
		// Once the card is mounted, the splash goes on to the main screen and hides the notice.
		Phone.follow(splash);
		assertEquals(View.GONE, splash.findViewById(R.id.waitingInsertSdCard).getVisibility());
		assertTrue(new File(SplashActivity.picTempPath).isDirectory());
	}

	@Test
	public void aResumedSplashOpensTheMainScreenOnceAndNoneAfterBack() throws Exception {
		Phone.boot();
		// A pause and resume must not start a second way to the main screen.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().resume().get();
		Phone.follow(splash);
		Thread.sleep(500);
		Phone.waitFor("the splash's thread", () -> true);
		// follow took the one start already, so null shows that no second start came after the
		// wait.
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MessageQueue queue = Looper.getMainLooper().getQueue();
		synchronized (queue) {
			// The back press and the remount both happen while the queue is held, so back is
			// handled before the splash's thread can post.
			splash = Phone.startSplash();
			Phone.key(splash, KeyEvent.KEYCODE_BACK);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		}
		Thread.sleep(500);
		Phone.waitFor("the splash's thread", () -> true);
		// Back finishes the splash, and even with the card now mounted no main screen opens.
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
