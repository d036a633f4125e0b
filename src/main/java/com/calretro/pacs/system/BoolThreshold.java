/*
 * Boolean threshold under which true counts as over the limit and false as good.
 */
package com.calretro.pacs.system;

/**
 * Threshold check for boolean attributes
 */
public class BoolThreshold implements Threshold<Boolean> {
	@Override
	public boolean isGood(Boolean value) {
		return ! value;
	}

	@Override
	public String toString() {
		return "bool threshold";
	}
}
