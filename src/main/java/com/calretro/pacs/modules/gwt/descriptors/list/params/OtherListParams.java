/*
 * Parameters for viewing another user's lists of every OTHERLISTS type, holding the list owner,
 * list name, client session and whether entry counts are shown. One class serves all these types,
 * and setListType keeps row selection only for OTHERLISTS_WORKLIST. The copy constructor carries
 * the four added fields, with the session shared rather than duplicated.
 */
package com.calretro.pacs.modules.gwt.descriptors.list.params;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.session.ClientSession;

import java.io.Serializable;

public class OtherListParams extends ListParams implements Serializable {

	private static final long serialVersionUID = 1L;
	private String listUser;
	private String listName;
	private ClientSession session;
	/**
	 * Whether the sizes (entry counts) of the lists are shown.
	 */
	private Boolean showSizes = Boolean.FALSE;

	public OtherListParams() {
		super(ListType.OTHERLISTS_WORKLIST);
		this.setHeaderCollapsable(false);
		this.setFieldEditable(false);
		this.setSearchable(true);
	}

	public OtherListParams(OtherListParams listParams) {
		super(listParams);
		listUser = listParams.listUser;
		listName = listParams.listName;
		session = listParams.session;
		showSizes = listParams.showSizes;
	}

	/**
	 * Null counts as false, so after setShowSizes(null) this returns false.
	 */
	public boolean showSizes() {
		return Boolean.TRUE.equals(showSizes);
	}

	public void setShowSizes(Boolean showSizes) {
		this.showSizes = showSizes;
	}

	@Override
	public void setSession(ClientSession session) {
		this.session = session;
	}
	
	public String getListUser() {
		return listUser;
	}

	public void setListUser(String listUser) {
		this.listUser = listUser;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	@Override
	public void setListType(ListType listType) {
		super.setListType(listType);
		// only another user's worklist allows row selection
		if(!ListType.OTHERLISTS_WORKLIST.equals(listType)) {
			this.setSelectionType(SelectionType.NONE);
		}
	}

	@Override
	public String getIdColid() {
		return "LFQN";
	}
}
