package com.normedex.mains;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.normedex.lu.model.ImageFile;
import com.normedex.lu.model.SQLitePicDatabase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** The phone's part around the app: the SD card, pictures on it, the launcher, waiting. */
final class Phone {
	static File card() {
		return new File(SplashActivity.rootPath);
	}

	/**
	 * A new process of the app on a phone with an empty card mounted. A phone sets up the JNI
	 * classes of its graphics before any app runs; here the first file decoded does it, and app
	 * threads that do it at once crash the JVM, so the phone decodes one first.
	 */
	static void boot() throws IOException {
		ReflectionHelpers.setStaticField(SQLitePicDatabase.class, "instance", null);
		MainActivity.selectTag = 0;
		MainActivity.totalPoint = 0;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		delete(card());
		card().mkdirs();
		BitmapFactory.decodeFile(putPicture("boot.png").getPath());
		delete(new File(card(), "boot.png"));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** A real picture of one colour, written as JPEG or PNG by the name's kind. */
	static File putPicture(String name, int color) throws IOException {
		File file = new File(card(), name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static File putPicture(String name) throws IOException {
		return putPicture(name, Color.rgb(200, 60, 40));
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Presses and lets go of a key, as the phone hands it to the activity's window. */
	static void key(Activity activity, int keyCode) throws Exception {
		View decor = activity.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		waitFor("the key", () -> true);
	}

	/** Starts the app as the launcher does. */
	static SplashActivity startSplash() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	/** Follows the splash to the main screen. */
	static MainActivity follow(final SplashActivity splash) throws Exception {
		waitFor("the splash to finish", new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull(next);
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	static MainActivity launch() throws Exception {
		return follow(startSplash());
	}

	/** The position of the file on the grid, or -1. */
	static int position(MainActivity main, File file) {
		for (int i = 0; i < main.listViewAdapter.getCount(); i++) {
			if (((ImageFile) main.listViewAdapter.getItem(i)).getLongName().equals(file.getPath())) {
				return i;
			}
		}
		return -1;
	}

	/** Waits until the grid holds count pictures and the scan has ended. */
	static void waitForGrid(final MainActivity main, final int count) throws Exception {
		waitFor("a grid of " + count, new Callable<Boolean>() {
			public Boolean call() {
				return main.listViewAdapter.getCount() == count
						&& main.mProgressBar.getVisibility() != View.VISIBLE;
			}
		});
	}
}
