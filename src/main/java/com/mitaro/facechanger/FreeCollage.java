package com.mitaro.facechanger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * A piece on the canvas (a face or a text bitmap). mBorderPaint draws a stroke around its
 * bounds: MainActivity makes it white on the selected piece and transparent otherwise.
 */
public class FreeCollage extends ImageView {
	public Paint mBorderPaint = new Paint();

	public FreeCollage(Context context) {
		super(context);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(4);
		mBorderPaint.setColor(Color.TRANSPARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mBorderPaint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mBorderPaint);
	}
}
