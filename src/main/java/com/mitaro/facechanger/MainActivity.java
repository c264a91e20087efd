/*
 * Builds a layered photo editor in main_drawing: a base image layer (SampleView), a freehand
 * drawing layer (MyView) and a transparent touch view (view_w) whose touches go to the SandboxView
 * ml. Each face sticker or text block becomes a FreeCollage inserted at index i_list. Its
 * thumbnail goes into drawer at the same index and carries that index as its tag, so onClick can
 * find the matching layer by parsing the tag. Saving and state saving both flatten main_drawing
 * into one bitmap with general.draw. After a restore, that flat image becomes the only base layer
 * and the separate pieces are gone.
 */
package com.mitaro.facechanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mitaro.common.BitmapLoader;
import com.mitaro.common.General;
import com.mitaro.common.HSVColorPickerDialog;
import com.mitaro.common.VerticalSeekBar;
import com.mitaro.getsture.SandboxView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnail taps arrive in onClick, and brush colours picked in HSP arrive in colorSelected.
 */
public class MainActivity extends Activity implements View.OnClickListener, HSVColorPickerDialog.OnColorSelectedListener {
	// container
	RelativeLayout container;
	// ads
	private AdRequest adRequest;
	private AdView mAdView;

	/**
	 * drawer holds one thumbnail per added piece and lives inside sv, which slides in over
	 * trans_view when open is tapped.
	 */
	private LinearLayout drawer;ScrollView sv;private ImageView open;
	// layout of image face
	LinearLayout face_dialog;
	private ImageView close;
	// for undo and redo drawinglayout
	private LinearLayout drawinglayout;
	/**
	 * Static, so the static wrapTouch and paintTouch can forward gesture events to the current views.
	 */
	public static MyView myview;
	/**
	 * Starting brush colour handed to HSP; colorSelected later keeps this field and myview.color
	 * in step.
	 */
	private int color = Color.CYAN;
	/**
	 * Static so the static wrapTouch can reach it; it stays null until one of the init overloads
	 * has run its posted runnable.
	 */
	static SampleView sampleview;

	private ImageView _color;

	// for text function
	private FontFitTextView fontfittextview;
	private VerticalSeekBar vertical, vertical_size;
	private SeekBar horizontal;
	/**
	 * i_list is the index of the newest child in main_drawing and drawer. It starts at 2 because
	 * init fills indexes 0 to 2, so the first face goes to index 3 with tag "3". temp is the index
	 * of the selected piece; viewnull touches it only once i_list reaches 3.
	 */
	private int i_list = 2, temp = 3;
	RelativeLayout text_layout, text_sv;
	private General general;
	// all buttons
	private ImageView text_color, glow_color, back_color, drawing_back, wrap_back,
			move_back, text_back, move_hori, move_vert, move_both;
	// for dialog
	private HSVColorPickerDialog HSP, HSB, HST, HSG;
	// all plate
	LinearLayout wrap_plate;
	LinearLayout bottomplate;
	RelativeLayout main_drawing, back_layout;
	// for shadow
	private int shadow_color = Color.BLUE;
	/**
	 * Shadow offset and blur radius for the text preview; the three seek-bar listeners rewrite
	 * them and call setshadow.
	 */
	private float dx = 0, dy = 0, glow_size = 0;
	SandboxView ml;
	// move plate
	LinearLayout move_plate, move_plate_2;
	private View trans_view;
	Bitmap bitmap;

