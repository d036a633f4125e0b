/*
 * Holds a record as string values keyed by column id. getMap returns the backing map itself, so
 * edits made through it are seen by get, and a repeated put replaces the earlier value.
 */
package com.calretro.pacs.modules.gwt.colidmapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ColidMappedObject implements Serializable
{
	private static final long serialVersionUID = 2L;

	private Map<String, String> data;

	public ColidMappedObject()
	{
		this.data = new HashMap<>();
	}

	public Map<String, String> getMap()
	{
		return data;
	}

	public void put(String colId, String value)
	{
		this.data.put(colId, value);
	}

	public String get(String colId)
	{
		return data.get(colId);
	}
}
