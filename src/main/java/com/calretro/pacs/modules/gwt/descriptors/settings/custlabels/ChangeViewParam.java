/*
 * Carries a request to switch the custom labels view to a new state, with the table, column and
 * label it concerns. calcField and saveResult are public and are never set by a constructor, so
 * callers fill them in after construction when needed.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.custlabels;

import java.io.Serializable;

public class ChangeViewParam  implements Serializable {

	private static final long serialVersionUID = 1L;

	public CustLabelsViewStateEnum newState;

	public String selectedTableSqlName;
	
	public String colId;
	
	public String label;
	
	public CustLabelsCalcField calcField;
	
	public SaveFieldResult saveResult;

	protected ChangeViewParam() {
	}
	
	/**
	 * Shortest form: only the state is given, and table, column and label stay null.
	 */
	public ChangeViewParam(
			CustLabelsViewStateEnum newState) {
		this(newState, null, null);
	}
	
	public ChangeViewParam(
			CustLabelsViewStateEnum newState, 
			String selectedTableSqlName,
			String colId) {
		this(newState, selectedTableSqlName, colId, null);
	}
	
	public ChangeViewParam(
			CustLabelsViewStateEnum newState, 
			String selectedTableSqlName,
			String colId,
			String label) {
		super();
		this.newState = newState;
		this.selectedTableSqlName = selectedTableSqlName;
		this.colId = colId;
		this.label = label;
	}
	

}
