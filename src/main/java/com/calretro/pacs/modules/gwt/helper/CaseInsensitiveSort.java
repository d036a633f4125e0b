/*
 * Orders strings ignoring case; null sorts before any non-null string, and two nulls are equal.
 */
package com.calretro.pacs.modules.gwt.helper;

import java.io.Serializable;
import java.util.Comparator;

public class CaseInsensitiveSort implements Comparator<String>, Serializable
	{
		@Override
		public int compare(String o1, String o2)
		{
			if (null == o1)
				return (null == o2) ? 0 : -1;
			else if (null == o2)
				return 1;
			return o1.compareToIgnoreCase(o2);
		}
	}
