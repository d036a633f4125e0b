/*
 * Sets up corrections lists with editable fields, expandable rows, no selection and search on. It
 * uses the layout "pacsStudy" and SYUI as the id column.
 */
package com.calretro.pacs.modules.gwt.descriptors.list.params;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

public class CorrectionsListParams extends ListParams {

	private static final long serialVersionUID = 1L;

	private String more;
	
	public CorrectionsListParams() {
		// With no type given, it defaults to the expired corrections type.
		this(ListType.CORRECTIONS_EXPIRED);
	}

	public CorrectionsListParams(ListType listType) {
        super(listType);
        setHeaderCollapsable(false);
        setFieldEditable(true);
        setRowsExpandable(true);
        setSelectionType(SelectionType.NONE);
        setSearchable(true);
	}

	public CorrectionsListParams(CorrectionsListParams listParams) {
		super(listParams);
		// The extra field is copied after the base fields, so any new field added here must be
		// copied too.
		this.more = listParams.more;
	}

	@Override
	public String getLayout() {
		return "pacsStudy";
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	@Override
	public String getIdColid() {
		return "SYUI";
	}
	
}
