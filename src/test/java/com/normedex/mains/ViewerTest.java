/*
 * Drives the picture viewer under Robolectric, opened from the main screen's grid or by a view
 * intent, and checks what it draws by rendering its content view to a bitmap and reading pixels on
 * row 235. Each test starts with three pictures in the grid. Helpers build touch events for
 * swipes, pinches and taps, set the popup's sliders and fill in the naming dialog. Toasts, saved
 * files, the wallpaper and the result intent are read back through Robolectric shadows. open, drag
 * and pinch each sleep 600 milliseconds so that the viewer takes the next input.
 */
package com.normedex.mains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.normedex.lu.model.ImageFile;
import com.normedex.mains.kuaituchakan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	/**
	 * Colour of the first picture; the colour matrix tests trace their expected values from its
	 * channels 200, 100 and 50.
	 */
	static final int ORANGE = Color.rgb(200, 100, 50);
	MainActivity main;
	ImageViewActivity viewer;
	Intent open;
	File first;

	@Before
	public void start() throws Exception {
		Phone.boot();
		first = Phone.putPicture("p0.png", ORANGE);
		Phone.putPicture("p1.png", Color.GREEN);
		Phone.putPicture("p2.png", Color.BLUE);
		main = Phone.launch();
		Phone.waitForGrid(main, 3);
	}

	/** Opens the grid's picture at the position as a tap on the main screen does. */
	private void open(int position) throws Exception {
		// The click's started intent is taken from the shadow and used to build a new viewer, so
		// the viewer gets the same extras that a real tap sends.
		main.listView.performItemClick(null, position, position);
		open = shadowOf(main).getNextStartedActivity();
		viewer = Robolectric.buildActivity(ImageViewActivity.class, open).setup().get();
		Thread.sleep(600); // the viewer takes swipes and taps half a second after it starts
	}

	private int colourAt(int position) {
		// Decodes the grid item's file and reads its top-left pixel, which the tests compare with
		// the viewer's centre pixel.
		return BitmapFactory.decodeFile(((ImageFile) main.listViewAdapter.getItem(position)).getLongName())
				.getPixel(0, 0);
	}

	private View image() {
		// The viewer's own view is the first child of the content frame, and every drawing and
		// touch helper goes through it.
		return ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
	}

	private Bitmap screen() {
		// Draws that view into an off-screen ARGB bitmap of its laid-out size, so pixel reads see
		// what the view paints, colour filter included.
		Bitmap shot = Bitmap.createBitmap(image().getWidth(), image().getHeight(), Bitmap.Config.ARGB_8888);
		image().draw(new Canvas(shot));
		return shot;
	}

	private int centre() {
		// x 160 and y 235 are used as the middle of the view; width() and touch() use the same
		// row.
		return screen().getPixel(160, 235);
	}

	/** Pixels of the colour across the middle row of the screen. */
	private int width(int colour) {
		Bitmap shot = screen();
		int width = 0;
		for (int x = 0; x < shot.getWidth(); x++) {
			// Counts exact matches only, so a pixel of any other shade is not counted; callers
			// that zoom allow 5 pixels of slack.
			width += shot.getPixel(x, 235) == colour ? 1 : 0;
		}
		return width;
	}

	private void touch(int action, float... xs) {
		int count = xs.length;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the order of xs, so each finger keeps the same id across the
			// events of one gesture.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 235;
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the event goes straight to the image view's
		// dispatchTouchEvent rather than through the activity.
		image().dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void drag(float from, float to) throws Exception {
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
		Phone.waitFor("the drag", () -> true);
		// Sleeps as open() does, so the next gesture is taken.
		Thread.sleep(600);
	}

	/** The first finger stays where it is down; the second moves away from it. */
	private void pinch(float from, float to) throws Exception {
		// Pointer index 1 shifted into the action's index bits, so POINTER_DOWN and POINTER_UP
		// refer to the second finger.
		int second = MotionEvent.ACTION_POINTER_INDEX_MASK & (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 10 + from);
		// The gap between the fingers grows from 'from' to 'to', so the zoom factor is to / from:
		// pinch(100, 200) doubles the picture.
		touch(MotionEvent.ACTION_MOVE, 10, 10 + to);
		touch(MotionEvent.ACTION_POINTER_UP | second, 10, 10 + to);
		touch(MotionEvent.ACTION_UP, 10);
		Thread.sleep(600);
	}

	private View popup(int id) {
		return viewer.mPopupWindow.getContentView().findViewById(id);
	}

	private void name(String name) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView().findViewById(R.id.tagname_edit)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.waitFor("the dialog", () -> true);
	}

	@Test
	public void swipesGoThroughTheGridsListWithAToastAtEitherEnd() throws Exception {
		open(0);
		// Position 0 is ORANGE; a leftward drag from 200 to 100 moves to the next picture.
		assertEquals(colourAt(0), centre());
		drag(200, 100);
		assertEquals(colourAt(1), centre());
		drag(200, 100);
		assertEquals(colourAt(2), centre());
		drag(200, 100);
		// A fourth leftward drag at the last picture keeps it on screen with a toast; three
		// rightward drags then return to the first, with the other end's toast.
		assertEquals("已经到最后一张", ShadowToast.getTextOfLatestToast());
		assertEquals(colourAt(2), centre());
		drag(100, 200);
		drag(100, 200);
		drag(100, 200);
		assertEquals("已经到第一张", ShadowToast.getTextOfLatestToast());
		assertEquals(colourAt(0), centre());
	}

	@Test
	public void anotherAppOpensAFileByNameThenPinchZoomsAndDragPans() throws Exception {
		// A 60 by 40 picture, orange in the left 30 columns and blue in the right 30, so the width
		// of each colour shows zoom and pan.
		Bitmap halves = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		halves.eraseColor(Color.BLUE);
		Canvas left = new Canvas(halves);
		left.clipRect(0, 0, 30, 40);
		left.drawColor(ORANGE);
		File file = new File(Phone.card(), "halves.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			halves.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The file reaches the viewer only through the key_filename extra, not through the grid.
		Intent view = new Intent(Intent.ACTION_VIEW).putExtra("key_filename", file.getPath());
		viewer = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
		Thread.sleep(600);
		// Unzoomed, each half spans 30 pixels of the middle row, so the picture is drawn at its
		// own size.
		assertEquals(30, width(ORANGE));
		assertEquals(30, width(Color.BLUE));
		pinch(100, 200);
		// A finger gap going from 100 to 200 doubles the size: 30 columns become 60 pixels.
		assertEquals(60, width(ORANGE), 5);
		pinch(100, 400);
		// 8 times: the middle 40 of the 60 columns fill the 320 pixels, until a drag shows the left
		assertEquals(160, width(ORANGE), 5);
		drag(100, 300);
		// A 200-pixel drag is 25 columns at 8 times, yet 240 orange and 80 blue mean the picture
		// stops with its left edge at the screen's: 30 orange and 10 blue columns at 8 pixels
		// each.
		assertEquals(240, width(ORANGE), 5);
		assertEquals(80, width(Color.BLUE), 5);
	}

	@Test
	public void popupSlidersSetTheColourMatrix() throws Exception {
		open(Phone.position(main, first));
		// A tap with no movement opens the popup of sliders.
		touch(MotionEvent.ACTION_DOWN, 150);
		touch(MotionEvent.ACTION_UP, 150);
		assertTrue(viewer.mPopupWindow.isShowing());
		((SeekBar) popup(R.id.baohe_red)).setProgress(10);
		((SeekBar) popup(R.id.baohe_green)).setProgress(40);
		((SeekBar) popup(R.id.baohe_blue)).setProgress(0);
		// Progress 10, 40 and 0 take ORANGE's red 200 to 100, green 100 to 200 and blue 50 to 0,
		// each channel times progress / 20.
		assertEquals(Color.rgb(100, 200, 0), centre());
		((SeekBar) popup(R.id.yanse)).setProgress(75);
		// Progress 75 adds 127 to each channel of rgb(100, 200, 0), with green clipping at 255; at
		// progress 0 the result is black.
		assertEquals(Color.rgb(227, 255, 127), centre());
		((SeekBar) popup(R.id.yanse)).setProgress(0);
		assertEquals(Color.BLACK, centre());
		// The first menu key press hides the popup and the second shows it again.
		Phone.key(viewer, KeyEvent.KEYCODE_MENU);
		assertFalse(viewer.mPopupWindow.isShowing());
		Phone.key(viewer, KeyEvent.KEYCODE_MENU);
		assertTrue(viewer.mPopupWindow.isShowing());
	}

	@Test
	public void saveWritesWhatTheViewShowsAndRefusesATakenName() throws Exception {
		open(Phone.position(main, first));
		((SeekBar) popup(R.id.baohe_red)).setProgress(10);
		// savepic opens the naming dialog, which name() fills and confirms.
		popup(R.id.savepic).performClick();
		name("mine");
		assertEquals("成功咯，亲！", ShadowToast.getTextOfLatestToast());
		File saved = new File(SplashActivity.picPath, "mine.png");
		// The saved pixel carries the red slider at 10, which halves 200 to 100, so the file holds
		// the adjusted view rather than the source.
		assertEquals(Color.rgb(100, 100, 50), BitmapFactory.decodeFile(saved.getPath()).getPixel(160, 235));
		((SeekBar) popup(R.id.baohe_red)).setProgress(20);
		popup(R.id.savepic).performClick();
		name("mine");
		assertEquals("失败，已有此文件名。", ShadowToast.getTextOfLatestToast());
		// With the name taken the file stays as it was: red 100, not the 200 that red at 20 would
		// give.
		assertEquals(Color.rgb(100, 100, 50), BitmapFactory.decodeFile(saved.getPath()).getPixel(160, 235));
	}

	@Test
	public void saveOriginalDialogWritesTheSourcePicture() throws Exception {
		open(Phone.position(main, first));
		((SeekBar) popup(R.id.baohe_red)).setProgress(10);
		viewer.showAlertDialog();
		name("original");
		Bitmap saved = BitmapFactory.decodeFile(new File(SplashActivity.picPath, "original.png").getPath());
		// The file keeps the source's 60-pixel width and unadjusted ORANGE, though the red slider
		// is at 10.
		assertEquals(60, saved.getWidth());
		assertEquals(ORANGE, saved.getPixel(0, 0));
	}

	@Test
	public void shareWritesTheViewToTempAndOnlyASignedInUserShares() throws Exception {
		open(Phone.position(main, first));
		popup(R.id.sinashare).performClick();
		// The share click writes one file holding the view into the temp folder, even with no one
		// signed in.
		String[] written = new File(SplashActivity.picTempPath).list();
		assertEquals(1, written.length);
		assertEquals(ORANGE, BitmapFactory.decodeFile(SplashActivity.picTempPath + written[0]).getPixel(160, 235));
		// With no access token stored, the share shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		// Storing an access token under sina_token makes the next click share and show a toast.
		viewer.getSharedPreferences("sina_token", 0).edit().putString("access_token", "token").commit();
		popup(R.id.sinashare).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wallpaperIsWhatTheViewShows() throws Exception {
		open(Phone.position(main, first));
		popup(R.id.dealpic).performClick();
		// The wallpaper is read back as the shadow WallpaperManager's system bitmap.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(ORANGE, wallpaper.getPixel(160, 235));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backReturnsThePositionAndTheGridScrollsThere() throws Exception {
		// 40 more pictures make 43, enough for the grid to scroll; updatepic reloads it.
		for (int i = 0; i < 40; i++) {
			Phone.putPicture("many/" + i + ".png");
		}
		main.mPopupWindow.getContentView().findViewById(R.id.updatepic).performClick();
		Phone.waitForGrid(main, 43);
		// The grid is scrolled away from the top first, so the later scroll back to the top is a
		// real change.
		Phone.waitFor("the grid in the middle", () -> main.listView.getFirstVisiblePosition() > 0);
		open(0);
		drag(200, 100);
		Phone.key(viewer, KeyEvent.KEYCODE_BACK);
		assertTrue(viewer.isFinishing());
		Intent result = shadowOf(viewer).getResultIntent();
		// After one swipe the viewer shows position 1, and back returns it as the position extra.
		assertEquals(1, result.getExtras().getInt("position"));
		// Handing the result to the main activity as the answer to the open intent makes the grid
		// scroll back to the top, where position 1 is visible.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
		Phone.waitFor("the grid to scroll", () -> main.listView.getFirstVisiblePosition() == 0);
	}
}
