/*
 * Shows a bitmap drawn through a 90×120-cell mesh and distorts it by moving mesh vertices near the
 * touch point. The vertex arrays, MODE and radius are static fields of MainActivity, so this view
 * and the activity share them. The constructor fills both vertex arrays with an even grid. After
 * that, warp moves the vertices in mVerts and mOrig stays as the undistorted reference. A
 * background thread applies warp repeatedly while a finger is held down. In wrap mode, warp runs
 * on the UI thread for each move instead.
 */
package com.mitaro.facechanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class SampleView extends View {
	private final Bitmap mBitmap;
	/**
	 * Sentinel far off-screen so the first touch in wrap mode always counts as a changed position.
	 * ACTION_DOWN then records the reference point without warping.
	 */
	private float mLastWarpX = -9999;
	private float mLastWarpY;
	Paint paint = new Paint();
	Runnable worker;
	private Thread thread;
	private volatile boolean fxActive;
	/**
	 * Written by the UI thread in onTouchEvent and read by the worker thread, hence volatile.
	 */
	private volatile float x, y;

	public SampleView(Context context, Bitmap bitmap) {
		super(context);
		setFocusable(true);
		setBackgroundColor(Color.TRANSPARENT);
		mBitmap = bitmap;
		paint.setColor(Color.CYAN);
		// While a finger is down, applies warp at the last touch point every 80 ms. It uses
		// postInvalidate because it runs off the UI thread. It ends when the view leaves its window.
		worker = new Runnable() {
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						while (fxActive) {
							warp(x, y);
							postInvalidate();
							Thread.sleep(80);
						}
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		thread = new Thread(worker);
		thread.start();
		final float bitmapWidth = mBitmap.getWidth();
		final float bitmapHeight = mBitmap.getHeight();
		int index = 0;
		// Vertex (col, row) is stored at index row*(MeshWidth+1)+col, giving 91×121 = 11011
		// vertices and 22022 floats. For example, col 45 on row 0 sits at x = width*45/90, which
		// is half the bitmap width.
		for (int y = 0; y <= MeshHeight; y++) {
			final float fy = bitmapHeight * y / MeshHeight;
			for (int x = 0; x <= MeshWidth; x++) {
				final float fx = bitmapWidth * x / MeshWidth;
				setXY(MainActivity.mVerts, index, fx, fy);
				setXY(MainActivity.mOrig, index, fx, fy);
				index += 1;
			}
		}
	}

	private void setXY(float[] array, int index, float x, float y) {
		array[index * 2 + 0] = x;
		array[index * 2 + 1] = y;
	}

	private void warp(float cx, float cy) {
		if (cx > mBitmap.getWidth() || cy > mBitmap.getHeight()) return;
		float src[] = MainActivity.mOrig;
		float dst[] = MainActivity.mVerts;
		final int count = (MeshWidth + 1) * (MeshHeight + 1);
		for (int i = 0; i < count * 2; i += 2) {
			float dx = cx - dst[i + 0];
			float dy = cy - dst[i + 1];
			float dd = dx * dx + dy * dy;
			float d = (float) Math.sqrt(dd);
			float pull = 0;
			if (MainActivity.MODE == R.id.container) {
				if (d < MainActivity.radius) {
					// Linear falloff inside radius. With radius 100, pull is 10/72 ≈ 0.139 at d =
					// 0, (10−5)/72 ≈ 0.069 at d = 50, and 0 at d = 100.
					pull = (float) (Math.sqrt(MainActivity.radius) - d / Math.sqrt(MainActivity.radius)) / 72;
					if (pull < 0) pull = 0;
				}
			} else {
				// Gaussian falloff around the touch point
				pull = (float) Math.pow(Math.E, -Math.pow(2.0 * d / MainActivity.radius, 2.0)) / 10;
			}
			if (pull >= 1) {
				dst[i + 0] = cx;
				dst[i + 1] = cy;
				if (MainActivity.MODE == R.id.erase) {
					dst[i + 0] = src[i + 0];
					dst[i + 1] = src[i + 0];
				}
			} else if (MainActivity.MODE == R.id.container) {
				// dx points from the vertex to the touch point, so subtracting dx*pull pushes the
				// vertex away from it.
				dst[i + 0] = dst[i + 0] - dx * pull;
				dst[i + 1] = dst[i + 1] - dy * pull;
			} else if (MainActivity.MODE == R.id.container) {
				float a = (float) Math.atan2(-dy, -dx);
				dst[i + 0] = (float) (cx + d * Math.cos(a + pull));
				dst[i + 1] = (float) (cy + d * Math.sin(a + pull));
			} else if (MainActivity.MODE == R.id.container) {
				float a = (float) Math.atan2(-dy, -dx);
				dst[i + 0] = (float) (cx + d * Math.cos(a - pull));
				dst[i + 1] = (float) (cy + d * Math.sin(a - pull));
			} else if (MainActivity.MODE == R.id.erase) {
				float difx = src[i + 0] - dst[i + 0];
				float dify = src[i + 1] - dst[i + 1];
				dst[i + 0] = dst[i + 0] + 20 * (difx * pull);
				dst[i + 1] = dst[i + 1] + 20 * (dify * pull);
			} else if (MainActivity.MODE == R.id.wrap_) {
				float dragX = cx - mLastWarpX;
				float dragY = cy - mLastWarpY;
				if (dragY != 0 || dragX != 0) {
					float a = (float) Math.atan2(dragY, dragX);
					float dragDD = (float) Math.sqrt(dragX * dragX + dragY * dragY);
					// dragDD*cos(a) equals dragX, so the vertex moves 5*pull times the drag. For a
					// 10 px drag to the right at pull 0.1, it moves 5 px right.
					dst[i + 0] = (float) (dst[i + 0] + 5 * (dragDD * Math.cos(a) * pull));
					dst[i + 1] = (float) (dst[i + 1] + 5 * (dragDD * Math.sin(a) * pull));
				}
			} else {
				// Default mode pulls the vertex toward the touch point by the fraction pull of the
				// remaining distance.
				dst[i + 0] += dx * pull;
				dst[i + 1] += dy * pull;
			}
		}
		dstFix();
	}

	/**
	 * Copies vertices from mOrig back into mVerts on the top and bottom rows and on the left and
	 * right columns, for i from 0 to MeshWidth. warp calls it after every pass, so those vertices
	 * end each pass at their original grid places.
	 */
	public void dstFix() {
		for (int i = 0; i <= MeshWidth; i++) {
			/* top row */
			MainActivity.mVerts[i * 2] = MainActivity.mOrig[i * 2];
			MainActivity.mVerts[i * 2 + 1] = MainActivity.mOrig[i * 2 + 1];
			/* left column */
			MainActivity.mVerts[i * (MeshWidth + 1) * 2] = MainActivity.mOrig[i * (MeshWidth + 1) * 2];
			MainActivity.mVerts[i * (MeshWidth + 1) * 2 + 1] = MainActivity.mOrig[i * (MeshWidth + 1) * 2 + 1];
			/* right column */
			MainActivity.mVerts[(i + 1) * (MeshWidth + 1) * 2 - 2] = MainActivity.mOrig[(i + 1) * (MeshWidth + 1) * 2
					- 2];
			MainActivity.mVerts[(i + 1) * (MeshWidth + 1) * 2 - 1] = MainActivity.mOrig[(i + 1)
					* (MeshWidth + 1) * 2 - 2 - 1];
			/* bottom row */
			MainActivity.mVerts[(MeshWidth + 1) * (MeshHeight + 1) * 2 - (MeshWidth + 1) * 2 + i * 2] = MainActivity.mOrig[(MeshWidth + 1)
					* (MeshHeight + 1)
					* 2
					- (MeshWidth + 1)
					* 2
					+ i
					* 2];
			MainActivity.mVerts[(MeshWidth + 1) * (MeshHeight + 1) * 2 - (MeshWidth + 1) * 2 + i * 2
					+ 1] = MainActivity.mOrig[(MeshWidth + 1) * (MeshHeight + 1) * 2 - (MeshWidth + 1) * 2 + i
					* 2 + 1];
		}
	}

	private static final int MeshWidth = 90;
	private static final int MeshHeight = 120;

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the bitmap stretched over the current mVerts grid. Each call to warp followed by
		// an invalidate redraws the image with the new distortion.
		canvas.drawBitmapMesh(mBitmap, MeshWidth, MeshHeight, MainActivity.mVerts, 0, null, 0, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the worker. Interrupting its sleep makes it return; otherwise the outer loop ends
		// on the interrupted flag.
		thread.interrupt();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();
		// In other modes, ACTION_DOWN starts and ACTION_UP stops the worker's effect, and moves
		// only update x and y. In wrap mode, each move to a changed position warps by the drag
		// from the last position, immediately on the UI thread.
		if (MainActivity.MODE != R.id.wrap_) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				fxActive = true;
				break;
			case MotionEvent.ACTION_UP:
				fxActive = false;
				break;
			}
		} else {
			if (mLastWarpX != x || mLastWarpY != y) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) warp(x, y);
				mLastWarpX = x;
				mLastWarpY = y;
				invalidate();
				return true;
			}
		}
		return true;
	}
}
