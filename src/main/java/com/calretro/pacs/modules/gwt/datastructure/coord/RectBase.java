package com.calretro.pacs.modules.gwt.datastructure.coord;

import java.io.Serializable;

/**
 * A rectangle given by its left and top edges, its width and its height; the no-arg constructor
 * leaves all four null.
 */
public class RectBase <T> implements Serializable {
	private static final long serialVersionUID = 1L;

	protected T left;
	protected T top;
	protected T width;
	protected T height;

	protected RectBase() {
		super();
	}

	public RectBase(T left, T top, T width, T height) {
		super();
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public T getLeft() {
		return left;
	}

	public T getTop() {
		return top;
	}

	public T getWidth() {
		return width;
	}

	public T getHeight() {
		return height;
	}
}
