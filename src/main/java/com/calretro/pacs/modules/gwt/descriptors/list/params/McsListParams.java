/*
 * Parameters for MCS lists. The type constructor fixes the header, editing, expansion, selection
 * and search settings, the no-arg one also marks the list refreshable, and export is off.
 */
package com.calretro.pacs.modules.gwt.descriptors.list.params;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

public class McsListParams extends ListParams {

	private static final long serialVersionUID = 1L;
	private String more;

	public McsListParams() {
		this(ListType.MCS);
		this.refreshable = true;
	}
	
	/**
	 * Allows another list type with the same settings, but on this path refreshable stays false.
	 */
	public McsListParams(ListType type) {
		super(type);
		this.setHeaderCollapsable(false);
		this.setFieldEditable(true);
		this.setRowsExpandable(false);
		this.setSelectionType(SelectionType.MULTIPLE);
		this.setSearchable(true);
	}

	public McsListParams(final McsListParams listParams) {
		super(listParams);
		more = listParams.more;
	}

	@Override
	public String getLayout() {
		return "mcs";
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	@Override
	public String getIdColid(){
		return "MCID";
	}

	@Override
	public boolean isExportable(){
		return false;		
	}

}
