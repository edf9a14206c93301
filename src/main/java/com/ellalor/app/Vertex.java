package com.ellalor.app;

import java.io.Serializable;

/**
 * Float 3D vector used for positions and directions.
 */
class Vertex implements Serializable {

	private static final long	serialVersionUID	= 1L;
	
	float	x	= 0;
	float	y	= 0;
	float	z	= 0;

	public Vertex(final float x, final float y, final float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vertex() {
		this.x = 0;
		this.y = 0;
		this.z = 0;
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public float dotProduct(final float x1, final float y1, final float z1) {
		return x * x1 + y * y1 + z * z1;
	}

	/**
	 * A zero-length vector divides by zero and every component becomes NaN.
	 */
	public void makeUnit() {
		final float r = length();
		x /= r;
		y /= r;
		z /= r;
	}

	/**
	 * Leaves the unit vector pointing from point 1 to point 2; equal points give NaN.
	 */
	public void setDirectional(final float x1, final float y1, final float z1, final float x2, final float y2, final float z2) {
		x = x2 - x1;
		y = y2 - y1;
		z = z2 - z1;
		makeUnit();
	}

	public void rotateXZ(final float rads) {
		final float cosRads = (float) Math.cos(rads);
		final float sinRads = (float) Math.sin(rads);

		final float oldX = x;
		final float oldZ = z;
		x = oldX * cosRads - oldZ * sinRads;
		z = oldX * sinRads + oldZ * cosRads;
	}

	/**
	 * Pass sin and cos of the angle to get the x component of a rotateXZ result without changing
	 * this vector.
	 */
	public float getRotateXforXZ(final float sinRads, final float cosRads) {
		return cosRads * x - sinRads * z;
	}

	public float getRotateZforXZ(final float sinRads, final float cosRads) {
		return sinRads * x + cosRads * z;
	}

	/**
	 * Returns 0 to pi radians. Rounding can push the cosine slightly past ±1, which makes acos
	 * return NaN, as does a zero-length vector.
	 */
	public float getAngle(final float x1, final float y1, final float z1) {
		return (float) Math.acos(dotProduct(x1, y1, z1) / (length() * (float) Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1)));
	}

	/**
	 * Uses only the x and z of this vector's side: the angle to (x, z) is signed by comparing it
	 * with the two perpendiculars (-z, x) and (z, -x).
	 */
	public float get2DRotateAngle(final float x, final float z) {
		final float senseAngle1 = getAngle(x, 0, z);
		final float senseAngle2 = getAngle(-z, 0, x);
		final float senseAngle3 = getAngle(z, 0, -x);

		if (senseAngle2 < senseAngle3) {
			return senseAngle1;
		}
		else {
			return -senseAngle1;
		}
	}
}
