/*
 * Layout kinds, each fixed with two flags: BATCH_ORDER reports isOrder and isBatch both true,
 * STUDY both false, BATCH_CONFLICT only batch.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.editstudy;

public enum LayoutType {
	
	ORDER(true, false), STUDY(false, false),
	BATCH_ORDER(true, true), BATCH_STUDY(false, true), BATCH_CONFLICT(false, true);
	
	boolean order;
	boolean batch;
	
	private LayoutType(boolean order, boolean batch) {
		this.order = order;
		this.batch = batch;
	}
	
	public boolean isOrder() {
		return order;
	}
	
	public boolean isBatch() {
		return batch;
	}
}
