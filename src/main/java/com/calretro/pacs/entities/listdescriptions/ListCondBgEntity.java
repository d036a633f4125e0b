/*
 * Holds one conditional background color for a list description, identified by the pair of
 * description id and condition id.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.BaseEntityId;

public class ListCondBgEntity extends BaseEntityId<String> {
	private String descid;
    private Integer condBgid;
	private String bgcolor;

	/**
	 * Joins both key parts with "&&", e.g. descid "L1" and condBgid 3 give "L1&&3"; a null part
	 * prints as "null".
	 */
	public String getId() {
		return descid + "&&" + condBgid;
	}

	public Integer getCondBgid() {
		return condBgid;
	}

	public void setCondBgid(Integer condBgid) {
		this.condBgid = condBgid;
	}

	public String getDescid() {
		return descid;
	}

	public void setDescid(String descid) {
		this.descid = descid;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}
}
