/*
 * Holds one study's records collected for import and writes them into a destination database in a
 * fixed order. It mounts the study's storage location, inserts the study row (or replaces it when
 * it is stale), replaces each report row, hands the object rows to the object store, and then
 * writes reference counter rows. The mount, study record, report records and object records must
 * all be set before importStudy, because it reads them directly. While rows are inserted an
 * operational log entry is filled in, and infoLog or errorLog later emits it with the origin
 * device as host.
 */
package com.calretro.pacs.wormhole.migrate;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.entities.worklist.RefCountEntityEnum;
import com.calretro.pacs.entities.worklist.StudyEntityEnum;
import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.store.StudyDB;
import com.calretro.pacs.wormhole.mounts.RemoteMountPoint;

import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.BenchTimer;
import mellevex.util.Helper;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class Study {
    private String uid;
    private RemoteMountPoint mountPoint = null;
    /**
     * Passed unchanged as the dirty flag to StudyRepositoryWrapper.setMountBackdoor in
     * importStudy.
     */
    private boolean dirtyMountPoint = false;
    private Map<String, String> studyRecord = null;
    private List<Map<String, String>> objectRecords = null;
    private List<Map<String, String>> reportRecords = null;
    private OperLogEntry logEntry;

    /**
     * Shared by all instances; the log facility comes from the LOG_OPER_FACILITY environment
     * setting.
     */
    static Syslog operLogger = new Syslog("WHImport", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));

    public Study(String uid){
        this.uid = uid;
	    // The study UID seeds the entry, but fillLogEntry later overwrites the study field from
	    // each record that insertDB handles.
	    this.logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "whimport");
        this.logEntry.setFieldIfNotNull(OperLogEntry.FIELD.STUDY, uid);
    }

    public void setMount(RemoteMountPoint mountPoint, boolean dirty) {
        this.mountPoint = mountPoint;
        this.dirtyMountPoint = dirty;
    }

    public void setStudyRecord(Map<String, String> studyRecord) {
        this.studyRecord = studyRecord;
    }

    public void setObjectRecords(List<Map<String, String>> objectRecords) {
        this.objectRecords = objectRecords;
    }

    public void setReportRecords(List<Map<String, String>> reportRecords) {
        this.reportRecords = reportRecords;
    }

    public String getUid(){
        return this.uid;
    }

    void infoLog(Session session, OriginDevice device) {
	    this.logEntry.setFieldIfNotNull(OperLogEntry.FIELD.HOST, device.getId());
	    this.logEntry.setFieldIfNotNull(OperLogEntry.FIELD.MESSAGE, "Imported from " + device.getId());
	    // Uses level 6 here, while errorLog sends the same entry at level 3 with a failure
	    // message.
	    this.logEntry.log(session, operLogger, 6);
    }

	void errorLog(Session session, OriginDevice device) {
		this.logEntry.setFieldIfNotNull(OperLogEntry.FIELD.HOST, device.getId());
		this.logEntry.setFieldIfNotNull(OperLogEntry.FIELD.MESSAGE, "Import from " + device.getId() + " failed");
		this.logEntry.log(session, operLogger, 3);
	}

    /**
     * Performs database and file import actions in given order.
     *
     * @param rdbc Destination database
     * @throws Exception in case of any error
     */
    void importStudy(RegistrationDBConnector rdbc) throws Exception {
        BenchTimer bt = new BenchTimer();
        Helper.DEBUG("wormhole.importStudy", "Set mount for " + this.uid + " to " + this.mountPoint.getLocal() + " (" + this.dirtyMountPoint + ")");
        // The returned dirty state is only written to the debug log; the import continues the same
        // way in either case.
        boolean isLocationDirty = StudyRepositoryWrapper.setMountBackdoor(
                                         Repository.DICOM, this.uid, mountPoint.getLocal(), this.dirtyMountPoint);
        Helper.DEBUG("wormhole.importStudy", "Location for " + this.uid + " is dirty: " + isLocationDirty);
        // Records timer checkpoints 1–4 and 12–14 here; importObjects receives the same timer, and
        // getNumbers reports every checkpoint in the closing log line.
        bt.benchTime(1);

        // Tries a plain insert first, and a false result means a duplicate key. As a result,
        // Meta.createMeta runs only for studies that did not exist yet.
        if (insertDB(TableEnum.STUDYTBL, this.studyRecord, false)) {
            bt.benchTime(2);
            // Ok, it was a new study, not existing one
            // Create meta also for study
            Meta.createMeta(rdbc.nativeDB(), this.uid, false);
        }
        else {
            // Consistency check
            String originETAG = this.studyRecord.getOrDefault("ETAG", "");
            // A missing or unparsable NOBJ makes parseInt throw; the empty catch then leaves the
            // count at 0.
            int originNOBJ = 0;
            try {
                originNOBJ = Integer.parseInt(this.studyRecord.get("NOBJ"));
            } catch(Throwable t){
            }
            StudyDB.ETagNumObj replicaValues = rdbc.sDB().getETAGNumObjs(this.uid);
            // A mismatch in either the object count or the ETAG forces a replace. For example,
            // origin NOBJ "12" against a stored count of 10 rewrites the study row.
            if(originNOBJ != replicaValues.getNumObjs() ||
                    !originETAG.equals(replicaValues.getETag())) {
                Helper.INFOLOG("wormhole.importStudy", String.format("Study tag fields differ for %s: %d vs %d; '%s' vs '%s'; Replacing study record",
                        this.uid,
                        originNOBJ, replicaValues.getNumObjs(),
                        originETAG, replicaValues.getETag()));
                // The result is ignored, because a replace insert does not take the duplicate-key
                // path that insertDB reports as false.
                insertDB(TableEnum.STUDYTBL, this.studyRecord, true);
            }
        }
        bt.benchTime(3);
        // Report rows are always written with replace, so a re-import overwrites existing reports
        // instead of failing on duplicates.
        for(Map<String, String> reportRecord: this.reportRecords){
            insertDB(TableEnum.REPORTTBL, reportRecord, true);
        }
        bt.benchTime(4);
        // The number of files reported by the object import decides whether the STUDYDIR counter
        // is written below.
        int numFiles = this.importObjects(bt, rdbc);
        bt.benchTime(12);
        // Finally add reference counters
        // Only add if not exists
        try {
            DVCLEntity<RefCountEntityEnum> entry = RefCountEntityEnum.getManager().createNewEntity();
            entry.setValue(RefCountEntityEnum.ID, this.uid);
            entry.setValue(RefCountEntityEnum.TYPE, "STUDYDB");
            entry.setValue(RefCountEntityEnum.REFERRER, "database");
            entry.setValue(RefCountEntityEnum.COUNTER, 1);
            // Plain insert: error 1062 (duplicate key) is swallowed, so an existing STUDYDB
            // counter keeps its current value rather than being reset to 1. Every other
            // SQLException propagates.
            entry.commit(false);
        } catch(SQLException e){
            if(e.getErrorCode() != 1062){
                throw e;
            }
        }
        bt.benchTime(13);
        // Written only when files were imported. commit(true) replaces an existing row, so 25
        // imported files set the counter to 25 even if the row previously held 20.
        if(numFiles > 0) {
            // Already existing links can be changed
            DVCLEntity<RefCountEntityEnum> entry = RefCountEntityEnum.getManager().createNewEntity();
            entry.setValue(RefCountEntityEnum.ID, this.uid);
            entry.setValue(RefCountEntityEnum.TYPE, "STUDYDIR");
            entry.setValue(RefCountEntityEnum.REFERRER, "file");
            entry.setValue(RefCountEntityEnum.COUNTER, numFiles);
            entry.commit(true);
        }
        bt.benchTime(14);
        Helper.INFOLOG("whimport study " + this.uid + " times (nanosec): " + bt.getNumbers());
    }

    /**
     * Each insertDB call refills the log entry from the record it is about to commit. The entry
     * therefore reflects the study, report or object record handled most recently.
     */
    void fillLogEntry(DBLDSRecord record) {
        Helper.INFOLOG("importStudy fillLogEntry called for " + this.uid);
        this.logEntry.setFieldIfNotNull(OperLogEntry.FIELD.STUDY, record.getCurrentValue(StudyEntityEnum.STYIUID.getColid()));
        this.logEntry.setFieldIfNotNull(OperLogEntry.FIELD.PNAME, record.getCurrentValue(StudyEntityEnum.PNAME.getColid()));
        this.logEntry.setFieldIfNotNull(OperLogEntry.FIELD.ACCNO, record.getCurrentValue(StudyEntityEnum.ACCNO.getColid()));
        this.logEntry.setFieldIfNotNull(OperLogEntry.FIELD.MODALITY, record.getCurrentValue(StudyEntityEnum.MODALITY.getColid()));
        this.logEntry.setFieldIfNotNull(OperLogEntry.FIELD.PID, record.getCurrentValue(StudyEntityEnum.PID.getColid()));
        this.logEntry.setFieldIfNotNull(OperLogEntry.FIELD.STUDYDATE, record.getCurrentValue(StudyEntityEnum.STYDATETIME.getColid()));
        this.logEntry.setFieldIfNotNull(OperLogEntry.FIELD.STUDYDESCR, record.getCurrentValue(StudyEntityEnum.STYDESCR.getColid()));
        this.logEntry.setFieldIfNotNull(OperLogEntry.FIELD.BODYPART, record.getCurrentValue(StudyEntityEnum.BODYPART.getColid()));
        this.logEntry.setFieldIfNotNull(OperLogEntry.FIELD.STATUS, record.getCurrentValue(StudyEntityEnum.MAINST.getColid()));
        Helper.INFOLOG("importStudy fillLogEntry ended for " + this.uid);
    }

    /**
     * Inserts row into destination database
     *
     * @param table Destination table
     * @param values Values used to fill record
     * @param isReplace Normal or REPLACE insert
     * @return TRUE if operation was performed, FALSE if not
     * @throws SQLException throws exception from record commit
     */
    boolean insertDB(TableEnum table, Map<String, String> values, boolean isReplace) throws SQLException {
        // Builds a record for the table's SQL name, loads the map values into it, and derives the
        // row id from those values before committing.
        DBLDSRecord record = new DBLDSRecord(table.getTableSQLName(), null);
        record.initFromMap(values, true);
        record.setIdFromValues();
        // The log entry is filled before the commit, so a record that turns out to be a duplicate
        // still contributes its fields.
        this.fillLogEntry(record);
        try {
            record.commit(null, isReplace);
        } catch (SQLException e){
            // Duplicate key (1062) becomes a false result instead of an exception; importStudy
            // relies on this to tell an existing study from a new one.
            if (1062 == e.getErrorCode()){
                return false;
            }
            else {
                throw e;
            }
        }
        return true;
    }

    /**
     * Calls import objects method in RegistrationDBConnector
     */
    int importObjects(BenchTimer bt, RegistrationDBConnector rdbc) throws Exception{
        // Object rows and the benchmark timer go to the object database, which returns the file
        // count used for the STUDYDIR counter.
        return rdbc.oDB().importObjects(bt, this.uid, this.objectRecords);
    }
}
