/*
 * Parameters for the NUKEDSTUDIES list, with no row selection, search or row expansion, a fixed
 * layout, and export off.
 */
package com.calretro.pacs.modules.gwt.descriptors.list.params;

import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

import java.io.Serializable;

public class NukedStudiesListParams extends ListParams implements Serializable {

	private static final long serialVersionUID = 1L;

	public NukedStudiesListParams() {
		super(ListType.NUKEDSTUDIES);
		this.setHeaderCollapsable(false);
		this.setFieldEditable(true);
		this.setRowsExpandable(false);
		this.setSelectionType(SelectionType.NONE);
		this.setSearchable(false);
	}

	public NukedStudiesListParams(NukedStudiesListParams listParams) {
		super(listParams);
	}
	
	@Override
	public String getIdColid(){
		// Enum.name() gives the constant's text, so this returns "SYUI", the same as
		// WorkListParams.
		return ColidEnum.SYUI.name();
	}

	@Override
	public String getLayout() {
		return "nukedstudies";
	}
	
	@Override
	public boolean isExportable(){
		return false;
	}
}
