/*
 * Robolectric tests drive the editor activity through its buttons and through synthetic touches.
 * They check results by rendering views to bitmaps, reading MainActivity's static fields, listing
 * files in external storage and querying media rows. setUp opens a fresh editor before each test.
 * Many checks rely on the canvas's child order: 0 is the picture, 1 the paint layer, 2 the touch
 * layer that touch() feeds, and added pieces from 3 on.
 */
package com.mitaro.facechanger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.mitaro.common.General;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	private ActivityController<MainActivity> controller;
	private MainActivity editor;
	private RelativeLayout canvas;
	private LinearLayout drawer;

	@Before
	public void setUp() throws Exception {
		Host.start();
		// The picture is made with Color.RED, so pixel checks against red show the picture, and
		// other colours come from the editor.
		controller = Host.editor(Host.picture("photo.png", Color.RED));
		editor = controller.get();
		canvas = editor.findViewById(R.id.main_drawing);
		drawer = editor.findViewById(R.id.drawer);
	}

	private <T extends View> T view(int id) {
		return editor.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		Host.idle(500);
	}

	private int shown(int id) {
		return view(id).getVisibility();
	}

	/**
	 * Renders the view as it now looks, so pixels where nothing is drawn read as transparent.
	 */
	private int pixel(View view, int x, int y) {
		return new General(editor).draw(view).getPixel(x, y);
	}

	/** One event on the canvas's touch layer, with a finger at each (x, y) pair. */
	private void touch(int action, float... xy) {
		// xy holds (x, y) pairs; pointer i gets id i, so index and id match in every event.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// The event goes straight to child 2, skipping hit testing, with zero times, meta, button,
		// device, edge, source and flags, and precision 1.
		canvas.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void stroke() {
		// A horizontal stroke through (100, 60), the pixel the paint test reads.
		touch(MotionEvent.ACTION_DOWN, 50, 60);
		touch(MotionEvent.ACTION_MOVE, 150, 60);
		touch(MotionEvent.ACTION_UP, 150, 60);
	}

	/** How far the mesh's vertices stand, all together, from where they started. */
	private float meshOffset() {
		float sum = 0;
		// Sums the absolute difference of every coordinate; 0 means the mesh is untouched.
		for (int i = 0; i < MainActivity.mVerts.length; i++) sum += Math.abs(MainActivity.mVerts[i] - MainActivity.mOrig[i]);
		return sum;
	}

	/** Live threads running a mesh view's effect loop. */
	private int meshWorkers() {
		int count = 0;
		// Counts each thread once if any frame belongs to SampleView or a nested class, whose
		// names start with the same prefix.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(SampleView.class.getName())) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	private FreeCollage addPiece(String tag) {
		click(R.id.face);
		// The piece button is looked up by tag anywhere in the window, since the face panel lies
		// outside the canvas.
		canvas.getRootView().findViewWithTag(tag).performClick();
		Host.idle(500);
		// The newest piece is the canvas's last child.
		return (FreeCollage) canvas.getChildAt(canvas.getChildCount() - 1);
	}

	private File saved() {
		click(R.id.save);
		File[] files = new File(Environment.getExternalStorageDirectory(), "Face_Changer").listFiles();
		// Exactly one file is expected, so each test can save only once.
		assertEquals(1, files.length);
		return files[0];
	}

	@Test
	public void openShowsThePictureFillingTheCanvas() {
		assertEquals(3, canvas.getChildCount());
		assertTrue(canvas.getChildAt(0) instanceof SampleView);
		assertEquals(Color.RED, pixel(canvas.getChildAt(0), 2, 2));
		// The bottom-right corner being red shows the picture stretched over the whole canvas.
		assertEquals(Color.RED, pixel(canvas.getChildAt(0), canvas.getWidth() - 2, canvas.getHeight() - 2));
	}

	@Test
	public void wrapToolWarpsUnderTheFingerAndEraseBringsItBack() throws Exception {
		click(R.id.wrap);
		assertEquals(View.VISIBLE, shown(R.id.wrap_plate));
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 110, 112);
		touch(MotionEvent.ACTION_MOVE, 120, 124);
		touch(MotionEvent.ACTION_UP, 120, 124);
		float warped = meshOffset();
		assertTrue(warped > 10);
		// These are the x and y of the first WIDTH + 1 vertices, the mesh's first row, which must
		// not move.
		for (int i = 0; i < 2 * (MainActivity.WIDTH + 1); i++) assertEquals(MainActivity.mOrig[i], MainActivity.mVerts[i], 0); // the top edge stays
		click(R.id.erase);
		touch(MotionEvent.ACTION_DOWN, 120, 124);
		// Holding the finger still for a second gives the erase time to act; the check only needs
		// half the offset gone.
		Thread.sleep(1000);
		touch(MotionEvent.ACTION_UP, 120, 124);
		assertTrue(meshOffset() < warped / 2);
	}

	@Test
	public void paintStrokeUndoRedo() {
		click(R.id.drawing);
		assertEquals(View.VISIBLE, shown(R.id.drawinglayout));
		stroke();
		View paint = canvas.getChildAt(1);
		// Cyan is the paint layer's default colour; undo leaves the pixel transparent and redo
		// brings it back.
		assertEquals(Color.CYAN, pixel(paint, 100, 60));
		click(R.id.undo);
		assertEquals(Color.TRANSPARENT, pixel(paint, 100, 60));
		click(R.id.redo);
		assertEquals(Color.CYAN, pixel(paint, 100, 60));
	}

	/** Opens the colour dialog behind the swatch and picks red, at the wheel's right edge. */
	private void pickRed(int swatch) {
		click(swatch);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		View wheel = ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
		// A touch at the right edge, halfway down, gives hue 0 and saturation 1 in the wheel's
		// handler.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth(), wheel.getHeight() / 2f, 0));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
	}

	@Test
	public void brushDialogsSetColourAndSize() {
		pickRed(R.id.color);
		assertEquals(Color.RED, MainActivity.myview.color);
		assertEquals(Color.RED, ((ColorDrawable) view(R.id.color).getBackground()).getColor());
		click(R.id.size);
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.level_seek)).setProgress(9);
		assertEquals(10, MainActivity.myview.mSize);
	}

	@Test
	public void tappedFacePieceIsAddedAndSelected() {
		FreeCollage beard = addPiece("face_beard_0");
		assertEquals(View.GONE, shown(R.id.face_dialog));
		assertEquals(beard, canvas.getChildAt(3));
		// The drawer thumbnail at index 3 carries tag "3", matching the piece's index on the
		// canvas.
		assertEquals("3", drawer.getChildAt(3).getTag());
		assertEquals(Color.WHITE, beard.mBorderPaint.getColor());
		assertEquals(View.VISIBLE, shown(R.id.move_plate));
		FreeCollage hat = addPiece("face_hat_0");
		assertEquals(Color.TRANSPARENT, beard.mBorderPaint.getColor());
		assertEquals(Color.WHITE, hat.mBorderPaint.getColor());
	}

	@Test
	public void fingersMoveScaleAndTurnThePieceWithinTheChosenAxis() {
		FreeCollage piece = addPiece("face_beard_0");
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		touch(MotionEvent.ACTION_MOVE, 80, 90);
		// One finger moved by (30, 40) moves the piece by the same amount.
		assertEquals(30, piece.getTranslationX(), 0.01);
		assertEquals(40, piece.getTranslationY(), 0.01);
		// The pointer index 1 goes into the action's index bits; the second finger starts 100 px
		// right of the first.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 90, 180, 90);
		// The finger-to-finger vector goes from (100, 0) to (0, 200): its length doubles, so scale
		// is 2, and it turns a quarter clockwise, so rotation is 90.
		touch(MotionEvent.ACTION_MOVE, 80, 90, 80, 290);
		assertEquals(2, piece.getScaleX(), 0.01);
		assertEquals(2, piece.getScaleY(), 0.01);
		assertEquals(90, piece.getRotation(), 0.01);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 90, 80, 290);
		// With one finger left, a 10 px move takes the translation from 30 to 40; the pinch itself
		// did not move it.
		touch(MotionEvent.ACTION_MOVE, 90, 90);
		assertEquals(40, piece.getTranslationX(), 0.01);
		touch(MotionEvent.ACTION_UP, 90, 90);

		click(R.id.move_hori);
		// The grey background marks the chosen axis.
		assertEquals(Color.rgb(170, 170, 170), ((ColorDrawable) view(R.id.move_hori).getBackground()).getColor());
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100);
		touch(MotionEvent.ACTION_MOVE, 100, 100, 250, 100);
		// A horizontal pinch from 50 to 150 px multiplies scaleX by 3 (2 to 6) and leaves scaleY
		// at 2.
		assertEquals(6, piece.getScaleX(), 0.01);
		assertEquals(2, piece.getScaleY(), 0.01);
	}

	@Test
	public void flipHideDeleteAndTheDrawer() {
		FreeCollage piece = addPiece("face_beard_0");
		View thumb = drawer.getChildAt(3);
		click(R.id.flip);
		// Flip mirrors both the piece and its drawer thumbnail.
		assertEquals(-1, piece.getScaleX(), 0.01);
		assertEquals(-1, thumb.getScaleX(), 0.01);
		click(R.id.hide);
		assertEquals(View.GONE, piece.getVisibility());
		assertEquals(View.GONE, shown(R.id.move_plate));
		click(R.id.open);
		assertEquals(View.VISIBLE, shown(R.id.sv));
		thumb.performClick();
		assertEquals(View.VISIBLE, piece.getVisibility());
		assertEquals(View.GONE, shown(R.id.trans_view));
		click(R.id.delete);
		assertEquals(View.GONE, piece.getVisibility());
		assertEquals(View.GONE, thumb.getVisibility());
		click(R.id.open);
		// Tapping trans_view closes the drawer.
		click(R.id.trans_view);
		assertEquals(View.GONE, shown(R.id.sv));
	}

	@Test
	public void textPanelRendersStyledTextIntoAPiece() {
		click(R.id.text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText("Hello Mitaro");
		dialog.findViewById(R.id.dialog_ok).performClick();
		FontFitTextView text = view(R.id.fontfittextview);
		assertEquals("Hello Mitaro", text.getText().toString());
		click(R.id.center_);
		// Masked with CENTER because gravity also carries other bits.
		assertEquals(Gravity.CENTER, text.getGravity() & Gravity.CENTER);
		View panel = view(R.id.text_layout);
		panel.findViewWithTag("back_1").performClick();
		assertTrue(text.getBackground() instanceof BitmapDrawable);
		click(R.id.transparent);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) text.getBackground()).getColor());
		click(R.id.font);
		assertEquals(View.VISIBLE, shown(R.id.text_sv));
		panel.findViewWithTag("fonts/DejaVuSerif.ttf").performClick();
		assertNotEquals(Typeface.DEFAULT, text.getTypeface());
		// After the typeface change the text must still fit inside the padded width.
		assertTrue(text.getPaint().measureText("Hello Mitaro") <= text.getWidth() - text.getPaddingLeft() - text.getPaddingRight());
		pickRed(R.id.back_color);
		click(R.id.text_ok);
		assertEquals(View.GONE, shown(R.id.text_layout));
		FreeCollage piece = (FreeCollage) canvas.getChildAt(3);
		Bitmap shown = ((BitmapDrawable) piece.getDrawable()).getBitmap();
		// The piece bitmap is as wide as the text view, with the red background at its corner.
		assertEquals(text.getWidth(), shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(1, 1));
		int middle = shown.getHeight() / 2, textPixels = 0;
		// Any non-red pixel on the middle row shows the text was drawn.
		for (int x = 0; x < shown.getWidth(); x++) if (shown.getPixel(x, middle) != Color.RED) textPixels++;
		assertTrue(textPixels > 0);
		Bitmap thumb = ((BitmapDrawable) ((ImageView) drawer.getChildAt(3)).getDrawable()).getBitmap();
		assertEquals(120, thumb.getWidth());
		assertEquals(150, thumb.getHeight());
	}

	@Test
	public void glowSlidersSetTheShadow() {
		click(R.id.text);
		FontFitTextView text = view(R.id.fontfittextview);
		View vertical = view(R.id.vertical);
		// A touch 20.5% down the bar is expected to give shadow dy -30, and horizontal progress 80
		// gives dx 30.
		vertical.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, vertical.getHeight() * 0.205f, 0));
		assertEquals(-30, text.getShadowDy(), 0.01);
		((SeekBar) view(R.id.horizontal)).setProgress(80);
		assertEquals(30, text.getShadowDx(), 0.01);
		View size = view(R.id.vertical_size);
		// A touch one pixel from the top is close to the maximum, expected to give radius 25.
		size.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1, 0));
		assertEquals(25, text.getShadowRadius(), 0.01);
	}

	@Test
	public void saveWritesAPngThatTheStartScreenListsFirst() throws Exception {
		File png = saved();
		assertEquals(Color.RED, BitmapFactory.decodeFile(png.getPath()).getPixel(5, 5));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(png.getPath()));
		PickActivity start = Robolectric.buildActivity(PickActivity.class).setup().get();
		start.findViewById(R.id.img_0).performClick();
		// The first thumbnail opens the editor with a content Uri as a string in the "index"
		// extra.
		Uri opened = Uri.parse(shadowOf(start).getNextStartedActivity().getStringExtra("index"));
		// The media row must hold the saved file's path and the PNG type.
		try (Cursor row = editor.getContentResolver().query(opened, new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE }, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals(png.getPath(), row.getString(0));
			assertEquals("image/png", row.getString(1));
		}
	}

	@Test
	public void shareAsksForASaveFirstThenSendsTheSavedFile() {
		click(R.id.share);
		// Sharing before any save only shows a toast and starts nothing.
		assertEquals("To share first save it!!!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());
		File png = saved();
		click(R.id.share);
		// The started intent is a chooser that wraps the send intent, whose stream is the saved
		// file's Uri.
		Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backClosesPanelsInOrderThenAsksToExit() {
		click(R.id.face);
		editor.onBackPressed();
		// Back closes the open panel first, then later ones, and only with nothing open does it
		// ask to exit.
		assertEquals(View.GONE, shown(R.id.face_dialog));
		click(R.id.text);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		editor.onBackPressed();
		Host.idle(500);
		assertEquals(View.GONE, shown(R.id.text_layout));
		assertEquals(View.VISIBLE, shown(R.id.bottom_plate));
		click(R.id.open);
		editor.onBackPressed();
		assertEquals(View.GONE, shown(R.id.sv));
		editor.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to exit!!", shadowOf(exit).getTitle());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(100);
		// The negative button keeps the editor open; the positive one finishes it.
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		assertTrue(editor.isFinishing());
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-xxhdpi")
	public void recreatedEditorComesBackWithTheFlattenedPicture() throws Exception {
		click(R.id.drawing);
		stroke();
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		assertTrue(parcel.dataSize() < 1024 * 1024); // the binder's transaction buffer
		// Counted before recreation so the check below shows no extra mesh threads are left
		// running.
		int workers = meshWorkers();
		// The restore runs on a worker thread once the new window is showing.
		List<Runnable> restore = new ArrayList<>();
		// Captured tasks are run on a separate thread and joined, so the restore finishes before
		// the checks.
		ShadowPausedAsyncTask.overrideExecutor(restore::add);
		controller.recreate();
		Thread worker = new Thread(() -> restore.forEach(Runnable::run));
		worker.start();
		worker.join();
		Host.idle(500);
		// Gives threads of the old views time to end before counting.
		Thread.sleep(200);
		assertEquals(workers, meshWorkers());
		RelativeLayout again = controller.get().findViewById(R.id.main_drawing);
		assertEquals(3, again.getChildCount());
		// After restore, the picture holds both the cyan stroke and the red picture, while the
		// paint layer is empty: the stroke was flattened in.
		assertEquals(Color.CYAN, pixel(again.getChildAt(0), 100, 60));
		assertEquals(Color.RED, pixel(again.getChildAt(0), 5, 5));
		assertEquals(Color.TRANSPARENT, pixel(again.getChildAt(1), 100, 60));
	}
}
