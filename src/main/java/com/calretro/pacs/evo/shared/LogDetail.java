/*
 * Carries one log entry's eight text fields as a plain serializable bean, each set and read
 * through its own setter and getter with no checks or conversion.
 */
package com.calretro.pacs.evo.shared;

import java.io.Serializable;

/**
 * One log entry's details, as the log list's row detail shows them.
 */
public class LogDetail implements Serializable {

	/**
	 * Fixed serialization version; changing it makes instances written under the old value fail to
	 * deserialize through Java serialization.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * The date is held as text, so it is returned exactly as set, with no parsing or format check.
	 */
	private String date;
	private String level;
	private String userid;
	private String info;
	private String action;
	private String patient;
	private String host;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPatient() {
		return patient;
	}

	public void setPatient(String patient) {
		this.patient = patient;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
}
