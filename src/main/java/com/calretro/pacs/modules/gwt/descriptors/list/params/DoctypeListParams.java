/*
 * Configures the document type list with editable fields, no selection, no row expansion and
 * search enabled. Rows are keyed by the DTID column and drawn with the "Doctype" layout.
 */
package com.calretro.pacs.modules.gwt.descriptors.list.params;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

import java.io.Serializable;

public class DoctypeListParams extends ListParams implements Serializable {

	private static final long serialVersionUID = 1L;


    public DoctypeListParams() {
        super(ListType.DOCTYPES);
        setHeaderCollapsable(false);
        setFieldEditable(true);
        setSelectionType(SelectionType.NONE);
        setRowsExpandable(false);
        setSearchable(true);
    }

	public DoctypeListParams(DoctypeListParams listParams) {
		super(listParams);
	}

	@Override
	public String getLayout() {
		return "Doctype";
	}
	
	@Override
	public String getIdColid() {
		return "DTID";
	}
}
