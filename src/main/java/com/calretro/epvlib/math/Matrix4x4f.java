package com.calretro.epvlib.math;

import java.util.ArrayList;

/**
 * 4x4 float matrix for column vectors (a.multiply(b) applies b first). data holds the elements
 * row by row, the translation in data[3], data[7] and data[11]; the shaders read it with the
 * vector on the left, so it goes to uniformMatrix4fv untransposed. r1..r3 are the first three
 * rows. The "Lin" methods treat the matrix as p' = S*p + t: the scaler multiplies the linear
 * columns and the translate adds to t, so that translations stay in outer coordinates. Each Add
 * can be undone with RedoLastScaler, RedoLastTranslate or Redo (both).
 */
public class Matrix4x4f {
	public float[] data = new float[16];

	private ArrayList<Vector3f> scalers = new ArrayList<Vector3f>();
	private ArrayList<Vector3f> translates = new ArrayList<Vector3f>();

	/** The identity. */
	public Matrix4x4f() {
		SetUniform();
	}

	public Matrix4x4f(Matrix4x4f m) {
		System.arraycopy(m.data, 0, data, 0, 16);
	}

	/** From 16 elements given row by row. */
	public Matrix4x4f(float[] rowMajor) {
		System.arraycopy(rowMajor, 0, data, 0, 16);
	}

	/** Resets to the identity and forgets the scalers and translates to undo. */
	public void SetUniform() {
		for (int i = 0; i < 16; i++)
			data[i] = (i % 5 == 0) ? 1f : 0f;
		scalers.clear();
		translates.clear();
	}

	public float get(int row, int col) {
		return data[row * 4 + col];
	}

	/** Rotation about x, then y, then z by the given angles in radians. */
	public static Matrix4x4f createRotationMatrix(float ax, float ay, float az) {
		float cx = (float) Math.cos(ax), sx = (float) Math.sin(ax);
		float cy = (float) Math.cos(ay), sy = (float) Math.sin(ay);
		float cz = (float) Math.cos(az), sz = (float) Math.sin(az);
		Matrix4x4f rx = new Matrix4x4f(new float[] { 1, 0, 0, 0, 0, cx, -sx, 0, 0, sx, cx, 0, 0, 0, 0, 1 });
		Matrix4x4f ry = new Matrix4x4f(new float[] { cy, 0, sy, 0, 0, 1, 0, 0, -sy, 0, cy, 0, 0, 0, 0, 1 });
		Matrix4x4f rz = new Matrix4x4f(new float[] { cz, -sz, 0, 0, sz, cz, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 });
		return rz.multiply(ry.multiply(rx));
	}

