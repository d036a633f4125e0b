package com.calretro.epvlib.view;

/**
 * Shared vertex data in normalized view coordinates (-1..1), for the post-projection matrix to
 * place: the full quad as a 4-vertex strip (top-left, top-right, bottom-left, bottom-right), its
 * texture coordinates (t = 0 at the image's top row) and its outline as four 2-vertex lines.
 */
public class ERRendererGlobals {
	public static final float[] fullCoords = { -1f, 1f, 1f, 1f, -1f, -1f, 1f, -1f };

	public static final float[] fullTexCoords = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f };

	public static final float[] borderCoords = {
		-1f, 1f, 1f, 1f,
		1f, 1f, 1f, -1f,
		1f, -1f, -1f, -1f,
		-1f, -1f, -1f, 1f };
}
