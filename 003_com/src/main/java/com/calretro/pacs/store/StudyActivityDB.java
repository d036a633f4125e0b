/*
 * Records, clears and counts per-study activity rows in a shared table keyed by study, host and
 * type, so a host can mark a study it is working on and see how much recent work other hosts
 * report for it. Public methods supply this host's id from DotcomConfig.selfId() and the ACTIVE
 * type, then delegate to private helpers. Each helper binds its arguments to one prepared
 * statement from StudyActivityQuery and wraps any SQLException in an IMException. "Recent" is
 * measured from SATIME, which every write sets to NOW().
 */
package com.calretro.pacs.store;

import com.calretro.pacs.entities.TableEnum;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Supplier;

public class StudyActivityDB extends BaseDB<StudyActivityDB.StudyActivityQuery> {


    /**
     * Integer codes written to the SATYPE column.
     */
    private static int ACTIVE=0;
    private static int RETRY=1;
    private static int FAILED=2;

    /**
     * Each constant builds its SQL through a supplier, so the table name is resolved each time
     * getQuery is called, not when the enum is initialised.
     */
    protected enum StudyActivityQuery implements PSQuery {
        /**
         * Replace into overwrites any row that collides on a unique key, so repeating a call
         * refreshes SATIME instead of failing on a duplicate.
         */
        SET_ACTIVITY(() -> "replace into " + TableEnum.EPSTUDYACTIVITY.getTableSQLName() + " (SASTUDY,SAHOST,SATYPE,SATIME,SACOUNTER) values (?,?,?,NOW(),?)"),
        DISCARD_ACTIVITY(() -> "delete from " + TableEnum.EPSTUDYACTIVITY.getTableSQLName() + " where  SASTUDY=? and SAHOST=? and SATYPE=? "),
        PURGE_OLD_ACTIVITY(() -> "delete from " + TableEnum.EPSTUDYACTIVITY.getTableSQLName() + " where SASTUDY=? and SAHOST=? and SATYPE=? and TIMESTAMPDIFF(SECOND, SATIME, NOW())>? "),
        PURGE_OLD_ACTIVITIES(() -> "delete from " + TableEnum.EPSTUDYACTIVITY.getTableSQLName() + " where SAHOST=? and SATYPE=? and TIMESTAMPDIFF(SECOND, SATIME, NOW())>? "),
        /**
         * The age test is strict, so a row exactly youngerThanSeconds old is not counted, and NOT
         * SAHOST=? leaves out the caller's own rows.
         */
        COUNT_OTHER_YOUNGER_ACTIVITIES(() -> "SELECT SUM(SACOUNTER) AS TOTALCOUNTS from " + TableEnum.EPSTUDYACTIVITY.getTableSQLName() + " where (SASTUDY=?) AND (NOT SAHOST=?) AND (SATYPE=?) AND (TIMESTAMPDIFF(SECOND, SATIME, NOW())<?)"),
        OLDEST_ACTIVITY(() -> "SELECT TIMESTAMPDIFF(SECOND, MIN(SATIME), NOW()) AS OLDEST from " + TableEnum.EPSTUDYACTIVITY.getTableSQLName() + " where SASTUDY=? and SATYPE=?");

        Supplier<String> supplier;

        StudyActivityQuery(Supplier<String> supplier) {
            this.supplier = supplier;
        }

        @Override
        public String getQuery() {
            return supplier.get();
        }
    }

    public StudyActivityDB(RegistrationDBConnector rdbc) {
        super(rdbc, StudyActivityQuery.class, StudyActivityQuery.values());
        // Label that identifies this store to the BaseDB superclass.
        db_type = "studyactivity";
    }

    private void createActivityEntry(String study, String host, int type, int counter) throws IMException {
        try (
                SmartPreparedStatement sps = getPS(StudyActivityQuery.SET_ACTIVITY);
        ) {

            sps.setStringArg(1, study);
            sps.setStringArg(2, host);
            sps.setIntArg(3, type);
            sps.setIntArg(4, counter);
            sps.executeUpdate();

        } catch (SQLException sqlEx) {
            throw new IMException("EXCEPTION (createActivityEntry): " + Helper.throwable2String(sqlEx));
        }
    }

