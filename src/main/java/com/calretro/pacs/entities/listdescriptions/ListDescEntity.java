package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.BaseEntityId;
import com.calretro.pacs.modules.gwt.descriptors.action.EntityStatus;

import java.util.Date;

/**
 * The head row of a list description: its id, list type, owner, name, looks and layout, and the
 * status of this version of the list.
 */
public class ListDescEntity extends BaseEntityId<String> {
	private String id;
	private String type;
	private String userid;
	private String name;
	private String bgcolor;
	private boolean showheader;
	private String layout;
	private Date creationTime;
	private EntityStatus status;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public boolean isShowheader() {
		return showheader;
	}

	public void setShowheader(boolean showheader) {
		this.showheader = showheader;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public EntityStatus getStatus() {
		return status;
	}

	/**
	 * Null when no status is set, so the column is written as null.
	 */
	public String getStatusCode() {
		return status == null ? null : status.getCode();
	}

	public void setStatus(EntityStatus status) {
		this.status = status;
	}

	/**
	 * String overload for loading the status code back from its column.
	 */
	public void setStatus(String status) {
		this.status = EntityStatus.convert(status);
	}
}
