/*
 * Exposes one scheduler log row as a typed object: the constructor hands a datasource record to
 * the DVCLEntity base, and every accessor below passes a SchedulerLogEntityEnum constant to the
 * base's getValue or setValue. The enum constant, not the method name, decides which column is
 * touched. All values travel as String, including dates and the time difference, so any parsing or
 * formatting happens in callers. The class declares no fields of its own, so all state lives in
 * the base.
 */
package com.calretro.pacs.entities;

import mellevex.layout.datasource.DBLDSRecord;

/**
 * The generic argument binds the base class to SchedulerLogEntityEnum, which is the key type that
 * every accessor below passes to getValue and setValue.
 */
public class SchedulerLogEntity extends DVCLEntity<SchedulerLogEntityEnum>
{
	/**
	 * The record goes straight to the base constructor with no checks here, so how a null record
	 * behaves is decided by DVCLEntity.
	 */
	public SchedulerLogEntity( DBLDSRecord rec)
	{
		super( rec);
	}

	//---------- Custom Field Getters and Setters ----------
	public String getId() { return getValue(SchedulerLogEntityEnum.id); }
	public void setId(String val) { setValue(SchedulerLogEntityEnum.id, val); }

	/**
	 * The accessor names differ from the constant and from each other: getLogDateTime and
	 * setLogdate, with a lowercase d, both use logDate. A search for setLogDateTime finds nothing,
	 * and renaming either method must keep the constant unchanged.
	 */
	public String getLogDateTime() { return getValue(SchedulerLogEntityEnum.logDate); }
	public void setLogdate(String val) { setValue(SchedulerLogEntityEnum.logDate, val); }

	public String getUserid() { return getValue(SchedulerLogEntityEnum.userid); }
	public void setUserid(String val) { setValue(SchedulerLogEntityEnum.userid, val); }

	public String getAction() { return getValue(SchedulerLogEntityEnum.action); }
	public void setAction(String val) { setValue(SchedulerLogEntityEnum.action, val); }

	public String getLevel() { return getValue(SchedulerLogEntityEnum.level); }
	public void setLevel(String val) { setValue(SchedulerLogEntityEnum.level, val); }

	public String getInsProvId() { return getValue(SchedulerLogEntityEnum.insProvId); }
	public void setInsProvId(String val) { setValue(SchedulerLogEntityEnum.insProvId, val); }

	public String getInformation() { return getValue(SchedulerLogEntityEnum.information); }
	public void setInformation(String val) { setValue(SchedulerLogEntityEnum.information, val); }

	/**
	 * patientIdInside and patientId, further down, are separate constants, so setting one leaves
	 * the other as it was.
	 */
	public String getPatientIdInside() { return getValue(SchedulerLogEntityEnum.patientIdInside); }
	public void setPatientIdInside(String val) { setValue(SchedulerLogEntityEnum.patientIdInside, val); }

	public String getFacilityId() { return getValue(SchedulerLogEntityEnum.facilityId); }
	public void setFacilityId(String val) { setValue(SchedulerLogEntityEnum.facilityId, val); }

	public String getOrderId() { return getValue(SchedulerLogEntityEnum.orderId); }
	public void setOrderId(String val) { setValue(SchedulerLogEntityEnum.orderId, val); }

	public String getRefPhysId() { return getValue(SchedulerLogEntityEnum.refPhysId); }
	public void setRefPhysId(String val) { setValue(SchedulerLogEntityEnum.refPhysId, val); }

	public String getProcId() { return getValue(SchedulerLogEntityEnum.procId); }
	public void setProcId(String val) { setValue(SchedulerLogEntityEnum.procId, val); }

	public String getDeviceId() { return getValue(SchedulerLogEntityEnum.deviceId); }
	public void setDeviceId(String val) { setValue(SchedulerLogEntityEnum.deviceId, val); }

	public String getStatus() { return getValue(SchedulerLogEntityEnum.status); }
	public void setStatus(String val) { setValue(SchedulerLogEntityEnum.status, val); }

	public String getReason() { return getValue(SchedulerLogEntityEnum.reason); }
	public void setReason(String val) { setValue(SchedulerLogEntityEnum.reason, val); }

	public String getIcdCodeId() { return getValue(SchedulerLogEntityEnum.icdCodeId); }
	public void setIcdCodeId(String val) { setValue(SchedulerLogEntityEnum.icdCodeId, val); }

