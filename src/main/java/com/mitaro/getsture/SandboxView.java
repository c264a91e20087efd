/*
 * Routes touches on a view to one of three behaviours chosen by destination. In "move" mode it
 * accumulates one-finger drag, two-finger pinch scale and rotation into position, scale and angle,
 * then applies them to view through move(). In "wrap" and "paint" modes it passes the event to
 * static handlers on MainActivity. The move field picks which scale axes are written, and x holds
 * a horizontal mirror sign that flip() toggles. view and view2 must be assigned before move()
 * runs.
 */
package com.mitaro.getsture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.mitaro.facechanger.MainActivity;

public class SandboxView implements View.OnTouchListener{
	public View view,view2;

	private  Vector2D position;
	private  float scale;
	private  float angle;
	private  TouchManager touchManager;
	public String destination = "none";
	public String move = "both";
	public int x = 1;


	public SandboxView(Context context){
		scale = 1;
		angle = 0;
		touchManager = new TouchManager(2);
		position = new Vector2D();
	}

	private static float getDegreesFromRadians(float angle) {
		return (float) (angle * 180. / Math.PI);
	}

	public void move(){
		view.setTranslationX(position.getX());
		view.setTranslationY(position.getY());
		view.setRotation(getDegreesFromRadians(angle));
		// x multiplies only the horizontal scale, so with x = -1 and scale 1.5, ScaleX becomes
		// -1.5 (mirrored) while ScaleY stays 1.5.
		if(move == "both"){
			view.setScaleX(x*scale);
			view.setScaleY(scale);
		}else if(move == "vert") {
			view.setScaleY(scale);
		}else if(move == "hori") {
			view.setScaleX(x*scale);
		}
		// Keeps view2's current horizontal size and only replaces its sign with x.
		view2.setScaleX(x * Math.abs(view2.getScaleX()));
	}

	public void reset(){
		position = new Vector2D();
		scale = 1;
		angle = 0;
		// A fresh tracker drops previous pointer history, so the next gesture starts without a
		// jump.
		touchManager = new TouchManager(2);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(destination == "move") {
			try {
				touchManager.update(event);
				if (touchManager.getPressCount() == 1) {
					position.add(touchManager.moveDelta(0));
				} else if (touchManager.getPressCount() == 2) {
					Vector2D currentPos = touchManager.getVector(0, 1);
					Vector2D prevPos = touchManager.getPreviousVector(0, 1);
					float currentLength = currentPos.getLength();
					float prevLength = prevPos.getLength();
					// Skips scaling when the previous finger distance was zero, which would divide
					// by zero.
					if (prevLength != 0) {
						// For example, a finger distance that grows from 100 to 120 multiplies
						// scale by 1.2.
						scale *= currentLength / prevLength;
					}
					// angle is kept in radians and converted to degrees in move().
					angle -= Vector2D.getSignedAngleBetween(currentPos, prevPos);
				}
				move();
			} catch (Throwable t) {
			}
		}else if(destination == "wrap"){
			MainActivity.wrapTouch(event);
		}else if(destination == "paint"){
			MainActivity.paintTouch(event);
		}
		// Returning true claims the event, so the view keeps receiving the rest of the gesture.
		return true;
	}

	public void flip(){
		x*=-1;
	}



}