	/**
	 * file stays null until a save finishes, which is why sharing refuses before then. onCreate
	 * wires views, ads, colour pickers and dialogs, then either restores the flattened image or
	 * loads the image named by the launching intent.
	 */
	private File file;public static final int WIDTH = 90, HEIGHT = 120;private Dialog dialog, seek_paint;@Override
	protected void onCreate(Bundle savedInstanceState) {
		// general is created first because almost every later step uses it for animations, drawing
		// and saving.
		super.onCreate(savedInstanceState);general = new General(this);
		setContentView(R.layout.activity_main);		//--------------- ads----------------------------------
		drawer = findViewById(R.id.drawer);		sv = findViewById(R.id.sv);open = findViewById(R.id.open);
		// Ads banner
		mAdView = findViewById(R.id.adView);
		// The same request object is kept in a field so the failure listener can resend it.
		adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Retry loading the banner after one minute
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mAdView.loadAd(adRequest);
					}
				}, 60000);
			}
		});
		//--------------- ads----------------------------------
		face_dialog = findViewById(R.id.face_dialog);close = findViewById(R.id.close);drawing_back = findViewById(R.id.drawing_back);
		wrap_back = findViewById(R.id.wrap_back);text_back = findViewById(R.id.text_back);move_back = findViewById(R.id.move_back);
		// connecting image view object with xml image view
		_color = findViewById(R.id.color);text_color = findViewById(R.id.text_color);
		glow_color = findViewById(R.id.glow_color);back_color = findViewById(R.id.back_color);main_drawing = findViewById(R.id.main_drawing);
		// myview exists before the layers are added because colorSelected and the brush-size seek
		// bar write into it as soon as they are used.
		wrap_plate = findViewById(R.id.wrap_plate);myview = new MyView(this);trans_view = findViewById(R.id.trans_view);
		drawinglayout = findViewById(R.id.drawinglayout);bottomplate = findViewById(R.id.bottom_plate);
		move_plate = findViewById(R.id.move_plate);move_plate_2 = findViewById(R.id.move_plate_2);
		move_vert = findViewById(R.id.move_vert);move_hori = findViewById(R.id.move_hori);move_both = findViewById(R.id.move_both);
		text_layout = findViewById(R.id.text_layout);fontfittextview = findViewById(R.id.fontfittextview);
		text_sv = findViewById(R.id.text_sv);back_layout = findViewById(R.id.back_layout);vertical = findViewById(R.id.vertical);
		// The listener fields are set by field initialisers, which run before onCreate, so they
		// are not null when attached here.
		vertical.setOnSeekBarChangeListener(vertical_seek);vertical_size = findViewById(R.id.vertical_size);vertical_size.setOnSeekBarChangeListener(vertical_seek_size);horizontal = findViewById(R.id.horizontal);horizontal.setOnSeekBarChangeListener(horizontal_seek);
		// view_w fills main_drawing and is added last in init, so it sits above both image layers
		// and takes the touches.
		view_w = new ImageView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		view_w.setLayoutParams(params);dialog = new Dialog(this);seek_paint = new Dialog(this);
		// color
		HSP = new HSVColorPickerDialog(this, color, this);
		// The glow pick also refreshes the shadow at once, so the preview changes without moving a
		// seek bar.
		HSG = new HSVColorPickerDialog(this, Color.MAGENTA, new HSVColorPickerDialog.OnColorSelectedListener() {
			@Override
			public void colorSelected(Integer color) {
				shadow_color = color;
				glow_color.setBackgroundColor(color);
				setshadow();
			}
		});
		HST = new HSVColorPickerDialog(this, Color.MAGENTA, new HSVColorPickerDialog.OnColorSelectedListener() {
			@Override
			public void colorSelected(Integer color) {
				fontfittextview.setTextColor(color);
				text_color.setBackgroundColor(color);
			}
		});
		HSB = new HSVColorPickerDialog(this, Color.WHITE, new HSVColorPickerDialog.OnColorSelectedListener() {
			@Override
			public void colorSelected(Integer color) {
				fontfittextview.setBackgroundColor(color);
				back_color.setBackgroundColor(color);
			}
		});
		// The text and brush-size dialogs are built once here; later taps only call show on them.
		ml = new SandboxView(getApplicationContext());dialog();seek_dialog();
		// With saved state, the flattened PNG written in onSaveInstanceState becomes the base
		// image. Otherwise, after a one-second delay, the "index" extra is read as a URI string
		// and loaded.
		if (savedInstanceState != null) {
			Bitmap b = BitmapFactory.decodeFile(savedInstanceState.getString("bitmap"));
			new RestoreFiles().execute(b);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					String index = getIntent().getExtras().getString("index");
					new FreshFiles().execute(index);
				}
			}, 1000);
		}
	}private void init(final Bitmap bitmap2) {
		// The add order fixes indexes 0, 1 and 2, which the i_list and temp arithmetic relies on.
		// Changing the order or count shifts every piece's index. Posting moves the adds onto the
		// UI thread.
		main_drawing.post(new Runnable() {
			public void run() {
				bitmap = bitmap2;
				// This overload uses the bitmap at its own size, unlike the String overload, which
				// scales to the container.
				sampleview = new SampleView(MainActivity.this, bitmap);
				main_drawing.addView(sampleview);
				main_drawing.addView(myview);
				main_drawing.addView(view_w);
				main_drawing.invalidate();
			}});
		// The listener is attached right away, although view_w only joins the layout when the
		// posted runnable runs.
		view_w.setOnTouchListener(ml);			
	}@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Clear the selection border before flattening so it isn't baked into the image. Then drop
		// everything super saved and keep only the path of the flattened composite, written to the
		// cache, which RestoreFiles reloads as the single base layer.
		super.onSaveInstanceState(outState);viewnull();outState.clear();File state = new File(getCacheDir(), "state.png");
		// The stream closes when the block ends; on an IOException the path is still stored below.
		try (FileOutputStream out = new FileOutputStream(state)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			general.draw(main_drawing).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
		}outState.putString("bitmap", state.getPath());
	}public void lastMode(View v) {
		// The save case flattens main_drawing on the UI thread before the task starts. The text
		// case opens the text panel and the input dialog together.
		switch (v.getId()) {
		case R.id.open:
			// Making trans_view visible is what onBackPressed and trans_view() later check to
			// close the drawer again.
			trans_view.setVisibility(View.VISIBLE);general.slideToRight(sv);break;case R.id.save:
			new SaveImageTask().execute(general.draw(main_drawing));break;case R.id.share:
			if (file != null) {
				// Any exception while building or starting the chooser turns into a failure toast
				// and is not rethrown.
				try {
					Intent share = new Intent();
					share.setAction(Intent.ACTION_SEND);
					share.setType("image/*");
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					startActivity(Intent.createChooser(share, "Share Cover Image"));
				} catch (Exception e) {
					Toast.makeText(MainActivity.this, "Sharing failed!!!", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(MainActivity.this, "To share first save it!!!", Toast.LENGTH_LONG).show();
			}break;case R.id.face:general.slideToRight(face_dialog);break;case R.id.text:general.slideToRight(text_layout);dialog.show();break;
		default:break;
		}
	}public void toggle_draw(View v) {
		// The move buttons set ml.move and mark the chosen one with grey 170,170,170. The wrap and
		// drawing buttons set ml.destination, where SandboxView sends the touches.
		switch (v.getId()) {
		// moving button
		case R.id.move_hori:
			ml.move = "hori";move_hori.setBackgroundColor(Color.rgb(170, 170, 170));move_vert.setBackgroundColor(Color.TRANSPARENT);move_both.setBackgroundColor(Color.TRANSPARENT);
			break;case R.id.move_vert:ml.move = "vert";move_hori.setBackgroundColor(Color.TRANSPARENT);move_vert.setBackgroundColor(Color.rgb(170, 170, 170));move_both.setBackgroundColor(Color.TRANSPARENT);
			break;case R.id.move_both:ml.move = "both";move_hori.setBackgroundColor(Color.TRANSPARENT);move_vert.setBackgroundColor(Color.TRANSPARENT);move_both.setBackgroundColor(Color.rgb(170, 170, 170));break;case R.id.wrap:
			if (wrap_plate.getVisibility() == View.GONE) {
				general.slideToLeft(bottomplate);general.hide_moveright(open);general.slideToRight(wrap_plate);} ml.destination = "wrap";
			// Entering wrap mode always resets the tool to wrap_, even if erase was picked
			// earlier.
			MODE = R.id.wrap_;break;case R.id.drawing:
			if (drawinglayout.getVisibility() == View.GONE) {
				general.slideToLeft(bottomplate);general.hide_moveright(open);general.slideToRight(drawinglayout);
			}ml.destination = "paint";break;

		case R.id.erase:
			MODE = R.id.erase;break;

		case R.id.wrap_:
			MODE = R.id.wrap_;break;

		case R.id.flip:
			// The sign of the thumbnail's scaleX follows ml.x while its size is kept. For example,
			// with scaleX 1.5 and ml.x -1 the result is -1.5.
			ml.flip();ml.move();View image = drawer.getChildAt(temp);image.setScaleX(ml.x * (Math.abs(image.getScaleX())));image.invalidate();break;
		case R.id.delete:
			// Delete only hides the piece and its thumbnail and never removes them, so the indexes
			// and tags of later pieces stay valid.
			FreeCollage free = (FreeCollage) main_drawing.getChildAt(temp);free.setVisibility(View.GONE);View images = drawer.getChildAt(temp);images.setVisibility(View.GONE);back(move_back);break;case R.id.hide:
			FreeCollage free1 = (FreeCollage) main_drawing.getChildAt(temp);free1.setVisibility(View.GONE);back(move_back);break;
		}
	}public void drawing(View v) {			switch (v.getId()) {
		// Undo and redo are left entirely to myview's own history.
		case R.id.undo:
			myview.onClickUndo();break;

		case R.id.redo:
			myview.onClickRedo();break;

		case R.id.color:
			HSP.show();break;

		case R.id.size:
			seek_paint.show();break;

		}
	}

	// text

	public void text(View v) {
		// Controls of the text panel, all acting on the fontfittextview preview until text_ok
		// turns it into a piece.
		switch (v.getId()) {
		case R.id.close_back:
			back_layout.setVisibility(View.GONE);break;case R.id.left_:
			fontfittextview.setGravity(Gravity.START);break;case R.id.center_:
			fontfittextview.setGravity(Gravity.CENTER);break;case R.id.righte_:
			fontfittextview.setGravity(Gravity.END);break;case R.id.back_color:
			HSB.show();break;case R.id.transparent:
			fontfittextview.setBackgroundColor(Color.TRANSPARENT);break;case R.id.font:
			general.slidetodown(text_sv);break;case R.id.edit:
			dialog.show();break;
		case R.id.text_color:
			HST.show();break;case R.id.glow_color:
			HSG.show();break;case R.id.text_effect:
			back_layout.setVisibility(View.VISIBLE);break;case R.id.text_ok:
			Text(general.draw(fontfittextview));break;
		case R.id.close_text:
			general.slidetobottom(text_sv);break;}
	}public void text_effect(View v) {
		// The tag names a drawable. If no drawable matches, getIdentifier returns 0, which clears
		// the background.
		int identifier = getResources().getIdentifier(v.getTag().toString(), "drawable", getPackageName());fontfittextview.setBackgroundResource(identifier);
	}public void select_font(View v) {
		try {
			// The tag is an asset path; if the font cannot be loaded, the exception is dropped and
			// the current typeface stays.
			Typeface myTypeface = Typeface.createFromAsset(getAssets(), v.getTag().toString());fontfittextview.setTypeface(myTypeface);
		} catch (Exception e) {
		}
	}public void effect(View v) {
		// The close button only hides the face panel. Any other view's tag names a face drawable,
		// and the same name with "face" replaced by "face_img" gives the thumbnail (tag "face3"
		// gives "face_img3").
		if (v.getId() == R.id.close) {
			general.slideToLeft(face_dialog);
		} else {
			i_list++;general.slideToLeft(face_dialog);
			final FreeCollage si = new FreeCollage(this);int id = getResources().getIdentifier(v.getTag().toString(), "drawable", getPackageName());
			si.setBackgroundResource(id);main_drawing.addView(si, i_list);
			final String img = v.getTag().toString().replace("face", "face_img");int ids = getResources().getIdentifier(img, "drawable", getPackageName());ImageView images = new ImageView(getApplicationContext());
			// Calling onClick at once selects the new piece, so it is ready to move.
			images.setImageResource(ids);images.setTag(i_list + "");images.setOnClickListener(this);drawer.addView(images, i_list);main_drawing.invalidate();drawer.invalidate();onClick(images);
		}
	}public void Text(Bitmap bitmap) {
		// Works like effect, but with a rendered text bitmap; the thumbnail is a 120x150 copy of
		// that bitmap.
		i_list++;general.slideToLeft(text_layout);final FreeCollage si = new FreeCollage(this);si.setImageBitmap(bitmap);main_drawing.addView(si, i_list);main_drawing.invalidate();ImageView images = new ImageView(this);images.setImageBitmap(general.getResizedBitmap(bitmap, 120, 150));images.setTag(i_list + "");images.setOnClickListener(this);LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);images.setLayoutParams(lp);drawer.addView(images, i_list);drawer.invalidate();onClick(images);
	}public static final float[] mVerts = new float[22022];public static final float[] mOrig = new float[22022];
	/**
	 * MODE holds the R.id of the chosen wrap tool (wrap_ or erase) and is 0 until one is picked.
	 */
	static int MODE = 0, radius = 120;private ImageView view_w;
	public void back(View v) {
		// destination is set to "none" before any animation. The listener is set on general.back
		// after the back animation starts and replaces any earlier listener.
		ml.destination = "none";switch (v.getId()) {
		case R.id.wrap_back:
			general.back(wrap_back);break;case R.id.move_back:
			viewnull();general.back(move_back);break;case R.id.drawing_back:
			general.back(drawing_back);break;case R.id.text_back:
			general.back(text_back);break;}final View views = v;general.back.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}public void onAnimationRepeat(Animation arg0) {
			}public void onAnimationEnd(Animation arg0) {
				switch (views.getId()) {
				case R.id.wrap_back:
					general.slideToLeft(wrap_plate);break;case R.id.move_back:
					general.slideToLeft(move_plate);general.slideToLeft(move_plate_2);break;case R.id.drawing_back:
					general.slideToLeft(drawinglayout);break;case R.id.text_back:
					general.slideToLeft(text_layout);break;}general.slideToRight(bottomplate);if (views.getId() != R.id.move_back) {
					general.show_moveleft(open);}
			}});
	}public static void wrapTouch(MotionEvent event) {
		// Static so gesture code can pass events on without holding the activity; it depends on
		// init having set sampleview.
		sampleview.onTouchEvent(event);
	}public static void paintTouch(MotionEvent event) {
		myview.onTouchEvent(event);
	}@Override
	public void onClick(View images) {
		// The tag gives the child index. viewnull runs while temp still points at the old
		// selection, so the old border is cleared before temp moves to the new piece.
		ml.reset();FreeCollage si = (FreeCollage) main_drawing.getChildAt(Integer.parseInt(images.getTag().toString()));if (si.getVisibility() == View.GONE) {
			si.setVisibility(View.VISIBLE);
		}if (move_plate.getVisibility() == View.GONE) {
			general.slideToLeft(bottomplate);if (wrap_plate.getVisibility() == View.VISIBLE) {
				general.slideToLeft(wrap_plate);
			}general.slideToRight(move_plate);general.slideToRight(move_plate_2);
		}viewnull();si.mBorderPaint.setColor(Color.WHITE);si.invalidate();ml.destination = "move";ml.view = si;ml.view2 = images;temp = Integer.parseInt(images.getTag().toString());trans_view(trans_view);
	}public void trans_view(View trans_view) {
		// Nothing happens when the overlay is already gone; otherwise the overlay and drawer close
		// together.
		if (trans_view.getVisibility() == View.GONE) {
		} else {
			trans_view.setVisibility(View.GONE);general.slideToLeft(sv);
		}
	}private void viewnull() {
		// i_list of 3 or more means at least one FreeCollage exists, so temp (3 or higher) names
		// one.
		if (i_list >= 3) {
			FreeCollage si = (FreeCollage) main_drawing.getChildAt(temp);si.mBorderPaint.setColor(Color.TRANSPARENT);si.invalidate();
		}
	}private void dialog() {
		// The dialog cannot be cancelled, so it closes only through its ok or cancel buttons; ok
		// copies the typed text into the preview.
		dialog.setContentView(R.layout.dialog);dialog.setTitle("Text");dialog.setCancelable(false);final EditText eText = dialog.findViewById(R.id.editText1);final ImageView dialog_ok = dialog.findViewById(R.id.dialog_ok);ImageView dialog_cancel = dialog.findViewById(R.id.dialog_cancel);
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				fontfittextview.setText(eText.getText().toString());dialog.dismiss();
			}});dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});
	}private void seek_dialog() {
		seek_paint.setContentView(R.layout.level_layout);seek_paint.setTitle("Brush Size");final SeekBar sk = seek_paint.findViewById(R.id.level_seek);sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The +1 keeps the brush at 1 or more when the seek bar reads 0.
				myview.mSize = progress+1;
			}});
	}@Override
	public void colorSelected(Integer color) {
		// Keeps the activity copy, the drawing layer and the swatch on the same colour.
		this.color = color;myview.color = this.color;_color.setBackgroundColor(this.color);
	}

	// shadow offset and glow size
	private SeekBar.OnSeekBarChangeListener horizontal_seek = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress is centred on 50, so 80 gives dx = 30 and 50 gives no horizontal offset.
			dx = progress - 50;setshadow();
		}};private SeekBar.OnSeekBarChangeListener vertical_seek = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// This is the inverse of the horizontal mapping, so 80 gives dy = -30 and raises the
			// shadow on screen.
			dy = -progress + 50;setshadow();
		}};private SeekBar.OnSeekBarChangeListener vertical_seek_size = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// A radius of 0 removes the shadow layer entirely.
			glow_size = progress;setshadow();
		}};private void setshadow() {
		// All four shadow inputs are reapplied together, whichever one changed.
		fontfittextview.setShadowLayer(glow_size, dx, dy, shadow_color);
	}private void init(final String string) {
		// The URI string is turned into a file path and decoded at a sample size suited to
		// main_drawing. It is then resized to exactly the container's width and height, read when
		// the runnable runs.
		main_drawing.post(new Runnable() {
			public void run() {
				bitmap = BitmapLoader.decodeSampledBitmapFromResource(BitmapLoader.getRealPathFromURI(Uri.parse(string), MainActivity.this), main_drawing.getWidth(), main_drawing.getHeight());sampleview = new SampleView(MainActivity.this, general.getResizedBitmap(bitmap, main_drawing.getWidth(), main_drawing.getHeight()));
				main_drawing.addView(sampleview);main_drawing.addView(myview);main_drawing.addView(view_w);main_drawing.invalidate();
			}});view_w.setOnTouchListener(ml);			
	}@Override
	public void onBackPressed() {
		// Back first closes whichever panel or overlay is open, and only when none is open does it
		// ask to exit.
		if (face_dialog.getVisibility() == View.VISIBLE) {
			effect(close);
		} else if (text_layout.getVisibility() == View.VISIBLE) {
			back(text_back);
		} else if (trans_view.getVisibility() == View.VISIBLE) {
			trans_view(trans_view);
		} else {
			exit();
		}
	}private void exit() {
		// The dialog cannot be dismissed by tapping outside; only Yes finishes the activity.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);alertDialogBuilder.setTitle("Are you sure to exit!!");
		alertDialogBuilder.setMessage("Click yes to exit!").setCancelable(false).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MainActivity.this.finish();
					}}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}});AlertDialog alertDialog = alertDialogBuilder.create();alertDialog.show();
	}

	/**
	 * The constructor runs before the argument of execute is evaluated in lastMode, so viewnull
	 * clears the selection border before main_drawing is flattened.
	 */
	private class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
		private ProgressDialog mProgressDailog = new ProgressDialog(MainActivity.this);
		private SaveImageTask() {mProgressDailog.setCanceledOnTouchOutside(false);mProgressDailog.setCancelable(false);viewnull();}
		@Override
		protected void onPreExecute() {
			mProgressDailog.setTitle(getString(R.string.save));
			mProgressDailog.setMessage(getString(R.string.saving));
			mProgressDailog.show();
		}@Override
		protected void onPostExecute(Boolean result) {
			// The gallery entry and toast are only made when the progress dialog is still showing.
			if (mProgressDailog.isShowing()) {
				mProgressDailog.dismiss();
				general.addImageToGallery(file.toString(), MainActivity.this);
				Toast.makeText(MainActivity.this,"Image is Save at" + file, Toast.LENGTH_SHORT).show();
			}
		}		
		@Override
		protected Boolean doInBackground(Bitmap... params) {
			// Runs off the UI thread, and file is set here so the share button can use it
			// afterwards.
			file = general.save2(params[0]);
			return true;
		}

	}
	/**
	 * Shows a blocking progress dialog while init(String) runs for a fresh image from the intent.
	 */
	private class FreshFiles extends AsyncTask<String, Void, Void> {
		private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
		protected void onPreExecute() {
			dialog.setCanceledOnTouchOutside(false);dialog.setCancelable(false);dialog.setMessage("Loading....");dialog.show();
		}protected Void doInBackground(String... params) {
			// init only posts its view work to main_drawing and returns, so the dialog may close
			// before the layers are added.
			init(params[0]);
			return null;
		}protected void onPostExecute(Void result) {
			dialog.dismiss();
		}
	}

	/**
	 * Same flow as FreshFiles, but passes the decoded bitmap from saved state to init(Bitmap).
	 */
	private class RestoreFiles extends AsyncTask<Bitmap, Void, Void> {
		private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
		protected void onPreExecute() {
			dialog.setCanceledOnTouchOutside(false);dialog.setCancelable(false);dialog.setMessage("Loading....");dialog.show();
		}protected Void doInBackground(Bitmap... params) {
			init(params[0]);
			return null;
		}protected void onPostExecute(Void result) {
			dialog.dismiss();
		}
	}}