    /**
     * Deletes the study/host/type row whatever its age.
     */
    private void purgeActivity(String study, String host, int type) throws IMException {
        try (
                SmartPreparedStatement sps = getPS(StudyActivityQuery.DISCARD_ACTIVITY);
        ) {

            sps.setStringArg(1, study);
            sps.setStringArg(2, host);
            sps.setIntArg(3, type);
            sps.executeUpdate();

        } catch (SQLException sqlEx) {
            throw new IMException("EXCEPTION (purgeActivity): " + Helper.throwable2String(sqlEx));
        }
    }

    /**
     * Returns true when at least one matching row was older than the given number of seconds and
     * was deleted.
     */
    private boolean purgeOldActivity(String study, String host, int type, int seconds) throws IMException {
        try (
                SmartPreparedStatement sps = getPS(StudyActivityQuery.PURGE_OLD_ACTIVITY);
        ) {
            sps.setStringArg(1, study);
            sps.setStringArg(2, host);
            sps.setIntArg(3, type);
            sps.setIntArg(4, seconds);
            return (0 != sps.executeUpdate());
        } catch (SQLException sqlEx) {
            throw new IMException("EXCEPTION (purgeOldActivity): " + Helper.throwable2String(sqlEx));
        }
    }

    /**
     * Unlike purgeOldActivity, this ignores the study and returns how many rows it removed for the
     * host and type.
     */
    private int purgeActivitiesOlderThan(String host, int type, int seconds) throws IMException {
        try (
                SmartPreparedStatement sps = getPS(StudyActivityQuery.PURGE_OLD_ACTIVITIES);
        ) {
            sps.setStringArg(1, host);
            sps.setIntArg(2, type);
            sps.setIntArg(3, seconds);
            return sps.executeUpdate();
        } catch (SQLException sqlEx) {
            throw new IMException("EXCEPTION (purgeActivitiesOlderThan): " + Helper.throwable2String(sqlEx));
        }
    }

    /**
     * For example, other hosts' rows with counters 1 and 1, aged 30 and 90 seconds, with
     * youngerThanSeconds 60, give 1.
     */
    private int countOtherActivities(String study, String excludeHost, int type, int youngerThanSeconds) throws IMException {
        int ret = 0;
        try (
                SmartPreparedStatement sps = getPS(StudyActivityQuery.COUNT_OTHER_YOUNGER_ACTIVITIES);
        ) {
            sps.setStringArg(1, study);
            sps.setStringArg(2, excludeHost);
            sps.setIntArg(3, type);
            sps.setIntArg(4, youngerThanSeconds);
            try (ResultSet rs = sps.executeQuery();) {
                // SUM over no matching rows is SQL NULL, and getInt turns that into 0, so no
                // recent activity yields 0.
                if (rs.next()) ret = rs.getInt("TOTALCOUNTS");
            }
        } catch (SQLException e) {
            throw new IMException("EXCEPTION (countOtherActivities): " + Helper.throwable2String(e));
        }
        return ret;
    }

    /**
     * The counter is always 1, so the sum in countActivitiesOnOthers equals the number of recent
     * rows from other hosts.
     */
    public void setActiveFlag(String study) throws IMException {
        createActivityEntry(study, DotcomConfig.selfId(), ACTIVE, 1);
    }

    /**
     * Removes only this host's ACTIVE row, leaving other hosts' flags for the same study
     * untouched.
     */
    public void purgeActiveFlag(String study) throws IMException {
        purgeActivity(study, DotcomConfig.selfId(), ACTIVE);
    }

    /**
     * Callers get 0 when no other host has refreshed its flag within youngerThanSeconds.
     */
    public int countActivitiesOnOthers(String study, int youngerThanSeconds) throws IMException {
        return countOtherActivities(study, DotcomConfig.selfId(), ACTIVE, youngerThanSeconds);
    }


}
