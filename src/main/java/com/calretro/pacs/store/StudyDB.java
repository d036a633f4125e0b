/*
 * Reads and writes rows of the study table through prepared statements chosen by the StudyQuery
 * enum. When the class is loaded, a static block reads the study table's column definitions from
 * the fields table, drops the columns listed in vsDontSet, and builds styTblFields plus six
 * generated insert and update SQL strings. The enum constants reach those strings through
 * suppliers, so each statement's text is read only when getQuery runs. Insert and update methods
 * bind FieldValue lists by position in the generated column order and then bind the key columns.
 * Other methods read or set single columns by STYIUID, write aggregate counts by SRCSTUDY, page
 * through studies in date order, and delete rows or check that they exist, wrapping most SQL
 * errors in IMException.
 */
package com.calretro.pacs.store;

import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.entities.worklist.StudyEntityEnum;

import mellevex.dicom.ExtractableField;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeps;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Study-table access layer; db_type is set to "study" in the constructor.
 */
public class StudyDB extends BaseDB<StudyDB.StudyQuery> {

    // ========================= some SQL statements:
    private static String studyInsertPSQry = null;
    /**
     * Like studyInsertPSQry, these are assigned only inside listStudyTableFields; any it fails to
     * reach stays null, and its StudyQuery entry then supplies null SQL.
     */
    private static String orderInsertPSQry = null;
    private static String studyUpdatePSQry = null;
    private static String orderUpdatePSQry = null;    // update without RcvDateTime
    /**
     * The with-date variants add RCVDATETIME=? after all generated pairs and before the WHERE
     * keys.
     */
    private static String studyUpdateWithRecDTPSQry = null;
    private static String orderUpdateWithRecDTPSQry = null;

