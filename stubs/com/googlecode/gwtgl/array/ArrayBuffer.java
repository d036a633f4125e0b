/*
 * Stand-in for the GWT WebGL binding (com.googlecode.gwtgl), which no package registry serves.
 * It holds only the members the EPVWeb viewer calls; each hands its work to the browser's own
 * WebGL context or typed arrays through JSNI. Written for this project from the viewer's calls.
 */
package com.googlecode.gwtgl.array;

import com.google.gwt.core.client.JavaScriptObject;

/** The browser's ArrayBuffer: raw bytes, read through the typed array views. */
public class ArrayBuffer extends JavaScriptObject {
	protected ArrayBuffer() {
	}
}
