/*
 * Stand-in for the GWT WebGL binding (com.googlecode.gwtgl), which no package registry serves.
 * It holds only the members the EPVWeb viewer calls; each hands its work to the browser's own
 * WebGL context or typed arrays through JSNI. Written for this project from the viewer's calls.
 */
package com.googlecode.gwtgl.binding;

import com.google.gwt.core.client.JavaScriptObject;

/** The browser's WebGLShader object, handed back by WebGLRenderingContext. */
public class WebGLShader extends JavaScriptObject {
	protected WebGLShader() {
	}
}
