/*
 * Stand-in for the GWT WebGL binding (com.googlecode.gwtgl), which no package registry serves.
 * It holds only the members the EPVWeb viewer calls; each hands its work to the browser's own
 * WebGL context or typed arrays through JSNI. Written for this project from the viewer's calls.
 */
package com.googlecode.gwtgl.array;

/** The browser's Uint8Array. */
public class Uint8Array extends ArrayBufferView {
	protected Uint8Array() {
	}

	/** A view of the whole buffer. */
	public static native Uint8Array create(ArrayBuffer buffer) /*-{
		return new Uint8Array(buffer);
	}-*/;
}
