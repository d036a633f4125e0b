package com.calretro.epvlib.math;

/**
 * Three-component float vector used for positions, directions and RGB colors (0..1). Methods
 * named like sub, add, mul, div, crs, avg, cpy and inv return a new vector; scl, nrm, inc, dec,
 * RGB and the X/Y/Z setters change this vector in place.
 */
public class Vector3f {
	public float x, y, z;

	public Vector3f() {
	}

	public Vector3f(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3f(Vector3f v) {
		this(v.x, v.y, v.z);
	}

	/**
	 * A color from 0..255 components, as ColorMath.getRGB returns them.
	 */
	public Vector3f(int[] rgb) {
		RGB(rgb);
	}

	public Vector3f RGB(int[] rgb) {
		x = rgb[0] / 255f;
		y = rgb[1] / 255f;
		z = rgb[2] / 255f;
		return this;
	}

	public Vector3f cpy() {
		return new Vector3f(x, y, z);
	}

	public void X(float v) {
		x = v;
	}

	public void Y(float v) {
		y = v;
	}

	public void Z(float v) {
		z = v;
	}

	public int iX() {
		return (int) x;
	}

	public int iY() {
		return (int) y;
	}

	public Vector3f add(Vector3f v) {
		return new Vector3f(x + v.x, y + v.y, z + v.z);
	}

	public Vector3f sub(Vector3f v) {
		return new Vector3f(x - v.x, y - v.y, z - v.z);
	}

	public Vector3f mul(float f) {
		return new Vector3f(x * f, y * f, z * f);
	}

	/** Component-wise product. */
	public Vector3f mul(Vector3f v) {
		return new Vector3f(x * v.x, y * v.y, z * v.z);
	}

	/** Component-wise quotient. */
	public Vector3f div(Vector3f v) {
		return new Vector3f(x / v.x, y / v.y, z / v.z);
	}

	/** Component-wise reciprocal. */
	public Vector3f inv() {
		return new Vector3f(1f / x, 1f / y, 1f / z);
	}

	/** The point halfway between this vector and v. */
	public Vector3f avg(Vector3f v) {
		return new Vector3f((x + v.x) / 2f, (y + v.y) / 2f, (z + v.z) / 2f);
	}

	public Vector3f crs(Vector3f v) {
		return new Vector3f(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public float dot(Vector3f v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public float len() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public float dist(Vector3f v) {
		return sub(v).len();
	}

	public Vector3f scl(float f) {
		x *= f;
		y *= f;
		z *= f;
		return this;
	}

	/** Scales this vector to length 1; a zero vector stays as it is. */
	public Vector3f nrm() {
		float l = len();
		if (l != 0)
			scl(1f / l);
		return this;
	}

	public Vector3f inc(Vector3f v) {
		x += v.x;
		y += v.y;
		z += v.z;
		return this;
	}

	public Vector3f dec(Vector3f v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
		return this;
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + "," + z + ")";
	}
}
