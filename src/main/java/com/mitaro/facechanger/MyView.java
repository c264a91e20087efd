package com.mitaro.facechanger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The painting layer over the picture. Each stroke keeps the Paint (colour and width) it was
 * drawn with; undo moves the last stroke to the redo list and redo moves it back.
 */
public class MyView extends View {
	public int color = Color.CYAN;
	public int mSize = 6;
	private final List<Pair<Path, Paint>> strokes = new ArrayList<Pair<Path, Paint>>();
	private final List<Pair<Path, Paint>> undone = new ArrayList<Pair<Path, Paint>>();
	private Pair<Path, Paint> current;
	private float mX, mY;

	public MyView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(color);
			paint.setStrokeWidth(mSize);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			Path path = new Path();
			path.moveTo(x, y);
			current = new Pair<Path, Paint>(path, paint);
			undone.clear();
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move without a down (the touch began before the panel was active) is ignored.
			if (current != null) {
				current.first.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (current != null) {
				// The extra pixel makes a tap without moving paint a dot.
				current.first.lineTo(x == mX && y == mY ? x + 1 : x, y);
				strokes.add(current);
				current = null;
			}
			break;
		}
		invalidate();
		return true;
	}

	public void onClickUndo() {
		if (!strokes.isEmpty()) {
			undone.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}

	public void onClickRedo() {
		if (!undone.isEmpty()) {
			strokes.add(undone.remove(undone.size() - 1));
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Pair<Path, Paint> s : strokes) {
			canvas.drawPath(s.first, s.second);
		}
		if (current != null) {
			canvas.drawPath(current.first, current.second);
		}
	}
}
