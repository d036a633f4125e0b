/*
 * Links a list description to a compound list reference, stored in "owner/name" form by the
 * queries that match it.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.BaseEntity;

public class ListCompoundEntity extends BaseEntity {
	private String descid;
	private String compoundid;

	public String getDescid() {
		return descid;
	}
	public void setDescid(String descid) {
		this.descid = descid;
	}
	public String getCompoundid() {
		return compoundid;
	}
	public void setCompoundid(String compoundid) {
		this.compoundid = compoundid;
	}
}