    /**
     * Each constant holds a Supplier instead of a string, so the SQL is read at getQuery time,
     * after the static initializer has filled the generated query fields.
     */
    protected enum StudyQuery implements PSQuery {
        INSERT_STUDY(() -> studyInsertPSQry),
        INSERT_ORDER(() -> orderInsertPSQry),
        UPDATE_STUDY(() -> studyUpdatePSQry),
        UPDATE_ORDER(() -> orderUpdatePSQry),
        UPDATE_STUDY_WITH_DATE(() -> studyUpdateWithRecDTPSQry),
        UPDATE_ORDER_WITH_DATE(() -> orderUpdateWithRecDTPSQry),
        /**
         * The aggregate updates match on SRCSTUDY, not STYIUID, and their placeholder order must
         * match the bind order in updateAggregateFields.
         */
        UPDATE_AGGREGATE(() -> "UPDATE " + TableEnum.STUDYTBL.getTableSQLName() +
                " SET SUMSIZE=?, NUMOFOBJ=?, NUMOFIMG=?, NUMOFSER=?, MINSOPIUID=?, MODALITY=?, THERAD=?, ETAG=?, CHANGED=?" +
                " WHERE SRCSTUDY=?"),
        /**
         * Same as UPDATE_AGGREGATE with NUMOFATT added as the fifth placeholder, which gives 11
         * parameters instead of 10.
         */
        UPDATE_AGGREGATE_WITH_ATTNO(() -> "UPDATE " + TableEnum.STUDYTBL.getTableSQLName() +
                " SET SUMSIZE=?, NUMOFOBJ=?, NUMOFIMG=?, NUMOFSER=?, NUMOFATT=?, MINSOPIUID=?, MODALITY=?, THERAD=?, ETAG=?, CHANGED=?" +
                " WHERE SRCSTUDY=?"),
        GET_MINSOPI(() -> "select MINSOPIUID from " + TableEnum.STUDYTBL.getTableSQLName() + " where STYIUID=?"),
        GET_PHYSICIAN(() -> "select NAMEOFPHREAD from " + TableEnum.STUDYTBL.getTableSQLName() + " where STYIUID=?"),
        GET_MAIN_STATUS(() -> "select MAINST from " + TableEnum.STUDYTBL.getTableSQLName() + " where STYIUID=?"),
        GET_REPORT_STATUS(() -> "select REPORTST from " + TableEnum.STUDYTBL.getTableSQLName() + " where STYIUID=?"),
        GET_ETAG(() -> "select ETAG from " + TableEnum.STUDYTBL.getTableSQLName() + " where STYIUID=?"),
        /**
         * Differs from UPDATE_MAIN_STATUS only by REPORTST; updateMainStatus chooses between the
         * two.
         */
        UPDATE_MAIN_STATUS_WITH_REPORT_STATUS(() -> "UPDATE " + TableEnum.STUDYTBL.getTableSQLName() +
                " SET MAINST=?, NORMALST=?, KEYIMAGES=?, THERAD=?, REPDATETIME=?, REPORTST=?, SBIRADS=?" +
                " WHERE STYIUID=?"),
        UPDATE_MAIN_STATUS(() -> "UPDATE " + TableEnum.STUDYTBL.getTableSQLName() +
                " SET MAINST=?, NORMALST=?, KEYIMAGES=?, THERAD=?, REPDATETIME=?, SBIRADS=? WHERE STYIUID=?"),
        GET_NUM_OBJECTS(() -> "SELECT NUMOFOBJ FROM " + TableEnum.STUDYTBL.getTableSQLName() + " WHERE STYIUID=?"),
        GET_ETAG_NUM_OBJECTS(() -> "SELECT ETAG, NUMOFOBJ FROM " + TableEnum.STUDYTBL.getTableSQLName() + " WHERE STYIUID=?"),
        GET_PREPARING_STATUS(() -> "SELECT PREPST FROM " + TableEnum.STUDYTBL.getTableSQLName() + " WHERE STYIUID=?"),
        SET_PREPARING_STATUS(() -> "UPDATE " + TableEnum.STUDYTBL.getTableSQLName() + " SET PREPST=? WHERE STYIUID=?"),
        /**
         * First page of the date-ordered study list, limited to the chunk size.
         */
        ENUM_STUDIES_INITIAL(() -> "select STYIUID, THEDATETIME from " + TableEnum.STUDYTBL.getTableSQLName() +
                " order by THEDATETIME, STYIUID limit ?"),
        /**
         * Keyset paging: continues strictly after the previous (THEDATETIME, STYIUID) pair, using
         * STYIUID as a tie-breaker so rows that share a timestamp are neither skipped nor
         * repeated.
         */
        ENUM_STUDIES(() -> "select STYIUID, THEDATETIME from " + TableEnum.STUDYTBL.getTableSQLName() +
                " where (THEDATETIME>? OR (THEDATETIME=? AND STYIUID>?)) order by THEDATETIME, STYIUID limit ?"),
        GET_PNAME_MODALITY(() -> "select PNAME, MODALITY from " + TableEnum.STUDYTBL.getTableSQLName() + " where STYIUID=?"),
        REMOVE_ALL(() -> "delete from " + TableEnum.STUDYTBL.getTableSQLName() + " where STYIUID=?"),
        GET_AGGREGATE_NUMS(() -> "select NUMOFOBJ, NUMOFIMG, NUMOFATT from " + TableEnum.STUDYTBL.getTableSQLName() + " where STYIUID=?"),
        /**
         * Counts a study as existing only when its DELETED column is 'no'.
         */
        EXISTS(() -> "select " + StudyEntityEnum.STYIUID.getDbName() +
                " from " + TableEnum.STUDYTBL.getTableSQLName() +
                " where " + StudyEntityEnum.STYIUID.getDbName() + "=? AND " +
                StudyEntityEnum.DELETED.getDbName() + "='no'");

        Supplier<String> querySupplier;

        StudyQuery(Supplier<String> querySupplier) {
            this.querySupplier = querySupplier;
        }
        public String getQuery() {
            return this.querySupplier.get();
        }
    };

    /**
     * Column names kept out of the generated field lists. Some return as fixed columns: MAINST,
     * counts, SUMSIZE, PREPST and others are appended to both inserts. Others, such as ETAG and
     * CHANGED, are written in this class only by the aggregate update.
     */
    static Set<String> vsDontSet = new HashSet<>();

    static {
        vsDontSet.add("MAINST");
        vsDontSet.add("RETRIEVED");
        vsDontSet.add("DERIVED");
        vsDontSet.add("REPORTST");
        vsDontSet.add("MINSOPIUID");
        vsDontSet.add("NUMOFOBJ");
        vsDontSet.add("NUMOFIMG");
        vsDontSet.add("SUMSIZE");
        vsDontSet.add("NUMOFSER");
        vsDontSet.add("MODALITY");
        vsDontSet.add("FOLDER");
        vsDontSet.add("NORMALST");
        vsDontSet.add("THERAD");
        vsDontSet.add("REPDATETIME");
        vsDontSet.add("SBIRADS");
        vsDontSet.add("KEYIMAGES");
        vsDontSet.add("CHANGED");
        vsDontSet.add("ETAG");
        vsDontSet.add("Dcstudy_D");
        vsDontSet.add("DcstudyID");
        vsDontSet.add("PREPST");
        // Must run after vsDontSet is filled, because it filters columns against the set.
        listStudyTableFields();
    }

