/*
 * Stand-in for the GWT WebGL binding (com.googlecode.gwtgl), which no package registry serves.
 * It holds only the members the EPVWeb viewer calls; each hands its work to the browser's own
 * WebGL context or typed arrays through JSNI. Written for this project from the viewer's calls.
 */
package com.googlecode.gwtgl.array;

/** The browser's Float32Array. */
public class Float32Array extends ArrayBufferView {
	protected Float32Array() {
	}

	/** A new array of length floats, all zero. */
	public static native Float32Array create(int length) /*-{
		return new Float32Array(length);
	}-*/;

	/** Copies the values to the start of this array. */
	public final native void set(float[] values) /*-{
		this.set(values);
	}-*/;
}
