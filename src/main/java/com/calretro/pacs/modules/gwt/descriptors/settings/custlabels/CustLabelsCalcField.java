/*
 * Describes a calculated custom-label column: its id, label and expression, how it may be deleted
 * or edited, a hint for when it is unavailable, and its related lists with actions. Only label,
 * expression and actionsTodo have setters, so the rest is fixed at construction.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.custlabels;

import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListsWithActions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CustLabelsCalcField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String colId;

	private String label;

	private String expression;
	
	private DeleteModeEnum deleteMode;
	
	private EditModeEnum editMode;
	
	private String unavailableHint;
	
	private ListsWithActions listsWithActions;
	
	/**
	 * Nested map keyed by two strings and then an ActionType, ending in a list of flags; it is
	 * null until setActionsTodo is called.
	 */
	private Map<String, Map<String,Map<ActionType, List<Boolean>>>> actionsTodo = null;

	protected CustLabelsCalcField() {
	}
	
	/**
	 * Keeps listsWithActions by reference; actionsTodo is not taken here and stays null.
	 */
	public CustLabelsCalcField(String colId, String label, String expression, DeleteModeEnum deleteMode,
			EditModeEnum editMode, String unavailableHint, ListsWithActions listsWithActions) {
		super();
		this.colId = colId;
		this.label = label;
		this.expression = expression;
		this.deleteMode = deleteMode;
		this.editMode = editMode;
		this.unavailableHint = unavailableHint;
		this.listsWithActions = listsWithActions;
	}

	@Override
	public String toString() {
		// Prints only id, label and expression; the modes, hint and actions are left out.
		return "CustLabelsCalcField{colId="+colId+",label="+label+",expression="+expression+"}";
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
	
	public String getColId() {
		return colId;
	}
	
	public DeleteModeEnum getDeleteMode() {
		return deleteMode;
	}
	
	public EditModeEnum getEditMode(){
		return editMode;
	}

	/**
	 * Compares deleteMode directly, so NO_DELETE, FILTERED_IN_LIST or a null mode make both
	 * isResetable and isDeletable false.
	 */
	public boolean isResetable() {
		return deleteMode == DeleteModeEnum.RESETABLE;
	}

	public boolean isDeletable() {
		return deleteMode == DeleteModeEnum.DELETABLE;
	}
	
	public String getUnavailableHint() {
		return unavailableHint;
	}

	public ListsWithActions getListsWithActions() {
		return listsWithActions;
	}
	
	public Map<String, Map<String,Map<ActionType, List<Boolean>>>> getActionsTodo() {
		return actionsTodo;
	}

	public void setActionsTodo(
			Map<String, Map<String,Map<ActionType, List<Boolean>>>> actionsTodo) {
		this.actionsTodo = actionsTodo;
	}
	
	
}
