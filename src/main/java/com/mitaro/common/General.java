package com.mitaro.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mitaro.facechanger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Panel animations, bitmap helpers and saving for the activities.
 */
public class General {
	private final Activity activity;
	/** Played by back(View); callers set its listener right after the call. */
	public Animation back;

	public General(Activity activity) {
		this.activity = activity;
		back = AnimationUtils.loadAnimation(activity, R.anim.back_moveleft);
	}

	/** Sets the visibility at once and plays the animation on the view. */
	private void animate(View view, int visibility, int animId) {
		view.startAnimation(AnimationUtils.loadAnimation(activity, animId));
		view.setVisibility(visibility);
	}

	public void slideToRight(View view) {
		animate(view, View.VISIBLE, R.anim.moveright);
	}

	public void slideToLeft(View view) {
		animate(view, View.GONE, R.anim.moveleft);
	}

	public void slidetodown(View view) {
		animate(view, View.VISIBLE, R.anim.movedownback);
	}

	public void slidetobottom(View view) {
		animate(view, View.GONE, R.anim.moveupback);
	}

	public void hide_moveright(View view) {
		animate(view, View.GONE, R.anim.hide_moveright);
	}

	public void show_moveleft(View view) {
		animate(view, View.VISIBLE, R.anim.show_moveleft);
	}

	public void back(View view) {
		view.startAnimation(back);
	}

	/** A bitmap of what the view shows now, at its size. */
	public Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// View.draw expects the canvas moved back by the view's scroll, as a parent does.
		canvas.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(canvas);
		return bitmap;
	}

	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}

	/** Writes the bitmap as a new PNG in <external storage>/Face_Changer. */
	public File save2(Bitmap bitmap) {
		File folder = new File(Environment.getExternalStorageDirectory(), "Face_Changer");
		if (!folder.exists()) folder.mkdirs();
		long time = System.currentTimeMillis();
		File file = new File(folder, "Image-" + time + ".png");
		while (file.exists()) {
			file = new File(folder, "Image-" + (++time) + ".png");
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	public void addImageToGallery(String filePath, Context context) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.MediaColumns.DATA, filePath);
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** The media row's Uri for the file, inserting one when missing and the file exists. */
	public Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?",
				new String[] { filePath }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		if (imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		return null;
	}
}
