/*
 * Checked exception that carries a type and optional hints for filtering queries: a map from
 * column id to a joined hint string, and a list of unfiltered column ids. The single-argument
 * constructor leaves both collections null, so code that reads the getters must handle null.
 */
package com.calretro.pacs.modules.gwt.exception;

import java.util.List;
import java.util.Map;

/** Exception that has the required qualifier hints to filter queries
 * 
 */
public class QueryQualifierException extends com.calretro.pacs.modules.gwt.exception.EPException
{
	private static final long serialVersionUID = 1L;
	
	private Type type;
	private Map<String, String> filteredColidJoinedHints;
	private List<String> unfilteredIndexedColids;
	
	public static enum Type {ACTION_HASRIGHT, LONGTERM_HASRIGHT, ACTION_NORIGHT, LONGTERM_NORIGHT};
	
	/**
	 * The protected no-argument constructor leaves every field null, including the type.
	 */
	protected QueryQualifierException()
	{
	}

	public QueryQualifierException(Type type)
	{
		super();
		this.type = type;
	}
	
	public QueryQualifierException(Type type, Map<String, String> filteredColidJoinedHints, List<String> unfilteredIndexedColids)
	{
		super();
		this.type = type;
		this.filteredColidJoinedHints = filteredColidJoinedHints;
		this.unfilteredIndexedColids = unfilteredIndexedColids;
	}
	
	public Type getType()
	{
		return type;
	}
	
	public List<String> getUnfilteredIndexedColids()
	{
		return unfilteredIndexedColids;
	}
	
	public Map<String, String> getFilteredColidJoinedHints()
	{
		return filteredColidJoinedHints;
	}
	
	
}
