// Stand-in for the device's media provider (authority "media"): Robolectric has no MediaStore
// program, so this serves only the images table (MediaStore.Images.Media.EXTERNAL_CONTENT_URI
// and its /<id> rows) from a local SQLite file, and opens each row's _data file.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {

	private static final String TABLE = "images";
	private static final int IMAGES = 1, IMAGE_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "external/images/media", IMAGES);
		MATCHER.addURI("media", "external/images/media/#", IMAGE_ID);
	}

	private SQLiteOpenHelper helper;

	private static class Helper extends SQLiteOpenHelper {

		Helper(Context context) {
			super(context, "media.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Media.DATA + " TEXT, " + Media.TITLE + " TEXT, " + Media.DESCRIPTION + " TEXT, "
					+ Media.MIME_TYPE + " TEXT, " + Media.DATE_TAKEN + " INTEGER, "
					+ Media.DISPLAY_NAME + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new Helper(getContext());
		return true;
	}

	/** Returns the selection for uri: the caller's, plus "_id=?" for a row Uri. */
	private static String where(Uri uri, String selection) {
		if (match(uri) == IMAGES) return selection;
		if (selection == null || selection.isEmpty()) return Media._ID + "=?";
		return Media._ID + "=? AND (" + selection + ")";
	}

	/** Returns the arguments for uri: the caller's, after the row id for a row Uri. */
	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (match(uri) == IMAGES) return selectionArgs;
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getLastPathSegment();
		if (n > 0) System.arraycopy(selectionArgs, 0, args, 1, n);
		return args;
	}

	private static int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown Uri: " + uri);
		return code;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	/** A row without _data gets a new .jpg path in the public Pictures folder, as a camera needs. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
		if (!row.containsKey(Media.DATA)) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			row.put(Media.DATA, new File(dir, System.currentTimeMillis() + ".jpg").getPath());
		}
		long id = helper.getWritableDatabase().insert(TABLE, null, row);
		if (id == -1) return null;
		return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(TABLE, values, where(uri, selection),
				whereArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(TABLE, where(uri, selection),
				whereArgs(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return match(uri) == IMAGES ? "vnd.android.cursor.dir/image" : "vnd.android.cursor.item/image";
	}

	/** Opens the row's _data file in the given mode ("r", "w", "rw", ...). */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String path = null;
		Cursor cursor = query(uri, new String[] { Media.DATA }, null, null, null);
		try {
			if (cursor.moveToFirst()) path = cursor.getString(0);
		} finally {
			cursor.close();
		}
		if (path == null) throw new FileNotFoundException("No file for " + uri);
		File file = new File(path);
		if (mode.contains("w")) file.getParentFile().mkdirs();
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}
}
