/*
 * A modal dialog lets the user choose a colour in HSV terms. The constructor seeds the shared hsv
 * array from the initial colour. The wheel's touch handler writes hue and saturation into it, and
 * the seek bar writes value. Both then call update(), which recomputes selected and redraws the
 * wheel, whose onDraw reads hsv to shade the disk and place the marker. Only OK passes selected to
 * the listener; Cancel just closes.
 */
package com.mitaro.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks a colour: a disk gives hue (angle, 0 = red at the right, growing clockwise) and
 * saturation (distance from the centre), a slider below gives value. OK reports the colour.
 */
public class HSVColorPickerDialog extends AlertDialog {
	public interface OnColorSelectedListener {
		void colorSelected(Integer color);
	}

	/**
	 * Hue in degrees [0, 360), saturation and value in 0..1; read and written by the seek bar, the
	 * wheel and update().
	 */
	private final float[] hsv = new float[3];
	/**
	 * Until the first edit this is initialColor exactly, alpha included; after any edit it comes
	 * from Color.HSVToColor, which gives full alpha.
	 */
	private int selected;
	private final Wheel wheel;

	public HSVColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
		super(context);
		selected = initialColor;
		Color.colorToHSV(initialColor, hsv);
		wheel = new Wheel(context);
		SeekBar value = new SeekBar(context);
		value.setMax(255);
		// Value 0..1 maps onto progress 0..255, e.g. 0.5 gives Math.round(127.5) = 128; the
		// listener is not set yet, so this fires no update.
		value.setProgress(Math.round(hsv[2] * 255));
		value.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 128 gives 128 / 255 = 0.502, so a round trip can shift value slightly.
				hsv[2] = progress / 255f;
				update();
			}@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}});
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		// 240 dp in pixels, e.g. 720 px at density 3.
		box.addView(wheel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (240 * context.getResources().getDisplayMetrics().density)));
		box.addView(value);
		setView(box);
		setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.colorSelected(selected);
			}});
		// A null listener makes Cancel only dismiss, so nothing is reported.
		setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
	}

	private void update() {
		selected = Color.HSVToColor(hsv);
		wheel.invalidate();
	}

	/** The hue/saturation disk, centred in the view with radius half its shorter side. */
	private class Wheel extends View {
		private final Paint hues = new Paint(Paint.ANTI_ALIAS_FLAG), whites = new Paint(Paint.ANTI_ALIAS_FLAG), dark = new Paint(Paint.ANTI_ALIAS_FLAG), mark = new Paint(Paint.ANTI_ALIAS_FLAG);

		Wheel(Context context) {
			super(context);
			mark.setStyle(Paint.Style.STROKE);
			mark.setStrokeWidth(3);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The gradients depend on the centre and radius, so they are rebuilt on every size
			// change; a zero size leaves them unset.
			float r = Math.min(w, h) / 2f;
			if (r <= 0) {
				return;
			}
			// Thirteen stops at 0, 30, ..., 360 degrees, so the sweep starts and ends on red and
			// has no seam.
			int[] colors = new int[13];
			for (int i = 0; i < colors.length; i++) {
				colors[i] = Color.HSVToColor(new float[] {i * 30, 1, 1});
			}
			hues.setShader(new SweepGradient(w / 2f, h / 2f, colors, null));
			// Opaque white at the centre fading to transparent at the rim, so saturation reads 0
			// in the middle and 1 at the edge.
			whites.setShader(new RadialGradient(w / 2f, h / 2f, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
			canvas.drawCircle(cx, cy, r, hues);
			canvas.drawCircle(cx, cy, r, whites);
			// The black overlay's alpha is (1 - value) * 255: value 1 leaves the disk bright,
			// value 0.5 gives alpha 128.
			dark.setColor(Color.argb(Math.round((1 - hsv[2]) * 255), 0, 0, 0));
			canvas.drawCircle(cx, cy, r, dark);
			double a = Math.toRadians(hsv[0]);
			// The marker colour switches at value 0.5 so it stays visible on both light and dark
			// disks.
			mark.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
			// With y growing downward, hue 90 and saturation 1 put the marker straight below the
			// centre, on the rim.
			canvas.drawCircle(cx + (float) Math.cos(a) * hsv[1] * r, cy + (float) Math.sin(a) * hsv[1] * r, 8, mark);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
			// atan2 gives (-180, 180]; a touch straight above the centre gives -90, stored as 270.
			float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
			hsv[0] = hue < 0 ? hue + 360 : hue;
			// Touches past the rim count as full saturation.
			hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / (Math.min(getWidth(), getHeight()) / 2f));
			update();
			// Consuming every action, the down included, keeps the rest of the gesture coming
			// here, so dragging updates the colour continuously.
			return true;
		}
	}
}
