/*
 * Exercises PickActivity, the start screen, through Robolectric: splash timing, the
 * recent-pictures row, gallery and camera picks, menus and back handling, store and share links,
 * and the banner retry schedule. setUp prepares the host before each test, and launch builds a
 * fresh activity and its shadow. Time moves only through Host.idle, so each timing assertion
 * depends on how far the looper was advanced. openedFile takes the next started intent, checks
 * that it targets MainActivity and resolves its "index" Uri through the media provider to a file
 * path.
 */
package com.mitaro.facechanger;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickActivityTest {
	/**
	 * Both fields are set by launch; the camera test reassigns them after recreating the activity.
	 */
	private PickActivity activity;
	private ShadowActivity shadow;

	@Before
	public void setUp() {
		Host.start();
	}

	private void launch() {
		activity = Robolectric.buildActivity(PickActivity.class).setup().get();
		shadow = shadowOf(activity);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	/** What the window shows at the view's centre. */
	private int screenPixel(View view) {
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The view's window position plus half its size gives its centre; a 50x40 view at (100,
		// 200) is sampled at (125, 220), so whatever covers the view at that point is what gets
		// reported.
		return shot.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	/** The file behind the "index" extra of the editor that was just started. */
	private String openedFile() {
		// Each call removes the intent it returns, so every assertion on a click checks a new
		// launch; a second read for the same click yields null.
		Intent started = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		Uri uri = Uri.parse(started.getStringExtra("index"));
		try (Cursor row = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			assertTrue(row.moveToFirst());
			return row.getString(0);
		}
	}

	@Test
	public void splashDoorsSlideAwayAfterTwoSeconds() {
		launch();
		Host.idle(1500);
		assertEquals(View.VISIBLE, view(R.id.gradient).getVisibility());
		// The splash colour is read from the overlay's own solid background and then found at
		// button3's centre, proving the overlay is drawn on top 1.5 s in.
		int splash = ((GradientDrawable) view(R.id.gradient).getBackground()).getColor().getDefaultColor();
		assertEquals(splash, screenPixel(view(R.id.button3)));
		// At 3.5 s in total the overlay and both splash views must be gone.
		Host.idle(2000);
		assertEquals(View.GONE, view(R.id.gradient).getVisibility());
		assertEquals(View.GONE, view(R.id.splash_dor).getVisibility());
		assertEquals(View.GONE, view(R.id.splash_splash).getVisibility());
	}

	@Test
	public void recentPicturesShowNewestFiveAndOpenTheEditor() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Face_Changer");
		folder.mkdirs();
		for (int i = 0; i < 6; i++) {
			File png = new File(folder, "p" + i + ".png");
			png.createNewFile();
			// Timestamps of 1,000,000 ms times (i+1) make p5 the newest and p0 the oldest; five
			// slots hold p5 down to p1, so p0 drops out and img_4 opens p1. note.txt checks that a
			// non-PNG file is skipped.
			png.setLastModified(1_000_000L * (i + 1));
		}
		new File(folder, "note.txt").createNewFile();
		launch();
		view(R.id.img_4).performClick();
		assertEquals(new File(folder, "p1.png").getPath(), openedFile());
		view(R.id.img_0).performClick();
		assertEquals(new File(folder, "p5.png").getPath(), openedFile());
		// ConstantState is compared because getDrawable returns a new drawable each time; a
		// matching state shows img_0 now has the border background.
		assertEquals(activity.getDrawable(R.drawable.border).getConstantState(), view(R.id.img_0).getBackground().getConstantState());
	}

	@Test
	public void emptyRecentSlotDoesNothing() {
		launch();
		view(R.id.img_0).performClick();
		// No intent at all means a click on an empty slot starts nothing.
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void galleryPickOpensTheEditorAndCancelDoesNothing() throws Exception {
		Uri picked = Host.picture("picked.png", Color.GREEN);
		launch();
		// The click handlers take a View that they do not need here, so null is passed.
		activity.gallery(null);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// A cancelled pick must start nothing.
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());
		activity.gallery(null);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked.toString(), shadow.getNextStartedActivity().getStringExtra("index"));
	}

	@Test
	public void cameraPhotoOpensTheEditor() throws Exception {
		// The controller is kept so the activity can be recreated while the camera is in front.
		ActivityController<PickActivity> controller = Robolectric.buildActivity(PickActivity.class).setup();
		activity = controller.get();
		activity.camera(null);
		Intent capture = shadowOf(activity).getNextStartedActivity();
		// The request code is kept so the camera's result can be delivered by hand to the
		// recreated activity.
		int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Three bytes go through the provider into the row's file; the final length check proves
		// the editor receives this same file.
		try (OutputStream photo = activity.getContentResolver().openOutputStream(output)) {
			photo.write(new byte[] { 1, 2, 3 });
		}
		// The system may destroy the start screen while the camera is in front.
		activity = controller.recreate().get();
		shadow = shadowOf(activity);
		shadow.callOnActivityResult(request, Activity.RESULT_OK, null);
		String file = openedFile();
		// The provider gives a row inserted without a path a new .jpg file in Pictures, so the
		// suffix shows the camera output row was used.
		assertTrue(file.endsWith(".jpg"));
		// This passes only if the recreated activity still knows the output Uri chosen before
		// recreation.
		assertEquals(3, new File(file).length());
	}

	@Test
	public void menusToggleAndBackClosesTheCornerPanelThenLeaves() {
		launch();
		View menu = view(R.id.top_corner);
		view(R.id.action).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		View screen = activity.getWindow().getDecorView();
		// A full menu key press, down then up, must hide the corner menu that the action click
		// opened.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(View.GONE, menu.getVisibility());

		// Moves past the splash so the sample shows the real button, not the overlay.
		Host.idle(4000);
		int bright = screenPixel(view(R.id.button3));
		view(R.id.button3).performClick();
		assertEquals(View.VISIBLE, view(R.id.corner).getVisibility());
		Host.idle(1000);
		assertEquals(View.VISIBLE, view(R.id.corner_end).getVisibility());
		int dimmed = screenPixel(view(R.id.button3));
		for (int shift = 0; shift < 24; shift += 8) {
			// Shifts 0, 8 and 16 cover blue, green and red; each must be about 127/255 of its
			// bright value (200 gives 99.6, within 1.5); alpha is not checked.
			assertEquals(((bright >> shift) & 0xFF) * 127 / 255f, (dimmed >> shift) & 0xFF, 1.5);
		}
		activity.onBackPressed();
		assertEquals(View.GONE, view(R.id.corner).getVisibility());
		assertEquals(View.GONE, view(R.id.corner_end).getVisibility());
		// The first back press only closes the panel; the second one finishes the activity.
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storeLinksAndShare() {
		launch();
		activity.share(null);
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.mitaro.facechanger"));

		// Makes startActivity throw when no activity resolves the intent, so ret falls back to its
		// toast; registering a market-scheme VIEW filter afterwards lets the same call succeed.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.ret(null);
		assertEquals("You don't have Google Play installed or Internet connection", ShadowToast.getTextOfLatestToast());
		ComponentName store = new ComponentName("com.android.vending", "Store");
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addDataScheme("market");
		market.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, market);
		activity.ret(null);
		assertEquals(Uri.parse("market://details?id=com.mitaro.facechanger"), shadow.getNextStartedActivity().getData());
		activity.more(null);
		assertEquals(Uri.parse("market://search?q=pub:HOPE+ENTERPRISE"), shadow.getNextStartedActivity().getData());
	}

	@Test
	public void failedBannerLoadIsRetriedEveryMinute() {
		launch();
		Host.idle(5000);
		// The scheduled time and uptime share one clock, so their difference is the delay still
		// pending; 5 s have already passed since the first failure, leaving between 50 and 60 s.
		long retry = shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
		assertTrue(retry > 50_000 && retry <= 60_000);
		Host.idle(retry);
		retry = shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
		// The retry's own failure runs with no delay, so the next retry is exactly 60 s away.
		assertEquals(60_000, retry);
	}
}
