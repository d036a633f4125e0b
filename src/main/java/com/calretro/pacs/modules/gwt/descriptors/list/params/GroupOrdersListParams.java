/*
 * Configures the group orders list with a fixed header, editable fields and search, leaving
 * selection and row expansion at base values. It turns exclusive opening off and uses the "Orders"
 * layout with PSYU as the id column.
 */
package com.calretro.pacs.modules.gwt.descriptors.list.params;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

import java.io.Serializable;

public class GroupOrdersListParams extends ListParams implements Serializable {

	private static final long serialVersionUID = 1L;


    public GroupOrdersListParams() {
        super(ListType.GROUPORDERS);
        setHeaderCollapsable(false);
        setFieldEditable(true);
        setSearchable(true);
	}

	public GroupOrdersListParams(GroupOrdersListParams listParams) {
		super(listParams);
	}

	@Override
	public boolean isOpeningExclusive() {
		return false;
	}

	@Override
	public String getLayout() {
		return "Orders";
	}

	@Override
	public String getIdColid() {
		return "PSYU";
	}
}
