package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.types.ToDo;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

public class ServerSettingResult implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Defaults to true, so a reload is asked for unless a caller clears it.
	 */
	boolean reload = true;
	Set<ToDo> todos = new TreeSet<ToDo>( );
	String warning = null;
	/**
	 * Why saving the settings failed; null when it did not.
	 */
	String error = null;
	
	public boolean isReload( ) 
	{
		return reload;
	}
	public void setReload( boolean reload )
	{
		this.reload = reload;
	}
	/**
	 * Returns the live set, so changes made through it change this result.
	 */
	public Set<ToDo> getTodos( ) 
	{
		return todos;
	}
	
	public void addTodo( ToDo todo ) 
	{
		todos.add(  todo );
	}
	
	public String getWarning( )
	{
		return warning;
	}
	
	public void setWarning( String warning )
	{
		this.warning = warning;
	}

	public void setError( String error )
	{
		this.error = error;
	}
	
}
