/*
 * Checks that OnSwipeTouchListener consumes every event of a gesture, so a view using it reports
 * each touch as handled.
 */
package com.mitaro.library;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OnSwipeTouchListenerTest {
	@Test
	public void consumesEveryEventOfAGesture() {
		View view = new View(RuntimeEnvironment.getApplication());
		view.setOnTouchListener(new OnSwipeTouchListener(view.getContext()));
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_UP }) {
			// dispatchTouchEvent returns true only when the listener consumes the event; a
			// second-finger pointer-down is included among the events tested.
			assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 20, 0)));
		}
	}
}
