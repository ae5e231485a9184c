/*
 * A manual run rather than a check. It copies a real folder tree onto the emulated card, starts
 * the app through the splash and waits until the scan settles. It then prints the grid's paths and
 * saves a screenshot. Nothing is asserted beyond the folder being given.
 */
package com.normedex.mains;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.normedex.lu.model.ImageFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Starts the app on the Robolectric phone with the pictures of the folder given by -Dpictures
 * on its SD card; prints the count line and the grid, and saves target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		String folder = System.getProperty("pictures");
		assertNotNull("give the folder of pictures with -Dpictures=FOLDER", folder);
		// Booting empties the card, so the copy must come after it.
		Phone.boot();
		final Path from = Paths.get(folder);
		try (Stream<Path> files = Files.walk(from)) {
			for (Path picture : (Iterable<Path>) files::iterator) {
				// Files.walk gives the root first and each folder before its contents, so folders
				// exist before their files are copied; the root maps onto the card itself.
				Path to = Phone.card().toPath().resolve(from.relativize(picture).toString());
				if (Files.isDirectory(picture)) {
					Files.createDirectories(to);
				} else {
					Files.copy(picture, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		MainActivity main = Phone.launch();
		// the scan has ended when the count line stops changing
		String line = "";
		// The loop ends only after 25 checks in a row with the same line, at least a second at 40
		// ms each, and with the progress bar not visible; any change sets still back to 0.
		for (int still = 0; still < 25 || main.mProgressBar.getVisibility() == View.VISIBLE; Thread.sleep(40)) {
			shadowOf(Looper.getMainLooper()).idle();
			String now = main.picCount.getText().toString();
			still = now.equals(line) ? still + 1 : 0;
			line = now;
		}
		System.out.println(line);
		for (int i = 0; i < main.listViewAdapter.getCount(); i++) {
			System.out.println(((ImageFile) main.listViewAdapter.getItem(i)).getLongName());
		}
		View screen = main.getWindow().getDecorView();
		// Draws the whole window, with the count line and grid, into a bitmap the size of the
		// decor view.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// target/ is resolved against the working directory, and the absolute path is printed.
		File out = new File("target/main-screen.png").getAbsoluteFile();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot: " + out);
	}
}
