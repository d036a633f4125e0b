package com.calretro.pacs.app.broker.table.internals;

/**
 * An image of the table pages: its path under the web root and its size in pixels.
 */
public class Image
{
	private String name;
	private int width;
	private int height;

	public Image(String name, int width, int height)
	{
		this.name = name;
		this.width = width;
		this.height = height;
	}

	public String getName()
	{
		return name;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
