/*
 * Robolectric tests of the main grid screen. Each test boots an emptied card with a red JPEG, a
 * green PNG and a blue JPEG in a subfolder, starts the app through the splash, and waits until all
 * three show. The helpers click popup items, tap cells, press dialog buttons and read thumbnails
 * back through SQLitePicDatabase. Each helper ends with Phone.waitFor, so work posted to the main
 * looper runs before the test asserts. The tests cover thumbnail caching, kind filters, rescans,
 * delete mode, delete-all, the trial gate, help, and the back and new-folder dialogs.
 */
package com.normedex.mains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ni.lu.util.L;
import com.normedex.lu.ads.MainAdsActivity;
import com.normedex.lu.model.GetPicture;
import com.normedex.lu.model.SQLitePicDatabase;
import com.normedex.mains.kuaituchakan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	MainActivity main;
	File a;
	File b;
	File c;

	@Before
	public void start() throws Exception {
		Phone.boot();
		a = Phone.putPicture("a.jpg", Color.RED);
		b = Phone.putPicture("b.png", Color.GREEN);
		c = Phone.putPicture("sub/c.jpg", Color.BLUE);
		main = Phone.launch();
		// waitForGrid also waits until the progress bar is no longer visible, so the first scan
		// has ended before any test step.
		Phone.waitForGrid(main, 3);
	}

	private void popupClick(int id) throws Exception {
		// The click goes straight to the view inside the popup's content, so it also works while
		// the popup is hidden.
		main.mPopupWindow.getContentView().findViewById(id).performClick();
		// An always-true condition runs the main looper once and returns, so anything the click
		// posted has run.
		Phone.waitFor("the click", () -> true);
	}

	private int positionOf(File file) {
		return Phone.position(main, file);
	}

	private void tap(File file) throws Exception {
		int position = positionOf(file);
		// With a null view, performItemClick still runs the grid's item click listener for that
		// position.
		main.listView.performItemClick(null, position, position);
		Phone.waitFor("the tap", () -> true);
	}

	private Bitmap cached(File file) {
		// Opens a separate database on the activity and closes it again; null means no thumbnail
		// row exists for that path.
		SQLitePicDatabase database = new SQLitePicDatabase(main);
		Bitmap bitmap = database.getBitMap(file.getPath());
		database.closeDataBase();
		return bitmap;
	}

	private void waitForCache(final File file) throws Exception {
		// Thumbnails are written off the main thread, so this polls until the row appears.
		Phone.waitFor("the thumbnail of " + file, () -> cached(file) != null);
	}

	private String count() {
		return main.picCount.getText().toString();
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(int button) throws Exception {
		dialog().getButton(button).performClick();
		Phone.waitFor("the button", () -> true);
	}

	@Test
	public void thumbnailsAreMadeOnceThenReadFromTheDatabase() throws Exception {
		// Waits until the first cell shows a drawable, which means thumbnail loading has started.
		Phone.waitFor("a thumbnail on the grid", () -> main.listView.getChildCount() > 0
				&& ((ImageView) main.listView.getChildAt(0).findViewById(R.id.img)).getDrawable() != null);
		waitForCache(a);
		Bitmap thumbnail = cached(a);
		// The picture is 60 by 40, but its cached thumbnail is 80 by 110.
		assertEquals(80, thumbnail.getWidth());
		assertEquals(110, thumbnail.getHeight());
		assertTrue(a.delete());
		// With the file gone, the picture can only come from the database; a red pixel at the
		// centre (40, 55) of the 80 by 110 thumbnail shows that the cached copy was used.
		int again = new GetPicture().banlanceBitmapMap(main, a.getPath()).getPixel(40, 55);
		assertTrue(Color.red(again) > 200 && Color.green(again) < 50 && Color.blue(again) < 50);
	}

	@Test
	public void menuKeyTogglesThePopupWhoseKindsFilterTheGrid() throws Exception {
		// The menu key shows the popup, and a second press below hides it.
		Phone.key(main, KeyEvent.KEYCODE_MENU);
		assertTrue(main.mPopupWindow.isShowing());
		// radion3 keeps only the PNG, so b is alone at position 0.
		popupClick(R.id.radion3);
		assertEquals(1, main.listViewAdapter.getCount());
		assertEquals(0, positionOf(b));
		// The count line is "[共N张][size]", with size being L.getFileSizeM of the total bytes
		// shown.
		assertEquals("[共1张][" + L.getFileSizeM(b.length()) + "]", count());
		// radion2 keeps the two JPEGs, a and c.
		popupClick(R.id.radion2);
		assertEquals("[共2张][" + L.getFileSizeM(a.length() + c.length()) + "]", count());
		popupClick(R.id.radion1);
		assertEquals(3, main.listViewAdapter.getCount());
		Phone.key(main, KeyEvent.KEYCODE_MENU);
		assertFalse(main.mPopupWindow.isShowing());
	}

	@Test
	public void refreshScansTheCardAgain() throws Exception {
		// d is added and a is deleted after the first scan, so the grid matches only after
		// updatepic scans the card again.
		File d = Phone.putPicture("d.gif");
		assertTrue(a.delete());
		popupClick(R.id.updatepic);
		Phone.waitFor("the new scan", () -> positionOf(d) >= 0 && positionOf(a) < 0);
		// Three again: b, c and d.
		Phone.waitForGrid(main, 3);
	}

	@Test
	public void deleteModeMarksEveryCellAndATapDeletesThePictureAndItsRow() throws Exception {
		// a's row must exist first, so the null check below shows that deleting removed it, not
		// that it was never written.
		waitForCache(a);
		popupClick(R.id.deletepic);
		assertEquals(View.VISIBLE, main.deleteAllButton.getVisibility());
		// All three cells must be laid out before their marks can be checked.
		Phone.waitFor("the marks", () -> main.listView.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, main.listView.getChildAt(i).findViewById(R.id.delete).getVisibility());
		}
		// In delete mode a tap removes the file, its database row and its grid entry, updates the
		// count line, and opens no viewer.
		tap(a);
		assertFalse(a.exists());
		assertNull(cached(a));
		assertEquals(-1, positionOf(a));
		assertEquals("[共2张][" + L.getFileSizeM(b.length() + c.length()) + "]", count());
		assertNull(shadowOf(main).getNextStartedActivity());
		// A second deletepic turns delete mode off, and the marks go.
		popupClick(R.id.deletepic);
		Phone.waitFor("no marks", () -> main.listView.getChildAt(0).findViewById(R.id.delete).getVisibility() == View.GONE);
	}

	@Test
	public void deleteAllIsBehindTheTrialThenConfirmedThenEmptiesGridAndCard() throws Exception {
		// Forty more pictures in a subfolder make 43 after the rescan.
		for (int i = 0; i < 40; i++) {
			Phone.putPicture("many/p" + i + ".jpg");
		}
		popupClick(R.id.updatepic);
		Phone.waitForGrid(main, 43);
		waitForCache(b);
		popupClick(R.id.deletepic);
		// A play count of 4 is past the trial's 3, and totalPoint is 0 from boot, so delete-all
		// opens the points screen with a toast instead.
		L.setPlayCount(main, 4);
		main.deleteAllButton.performClick();
		assertEquals(MainAdsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("此功能比较霸气，需要获取经验大于0,才可使用哦！", ShadowToast.getTextOfLatestToast());
		// A count of 3 is still within the trial, so the confirm dialog opens.
		L.setPlayCount(main, 3);
		main.deleteAllButton.performClick();
		AlertDialog confirm = dialog();
		assertEquals("确认删除全部图片？", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion finishes in the background; afterwards the latest dialog is the progress
		// dialog, already closed.
		Phone.waitFor("an empty grid", () -> main.listViewAdapter.getCount() == 0);
		assertEquals("正在删除ing", shadowOf(dialog()).getTitle());
		assertFalse(dialog().isShowing());
		// The many folder itself stays, but it is left empty.
		assertEquals(0, new File(Phone.card(), "many").list().length);
		assertFalse(a.exists() || b.exists() || c.exists());
		assertNull(cached(b));
	}

	@Test
	public void deleteAllOnAnEmptyKindKeepsThePicturesOfTheOthers() throws Exception {
		// radion5 picks a kind with none of the three pictures, so the grid is empty.
		popupClick(R.id.radion5);
		assertEquals(0, main.listViewAdapter.getCount());
		popupClick(R.id.deletepic);
		main.deleteAllButton.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// The delete-all button turns INVISIBLE when the run has ended.
		Phone.waitFor("the end of delete-all", () -> main.deleteAllButton.getVisibility() == View.INVISIBLE);
		// Delete-all removes only what the filtered grid shows, here nothing.
		assertTrue(a.exists() && b.exists() && c.exists());
		popupClick(R.id.radion1);
		assertEquals(3, main.listViewAdapter.getCount());
	}

	@Test
	public void opensAPictureFourTimesFreeThenAsksForMoreThan80Points() throws Exception {
		// The play count starts at 0, and counts 0 to 3 pass the trial's count <= 3, so four opens
		// go through.
		for (int i = 0; i < 4; i++) {
			tap(b);
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(ImageViewActivity.class.getName(), open.getComponent().getClassName());
			// The viewer gets the path and the grid position in a Bundle stored under the extra
			// "path".
			Bundle bundle = open.getBundleExtra("path");
			assertEquals(b.getPath(), bundle.getString("picture_path"));
			assertEquals(positionOf(b), bundle.getInt("position"));
		}
		// 80 is not more than 80 and the count is past 3, so the fifth tap is refused.
		MainActivity.totalPoint = 80;
		tap(b);
		Intent points = shadowOf(main).getNextStartedActivity();
		assertEquals(MainAdsActivity.class.getName(), points.getComponent().getClassName());
		assertEquals("试用超过三次或者积分不大于80，请获取积分。", ShadowToast.getTextOfLatestToast());
		// The points screen built from that intent shows the same 80.
		MainAdsActivity pointsScreen = Robolectric.buildActivity(MainAdsActivity.class, points).setup().get();
		assertEquals("我的积分：80", ((TextView) pointsScreen.findViewById(R.id.PointsTextView)).getText().toString());
		// 81 passes the points rule even though the count is past 3.
		MainActivity.totalPoint = 81;
		tap(b);
		assertEquals(ImageViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpButtonOpensHelp() throws Exception {
		popupClick(R.id.morehelp);
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// Building the help screen from the intent must not throw.
		Robolectric.buildActivity(HelpActivity.class, help).setup();
	}

	@Test
	public void backOffersTheAuthorsAppsAndOnlyTheConfirmCloses() throws Exception {
		Phone.key(main, KeyEvent.KEYCODE_MENU);
		// The first back only closes the open popup and shows no dialog.
		Phone.key(main, KeyEvent.KEYCODE_BACK);
		assertFalse(main.mPopupWindow.isShowing());
		assertNull(dialog());
		Phone.key(main, KeyEvent.KEYCODE_BACK);
		// The second back shows a dialog whose view's first child is a list of three apps.
		ListView apps = (ListView) ((LinearLayout) shadowOf(dialog()).getView()).getChildAt(0);
		assertEquals(3, apps.getAdapter().getCount());
		apps.performItemClick(null, 1, 1);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.pp.zlibrary.singletxtbook", market.getDataString());
		// With checkActivities(true), startActivity throws when nothing resolves the intent; the
		// second click must not crash, and the negative button keeps the activity running.
		shadowOf(main.getApplication()).checkActivities(true); // a phone with no app store
		apps.performItemClick(null, 1, 1);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		Phone.key(main, KeyEvent.KEYCODE_BACK);
		// Only the back dialog's positive button finishes the activity.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void newFolderIsMadeUnderShowshowOnceAndMarketLinkOpens() throws Exception {
		// The same name twice: the first creation succeeds, and the second fails because the
		// folder already exists.
		for (String toast : new String[] {"亲，成功咯!", "创建失败！"}) {
			main.showAlertDialog();
			((EditText) shadowOf(dialog()).getView().findViewById(R.id.tagname_edit)).setText("trip");
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
		assertTrue(new File(SplashActivity.pathString, "trip").isDirectory());
		// The second closeApp runs with no app able to open the market link and must not crash.
		main.closeApp();
		assertEquals("market://details?id=com.weixingift.nil.main", shadowOf(main).getNextStartedActivity().getDataString());
		shadowOf(main.getApplication()).checkActivities(true);
		main.closeApp();
	}
}
