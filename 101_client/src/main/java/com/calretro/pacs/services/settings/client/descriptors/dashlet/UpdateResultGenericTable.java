package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Query results for various tabular dashlets. Saves data in a simple table of strings.
 * First row is taken for headers by the client.
 */
public class UpdateResultGenericTable extends UpdateResult implements Serializable
{
	public void setTable(List<List<String>> t)
	{
		// The list passed in is kept, not copied. addRow then appends to it, so a null list or an
		// unmodifiable one fails there.
		table = t;
	}
	public void addRow(List<String> r)
	{
		table.add(r);
	}
	public int columns()
	{
		// Gives the width of the header row only. An empty table throws IndexOutOfBoundsException.
		return table.get(0).size();
	}
	public int rows()
	{
		// Includes the header row: a header plus 3 data rows gives 4.
		return table.size();
	}
	public List<String> row(int i)
	{
		return table.get(i);
	}
	public String getQuery()
	{
		return query;
	}
	public void setQuery(String query)
	{
		this.query = query;
	}

	/* <b> List<List <String> > </b> */
	private List<List<String>> table = new ArrayList<List<String>>();
	/** Query itself, e.g. for Data Grids **/
	private String query;
}
