/*
 * Mutable tile holding two offsets, a header flag (false by default), and optional thumbnail and
 * header widgets.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.math.Vector3f;

public class ThumbnailTile
{
	public boolean	header = false;
	public Vector3f	offset;
	public Vector3f	offset_new;
	ERThumbnail thumbnail = null;
	ERWidget    stdHead = null;
}
