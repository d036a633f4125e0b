/*
 * Carries one order row: FieldRecord values keyed by column id, six ResultElem display fields and
 * a ptsyui string, each with a getter and setter.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import java.io.Serializable;

public class Order implements Serializable {
	private java.util.Map<String, FieldRecord> fieldRecords = new java.util.HashMap<>();

	private ResultElem date, patientName, bodyPart, moda, referringPhy, desc;

	private String ptsyui;

	public Order() {
	}

	/**
	 * The parameters put moda before bodyPart. The map is stored as given, not copied, so
	 * addFieldRecord writes into the caller's map, and a null map makes it throw
	 * NullPointerException.
	 */
	public Order(java.util.Map<String, FieldRecord> fieldRecords, String ptsyui, ResultElem date, ResultElem patientName, ResultElem moda, ResultElem bodyPart, ResultElem referringPhy, ResultElem desc) {
		this.fieldRecords = fieldRecords;
		this.ptsyui = ptsyui;
		this.date = date;
		this.patientName = patientName;
		this.bodyPart = bodyPart;
		this.referringPhy = referringPhy;
		this.desc = desc;
		this.moda = moda;
	}

	public ResultElem getDate() {
		return date;
	}

	public void setDate(ResultElem date) {
		this.date = date;
	}

	public ResultElem getPatientName() {
		return patientName;
	}

	public void setPatientName(ResultElem patientName) {
		this.patientName = patientName;
	}

	public ResultElem getBodyPart() {
		return bodyPart;
	}

	public void setBodyPart(ResultElem bodyPart) {
		this.bodyPart = bodyPart;
	}

	public ResultElem getReferringPhy() {
		return referringPhy;
	}

	public void setReferringPhy(ResultElem referringPhy) {
		this.referringPhy = referringPhy;
	}

	public ResultElem getDesc() {
		return desc;
	}

	public void setDesc(ResultElem desc) {
		this.desc = desc;
	}

	public String getPtsyui() {
		return ptsyui;
	}

	/**
	 * Sets the value that getPtsyui returns.
	 */
	public void setSyui(String ptsyui) {
		this.ptsyui = ptsyui;
	}

	public void setModality(ResultElem moda) {
		this.moda = moda;
	}

	public ResultElem getModality() {
		return moda;
	}

	public void setFieldRecords(java.util.Map<String, FieldRecord> fieldRecords) {
		this.fieldRecords = fieldRecords;
	}

	public java.util.Map<String, FieldRecord> getFieldRecords() {
		return fieldRecords;
	}

	/**
	 * Uses Map.put, so a repeated colID replaces the earlier record.
	 */
	public void addFieldRecord(String colID, FieldRecord fieldRecord) {
		this.fieldRecords.put(colID, fieldRecord);
	}
}