    public StudyDB(RegistrationDBConnector rdbc) {
        super(rdbc, StudyQuery.class, StudyQuery.values());
        db_type = "study";
    }

    /**
     * Binds fieldValues to positions 1..n of the chosen insert, so the list must follow that
     * statement's column order, with the manually appended columns last. Returns true when a row
     * was written and false on error code 1062. Any other SQL error is thrown as IMException.
     */
    public boolean insertStudyPS(List<FieldValue> fieldValues, boolean isOrder) throws IMException {

        boolean wasInserted = false;

        try (SmartPreparedStatement sps = (isOrder ? getPS(StudyQuery.INSERT_ORDER) : getPS(StudyQuery.INSERT_STUDY))) {
            int idx = 1;
            for (FieldValue fv: fieldValues) {
                fv.insertIntoPS(sps, idx++);
            }
            // executeUpdate returns the affected row count, so zero means no row was added.
            wasInserted = (0 != sps.executeUpdate());
        } catch (SQLException sqlEx) {
            int nSqlErrorCode = sqlEx.getErrorCode();
            if (nSqlErrorCode == 1062) {    // duplicate entry
                wasInserted = false;
            } else {
                throw new IMException("EXCEPTION (insert study): " + Helper.throwable2String(sqlEx));
            }
        }

        return wasInserted;
    }

    /**
     * Chooses one of four updates by isOrder and by whether the list ends with RCVDATETIME. The
     * WHERE clause also requires the stored MINSOPIUID to equal the argument, so a mismatch
     * updates nothing without an error. An empty list makes getLast throw NoSuchElementException.
     */
    public void updateStudyPS(LinkedList<FieldValue> fieldValues, boolean isOrder, String STYIUID, String MINSOPIUID)
            throws IMException {

        StudyQuery ps_idx;

        // Only the last element is checked, so RCVDATETIME must come last; that matches the
        // with-date statements, which put RCVDATETIME=? after every other pair.
        boolean hasRCVDATETIME = "RCVDATETIME".equals(fieldValues.getLast().getField());
        if (isOrder) {
            if (hasRCVDATETIME) {
                ps_idx = StudyQuery.UPDATE_ORDER_WITH_DATE;
            } else {
                ps_idx = StudyQuery.UPDATE_ORDER;
            }
        } else {
            if (hasRCVDATETIME) {
                ps_idx = StudyQuery.UPDATE_STUDY_WITH_DATE;
            } else {
                ps_idx = StudyQuery.UPDATE_STUDY;
            }
        }

        try (SmartPreparedStatement sps = getPS(ps_idx)) {
            int idx = 1;
            for (FieldValue fv: fieldValues) {
                fv.insertIntoPS(sps, idx++);
            }
            // The keys follow the field values, matching the WHERE clause order STYIUID and then
            // MINSOPIUID.
            sps.setStringArg(idx++, STYIUID);
            sps.setStringArg(idx++, MINSOPIUID);
            sps.executeUpdate();
        } catch (SQLException sqlEx2) {
            throw new IMException("EXCEPTION (update study): " + Helper.throwable2String(sqlEx2));
        }

    }

