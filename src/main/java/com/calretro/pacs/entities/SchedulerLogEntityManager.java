package com.calretro.pacs.entities;

import mellevex.layout.datasource.DBLDSRecord;

import java.sql.SQLException;

/**
 * Loads scheduler log rows keyed by a String id; the rows are read through the table's layout, so
 * the date and time columns of logDate, eventDate and studyDate come back as one value each.
 */
public class SchedulerLogEntityManager extends DVCLEntityManagerSingleStrId<SchedulerLogEntityEnum,
				SchedulerLogEntity> {

	public SchedulerLogEntityManager() {
		super(SchedulerLogEntityEnum.class);
	}

	@Override
	protected SchedulerLogEntity createNewEntity(DBLDSRecord rec) {
		return new SchedulerLogEntity(rec);
	}

	/** The log row with this id, or null when there is none. */
	public SchedulerLogEntity getEntityById(String id) throws SQLException {
		return getEntity(id);
	}

}
