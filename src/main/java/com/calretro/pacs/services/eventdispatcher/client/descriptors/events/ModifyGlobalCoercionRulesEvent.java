/*
 * Produces audit events recording that a user changed one of five groups of global data coercion
 * rules: preceding, trailing, viewer, preceding outbound and trailing outbound. Each static
 * factory maps to its own EventType and writes a fixed message naming the user. No rule contents
 * or before and after values are kept, so an event only says which rule group was touched.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

public class ModifyGlobalCoercionRulesEvent extends LogToFileEvent{
	private static final long serialVersionUID = 1L;

	/**
	 * Being protected, this constructor sets no message; code outside the package and subclasses
	 * obtains events through the factories, which pair each EventType with its text.
	 */
	protected ModifyGlobalCoercionRulesEvent(String ident, String userId, String sessionId,
			EventType eventType) {
		super(ident, eventType, userId, sessionId);
	}

	public static ModifyGlobalCoercionRulesEvent createPrecedingEvent(String ident, String userId, String sessionId){
		ModifyGlobalCoercionRulesEvent event = new ModifyGlobalCoercionRulesEvent(ident, userId, sessionId, EventType.MODIFY_COERCION_PREC);
		event.setInformation(userId + " has changed devices preceding global data coercion rules.");
		return event;
	}

	public static ModifyGlobalCoercionRulesEvent createTrailEvent(String ident, String userId, String sessionId){
		ModifyGlobalCoercionRulesEvent event = new ModifyGlobalCoercionRulesEvent(ident, userId, sessionId, EventType.MODIFY_COERCION_TRAIL);
		event.setInformation(userId + "  has changed devices trailing global data coercion rules.");
		return event;
	}

	public static ModifyGlobalCoercionRulesEvent createViewerEvent(String ident, String userId, String sessionId){
		ModifyGlobalCoercionRulesEvent event = new ModifyGlobalCoercionRulesEvent(ident, userId, sessionId, EventType.MODIFY_COERCION_VIEW);
		event.setInformation(userId + " has changed devices viewer global data coercion rules.");
		return event;
	}

	/**
	 * The outbound variants differ from the preceding and trailing ones only in their EventType
	 * and in the word "outbound" in the message.
	 */
	public static ModifyGlobalCoercionRulesEvent createPrecedingOutEvent(String ident, String userId, String sessionId){
		ModifyGlobalCoercionRulesEvent event = new ModifyGlobalCoercionRulesEvent(ident, userId, sessionId, EventType.MODIFY_COERCION_PRECOUT);
		event.setInformation(userId + " has changed devices preceding outbound global data coercion rules.");
		return event;
	}

	public static ModifyGlobalCoercionRulesEvent createTrailOutEvent(String ident, String userId, String sessionId){
		ModifyGlobalCoercionRulesEvent event = new ModifyGlobalCoercionRulesEvent(ident, userId, sessionId, EventType.MODIFY_COERCION_TRAILOUT);
		event.setInformation(userId + " has changed devices trailing outbound global data coercion rules.");
		return event;
	}
}
