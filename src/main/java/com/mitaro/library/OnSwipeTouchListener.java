/*
 * A touch listener that claims every event so its view keeps receiving the gesture. On down and
 * move it reads the touch coordinates into locals and takes no other action.
 */
package com.mitaro.library;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener  {

    public OnSwipeTouchListener(Context c) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float x_cord = event.getX();
                float y_cord = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                float x_cord = event.getX();
                float y_cord = event.getY();
                break;
            }
        }
        // Returns true for every action, including the ones that no case handles.
        return true;
    }
}
