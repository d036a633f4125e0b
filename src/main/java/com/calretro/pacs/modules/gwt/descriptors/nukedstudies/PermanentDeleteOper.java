/*
 * Maps each permanent-delete operation to its request string and the action label logged for it;
 * nuke and invalidate both log "delete".
 */
package com.calretro.pacs.modules.gwt.descriptors.nukedstudies;

public enum PermanentDeleteOper {
	NUKE("nuke", "delete"),
	OBSOLETE("obsolete", "obsolete"),
	INVALIDATE("invalidate", "delete");
	
	String m_oper;
	String m_logAction;
	
	PermanentDeleteOper(String oper, String logAction) {
		m_oper = oper;
		m_logAction = logAction;
	}
	
	public String getOper() {
		return m_oper;
	}
	
	public String getLogAction() {
		return m_logAction;
	}
	
	/**
	 * Matches the operation string exactly and case-sensitively; null or unknown input returns
	 * null, so "Nuke" yields null.
	 */
	public static PermanentDeleteOper fromOper(String oper) {
		if (oper == null) {
			return null;
		}
		for (PermanentDeleteOper op : PermanentDeleteOper.values()) {
			if (oper.equals(op.m_oper)) {
				return op;
			}
		}
		return null;
	}
}
