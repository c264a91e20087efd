/*
 * Runs the start screen of the app. After two seconds a splash plays: a snapshot of the gradient
 * view is split into two halves that slide apart. The screen shows up to five of the newest PNG
 * files from the Face_Changer folder as thumbnails. The user can take a camera photo, pick a
 * gallery image or tap a thumbnail, and each path ends in start, which passes the image URI as a
 * string to MainActivity. A top menu, toggled by go, offers store links and sharing, and the
 * banner ad reloads a minute after a failed load.
 */
package com.mitaro.facechanger;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mitaro.common.General;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PickActivity extends Activity {
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int CAMERA_PIC_REQUEST = 1111;
	private static final int REQUEST_CODE_PICK_IMAGE = 2222;
	Bitmap[] imgs = new Bitmap[2];
	/**
	 * Content URI created in camera for the photo to be written to. It is saved across recreation
	 * so the result can still open or delete it.
	 */
	private Uri imageUri;
	Handler handler = new Handler();
	private ImageView left_dor, righte_dor;
	private LinearLayout corner, splash_dor;
	private RelativeLayout gradient, top_corner;
	private Animation splash_left, splash_right, splash_corner, splash_back_corner;
	private Button action;
	private Comparator<? super File> comparator;
	private AdView mAdView;
	private AdRequest request;
	private ImageView img_0, img_1, img_2, img_3, img_4;
	private View corner_end, splash_splash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity can be recreated while the camera app is in front, so the pending capture
		// URI is restored before any result arrives.
		if (savedInstanceState != null) imageUri = savedInstanceState.getParcelable("imageUri");
		setContentView(R.layout.pickactivity);
		// ad
		mAdView = findViewById(R.id.adView);
		request = new AdRequest.Builder().build();
		mAdView.loadAd(request);
		// On a failed load, the same request is retried after 60 000 ms. Each later failure
		// schedules another retry.
		mAdView.setAdListener(new AdListener() {
			public void onAdFailedToLoad(int errorCode) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mAdView.loadAd(request);
					}
				}, 1000 * 60);
			}
		});
		gradient = findViewById(R.id.gradient);
		top_corner = findViewById(R.id.top_corner);
		left_dor = findViewById(R.id.left_dor);
		righte_dor = findViewById(R.id.righte_dor);
		img_0 = findViewById(R.id.img_0);
		img_1 = findViewById(R.id.img_1);
		img_2 = findViewById(R.id.img_2);
		img_3 = findViewById(R.id.img_3);
		img_4 = findViewById(R.id.img_4);
		splash_dor = findViewById(R.id.splash_dor);
		corner = findViewById(R.id.corner);
		corner_end = findViewById(R.id.corner_end);
		splash_splash = findViewById(R.id.splash_splash);
		splash_left = AnimationUtils.loadAnimation(this, R.anim.splash_left);
		splash_right = AnimationUtils.loadAnimation(this, R.anim.splash_right);
		splash_corner = AnimationUtils.loadAnimation(this, R.anim.splash_corner);
		splash_back_corner = AnimationUtils.loadAnimation(this, R.anim.splash_back_corner);
		action = findViewById(R.id.action);
		// Errors while building thumbnails are swallowed, so the slots just stay empty. For
		// example, listFiles returns null when the folder does not exist, and Arrays.sort then
		// throws.
		try {
			load();
		} catch (Exception e) {
		}
		splash_left.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// The gradient is hidden as soon as the split halves start moving, so the two
				// sliding halves stand in for it.
				gradient.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				splash_dor.setVisibility(View.GONE);
				splash_splash.setVisibility(View.GONE);
			}
		});
		splash_corner.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation arg0) {
				corner_end.setVisibility(View.VISIBLE);
			}
		});
		// Runs once, 2000 ms after creation. If the snapshot fails, for example because the
		// drawing cache is null, the splash is hidden at once with no animation.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = loadBitmapFromView(gradient);
					Bitmap[] img = splitBitmap(bitmap);
					left_dor.setImageBitmap(img[0]);
					righte_dor.setImageBitmap(img[1]);
					left_dor.startAnimation(splash_left);
					righte_dor.startAnimation(splash_right);
				} catch (Exception e) {
					gradient.setVisibility(View.GONE);
					splash_dor.setVisibility(View.GONE);
				}
			}
		}, 2000);
	}

	/**
	 * Shared handler: button3 opens the corner panel, and the action button toggles the top_corner
	 * menu. The other menu actions call this with action to toggle that menu.
	 */
	public void go(View v) {
		if (v.getId() == R.id.button3) {
			corner.startAnimation(splash_corner);
			corner.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.action) {
			if (top_corner.getVisibility() == View.GONE) {
				top_corner.setVisibility(View.VISIBLE);
			} else {
				top_corner.setVisibility(View.GONE);
			}
		}
	}

	public void more(View view) {
		go(action);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + "pub:HOPE+ENTERPRISE"));
		try {
			startActivity(i);
		} catch (Exception e) {
			Toast.makeText(this,
					"You have not Google Play installed or Internet connection", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Closes the corner panel by hiding its end view and playing the reverse animation. camera,
	 * gallery and onBackPressed call it directly.
	 */
	public void corner_end(View view) {
		view.setVisibility(View.GONE);
		corner.startAnimation(splash_back_corner);
		corner.setVisibility(View.GONE);
	}

	public void getHistory(View view) {
		try {
			// The view's tag is an index from 0 to 4 into uri. An empty slot, a missing tag or a
			// tag that is not a number does nothing.
			if (uri[Integer.parseInt(view.getTag().toString())] != null) start(uri[Integer.parseInt(view.getTag().toString())]);
		} catch (Exception e) {
		}
	}

	public void camera(View view) {
		corner_end(corner_end);
		if (top_corner.getVisibility() == View.VISIBLE) go(action);
		String fileName = "tempface.jpg";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserts an empty MediaStore image row to get a content URI for the camera to write into.
		// If the capture is cancelled, onActivityResult deletes the row.
		imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
	}

	public void gallery(View view) {
		corner_end(corner_end);
		if (top_corner.getVisibility() == View.VISIBLE) go(action);
		String status = Environment.getExternalStorageState();
		// The picker is only launched while external storage is mounted. Otherwise the tap does
		// nothing.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	/**
	 * Only RESULT_OK opens the image, so a cancelled pick does nothing and a cancelled capture
	 * deletes its empty media row. If start fails, for example on a null intent, the result goes
	 * to the default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				try {
					start(data.getData());
				} catch (Exception e) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			} else if (requestCode == CAMERA_PIC_REQUEST) {
				try {
					start(imageUri);
				} catch (Exception e) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		} else if (requestCode == CAMERA_PIC_REQUEST && imageUri != null) {
			getContentResolver().delete(imageUri, null, null);
		}
	}

	public void ret(View view) {
		go(action);
		Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
				+ getPackageName()));
		try {
			startActivity(launchIntent);
		} catch (Exception e) {
			Toast.makeText(this,
					"You don't have Google Play installed or Internet connection", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void share(View view) {
		go(action);
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, "My application name");
			String sAux = "\nLet me recommend you this application\n\n";
			sAux = sAux + "https://play.google.com/store/apps/details?id="
					+ getPackageName() + " \n\n";
			i.putExtra(Intent.EXTRA_TEXT, sAux);
			startActivity(Intent.createChooser(i, "choose one"));
		} catch (Exception e) {
		}
	}

	private void start(Uri uri) {
		if (top_corner.getVisibility() == View.VISIBLE) go(action);
		// MainActivity gets the image under the extra key "index" as the URI's string form, not as
		// a Uri.
		Intent intent = new Intent(PickActivity.this, MainActivity.class);
		intent.putExtra("index", uri.toString());
		startActivity(intent);
	}

	/**
	 * Each half is picture width divided by 2 wide, rounded down. For a width of 101, the left
	 * half covers x 0–49 and the right half covers x 50–99, so column 100 is in neither.
	 */
	public Bitmap[] splitBitmap(Bitmap picture) {
		Bitmap left = Bitmap.createBitmap(picture, 0, 0, picture.getWidth() / 2, picture.getHeight());
		Bitmap right = Bitmap.createBitmap(picture, picture.getWidth() / 2, 0, picture.getWidth()
				/ 2, picture.getHeight());
		return new Bitmap[] { left, right };
	}

	/**
	 * Copies the view's drawing cache into a bitmap. The cache is null if the view has not been
	 * drawn yet, and then createBitmap throws; the splash runnable catches that.
	 */
	public Bitmap loadBitmapFromView(View v) {
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		return Bitmap.createBitmap(v.getDrawingCache());
	}

	private List<String> item = null;
	private List<String> path = null;
	private String root;
	/**
	 * Slot i holds the URI shown in img_i and looked up by getHistory with tag i. Slots with no
	 * file stay null.
	 */
	private final Uri uri[] = new Uri[5];

	/**
	 * Sets the comparator before getDir, which sorts with it.
	 */
	private void load() {
		root = Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "Face_Changer";
		comparator = filecomparatorByLastModified;
		getDir(root);
	}

	/**
	 * Sorts directories before files, and within each group by ascending last-modified time.
	 * getDir reverses the list afterwards, so the newest file ends up first. The field is set
	 * during construction, before onCreate calls load.
	 */
	Comparator<? super File> filecomparatorByLastModified = new Comparator<File>() {
		@Override
		public int compare(File lhs, File rhs) {
			if (lhs.isDirectory()) {
				if (rhs.isDirectory()) return Long.valueOf(lhs.lastModified()).compareTo(
						rhs.lastModified());
				else return -1;
			} else if (rhs.isDirectory()) return 1;
			else return Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
		}
	};

	private void getDir(String dirPath) {
		item = new ArrayList<String>();
		path = new ArrayList<String>();
		File f = new File(dirPath);
		FileFilter pngFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".png");
			}
		};
		// Only names ending in ".png" are listed; the match is case-sensitive.
		File[] files = f.listFiles(pngFilter);
		Arrays.sort(files, comparator);
		for (File file : files) {
			// Hidden, unreadable and directory entries are dropped. path and item stay parallel
			// lists of full paths and names.
			if (!file.isHidden() && file.canRead()) {
				if (!file.isDirectory()) {
					path.add(file.getPath());
					item.add(file.getName());
				}
			}
		}
		// newest first
		Collections.reverse(path);
		Collections.reverse(item);
		// Takes at most five files. With three PNGs, size is 3: slots 0–2 get images and borders,
		// and slots 3–4 keep their null URI.
		int size = 5;
		if (path.size() < 5) size = path.size();
		for (int i = 0; i < size; i++) {
			String pt = path.get(i);
			// The file path is turned into a content URI through General. That URI is what both
			// the thumbnail and a later start call use.
			Uri link = new General(this).getImageContentUri(this, new File(pt));
			switch (i) {
			case 0:
				uri[0] = link;
				img_0.setBackgroundResource(R.drawable.border);
				img_0.setImageURI(link);
				break;
			case 1:
				uri[1] = link;
				img_1.setBackgroundResource(R.drawable.border);
				img_1.setImageURI(link);
				break;
			case 2:
				uri[2] = link;
				img_2.setBackgroundResource(R.drawable.border);
				img_2.setImageURI(link);
				break;
			case 3:
				uri[3] = link;
				img_3.setBackgroundResource(R.drawable.border);
				img_3.setImageURI(link);
				break;
			case 4:
				uri[4] = link;
				img_4.setBackgroundResource(R.drawable.border);
				img_4.setImageURI(link);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the corner panel if it is open. Only then does it leave the activity.
		if (corner_end.getVisibility() == View.VISIBLE) {
			corner_end(corner_end);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key toggles the custom top menu. Returning false keeps the system options menu
		// from being shown.
		go(action);
		return false;
	}
}
