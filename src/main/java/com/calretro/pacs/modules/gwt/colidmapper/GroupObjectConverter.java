/*
 * Registers the column mappings for Group, pairing each column id with a value converter, a getter
 * and a setter. toColid reads all four columns. GRID is registered with a null setter, and the
 * rights setter leaves the group unchanged, so only location need and timezone are written back
 * from that side.
 */
package com.calretro.pacs.modules.gwt.colidmapper;

import com.calretro.pacs.modules.gwt.colidmapper.types.StringArrayConverter;
import com.calretro.pacs.modules.gwt.colidmapper.types.StringConverter;
import com.calretro.pacs.modules.gwt.colidmapper.types.UniqueIdentifierConverter;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultConverter;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultValue;

import java.util.ArrayList;
import java.util.List;

public class GroupObjectConverter extends ObjectConverter<Group>
{
	/**
	 * rightValueSeparator is placed between right ids when the RGHT column is written, and is used
	 * to split that column when it is read.
	 */
	public GroupObjectConverter(String rightValueSeparator)
	{
		super();

		map("GRID", new UniqueIdentifierConverter(), new PropertyGetter<Group, String>()
		{
			@Override
			public String getProperty(Group group)
			{
				return group.getId();
			}
		}, null);

		map("GRLE", new YesNoDefaultConverter(), new PropertyGetter<Group, YesNoDefaultValue>()
		{
			@Override
			public YesNoDefaultValue getProperty(Group group)
			{
				return group.getLocationNeeded();
			}
		}, new PropertySetter<Group, YesNoDefaultValue>()
		{
			@Override
			public void setProperty(Group group, YesNoDefaultValue value)
			{
				group.setLocationNeeded(value);
			}
		});
		
		map("GRTZ", new StringConverter(), new PropertyGetter<Group, String>()
		{
			@Override
			public String getProperty(Group group)
			{
				return group.getTimezone();
			}
		}, new PropertySetter<Group, String>()
		{
			@Override
			public void setProperty(Group group, String value)
			{
				group.setTimezone(value);
			}
		});

		map("RGHT", new StringArrayConverter(rightValueSeparator), new PropertyGetter<Group, String[]>()
		{
			@Override
			public String[] getProperty(Group group)
			{
				// Collects the id of each allowed right in array order. StringArrayConverter then
				// joins them, so ids R1 and R2 with separator ";" become "R1;R2".
				Right[] rightArray = group.getAccessList().getAllowedRights();
				List<String> rightIdList = new ArrayList<>();
				for (Right right: rightArray)
				{
					rightIdList.add(right.getId());
				}
				return rightIdList.toArray(new String[0]);
			}
		}, new PropertySetter<Group, String[]>()
		{
			@Override
			public void setProperty(Group group, String[] value)
			{
				// Rights are not set on the group.
			}
		});
	}

	@Override
	protected Group newInstance()
	{
		return new Group();
	}
}