	public Matrix4x4f multiply(Matrix4x4f m) {
		float[] r = new float[16];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++) {
				float s = 0;
				for (int k = 0; k < 4; k++)
					s += data[i * 4 + k] * m.data[k * 4 + j];
				r[i * 4 + j] = s;
			}
		return new Matrix4x4f(r);
	}

	public Matrix4x4f transpose() {
		float[] r = new float[16];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				r[j * 4 + i] = data[i * 4 + j];
		return new Matrix4x4f(r);
	}

	/**
	 * The inverse; with linearOnly the translation is left out first, so the result inverts the
	 * linear part alone. A singular matrix gives the identity.
	 */
	public Matrix4x4f inverse(boolean linearOnly) {
		float[] a = new float[16];
		System.arraycopy(data, 0, a, 0, 16);
		if (linearOnly)
			a[3] = a[7] = a[11] = 0;
		float[] inv = new Matrix4x4f().data;
		// Gauss-Jordan elimination with partial pivoting
		for (int c = 0; c < 4; c++) {
			int p = c;
			for (int r = c + 1; r < 4; r++)
				if (Math.abs(a[r * 4 + c]) > Math.abs(a[p * 4 + c]))
					p = r;
			if (Math.abs(a[p * 4 + c]) < 1e-12f)
				return new Matrix4x4f();
			swapRows(a, c, p);
			swapRows(inv, c, p);
			float d = a[c * 4 + c];
			for (int j = 0; j < 4; j++) {
				a[c * 4 + j] /= d;
				inv[c * 4 + j] /= d;
			}
			for (int r = 0; r < 4; r++) {
				if (r == c)
					continue;
				float f = a[r * 4 + c];
				if (f == 0)
					continue;
				for (int j = 0; j < 4; j++) {
					a[r * 4 + j] -= f * a[c * 4 + j];
					inv[r * 4 + j] -= f * inv[c * 4 + j];
				}
			}
		}
		return new Matrix4x4f(inv);
	}

	private static void swapRows(float[] m, int r1, int r2) {
		if (r1 == r2)
			return;
		for (int j = 0; j < 4; j++) {
			float t = m[r1 * 4 + j];
			m[r1 * 4 + j] = m[r2 * 4 + j];
			m[r2 * 4 + j] = t;
		}
	}

	/** Applies the linear part only, for directions and offsets. */
	public Vector3f tra(Vector3f v) {
		return new Vector3f(data[0] * v.x + data[1] * v.y + data[2] * v.z,
				data[4] * v.x + data[5] * v.y + data[6] * v.z,
				data[8] * v.x + data[9] * v.y + data[10] * v.z);
	}

	/** Transforms the point (v, 1), translation included, and divides by w. */
	public Vector3f tra_h(Vector3f v) {
		float w = data[12] * v.x + data[13] * v.y + data[14] * v.z + data[15];
		Vector3f r = tra(v);
		r.x += data[3];
		r.y += data[7];
		r.z += data[11];
		if (w != 0 && w != 1)
			r.scl(1f / w);
		return r;
	}

	public Vector3f r1() {
		return row(0);
	}

	public Vector3f r2() {
		return row(1);
	}

	public Vector3f r3() {
		return row(2);
	}

	public void r1(float x, float y, float z) {
		setRow(0, x, y, z);
	}

	public void r2(float x, float y, float z) {
		setRow(1, x, y, z);
	}

	public void r3(float x, float y, float z) {
		setRow(2, x, y, z);
	}

	public void r1(Vector3f v) {
		setRow(0, v.x, v.y, v.z);
	}

	public void r2(Vector3f v) {
		setRow(1, v.x, v.y, v.z);
	}

	public void r3(Vector3f v) {
		setRow(2, v.x, v.y, v.z);
	}

	private Vector3f row(int r) {
		return new Vector3f(data[r * 4], data[r * 4 + 1], data[r * 4 + 2]);
	}

	private void setRow(int r, float x, float y, float z) {
		data[r * 4] = x;
		data[r * 4 + 1] = y;
		data[r * 4 + 2] = z;
	}

	/** Sets the diagonal of the linear part. */
	public void SetLinScaler(float x, float y, float z) {
		data[0] = x;
		data[5] = y;
		data[10] = z;
		scalers.clear();
	}

	public void SetLinScaler(Vector3f s) {
		SetLinScaler(s.x, s.y, s.z);
	}

	public void SetLinTranslate(float x, float y, float z) {
		data[3] = x;
		data[7] = y;
		data[11] = z;
		translates.clear();
	}

	public void SetLinTranslate(Vector3f t) {
		SetLinTranslate(t.x, t.y, t.z);
	}

	public void AddLinScaler(float x, float y, float z) {
		AddLinScaler(new Vector3f(x, y, z));
	}

	public void AddLinScaler(Vector3f s) {
		scaleColumns(s.x, s.y, s.z);
		scalers.add(s.cpy());
	}

	public void AddLinTranslate(float x, float y, float z) {
		AddLinTranslate(new Vector3f(x, y, z));
	}

	public void AddLinTranslate(Vector3f t) {
		data[3] += t.x;
		data[7] += t.y;
		data[11] += t.z;
		translates.add(t.cpy());
	}

	/** Undoes the last AddLinScaler not undone yet. */
	public void RedoLastScaler() {
		if (scalers.isEmpty())
			return;
		Vector3f s = scalers.remove(scalers.size() - 1);
		scaleColumns(1f / s.x, 1f / s.y, 1f / s.z);
	}

	/** Undoes the last AddLinTranslate not undone yet. */
	public void RedoLastTranslate() {
		if (translates.isEmpty())
			return;
		Vector3f t = translates.remove(translates.size() - 1);
		data[3] -= t.x;
		data[7] -= t.y;
		data[11] -= t.z;
	}

	/** Undoes the last scaler and the last translate. */
	public void Redo() {
		RedoLastScaler();
		RedoLastTranslate();
	}

	private void scaleColumns(float x, float y, float z) {
		for (int r = 0; r < 3; r++) {
			data[r * 4] *= x;
			data[r * 4 + 1] *= y;
			data[r * 4 + 2] *= z;
		}
	}
}
