package com.mitaro.facechanger;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits its width. The size it was given
 * is the maximum.
 */
public class FontFitTextView extends TextView {
	private static final float MIN_SIZE = 2;
	private final float maxSize;

	public FontFitTextView(Context context) {
		this(context, null);
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxSize = getTextSize();
	}

	private void refit(String text, int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available <= 0) {
			return;
		}
		Paint paint = new Paint(getPaint());
		float size = maxSize;
		paint.setTextSize(size);
		while (size > MIN_SIZE && paint.measureText(text) > available) {
			size -= 1;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, MIN_SIZE));
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// Called from TextView's constructor, before maxSize is set.
		if (maxSize > 0) {
			refit(text.toString(), getWidth());
		}
	}

	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
		// Also called from TextView's constructor, before maxSize is set.
		if (maxSize > 0) {
			refit(getText().toString(), getWidth());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refit(getText().toString(), w);
		}
	}
}
