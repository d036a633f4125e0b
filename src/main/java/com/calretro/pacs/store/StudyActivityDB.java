/*
 * Keeps per-study coordination state in one study-activity table, keyed by study, host and a type
 * code. Each host writes its own activity row with a counter of 1, and the count methods add up
 * the counters on other hosts' rows. The processing mode, the reheat flag and the initial mode are
 * kept per study under fixed placeholder host strings, so they can sit in the same table. Every
 * method picks a SQL query from the nested enum, binds its arguments in order and runs it. Any
 * SQLException is rethrown as an IMException carrying the exception's text. No state is held in
 * memory; all of it lives in the table.
 */
package com.calretro.pacs.store;

import com.calretro.pacs.entities.TableEnum;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Supplier;

public class StudyActivityDB extends BaseDB<StudyActivityDB.StudyActivityQuery>
{
    /**
     * Type code written to SATYPE. setActiveFlag writes this host's row with a counter of 1, and
     * the count methods sum these counters over the other hosts.
     */
    private static int ACTIVITY        = 0;        // counter summed across hosts
    /**
     * Type code for the processing mode, whose value is stored in SACOUNTER and can only be raised
     * by setProcMode.
     */
    private static int PROCESSMODE     = 1;        // set mode
    private static int TRYREHEAT       = 2;        // set flag
    private static int INITIALMODE     = 3;

    // placeholder host values for the per-study rows that are not tied to a host
    private static String PROCMODE_DUD_HOST  = "_procmode_";
    private static String TRYREHEAT_DUD_HOST = "_tryreheat_";
    private static String INITIALMODE_DUD_HOST = "_initial_";

    /**
     * Each constant holds a Supplier, so its SQL text, including the table name from TableEnum, is
     * built on every getQuery call rather than when the enum is first loaded.
     */
    protected enum StudyActivityQuery implements PSQuery {
        /**
         * REPLACE drops any existing row with the same unique key before inserting, so each call
         * overwrites the counter and resets SATIME to NOW().
         */
        SET_ACTIVITY(() -> "replace into " + TableEnum.EPSTUDYACTIVITY.getTableSQLName() +
                " (SASTUDY,SAHOST,SATYPE,SATIME,SACOUNTER) values (?,?,?,NOW(),?)" ),
        DISCARD_ACTIVITY(() -> "delete from " + TableEnum.EPSTUDYACTIVITY.getTableSQLName() +
                " where  SASTUDY=? and SAHOST=? and SATYPE=? " ),
        /**
         * Deletes the row only when it is older than the given number of seconds. A row written 90
         * s ago is removed for 60 but kept for 120.
         */
        PURGE_OLD_ACTIVITY(() -> "delete from " + TableEnum.EPSTUDYACTIVITY.getTableSQLName() +
                " where SASTUDY=? and SAHOST=? and SATYPE=? and TIMESTAMPDIFF(SECOND, SATIME, NOW())>? " ),
        /**
         * Applies the same age rule to every study for one host and type, so it can remove several
         * rows at once.
         */
        PURGE_OLD_ACTIVITIES(() -> "delete from " + TableEnum.EPSTUDYACTIVITY.getTableSQLName() +
                " where SAHOST=? and SATYPE=? and TIMESTAMPDIFF(SECOND, SATIME, NOW())>? " ),
        /**
         * The NOT SAHOST=? clause leaves out the caller's own host. SUM over no rows is NULL,
         * which ResultSet.getInt reads as 0.
         */
        COUNT_OTHER_ACTIVITIES(() -> "SELECT SUM(SACOUNTER) AS TOTALCOUNTS from " + TableEnum.EPSTUDYACTIVITY.getTableSQLName() +
                " where (SASTUDY=?) AND (NOT SAHOST=?) AND (SATYPE=?)"),
        /**
         * Counts only rows whose SATIME lies strictly within the last ? seconds.
         */
        COUNT_OTHER_YOUNGER_ACTIVITIES(() -> "SELECT SUM(SACOUNTER) AS TOTALCOUNTS from " + TableEnum.EPSTUDYACTIVITY.getTableSQLName() +
                " where (SASTUDY=?) AND (NOT SAHOST=?) AND (SATYPE=?) AND (TIMESTAMPDIFF(SECOND, SATIME, NOW())<?)"),
        /**
         * Age in seconds of the earliest row for the study and type. The value is NULL when no row
         * matches.
         */
        OLDEST_ACTIVITY(() -> "SELECT TIMESTAMPDIFF(SECOND, MIN(SATIME), NOW()) AS OLDEST from " + TableEnum.EPSTUDYACTIVITY.getTableSQLName() +
                " where SASTUDY=? and SATYPE=?" ),
        // proc mode
        //   note that this is a little backwards.  the processing mode is recorded as a "count".  The actual procmode
        //   is written in as a counter and will overwrite any lower value.
        SET_PROCMODE(() -> "insert into " + TableEnum.EPSTUDYACTIVITY.getTableSQLName() +
            " (SASTUDY,SAHOST,SATYPE,SATIME,SACOUNTER) values (?,?,?,NOW(),?) " +
            " on duplicate key update SACOUNTER = IF( SACOUNTER < VALUES(SACOUNTER), VALUES(SACOUNTER), SACOUNTER )" ),

