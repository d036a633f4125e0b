/*
 * Holds two conversion maps, one mapping action names to flags and one mapping right names to
 * replacement strings. Both are set only through the constructor and read through the getters.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import java.io.Serializable;
import java.util.Map;

public class UserGroupConversionConfig implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Both maps stay null unless the two-argument constructor sets them, so readers must handle
	 * null.
	 */
	protected Map<String, Boolean> actionConversionConf = null;
	protected Map<String, String> rightConversionConf = null;
	
	
	public UserGroupConversionConfig()
	{
		
		
	}
	
	/**
	 * Keeps the given map references as they are, so later changes by the caller are seen here.
	 */
	public UserGroupConversionConfig(Map<String, Boolean> actionConversionConf, Map<String, String> rightConversionConf)
	{
		
	
		this.actionConversionConf = actionConversionConf;
		this.rightConversionConf = rightConversionConf;
	
	}	
	
	
	public Map<String, Boolean> getActionConversionConf()
	{
		return actionConversionConf;
	}
	
	public Map<String, String> getRightConversionConf()
	{
		return rightConversionConf;
	}
	
}
