package com.calretro.pacs.modules.gwt.datastructure.table;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * This object can contain rows which contains table of HashMap with field name
 * column association.
 * 
 */
public class GenericTable extends LinkedList<GenericRecord>
{
	private static final long serialVersionUID = 1L;
	/**
	 * Field name ordered-based indexed array. You must list here all field name
	 * you use to retrieve row value on the row you'll insert to the table.
	 * 
	 */
	LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

	public GenericTable()
	{
		super();
	}

	/**
	 * Return the collection of fields present into the table item.
	 * 
	 * @return
	 */
	public Collection<String> getFields()
	{
		// Iteration follows insertion order of addField calls.
		return fields.keySet();
	}

	/**
	 * Returns the display name registered for a field id, or an empty string when the id was never
	 * added, so callers need no null check.
	 */
	public String getFieldName(String field)
	{
		String name = fields.get(field);
		return name == null ? "" : name;
	}

	/**
	 * Add a field names to the list.
	 * 
	 * @param colid
	 * @param name
	 */
	public void addField(String colid, String name)
	{
		// Re-adding an existing id replaces its name but keeps its original position in the field
		// order.
		fields.put(colid, name);
	}

}
