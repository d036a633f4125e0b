/*
 * Turns one row of a scheduler log query into a SchedulerLogEntity, reading each column by the
 * name its SchedulerLogEntityEnum constant gives. The constructor hands the enum class to the base
 * class, and fillInEntity is the per-row hook that builds the entity. Most columns map one-to-one
 * onto a property. Three constants (logDate, eventDate, studyDate) each name two comma-separated
 * columns, which fill a separate date property and time property.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.services.settings.service.entities.SchedulerLogEntity;
import com.calretro.pacs.services.settings.service.entities.SchedulerLogEntityEnum;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The generic arguments bind this manager to the scheduler log column enum and its entity type.
 */
public class SchedulerLogEntityManager extends BaseEntityManager<SchedulerLogEntityEnum, SchedulerLogEntity, String> {

	public SchedulerLogEntityManager() {
		super(SchedulerLogEntityEnum.class);
	}

	@Override
	protected SchedulerLogEntity fillInEntity(ResultSet rs) throws SQLException {
		SchedulerLogEntity entity = new SchedulerLogEntity();
		entity.setId(rs.getString(SchedulerLogEntityEnum.id.getFieldName()));
		// The logDate field name must hold two column names joined by a comma, for example "a,b",
		// which splits to ["a","b"]. Index 0 feeds the date and index 1 the time. A name with no
		// comma yields a one-element array, and reading index 1 then throws
		// ArrayIndexOutOfBoundsException.
		String[] datetimeFieldName = SchedulerLogEntityEnum.logDate.getFieldName().split(",");
		entity.setLogdate(rs.getString(datetimeFieldName[0]));
		entity.setLogtime(rs.getString(datetimeFieldName[1]));
		entity.setUserid(rs.getString(SchedulerLogEntityEnum.userid.getFieldName()));
		entity.setAction(rs.getString(SchedulerLogEntityEnum.action.getFieldName()));
		entity.setLevel(rs.getString(SchedulerLogEntityEnum.level.getFieldName()));
		entity.setInsProvId(rs.getString(SchedulerLogEntityEnum.insProvId.getFieldName()));
		entity.setInformation(rs.getString(SchedulerLogEntityEnum.information.getFieldName()));
		entity.setPatientIdInside(rs.getString(SchedulerLogEntityEnum.patientIdInside.getFieldName()));
		entity.setFacilityId(rs.getString(SchedulerLogEntityEnum.facilityId.getFieldName()));
		entity.setOrderId(rs.getString(SchedulerLogEntityEnum.orderId.getFieldName()));
		entity.setRefPhysId(rs.getString(SchedulerLogEntityEnum.refPhysId.getFieldName()));
		entity.setProcId(rs.getString(SchedulerLogEntityEnum.procId.getFieldName()));
		entity.setDeviceId(rs.getString(SchedulerLogEntityEnum.deviceId.getFieldName()));
		entity.setStatus(rs.getString(SchedulerLogEntityEnum.status.getFieldName()));
		entity.setReason(rs.getString(SchedulerLogEntityEnum.reason.getFieldName()));
		entity.setIcdCodeId(rs.getString(SchedulerLogEntityEnum.icdCodeId.getFieldName()));
		entity.setLogHost(rs.getString(SchedulerLogEntityEnum.logHost.getFieldName()));
		entity.setType(rs.getString(SchedulerLogEntityEnum.type.getFieldName()));
		entity.setChangedValue(rs.getString(SchedulerLogEntityEnum.changedValue.getFieldName()));
		entity.setLogServer(rs.getString(SchedulerLogEntityEnum.logServer.getFieldName()));
		// The same array is reused for eventDate, which follows the same "date,time" two-column
		// rule as logDate.
		datetimeFieldName = SchedulerLogEntityEnum.eventDate.getFieldName().split(",");
		entity.setEventDate(rs.getString(datetimeFieldName[0]));
		entity.setEventTime(rs.getString(datetimeFieldName[1]));
		entity.setPatientName(rs.getString(SchedulerLogEntityEnum.patientName.getFieldName()));
		entity.setAccNo(rs.getString(SchedulerLogEntityEnum.accNo.getFieldName()));
		entity.setTimeDiff(rs.getString(SchedulerLogEntityEnum.timeDiff.getFieldName()));
		entity.setParentserver(rs.getString(SchedulerLogEntityEnum.parentserver.getFieldName()));
		entity.setDerived(rs.getString(SchedulerLogEntityEnum.derived.getFieldName()));
		entity.setPartialRules(rs.getString(SchedulerLogEntityEnum.partialRules.getFieldName()));
		entity.setPatientId(rs.getString(SchedulerLogEntityEnum.patientId.getFieldName()));
		entity.setDesc(rs.getString(SchedulerLogEntityEnum.desc.getFieldName()));
		entity.setModality(rs.getString(SchedulerLogEntityEnum.modality.getFieldName()));
		entity.setBodyPart(rs.getString(SchedulerLogEntityEnum.bodyPart.getFieldName()));
		// studyDate is split the same way, so its enum field name also needs exactly a date column
		// and a time column separated by a comma.
		datetimeFieldName = SchedulerLogEntityEnum.studyDate.getFieldName().split(",");
		entity.setStudyDate(rs.getString(datetimeFieldName[0]));
		entity.setStudyTime(rs.getString(datetimeFieldName[1]));
		entity.setLocationId(rs.getString(SchedulerLogEntityEnum.locationId.getFieldName()));
		entity.setLocationMode(rs.getString(SchedulerLogEntityEnum.locationMode.getFieldName()));
		entity.setImportAllLoc(rs.getString(SchedulerLogEntityEnum.importAllLoc.getFieldName()));
		entity.setDeleteLoc(rs.getString(SchedulerLogEntityEnum.deleteLoc.getFieldName()));
		entity.setDocTypeId(rs.getString(SchedulerLogEntityEnum.docTypeId.getFieldName()));
		entity.setCallbackName(rs.getString(SchedulerLogEntityEnum.callbackName.getFieldName()));
		return entity;
	}

	@Override
	public void updateEntity(SchedulerLogEntity entity) {
		
	}

	@Override
	public void insertEntity(SchedulerLogEntity entity) {
		
	}
}
