/*
 * Holds a zoom rectangle, display offset and horizontal and vertical zoom factors. A view counts
 * as zoomed only when a rectangle is set and the horizontal factor exceeds 1.0.
 */
package com.calretro.pacs.evo.client.pages.settings.repoHandler;

import com.calretro.pacs.modules.gwt.datastructure.coord.Rect;

import java.io.Serializable;

public class ZoomConversionParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private Rect zoomRect;
	private int displayOffset;
	private double horizontalZoom;
	private double verticalZoom;

	/**
	 * No-argument constructor, as GWT RPC serialization requires.
	 */
	protected ZoomConversionParam() {

	}

	public ZoomConversionParam(Rect zoomRect, int displayOffset, double horizontalZoom, double verticalZoom) {
		this.zoomRect = zoomRect;
		this.displayOffset = displayOffset;
		this.horizontalZoom = horizontalZoom;
		this.verticalZoom = verticalZoom;
	}

	/**
	 * Null rectangle and factors of 1.0, so isZoomed returns false.
	 */
	public static ZoomConversionParam NOZOOM() {
		return new ZoomConversionParam(null, 0, 1.0, 1.0);
	}

	public boolean isZoomed() {
		// For example, a rectangle with a horizontal factor of exactly 1.0 is not zoomed, whatever
		// the vertical factor.
		return zoomRect != null && horizontalZoom > 1.0;
	}

	public Rect getZoomRect() {
		return zoomRect;
	}

	public int getDisplayOffset() {
		return displayOffset;
	}

	public double getHorizontalZoom() {
		return horizontalZoom;
	}

	public double getVerticalZoom() {
		return verticalZoom;
	}

}