    /**
     * A negative NUMOFATT means the attachment count is left as it is. For example, NUMOFATT=-1
     * uses UPDATE_AGGREGATE with 10 parameters, while NUMOFATT=3 uses the 11-parameter statement
     * with 3 at position 5. The study argument is matched against SRCSTUDY.
     */
    public void updateAggregateFields(AggregateFields af, String study) throws IMException {

        try (SmartPreparedStatement sps = (af.NUMOFATT >= 0 ? getPS(StudyQuery.UPDATE_AGGREGATE_WITH_ATTNO) : getPS(StudyQuery.UPDATE_AGGREGATE))) {
            int idx = 1;
            sps.setLongArg(idx++, af.SUMSIZE);
            sps.setIntArg(idx++, af.NUMOFOBJ);
            sps.setIntArg(idx++, af.NUMOFIMG);
            sps.setIntArg(idx++, af.NUMOFSER);
            // Repeats the statement-choice test so the placeholder positions stay aligned with the
            // chosen SQL.
            if (af.NUMOFATT >= 0) {
                sps.setIntArg(idx++, af.NUMOFATT);
            }
            sps.setStringArg(idx++, af.MINSOPIUID);
            sps.setStringArg(idx++, af.MODALITY);    //  update affected MODALITY in study table
            sps.setStringArg(idx++, af.THERAD);
            sps.setStringArg(idx++, af.ETAG);
            sps.setStringArg(idx++, af.CHANGED);
            sps.setStringArg(idx++, study);
            sps.executeUpdate();
        } catch (SQLException sqlEx2) {
            throw new IMException("EXCEPTION (updateAggregateFields): " + Helper.throwable2String(sqlEx2));
        }

    }

