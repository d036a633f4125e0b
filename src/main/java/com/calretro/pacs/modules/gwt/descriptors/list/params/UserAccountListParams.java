/*
 * Parameters for the users list. Header collapse is off, while editing, row expansion, multiple
 * selection and search are on. Adds a more string and an onlyLoggedIn flag, both carried over by
 * the copy constructor.
 */
package com.calretro.pacs.modules.gwt.descriptors.list.params;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

import java.io.Serializable;

public class UserAccountListParams extends ListParams implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String more;
	
	/**
	 * Starts false both as a field default and through the constructor, so copies keep the
	 * source's value.
	 */
	private boolean onlyLoggedIn;

	public UserAccountListParams() {
		super(ListType.USERS);
		this.setHeaderCollapsable(false);
		this.setFieldEditable(true);
		this.setRowsExpandable(true);
		this.setSelectionType(SelectionType.MULTIPLE);
		this.setSearchable(true);
		this.setOnlyLoggedIn(false);
	}

	public UserAccountListParams(final UserAccountListParams listParams) {
		super(listParams);
		more = listParams.more;
		onlyLoggedIn = listParams.onlyLoggedIn;
	}

	@Override
	public String getLayout() {
		return "user";
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	public boolean isOnlyLoggedIn() {
		return onlyLoggedIn;
	}

	public void setOnlyLoggedIn(boolean onlyLoggedIn) {
		this.onlyLoggedIn = onlyLoggedIn;
	}
	
	@Override
	public String getIdColid() {
		return "USID";
	}
}
