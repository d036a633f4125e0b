/*
 * Builds audit events for changes to calculated fields, field labels and DICOM fields. Each event
 * carries the column id it acted on, next to the type, user and session data held by
 * LogToFileEvent. Callers use one of the static factories, which picks the EventType and writes a
 * readable message naming the user and the column; the protected constructor only stores fields.
 * getParams then exposes the column id alongside the parent's parameters.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;

public class ModifyCalcFieldEvent extends LogToFileEvent {
	private static final long serialVersionUID = 1L;
	/**
	 * Column the action applied to; it stays null for instances made with the no-argument
	 * constructor.
	 */
	protected String colId = null;

	public ModifyCalcFieldEvent(){
	}
	
	protected ModifyCalcFieldEvent (String ident, EventType type, String userId, String sessionId, String colId){
		super(ident, type, userId, sessionId);
		this.colId = colId;
	}

	/**
	 * Every factory follows the same pattern: construct with a fixed EventType, then set
	 * information to userId, a verb phrase and colId. For user "ann" and column "c7" this gives
	 * "ann added calculated field: c7".
	 */
	public static ModifyCalcFieldEvent createAddFieldEvent(String ident, String userId, String sessionId, String colId){
		ModifyCalcFieldEvent event = new ModifyCalcFieldEvent(ident, EventType.ADD_CALC_FIELD, userId, sessionId, colId);
		event.setInformation(userId + " added calculated field: " + colId);
		return event;
	}

	public static ModifyCalcFieldEvent createModifyFieldEvent(String ident, String userId, String sessionId, String colId){
		ModifyCalcFieldEvent event = new ModifyCalcFieldEvent(ident, EventType.MODIFY_CALC_FIELD, userId, sessionId, colId);
		event.setInformation(userId + " modified calculated field: " + colId);
		return event;
	}

	public static ModifyCalcFieldEvent createDeleteFieldEvent(String ident, String userId, String sessionId, String colId){
		ModifyCalcFieldEvent event = new ModifyCalcFieldEvent(ident, EventType.DELETE_CALC_FIELD, userId, sessionId, colId);
		event.setInformation(userId + " deleted calculated field: " + colId);
		return event;
	}

	public static ModifyCalcFieldEvent createModifyLabelEvent(String ident, String userId, String sessionId, String colId){
		ModifyCalcFieldEvent event = new ModifyCalcFieldEvent(ident, EventType.MODIFY_FIELD_LABEL, userId, sessionId, colId);
		event.setInformation(userId + " changed field label: " + colId);
		return event;
	}

	public static ModifyCalcFieldEvent createModifyDicomEvent(String ident, String userId, String sessionId, String colId){
		ModifyCalcFieldEvent event = new ModifyCalcFieldEvent(ident, EventType.MODIFY_DICOM_FIELD, userId, sessionId, colId);
		event.setInformation(userId + " edited dicom field: " + colId);
		return event;
	}

	@Override
	public Map<String, String> getParams(){
		// Extends rather than replaces the parent's parameter map, adding the column under its own
		// key.
		Map<String, String> ret = super.getParams();
		ret.put("Modified calc field id", colId);
		return ret;
	}

	public String getColId() {
		return colId;
	}

}
