/*
 * Builds and splits navigation strings whose parameters are separated by "||". encode adds "$"
 * after every "|" so a value never contains "||", and decode removes it.
 */
package com.calretro.pacs.modules.gwt.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ArgumentTokenizer
{
	public static final String TOKEN_DELIMITER = "|";
	private static final String TOKEN_ESCAPE = "$";
	
	public static String encode (String s)
	{
		if (s == null)
		{
			return null;
		}
		else
		{
			String result = s.replace("|", "|$");
			return result;
		}
	}
	
	public static String decode (String s)
	{
		if (s == null)
		{
			return null;
		}
		else
		{
			String result = s.replace("|$", "|");
			return result;
		}
	}
	
	public static class ParameterList extends ArrayList<String>
	{
		private static final long serialVersionUID = 1L;
		
		public ParameterList(Collection<String> coll)
		{
			super(coll);
		}
		
		/**
		 * Returns null instead of throwing for any index out of range, so missing trailing
		 * parameters read as null.
		 */
		@Override
		public String get(int index)
		{
			String result = null;
			
			try
			{
				result = super.get(index);
			}
			catch(IndexOutOfBoundsException aiooe)
			{
				// just eat the exception
			}
			
			return result;
		}
		
		/**
		 * An empty string and an absent index both give null, which restores nulls that getToken
		 * wrote as "".
		 */
		public String getEmptyAsNull (int index)
		{
			String result = null;
			
			try
			{
				result = super.get(index);
				return !"".equals(result) ? result : null;
			}
			catch(IndexOutOfBoundsException aiooe)
			{
				// just eat the exception
				return null;
			}
		}
	}
	
	public static ParameterList getParameterArray (String token) 
		{
		// String.split drops trailing empty strings; for example, "a||||c" gives [a, "", c].
		return new ParameterList(Arrays.asList(token.split("\\|\\|")));
	}
	
	public static String getNavString (String prefix, String... parameters)
	{
		// A prefix ending in ':' takes the token directly: ("view:", "x", "y") gives "view:x||y",
		// while ("view", "x") gives "view||x".
		String tokenStr = (prefix.endsWith(":") ? "" : "||") + getToken(parameters);
		
		return prefix + tokenStr;
	}
	
	public static String getToken (String... parameters)
	{
		String tokenStr = "";
		
		for (int i = 0; i < parameters.length; i++)
		{
			// A null parameter adds nothing, but its separator is still written, so the positions
			// of later parameters stay the same.
			if (parameters[i] != null)
				tokenStr += parameters[i];
			
			tokenStr += (i < parameters.length - 1 ? "||" : "");
		}
		
		return tokenStr;
	}
}
