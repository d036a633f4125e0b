/*
 * Configures the archive list with a non-collapsible header, editable fields, multiple selection,
 * no row expansion and no search. It also turns auto-query and export off, uses the layout "qr",
 * and keys rows by the SYUI column, whatever the base class returns.
 */
package com.calretro.pacs.modules.gwt.descriptors.list.params;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

import java.io.Serializable;

public class ArchiveListParams extends ListParams implements Serializable {

	private static final long serialVersionUID = 1L;


    public ArchiveListParams() {
        super(ListType.ARCHIVE);
        setHeaderCollapsable(false);
        setFieldEditable(true);
        setSelectionType(SelectionType.MULTIPLE);
        setRowsExpandable(false);
        setSearchable(false);
    }

	public ArchiveListParams(ArchiveListParams listParams) {
		super(listParams);
	}

	@Override
	public boolean isAutoQuery() {
		return false;
	}

	@Override
	public boolean isExportable() {
		return false;
	}

	@Override
    public String getIdColid() {
		return "SYUI";
	}
	
	@Override
	public String getLayout()
	{
		return "qr";
	}
}