        // get any row type or count
        GET_COUNTER(() -> "select SACOUNTER from " + TableEnum.EPSTUDYACTIVITY.getTableSQLName() +
            " where (SASTUDY=?) AND (SAHOST=?) AND (SATYPE=?) " ),
                ;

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
        // Hands the base class the enum type and all its constants, then sets the type label used
        // by this store.
        super(rdbc, StudyActivityQuery.class, StudyActivityQuery.values() );
        db_type = "studyactivity";
    }

    /**
     * Goes through SET_ACTIVITY, so a repeated call for the same key refreshes both the counter
     * and the timestamp.
     */
    private void createActivityEntry(String study, String host, int type, int counter) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyActivityQuery.SET_ACTIVITY)){
            sps.setStringArg(1,study);
            sps.setStringArg(2,host);
            sps.setIntArg(3,type);
            sps.setIntArg(4, counter);
            sps.executeUpdate();
        }
        catch(SQLException sqlEx){
            throw new IMException( "EXCEPTION (createActivityEntry): " + Helper.throwable2String(sqlEx));
        }
    }
    private void purgeActivity(String study, String host, int type) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyActivityQuery.DISCARD_ACTIVITY)) {
            sps.setStringArg(1,study);
            sps.setStringArg(2,host);
            sps.setIntArg(3,type);
            sps.executeUpdate();
        }
        catch(SQLException sqlEx){
            throw new IMException( "EXCEPTION (purgeActivity): " + Helper.throwable2String(sqlEx));
        }
    }

    /**
     * Returns true when the age test deleted at least one row, and false when nothing was old
     * enough or no row existed.
     */
    private boolean purgeOldActivity(String study, String host, int type, int seconds) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyActivityQuery.PURGE_OLD_ACTIVITY)) {
            sps.setStringArg(1,study);
            sps.setStringArg(2,host);
            sps.setIntArg(3,type);
            sps.setIntArg(4,seconds);
            return 0!=sps.executeUpdate();
        }
        catch(SQLException sqlEx){
            throw new IMException( "EXCEPTION (purgeOldActivity): " + Helper.throwable2String(sqlEx));
        }
    }

    /**
     * Returns the number of rows removed by the age test, which is 0 when none qualified.
     */
    private int purgeActivitiesOlderThan(String host, int type, int seconds) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyActivityQuery.PURGE_OLD_ACTIVITIES)) {
            sps.setStringArg(1,host);
            sps.setIntArg(2,type);
            sps.setIntArg(3,seconds);
            return sps.executeUpdate();
        }
        catch(SQLException sqlEx){
            throw new IMException( "EXCEPTION (purgeActivitiesOlderThan): " + Helper.throwable2String(sqlEx));
        }
    }

    /**
     * Returns 0 when no other host has a row of this type, because the NULL sum reads as 0.
     */
    private int countOtherActivities(String study, String excludeHost, int type) throws IMException {
        int ret=0;
        try (SmartPreparedStatement sps = getPS(StudyActivityQuery.COUNT_OTHER_ACTIVITIES)) {
            sps.setStringArg(1,study);
            sps.setStringArg(2,excludeHost);
            sps.setIntArg(3, type);
            try (ResultSet rs = sps.executeQuery()) {
                if(rs.next()) {
                    ret = rs.getInt("TOTALCOUNTS");
                }
            }
        }
        catch(SQLException e) {
            throw new IMException( "EXCEPTION (countOtherActivities): " + Helper.throwable2String(e));
        }
        return ret;
    }
    /**
     * The sum covers only rows on other hosts that were refreshed inside the window. An empty
     * match also reads as 0 here, because the aggregate always returns one row.
     */
    private int countOtherActivitiesYoungerThan(String study, String excludeHost, int type, int youngerThanSeconds) throws IMException {
        int ret=-1;
        try (SmartPreparedStatement sps = getPS(StudyActivityQuery.COUNT_OTHER_YOUNGER_ACTIVITIES)) {
            sps.setStringArg(1,study);
            sps.setStringArg(2,excludeHost);
            sps.setIntArg(3, type);
            sps.setIntArg(4, youngerThanSeconds);
            try (ResultSet rs = sps.executeQuery()) {
                if(rs.next()) {
                    ret = rs.getInt("TOTALCOUNTS");
                }
            }
        }
        catch(SQLException e) {
            throw new IMException( "EXCEPTION (countOtherActivities): " + Helper.throwable2String(e));
        }
        return ret;
    }

    /**
     * The mode can only go up through this method. To lower it, call purgeProcMode first and then
     * setProcMode.
     */
    public void setProcMode(String study, int mode) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyActivityQuery.SET_PROCMODE)) {
            sps.setStringArg(1,study);
            sps.setStringArg(2,PROCMODE_DUD_HOST);
            sps.setIntArg(3,PROCESSMODE);
            sps.setIntArg(4, mode);
            sps.executeUpdate();
        }
        catch(SQLException e) {
            throw new IMException( "EXCEPTION (setProcMode): " + Helper.throwable2String(e));
        }
    }
    public void purgeProcMode(String study) throws IMException {
        purgeActivity(study, PROCMODE_DUD_HOST, PROCESSMODE);
    }
    /**
     * Returns -1 when no processing-mode row exists for the study.
     */
    public int getProcMode(String study) throws IMException {
        int ret = -1;
        try (SmartPreparedStatement sps = getPS(StudyActivityQuery.GET_COUNTER)) {
            sps.setStringArg(1,study);
            sps.setStringArg(2,PROCMODE_DUD_HOST);
            sps.setIntArg(3,PROCESSMODE);
            try (ResultSet rs = sps.executeQuery()) {
                if(rs.next()) {
                    ret = rs.getInt("SACOUNTER");
                }
            }
        }
        catch(SQLException e) {
            throw new IMException( "EXCEPTION (getProcMode): " + Helper.throwable2String(e));
        }
        return ret;
    }

    /**
     * The counter is fixed at 1; getTryReheat checks only whether the row exists.
     */
    public void setTryReheat(String study) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyActivityQuery.SET_ACTIVITY)){
            sps.setStringArg(1,study);
            sps.setStringArg(2,TRYREHEAT_DUD_HOST);
            sps.setIntArg(3,TRYREHEAT);
            sps.setIntArg(4, 1);
            sps.executeUpdate();
        }
        catch(SQLException e) {
            throw new IMException( "EXCEPTION (setProcMode): " + Helper.throwable2String(e));
        }
    }
    public void purgeTryReheat(String study) throws IMException {
        purgeActivity(study, TRYREHEAT_DUD_HOST, TRYREHEAT);
    }
    /**
     * Returns true as soon as any matching row exists, whatever its counter holds.
     */
    public boolean getTryReheat(String study) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyActivityQuery.GET_COUNTER)) {
            sps.setStringArg(1,study);
            sps.setStringArg(2,TRYREHEAT_DUD_HOST);
            sps.setIntArg(3,TRYREHEAT);
            try (ResultSet rs = sps.executeQuery()) {
                if(rs.next()) {
                    return true;
                }
            }
        }
        catch(SQLException e) {
            throw new IMException( "EXCEPTION (getProcMode): " + Helper.throwable2String(e));
        }
        return false;
    }

    /**
     * Unlike setProcMode, this uses REPLACE, so a lower mode overwrites a higher one.
     */
    public void setInitialMode(String study, int mode) throws IMException {
        try (SmartPreparedStatement sps = getPS(StudyActivityQuery.SET_ACTIVITY)){
            sps.setStringArg(1,study);
            sps.setStringArg(2,INITIALMODE_DUD_HOST);
            sps.setIntArg(3,INITIALMODE);
            sps.setIntArg(4,mode);
            sps.executeUpdate();
        }
        catch(SQLException e) {
            throw new IMException( "EXCEPTION (setInitialMode): " + Helper.throwable2String(e));
        }
    }
    public void purgeInitialMode(String study) throws IMException {
        purgeActivity(study, INITIALMODE_DUD_HOST, INITIALMODE);
    }
    /**
     * Returns -1 when no initial mode was recorded for the study.
     */
    public int getInitialMode(String study) throws IMException {
        int ret=-1;
        try (SmartPreparedStatement sps = getPS(StudyActivityQuery.GET_COUNTER)) {
            sps.setStringArg(1,study);
            sps.setStringArg(2,INITIALMODE_DUD_HOST);
            sps.setIntArg(3,INITIALMODE);
            try (ResultSet rs = sps.executeQuery()) {
                if(rs.next()) {
                    ret = rs.getInt("SACOUNTER");
                }
            }
        }
        catch(SQLException e) {
            throw new IMException( "EXCEPTION (getInitialMode): " + Helper.throwable2String(e));
        }
        return ret;
    }


    /**
     * The row is keyed by this node's own id from DotcomConfig.selfId(). Calling again refreshes
     * its SATIME, which countActivitiesOnOthersYoungerThan tests.
     */
    public void setActiveFlag(String study) throws IMException {
        createActivityEntry(study, DotcomConfig.selfId(), ACTIVITY,1);
    }
    public void purgeActiveFlag(String study) throws IMException {
        purgeActivity(study, DotcomConfig.selfId(),ACTIVITY);
    }
    /**
     * Since setActiveFlag always writes 1, rows written by it add one each to the sum, and this
     * host's own row is left out.
     */
    public int countActivitiesOnOthers(String study) throws IMException {
        return countOtherActivities(study, DotcomConfig.selfId(),ACTIVITY);
    }
    /**
     * With 300 seconds, another host's flag set 100 s ago is counted, while one last refreshed 400
     * s ago is not.
     */
    public int countActivitiesOnOthersYoungerThan(String study, int youngerThanSeconds) throws IMException {
        return countOtherActivitiesYoungerThan(study, DotcomConfig.selfId(),ACTIVITY, youngerThanSeconds);
    }

}
