/*
 * Configures the folder list as read-only, unselectable, non-expandable and searchable, and adds a
 * folder name and a folder user. The copy constructor copies both after the base fields, so any
 * new field added here must be copied there as well.
 */
package com.calretro.pacs.modules.gwt.descriptors.list.params;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

import java.io.Serializable;

public class FolderListParams extends ListParams implements Serializable {

	private static final long serialVersionUID = 1L;

	private String folderName;
    private String folderUser;

    public FolderListParams() {
        super(ListType.FOLDERS);
        setHeaderCollapsable(false);
        setFieldEditable(false);
        setSelectionType(SelectionType.NONE);
        setRowsExpandable(false);
        setSearchable(true);
	}

	public FolderListParams(FolderListParams params) {
		super(params);
		folderName = params.folderName;
		folderUser = params.folderUser;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderUser() {
		return folderUser;
	}

	public void setFolderUser(String folderUser) {
		this.folderUser = folderUser;
	}
}
