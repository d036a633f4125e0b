/*
 * Holds one study's import data and writes it into the registration database: the mount point, the
 * study row, the report rows and the object rows. The setters must supply all of these before
 * importStudy runs. importStudy inserts the study and its reports, imports the objects and records
 * reference counters. Duplicate rows are tolerated, so a study that is already present is not an
 * error. The operator log entry fills in during inserts and is sent by infoLog or errorLog after
 * the attempt.
 */
package com.calretro.pacs.wormhole.migrate;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.entities.worklist.RefCountEntityEnum;
import com.calretro.pacs.entities.worklist.StudyEntityEnum;
import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.wormhole.mounts.RemoteMountPoint;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.BenchTimer;
import mellevex.util.Helper;
import mellevex.util.OperLogEntry;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Study {
	private String uid ;
	private RemoteMountPoint mountPoint = null ;
	private boolean dirtyMountPoint = false ;
	private Map<String,String> studyRecord = null ;
	private List<Map<String,String>> objectRecords = null ;
	private List<Map<String,String>> reportRecords = null ;
	private OperLogEntry logEntry ;
	/**
	 * Shared by all studies; the facility comes from LOG_OPER_FACILITY in the environment.
	 */
	static Syslog operLogger = new Syslog("WHImport", 0,  IMEnvBase.getEnv("LOG_OPER_FACILITY"));

	public Study(String uid) {
		this.uid = uid ;
		logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "whimport");
		logEntry.setFieldIfNotNull(OperLogEntry.FIELD.STUDY,uid);
	}

	public void setMount( RemoteMountPoint mountPoint, boolean isDirty ) {
		this.mountPoint = mountPoint ;
		this.dirtyMountPoint = isDirty ;
	}

	public void setStudyRecord( Map<String,String> studyRecord ) {
		this.studyRecord = studyRecord ;
	}

	public void setObjectRecords( List<Map<String,String>> objectRecords ) {
		this.objectRecords = objectRecords ;
	}

	public void setReportRecords( List<Map<String,String>> reportRecords ) {
		this.reportRecords = reportRecords ;
	}

	public String getUid() { return uid ; }

	/**
	 * Logged at syslog severity 6 (informational), while errorLog uses 3 (error) with the same
	 * host field.
	 */
	void infoLog(Session session, OriginDevice device)
	{
		logEntry.setFieldIfNotNull(OperLogEntry.FIELD.HOST, device.getId());
		logEntry.setFieldIfNotNull(OperLogEntry.FIELD.MESSAGE, "Imported from " + device.getId());
		logEntry.log(session, operLogger, 6);
	}

	void errorLog(Session session, OriginDevice device)
	{
		logEntry.setFieldIfNotNull(OperLogEntry.FIELD.HOST, device.getId());
		logEntry.setFieldIfNotNull(OperLogEntry.FIELD.MESSAGE,"Import from " + device.getId() + " failed");
		logEntry.log(session, operLogger, 3);
	}

	/**
	 * The order matters. The repository mount is set first, then the study row is inserted, and
	 * store state is set only when that insert created a new row. Reports and objects are imported
	 * even when the study row already existed. Each benchTime call marks a numbered checkpoint,
	 * and the timings are logged at the end.
	 */
	void importStudy(RegistrationDBConnector rdbc) throws Exception
	{
		BenchTimer bt = new BenchTimer() ;
		Helper.DEBUG("wormhole.importStudy", "Set mount for " + uid + " to " + mountPoint.getLocal() + " (" + dirtyMountPoint + ")") ;
		// The returned dirty flag is only logged; it does not change the flow.
		boolean isLocationDirty = StudyRepositoryWrapper.setMountBackdoor(Repository.DICOM, uid, mountPoint.getLocal(), dirtyMountPoint);
		Helper.DEBUG("wormhole.importStudy", "Location for " + uid + " is dirty: " + isLocationDirty) ;
		bt.benchTime(1);
		if( insertDB(TableEnum.STUDYTBL, studyRecord) ) {
			bt.benchTime(2);
			// The process mode comes from self.rec under the CONF directory, with "Process" as the
			// fallback. It goes to StoreState together with owner set to yes.
			String processMode = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec","ProcessMode","Process");
			Vector<String> storeStateParams = new Vector<>() ;
			storeStateParams.add("--processmode"); storeStateParams.add(processMode) ;
			storeStateParams.add("--owner"); storeStateParams.add("yes") ;
			StoreState storeState = new StoreState(uid) ;
			storeState.setMode(0) ;
			storeState.modify(rdbc.nativeDB(), storeStateParams);
		}
		bt.benchTime(3);
		for( Map<String,String> reportRecord : reportRecords ) {
			insertDB(TableEnum.REPORTTBL, reportRecord);
		}
		bt.benchTime(4);
		int numFiles = importObjects(bt, rdbc);
		bt.benchTime(12);
		try {
			DVCLEntity<RefCountEntityEnum> entry = RefCountEntityEnum.getManager().createNewEntity();
			entry.setValue(RefCountEntityEnum.ID, uid) ;
			entry.setValue(RefCountEntityEnum.TYPE, "STUDYDB");
			entry.setValue(RefCountEntityEnum.REFERRER, "database");
			entry.setValue(RefCountEntityEnum.COUNTER, 1);
			entry.commit(false) ;
		} catch( SQLException e ) {
			// 1062 is treated as a duplicate entry here, as in insertDB. An existing STUDYDB
			// counter is therefore left in place instead of failing the import.
			if( e.getErrorCode() != 1062 ) throw e ;
		}
		bt.benchTime(13);
		// The STUDYDIR counter holds the number of imported object files and is created only when
		// that number is above zero.
		if( numFiles > 0 ) {
			DVCLEntity<RefCountEntityEnum> entry = RefCountEntityEnum.getManager().createNewEntity();
			entry.setValue(RefCountEntityEnum.ID, uid) ;
			entry.setValue(RefCountEntityEnum.TYPE, "STUDYDIR");
			entry.setValue(RefCountEntityEnum.REFERRER, "file");
			entry.setValue(RefCountEntityEnum.COUNTER, numFiles);
			entry.commit(true) ;
		}

		bt.benchTime(14);
		Helper.INFOLOG("whimport study " + uid + " times (nanosec): " + bt.getNumbers());
	}

	/**
	 * Every insertDB call, report rows included, passes its record here to copy the study's
	 * identifying columns into the log entry.
	 */
	void fillLogEntry(DBLDSRecord record)
	{
                Helper.INFOLOG("importStudy fillLogEntry called for " + uid);
		logEntry.setFieldIfNotNull(OperLogEntry.FIELD.STUDY,record.getCurrentValue(StudyEntityEnum.STYIUID.getColid()));
		logEntry.setFieldIfNotNull(OperLogEntry.FIELD.PNAME,record.getCurrentValue(StudyEntityEnum.PNAME.getColid())); 
		logEntry.setFieldIfNotNull(OperLogEntry.FIELD.ACCNO,record.getCurrentValue(StudyEntityEnum.ACCNO.getColid()));
		logEntry.setFieldIfNotNull(OperLogEntry.FIELD.MODALITY,record.getCurrentValue(StudyEntityEnum.MODALITY.getColid()));
		logEntry.setFieldIfNotNull(OperLogEntry.FIELD.PID,record.getCurrentValue(StudyEntityEnum.PID.getColid()));
		logEntry.setFieldIfNotNull(OperLogEntry.FIELD.STUDYDATE,record.getCurrentValue(StudyEntityEnum.STYDATETIME.getColid()));
		logEntry.setFieldIfNotNull(OperLogEntry.FIELD.STUDYDESCR,record.getCurrentValue(StudyEntityEnum.STYDESCR.getColid()));
		logEntry.setFieldIfNotNull(OperLogEntry.FIELD.BODYPART,record.getCurrentValue(StudyEntityEnum.BODYPART.getColid()));
		logEntry.setFieldIfNotNull(OperLogEntry.FIELD.STATUS, record.getCurrentValue(StudyEntityEnum.MAINST.getColid()));
                Helper.INFOLOG("importStudy fillLogEntry ended for " + uid);
	}

	/**
	 * Builds the row from the column map and derives its id from the values before committing. It
	 * returns true only when a new row was inserted, which lets importStudy skip store-state setup
	 * for existing studies.
	 */
	boolean insertDB(TableEnum table, Map<String,String> values) throws SQLException {
		DBLDSRecord record = new DBLDSRecord(table.getTableSQLName(), null);
		record.initFromMap(values, true);
		record.setIdFromValues();
		fillLogEntry(record);
		try {
			record.commit(null);
			return true ;
		} catch( SQLException e ) {
			// 1062: duplicate entry, the record already exists
			if( 1062 == e.getErrorCode() ) {
				return false ;
			} else {
				throw e ;
			}
		}
	}

	/**
	 * The count returned here becomes the STUDYDIR reference counter.
	 */
	int importObjects(BenchTimer bt, RegistrationDBConnector rdbc) throws Exception {
		return rdbc.oDB().importObjects(bt, uid, objectRecords) ;
	}
}
