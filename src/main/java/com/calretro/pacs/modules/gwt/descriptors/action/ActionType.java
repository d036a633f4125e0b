/*
 * Lists the action kinds. Each has a display name, a column id, flags for whether chunks and
 * priors apply, an optional required right and batch bounds. The shorter constructors feed the
 * full one with defaults: both flags true, no right, and batch sizes 1, 1000 and 100000. convert
 * resolves by constant name with UNKNOWN as fallback, while getByColId resolves by column id with
 * null as fallback.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;

public enum ActionType {
	/**
	 * UNKNOWN and TEST both have an empty column id, so getByColId("") returns UNKNOWN, the first
	 * match in declaration order.
	 */
	UNKNOWN		("Unknown", ""),
	COMPRESS	("Post Process", "ACMP"),
	COMPRESS_DATA ("Compress Data", "DCPR"),
	COPY		("Copy", "ACPY"),
	DELETE		("Purge", "ADEL", PacsRight.Delete),
	EDIT		("Edit", "AEDI", PacsRight.Edit),
	FORWARD		("Forward", "AFWD", PacsRight.ForwardExport),
	/**
	 * Only NOTIFY turns off chunks, and NOTIFY and STOP_SENDING_UPDATES are the only constants
	 * without priors.
	 */
	NOTIFY		("Notify", "NOTF", false, false),
	PREFETCH	("Prefetch", "APRF"),
	PRINT_REP	("Print Report", "APRN"),
	REHEAT		("Prepare study", "AREH"),
	RETRIEVE	("Retrieve", "ARET"),
	STOP_SENDING_UPDATES ("Stop Sending Updates", "ASSU", true, false, PacsRight.ForwardExport),
	TEST("Test", "");
	
	//================ fields =========================================
	private String name;
	private String colId;
	private boolean supportsChunks;
	private boolean supportsPriors;
	private Right reqRight;

	private int minBatch;
	private int defBatch;
	private int maxBatch;
	
	//================ constructor =========================================
	ActionType(String name, String colId){
		this(name, colId, true, true, null);
	}
	
	ActionType(String name, String colId, Right reqRight){
		this(name, colId, true, true, reqRight);
	}
	
	ActionType(String name, String colId, boolean supportsChunks, boolean supportsPriors){
		this(name, colId, supportsChunks, supportsPriors, null);
	}
	
	ActionType(String name, String colId, boolean supportsChunks, boolean supportsPriors, Right reqRight){
		this(name, colId, supportsChunks, supportsPriors, reqRight, 1, 1000, 100000);
	}
	
	ActionType(String name, String colId, boolean supportsChunks, boolean supportsPriors, Right reqRight,
			   int minBatch, int defBatch, int maxBatch){
		this.name = name;
		this.colId = colId;
		this.supportsChunks = supportsChunks;
		this.supportsPriors = supportsPriors;
		this.reqRight = reqRight;
		this.minBatch = minBatch;
		this.defBatch = defBatch;
		this.maxBatch = maxBatch;
	}
	
	/**
	 * Upper-cases the argument before valueOf, so "forward" gives FORWARD, but a display label
	 * such as "Purge" gives UNKNOWN. A null argument throws NullPointerException from toUpperCase.
	 */
	public static ActionType convert(String type){
		try {
			return valueOf(type.toUpperCase());
		} catch (IllegalArgumentException e){
			return UNKNOWN; 
		}
	}
	
	// =============== getters ===========================================
	public String getName() {
		return name;
	}

	public String getColId() {
		return colId;
	}

	public boolean isSupportsChunks() {
		return supportsChunks;
	}

	public boolean isSupportsPriors() {
		return supportsPriors;
	}

	public Right getReqRight() {
		return reqRight;
	}
	
	public static ActionType getByColId(String colId){
		for(ActionType action : ActionType.values()){
			if(action.getColId().equals(colId))
				return action;
		}
		return null;
	}

	public int getMinBatch() {
		return minBatch;
	}

	public int getMaxBatch() {
		return maxBatch;
	}

	public int getDefBatch() {
		return defBatch;
	}
}
