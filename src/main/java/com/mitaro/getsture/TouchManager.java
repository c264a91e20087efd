package com.mitaro.getsture;

import android.view.MotionEvent;

/** Keeps the current and previous positions of the first few pointers of a touch gesture. */
public class TouchManager {
	private final Vector2D[] points;
	private final Vector2D[] previousPoints;
	// The pointer id in each slot: pointers are renumbered when one lifts, and a slot that gets
	// another pointer starts over instead of jumping.
	private final int[] ids;

	public TouchManager(int maxNumberOfTouchPoints) {
		points = new Vector2D[maxNumberOfTouchPoints];
		previousPoints = new Vector2D[maxNumberOfTouchPoints];
		ids = new int[maxNumberOfTouchPoints];
	}

	/** Records which pointers are down and their current and previous positions. */
	public void update(MotionEvent event) {
		int action = event.getActionMasked();
		for (int i = 0; i < points.length; i++) {
			if (i >= event.getPointerCount() || action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL
					|| (action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == i)) {
				points[i] = null;
				previousPoints[i] = null;
				continue;
			}
			Vector2D point = new Vector2D(event.getX(i), event.getY(i));
			int id = event.getPointerId(i);
			// A pointer that just went down starts with previous equal to current.
			previousPoints[i] = points[i] == null || ids[i] != id ? point : points[i];
			points[i] = point;
			ids[i] = id;
		}
	}

	public int getPressCount() {
		int count = 0;
		for (Vector2D point : points) {
			if (point != null) {
				count++;
			}
		}
		return count;
	}

	/** Pointer i's current position less its previous one; zero if it is not down. */
	public Vector2D moveDelta(int i) {
		if (points[i] == null) {
			return new Vector2D();
		}
		return sub(points[i], previousPoints[i]);
	}

	/** Pointer j's current position less pointer i's. */
	public Vector2D getVector(int i, int j) {
		return sub(points[j], points[i]);
	}

	/** Pointer j's previous position less pointer i's. */
	public Vector2D getPreviousVector(int i, int j) {
		return sub(previousPoints[j], previousPoints[i]);
	}

	private static Vector2D sub(Vector2D a, Vector2D b) {
		return new Vector2D(a.getX() - b.getX(), a.getY() - b.getY());
	}
}