	public String getLogHost() { return getValue(SchedulerLogEntityEnum.logHost); }
	public void setLogHost(String val) { setValue(SchedulerLogEntityEnum.logHost, val); }

	public String getType() { return getValue(SchedulerLogEntityEnum.type); }
	public void setType(String val) { setValue(SchedulerLogEntityEnum.type, val); }

	public String getChangedValue() { return getValue(SchedulerLogEntityEnum.changedValue); }
	public void setChangedValue(String val) { setValue(SchedulerLogEntityEnum.changedValue, val); }

	public String getLogServer() { return getValue(SchedulerLogEntityEnum.logServer); }
	public void setLogServer(String val) { setValue(SchedulerLogEntityEnum.logServer, val); }

	/**
	 * As with logDate, the DateTime suffix appears only in the method names. Both accessors use
	 * the eventDate constant and pass the value as an unparsed String.
	 */
	public String getEventDateTime() { return getValue(SchedulerLogEntityEnum.eventDate); }
	public void setEventDateTime(String val) { setValue(SchedulerLogEntityEnum.eventDate, val); }

	public String getPatientName() { return getValue(SchedulerLogEntityEnum.patientName); }
	public void setPatientName(String val) { setValue(SchedulerLogEntityEnum.patientName, val); }

	public String getAccNo() { return getValue(SchedulerLogEntityEnum.accNo); }
	public void setAccNo(String val) { setValue(SchedulerLogEntityEnum.accNo, val); }

	/**
	 * The time difference is also held as a String, so callers must convert it before any
	 * arithmetic. Nothing in this class fixes its unit or format.
	 */
	public String getTimeDiff() { return getValue(SchedulerLogEntityEnum.timeDiff); }
	public void setTimeDiff(String val) { setValue(SchedulerLogEntityEnum.timeDiff, val); }

	public String getParentserver() { return getValue(SchedulerLogEntityEnum.parentserver); }
	public void setParentserver(String val) { setValue(SchedulerLogEntityEnum.parentserver, val); }

	public String getDerived() { return getValue(SchedulerLogEntityEnum.derived); }
	public void setDerived(String val) { setValue(SchedulerLogEntityEnum.derived, val); }

	public String getPartialRules() { return getValue(SchedulerLogEntityEnum.partialRules); }
	public void setPartialRules(String val) { setValue(SchedulerLogEntityEnum.partialRules, val); }

	public String getPatientId() { return getValue(SchedulerLogEntityEnum.patientId); }
	public void setPatientId(String val) { setValue(SchedulerLogEntityEnum.patientId, val); }

	public String getDesc() { return getValue(SchedulerLogEntityEnum.desc); }
	public void setDesc(String val) { setValue(SchedulerLogEntityEnum.desc, val); }

	public String getModality() { return getValue(SchedulerLogEntityEnum.modality); }
	public void setModality(String val) { setValue(SchedulerLogEntityEnum.modality, val); }

	public String getBodyPart() { return getValue(SchedulerLogEntityEnum.bodyPart); }
	public void setBodyPart(String val) { setValue(SchedulerLogEntityEnum.bodyPart, val); }

	/**
	 * Same pattern as the other dates: getStudyDateTime and setStudyDateTime both map to the
	 * studyDate constant.
	 */
	public String getStudyDateTime() { return getValue(SchedulerLogEntityEnum.studyDate); }
	public void setStudyDateTime(String val) { setValue(SchedulerLogEntityEnum.studyDate, val); }

	public String getLocationId() { return getValue(SchedulerLogEntityEnum.locationId); }
	public void setLocationId(String val) { setValue(SchedulerLogEntityEnum.locationId, val); }

	public String getDocTypeId() { return getValue(SchedulerLogEntityEnum.docTypeId); }
	public void setDocTypeId(String val) { setValue(SchedulerLogEntityEnum.docTypeId, val); }

	/**
	 * callbackName is the last mapped column. Like the others, it is read and written as a plain
	 * String with no validation in this class.
	 */
	public String getCallbackName() { return getValue(SchedulerLogEntityEnum.callbackName); }
	public void setCallbackName(String val) { setValue(SchedulerLogEntityEnum.callbackName, val); }
}
