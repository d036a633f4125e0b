/*
 * Stand-in for the GWT WebGL binding (com.googlecode.gwtgl), which no package registry serves.
 * It holds only the members the EPVWeb viewer calls; each hands its work to the browser's own
 * WebGL context or typed arrays through JSNI. Written for this project from the viewer's calls.
 */
package com.googlecode.gwtgl.array;

/** The browser's Uint16Array. */
public class Uint16Array extends ArrayBufferView {
	protected Uint16Array() {
	}

	/** A view of the whole buffer. */
	public static native Uint16Array create(ArrayBuffer buffer) /*-{
		return new Uint16Array(buffer);
	}-*/;
}
