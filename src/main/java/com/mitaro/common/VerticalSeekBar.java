/*
 * An upright SeekBar: measurement and size callbacks swap width and height, so the superclass lays
 * out a horizontal bar as long as this view is tall. onDraw rotates the canvas to stand that bar
 * up, and onTouchEvent maps the vertical position to progress itself. The listener is wrapped so
 * progress set from a touch reaches it as a user change.
 */
package com.mitaro.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** A SeekBar standing upright: the bottom is 0 and the top is the max. */
public class VerticalSeekBar extends SeekBar {
	/**
	 * The caller's listener; forward is installed only while this is non-null, so forward never
	 * calls a null listener.
	 */
	private OnSeekBarChangeListener listener;
	// True while onTouchEvent sets the progress, so the listener hears fromUser = true.
	private boolean touching;
	private final OnSeekBarChangeListener forward = new OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			listener.onProgressChanged(seekBar, progress, fromUser || touching);
		}@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			listener.onStartTrackingTouch(seekBar);
		}@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			listener.onStopTrackingTouch(seekBar);
		}};

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
		// A null listener clears the superclass's one instead of installing forward.
		super.setOnSeekBarChangeListener(l == null ? null : forward);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass gets the swapped size, so it places its track along this view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The superclass measured the swapped specs, so its result is swapped back to make the
		// view tall and narrow.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// Rotating by -90 then moving left by the height sends the superclass's x = 0 to the
		// bottom and x = height to the top, so progress grows upward.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			touching = true;
			// y counts from the top, so the bottom gives 0 and the top gives max; e.g. max 100,
			// height 400, y 100 gives 100 - 25 = 75. setProgress clamps touches past either end.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			touching = false;
			// The thumb was placed along the real (narrow) width: place it again along the height.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		}
		// Every action is consumed while enabled, including ones that set no progress.
		return true;
	}
}
