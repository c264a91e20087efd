/*
 * Sets up a simulated device for the app's tests and supplies the pictures and editor screens they
 * use. start registers MediaProvider under the "media" authority, marks external storage mounted
 * and makes paused AsyncTasks run on the calling thread. picture writes a solid-colour 400x600 PNG
 * into the public Pictures folder and inserts a media row for that path, returning the row's Uri.
 * editor opens MainActivity with that Uri as its "index" extra. Call start before picture, because
 * the insert goes through the registered provider.
 */
package com.mitaro.facechanger;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The device around the app: its media provider, mounted storage, and a picture to edit. */
final class Host {
	static void start() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runnable::run executes each background task at once on the thread that submitted it,
		// instead of on a pool that a test would have to wait on.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A picture in the device's gallery: its file and its media row. */
	static Uri picture(String name, int color) throws Exception {
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
		// The Pictures folder may not exist yet on fresh storage; mkdirs returning false because
		// it already exists is harmless.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues row = new ContentValues();
		// Only the file path is stored, so later lookups of this row resolve to the PNG written
		// above.
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
	}

	static ActivityController<MainActivity> editor(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("index", uri.toString());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Advances fake time 1.5 s so work the activity posted during setup with delays up to that
		// has run before the caller looks at it.
		idle(1500);
		return controller;
	}

	static void idle(long millis) {
		// The main looper is paused, so posted and delayed tasks run only here, once the advanced
		// clock reaches their due time.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
