/*
 * Configures the group list with read-only fields, expandable rows, multiple selection and search.
 * The id column comes from the name of the GRID constant, while layout, auto-query and export stay
 * as the base class defines them.
 */
package com.calretro.pacs.modules.gwt.descriptors.list.params;

import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

import java.io.Serializable;

public class GroupListParams extends ListParams implements Serializable {

	private static final long serialVersionUID = 1L;


    public GroupListParams() {
        super(ListType.GROUPS);
        setHeaderCollapsable(false);
        setFieldEditable(false);
        setRowsExpandable(true);
        setSelectionType(SelectionType.MULTIPLE);
        setSearchable(true);
	}

	public GroupListParams(GroupListParams listParams) {
		super(listParams);
	}

	@Override
	public String getIdColid() {
		return ColidEnum.GRID.name();
	}
}
