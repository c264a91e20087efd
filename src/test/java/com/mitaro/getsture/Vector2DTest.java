/*
 * Checks that Vector2D.getSignedAngleBetween returns signed radians, positive counterclockwise,
 * and takes the shorter way across the ±π seam.
 */
package com.mitaro.getsture;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class Vector2DTest {
	private static Vector2D at(float x, float y) {
		return new Vector2D(x, y);
	}

	@Test
	public void signedAngleTurnsTheShortWayAcrossHalfATurn() {
		assertEquals(Math.PI / 2, Vector2D.getSignedAngleBetween(at(1, 0), at(0, 1)), 1e-6);
		// The two vectors lie at about π-0.001 and -π+0.001; their raw difference is near -2π, so
		// the expected 0.002 proves wrapping.
		assertEquals(0.002, Vector2D.getSignedAngleBetween(at(-1, 0.001f), at(-1, -0.001f)), 1e-5);
		assertEquals(-0.002, Vector2D.getSignedAngleBetween(at(-1, -0.001f), at(-1, 0.001f)), 1e-5);
	}
}
