package com.calretro.pacs.modules.gwt.colidmapper.types;

import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.types.colidmapper.TypeConverter;

import java.util.List;

/**
 * This converter allows you to convert from id to group and back again.
 * However the groups need to be set once at the beginning. Otherwise this
 * won't work
 * 
 */
public class GroupConverter implements TypeConverter<Group>
{

	/**
	 * Shared across all instances and null until SetGroups is called, so stringToValue throws
	 * before then.
	 */
	private static List<Group> Groups;
	
	@Override
	public String valueToString(Group value)
	{
		return value.getId();
	}

	@Override
	public Group stringToValue(String value)
	{
		for(Group g : Groups)
		{
			// Linear search by exact id; returns the first match, or null when none matches.
			if ( 0 == g.getId().compareTo(value))
				return g;
		}
		
		return null;
	}

	public static List<Group> GetGroups()
	{
		return Groups;
	}

	public static void SetGroups(List<Group> groups)
	{
		Groups = groups;
	}

}