    /**
     * Returns null when no row matches, and also when the stored value is NULL.
     */
    public String getMinSOPIUID(String study) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyQuery.GET_MINSOPI)) {
            sps.setStringArg(1, study);
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    return rs.getString("MINSOPIUID");
                }
            }
        } catch (SQLException e) {
            throw new IMException("EXCEPTION (getMinSOPIUID): " + Helper.throwable2String(e));
        }
        return null;
    }

    public String getETAG(String study) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyQuery.GET_ETAG)) {
            sps.setStringArg(1, study);
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    return rs.getString("ETAG");
                }
            }
        } catch (SQLException e) {
            throw new IMException("EXCEPTION (getETAG): " + Helper.throwable2String(e));
        }
        return null;
    }

    /**
     * Holds ETAG and NUMOFOBJ read together from one query; a NULL ETAG is stored as an empty
     * string, so getETag never returns null.
     */
    public static class ETagNumObj {
        String eTag;
        int numObjs;
        ETagNumObj(String e, int n) {
            eTag = (e == null) ? "" : e;
            numObjs = n;
        }

        public String getETag() {
            return eTag;
        }

        public int getNumObjs() {
            return numObjs;
        }
    }

    /**
     * Returns null when no study row matches; a NULL NUMOFOBJ reads as 0.
     */
    public ETagNumObj getETAGNumObjs(String study) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyQuery.GET_ETAG_NUM_OBJECTS)) {
            sps.setStringArg(1, study);
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    return new ETagNumObj(rs.getString("ETAG"), rs.getInt("NUMOFOBJ"));
                }
            }
        } catch (SQLException e) {
            throw new IMException("EXCEPTION (getETAG): " + Helper.throwable2String(e));
        }
        return null;
    }

    public String getReadingPhysician(String study) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyQuery.GET_PHYSICIAN)) {
            sps.setStringArg(1, study);
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    return rs.getString("NAMEOFPHREAD");
                }
            }
        } catch (SQLException e) {
            throw new IMException("EXCEPTION (getReadinPhysician): " + Helper.throwable2String(e));
        }
        return null;
    }

    /**
     * Returns 0 both for a missing row and for a NULL MAINST, because JDBC getInt maps NULL to 0.
     */
    public int getMainStatus(String study) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyQuery.GET_MAIN_STATUS)) {
            sps.setStringArg(1, study);
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt("MAINST");
                }
            }
        } catch (SQLException e) {
            throw new IMException("EXCEPTION (getMainStatus): " + Helper.throwable2String(e));
        }
        return 0;
    }

    /**
     * Returns -1 when no row matches, but a NULL REPORTST reads as 0.
     */
    public int getReportStatus(String study) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyQuery.GET_REPORT_STATUS)) {
            sps.setStringArg(1, study);
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt("REPORTST");
                }
            }
        } catch (SQLException e) {
            throw new IMException("EXCEPTION (getReportStatus): " + Helper.throwable2String(e));
        }
        return -1;
    }

    /**
     * Returns 0 both when the study is missing and when NUMOFOBJ is NULL.
     */
    public int getNumberOfObjects(String study) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyQuery.GET_NUM_OBJECTS)) {
            sps.setStringArg(1, study);
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt("NUMOFOBJ");
                }
            }
        } catch (SQLException e) {
            throw new IMException("EXCEPTION (getProcessingStatus): " + Helper.throwable2String(e));
        }
        return 0;
    }

    // returns true if number of image and attachment objects is zero, but there are other objects
    public boolean isNonImageStudy(String study) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyQuery.GET_AGGREGATE_NUMS)) {
            sps.setStringArg(1, study);
            try (ResultSet rs = sps.executeQuery()) {
                int numObj = 0, numImg = 0, numAtt = 0;
                if (rs.next()) {
                    numObj = rs.getInt("NUMOFOBJ");
                    numImg = rs.getInt("NUMOFIMG");
                    numAtt = rs.getInt("NUMOFATT");
                    if (numImg + numAtt == 0 && numObj > 0) {
                        return true;
                    }
                }
            }
        } catch (SQLException e) {
            throw new IMException("EXCEPTION (getProcessingStatus): " + Helper.throwable2String(e));
        }
        return false;
    }

    /**
     * Returns null when no row matches and DEFAULT when PREPST is NULL. Otherwise it maps the
     * stored int through forDbValue.
     */
    public IMTypeps.PsValue getPreparingStatus(String study) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyQuery.GET_PREPARING_STATUS)) {
            sps.setStringArg(1, study);
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    final int i = rs.getInt("PREPST");
                    // wasNull must be called after getInt, because getInt alone cannot tell NULL
                    // from 0.
                    return rs.wasNull() ? IMTypeps.PsValue.DEFAULT : IMTypeps.PsValue.forDbValue(i);
                }
            }
        } catch (SQLException e) {
            throw new IMException("EXCEPTION (getProcessingStatus): " + Helper.throwable2String(e));
        } catch (NumberFormatException e) {
            throw new IMException("EXCEPTION (getProcessingStatus): " + Helper.throwable2String(e));
        }
        return null;
    }

    /**
     * Returns false when no row has that STYIUID and true when at least one row changed.
     */
    public boolean setPreparingStatus(String study, IMTypeps.PsValue processingStatus) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyQuery.SET_PREPARING_STATUS)) {
            Helper.DEBUG("setting processing status, study: " + study + " status:" + processingStatus.getDbValue());
            sps.setIntArg(1, processingStatus.getDbValue());
            sps.setStringArg(2, study);
            return 0 < sps.executeUpdate();
        } catch (SQLException e) {
            throw new IMException("EXCEPTION (getProcessingStatus): " + Helper.throwable2String(e));
        }
    }

    /**
     * A repStatus of -9999 means REPORTST is not written, using the 7-parameter statement. Any
     * other value uses the 8-parameter statement, binding repStatus before biRads.
     */
    public void updateMainStatus(String study, int mainSt, String normalSt, int numKeyImages,
            String theRad, String repDateTime, int repStatus, String biRads) throws IMException {
        try (SmartPreparedStatement sps = (repStatus != -9999) ? getPS(StudyQuery.UPDATE_MAIN_STATUS_WITH_REPORT_STATUS)
                : getPS(StudyQuery.UPDATE_MAIN_STATUS)) {
            int idx = 1;
            sps.setIntArg(idx++, mainSt);
            sps.setStringArg(idx++, normalSt);
            sps.setIntArg(idx++, numKeyImages);
            sps.setStringArg(idx++, theRad);
            sps.setStringArg(idx++, repDateTime);
            // The sentinel test matches the statement choice above, keeping biRads and study on
            // the right placeholders.
            if (repStatus != -9999) sps.setIntArg(idx++, repStatus);
            sps.setStringArg(idx++, biRads);
            sps.setStringArg(idx++, study);
            sps.executeUpdate();
        } catch (SQLException e) {
            throw new IMException("EXCEPTION (updateMainStatus): " + Helper.throwable2String(e));
        }
    }

    /**
     * Pages through studies ordered by date and then UID. Pass null for both parDate and parStudy
     * on the first call, then pass back out_lastStudyAndDate[1] and [0] from the previous call.
     * The array needs at least two slots and is left unchanged when no row is returned. An empty
     * list marks the end.
     */
    public List<String> enumerateStudies(String parDate, String parStudy, int chunk, String[] out_lastStudyAndDate) throws IMException {

        boolean isInitial = (parDate == null && parStudy == null);
        // The date goes through the Dt type's convertSQL before binding. It is computed even on
        // the initial call, where it is not used.
        String sqlDate = IMType.getTypeFor("Dt").convertSQL(parDate);

        // If only one of parDate and parStudy is null, the keyset query still runs and that
        // placeholder is bound with null.
        try (SmartPreparedStatement sps = isInitial ? getPS(StudyQuery.ENUM_STUDIES_INITIAL) : getPS(StudyQuery.ENUM_STUDIES)) {

            int idx = 1;
            if (isInitial) {
                sps.setIntArg(idx++, chunk);
            } else {
                sps.setStringArg(idx++, sqlDate);
                sps.setStringArg(idx++, sqlDate);
                sps.setStringArg(idx++, parStudy);
                sps.setIntArg(idx++, chunk);
            }
            try (ResultSet rs = sps.executeQuery()) {
                LinkedList<String> ret = new LinkedList<>();
                while (rs.next()) {
                    final String study = rs.getString("STYIUID");
                    // Rows with a null STYIUID still count toward the LIMIT, so a page may hold
                    // fewer than chunk entries while more rows remain.
                    if (study == null) continue;
                    ret.add(study);
                    out_lastStudyAndDate[0] = study;
                    out_lastStudyAndDate[1] = rs.getString("THEDATETIME");
                }
                return ret;
            }
        } catch (SQLException e) {
            throw new IMException("EXCEPTION (enumerateStudies): " + Helper.throwable2String(e));
        }
    }

    /**
     * Returns {PNAME, MODALITY} for the study, or null when no row matches.
     */
    public String[] getPnameAndModality(String study) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyQuery.GET_PNAME_MODALITY)) {
            sps.setStringArg(1, study);
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    return new String[] {rs.getString("PNAME"), rs.getString("MODALITY")};
                }
            }
        } catch (SQLException e) {
            throw new IMException("EXCEPTION (getPnameAndModality): " + Helper.throwable2String(e));
        }
        return null;
    }

    /**
     * Deletes every study-table row with this STYIUID, whatever its DELETED value.
     */
    public void removeAllFromDB(String study) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyQuery.REMOVE_ALL)) {
            sps.setStringArg(1, study);
            sps.executeUpdate();
        } catch (SQLException sqlEx) {
            throw new IMException("EXCEPTION (removeAllFromDB): " + Helper.throwable2String(sqlEx));
        }
    }

    /**
     * Unlike the other methods, SQL errors reach the caller as SQLException.
     */
    public boolean studyExists(String study) throws SQLException {
        try (SmartPreparedStatement sps = getPS(StudyQuery.EXISTS)) {
            sps.setStringArg(1, study);
            return sps.executeQuery().next();
        }
    }

    /**
     * One entry per study-table column not in vsDontSet, in the order the fields query returns
     * them; stays null if loading fails.
     */
    public static ExtractableField[] styTblFields = null;
    /**
     * Builds all six generated statements from one pass over the column list. For example, for
     * columns A, NUMOFATT, RCVDATETIME, B: the study insert gets A, RCVDATETIME, B; the order
     * insert gets A, NUMOFATT, RCVDATETIME, B; the study update gets A=?, B=?; the order update
     * gets A=?, NUMOFATT=?, B=?. The fixed columns are then appended to each.
     */
    private static void listStudyTableFields() {

        ArrayList<ExtractableField> extractableFields = new ArrayList<>();
        StringBuilder insStyFields = new StringBuilder(256);
        StringBuilder insStyValues = new StringBuilder(256);
        StringBuilder insOrdFields = new StringBuilder(256);
        StringBuilder insOrdValues = new StringBuilder(256);
        StringBuilder updStyPairs = new StringBuilder(256);
        StringBuilder updOrdPairs = new StringBuilder(256);

        // Joins the fields table, whose name comes from the FIELDSTBL environment entry, with
        // Dctables and with Dctypes on VR, limited to the study table. With no ORDER BY, the
        // column order is whatever the database returns.
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("SELECT f.COLID, f.DBNAME, f.MAXLEN, f.VR, t.LEN, t.DBTYPE, TABLENAME from " +
                IMEnvBase.getEnv("FIELDSTBL") + " as f natural join Dctables, Dctypes as t WHERE TABLENAME IN ('" +
                TableEnum.STUDYTBL.getTableSQLName() + "') AND f.VR=t.VR");
             ResultSet rs = sps.executeQuery()
             ) {

            String colid, field, type, vr;

            while (rs.next()) {

                colid = rs.getString("COLID");
                field = rs.getString("DBNAME");
                type = rs.getString("DBTYPE");
                vr = rs.getString("VR");
                if (vsDontSet.contains(field)) {
                    continue;
                }
                // Clamps the type length to a smaller positive MAXLEN. LEN 64 with MAXLEN 32 gives
                // 32; MAXLEN 0 or 100 keeps 64.
                int length = rs.getInt("LEN");
                int maxLength = rs.getInt("MAXLEN");
                if (maxLength > 0 && maxLength < length) {
                    length = maxLength;
                }

                extractableFields.add(new ExtractableField(colid, field, type, vr, length, maxLength));

                // NUMOFATT goes only into the order statements. RCVDATETIME goes into both inserts
                // but into neither update list, because the with-date updates append it
                // separately.
                if ("NUMOFATT".equals(field)) {
                    insOrdFields.append(',').append(field); insOrdValues.append(",?");
                    updOrdPairs.append(',').append(field).append("=?");
                } else if ("RCVDATETIME".equals(field)) {
                    insOrdFields.append(',').append(field); insOrdValues.append(",?");
                    insStyFields.append(',').append(field); insStyValues.append(",?");
                } else {
                    insOrdFields.append(',').append(field); insOrdValues.append(",?");
                    insStyFields.append(',').append(field); insStyValues.append(",?");
                    updOrdPairs.append(',').append(field).append("=?");
                    updStyPairs.append(',').append(field).append("=?");
                }
            }

            // These fixed columns follow the generated ones in both inserts, so their values must
            // be the last FieldValues, in this order.
            String[] manInsert = new String[]{"MAINST", "MINSOPIUID", "NUMOFOBJ", "NUMOFIMG", "SUMSIZE", "NUMOFSER",
                    "RETRIEVED", "DERIVED", "FOLDER", "Dcstudy_D", "PREPST"};

            for (int i = 0; i < manInsert.length; i++) {
                insOrdFields.append(',').append(manInsert[i]);
                insOrdValues.append(",?");
                insStyFields.append(',').append(manInsert[i]);
                insStyValues.append(",?");
            }

            // substring(1) drops the leading comma that every append adds.
            studyInsertPSQry = "INSERT INTO " + TableEnum.STUDYTBL.getTableSQLName() + " (" + insStyFields.substring(1) +
                    ") VALUES (" + insStyValues.substring(1) + ")";
            orderInsertPSQry = "INSERT INTO " + TableEnum.STUDYTBL.getTableSQLName() + " (" + insOrdFields.substring(1) +
                    ") VALUES (" + insOrdValues.substring(1) + ")";

            // Only these four fixed columns are rewritten by the generated updates, so MAINST, the
            // counts, SUMSIZE and PREPST keep their inserted values there.
            String[] manUpdate = new String[]{"RETRIEVED", "DERIVED", "FOLDER", "Dcstudy_D"};
            for (int i = 0; i < manUpdate.length; i++) {
                updOrdPairs.append(',').append(manUpdate[i]).append("=?");
                updStyPairs.append(',').append(manUpdate[i]).append("=?");
            }

            studyUpdatePSQry = "UPDATE " + TableEnum.STUDYTBL.getTableSQLName() + " SET " + updStyPairs.substring(1) +
                    " WHERE STYIUID=? AND MINSOPIUID=?";
            orderUpdatePSQry = "UPDATE " + TableEnum.STUDYTBL.getTableSQLName() + " SET " + updOrdPairs.substring(1) +
                    " WHERE STYIUID=? AND MINSOPIUID=?";
            studyUpdateWithRecDTPSQry = "UPDATE " + TableEnum.STUDYTBL.getTableSQLName() + " SET " + updStyPairs.substring(1) +
                    ", RCVDATETIME=?  WHERE STYIUID=? AND MINSOPIUID=?";
            orderUpdateWithRecDTPSQry = "UPDATE " + TableEnum.STUDYTBL.getTableSQLName() + " SET " + updOrdPairs.substring(1) +
                    ", RCVDATETIME=?  WHERE STYIUID=? AND MINSOPIUID=?";

            // Copies the collected fields into the public array in query order.
            styTblFields = new ExtractableField[extractableFields.size()];
            extractableFields.toArray(styTblFields);

        } catch (Exception e) {
            // The failure is only logged, so the class still loads with styTblFields and any
            // unassigned query strings left null.
            Helper.ERRORLOG("FAILED TO LIST STUDY FIELDS" + e.getMessage());
            Helper.defaultCatch(e);
        }
    }

}
