package com.mitaro.getsture;

/** A 2-D float vector. */
public class Vector2D {
	private float x;
	private float y;

	public Vector2D() {
		this(0, 0);
	}

	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/** Adds other to this vector in place and returns this. */
	public Vector2D add(Vector2D other) {
		x += other.x;
		y += other.y;
		return this;
	}

	public float getLength() {
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * The signed angle in radians, in (-pi, pi], that turns a onto b. In screen coordinates
	 * (y down) a positive angle is clockwise.
	 */
	public static float getSignedAngleBetween(Vector2D a, Vector2D b) {
		double angle = Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x);
		if (angle > Math.PI) {
			angle -= 2 * Math.PI;
		} else if (angle <= -Math.PI) {
			angle += 2 * Math.PI;
		}
		return (float) angle;
	}
}
