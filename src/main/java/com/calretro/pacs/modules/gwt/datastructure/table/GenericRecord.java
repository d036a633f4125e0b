package com.calretro.pacs.modules.gwt.datastructure.table;

import java.util.HashMap;

/**
 * Each record maps a field id to its value; lookups for an absent field return null rather than
 * failing.
 */
public class GenericRecord extends HashMap<String, String>
{
	private static final long serialVersionUID = 1L;

	public GenericRecord()
	{
		super();
	}

	/**
	 * Return value associated to field name.
	 * 
	 * @param field
	 * @return
	 */
	public String getValue(String field)
	{
		return get(field);
	}

}
