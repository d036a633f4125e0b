/*
 * Keeps task queue entries in one SQL table, with one row per task keyed by queue name and task
 * name, holding content, script, study uid, job, subjob and task ids, patient fields and
 * priorities. Callers add, read, rename, move between queues and delete rows. Several methods
 * build their WHERE clause from whichever filters are non-null, appending one bound value per
 * placeholder in the same order. Other methods count or age a study's tasks in the SCHEDULED,
 * DELAY or FUTURE queues by comparing task ids as timestamp text, and fillInfoObjects loads FAILED
 * and, under a limit, SUSPENDED tasks into the Taskd info collector. Errors are caught and turned
 * into false, null, empty, zero or -1 results rather than thrown.
 */
package mellevex.taskd;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskQueue;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMMessage;
import mellevex.util.LocalizedMessage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MySQLStorage implements Storage {

    /**
     * Read once when the class is loaded, and every query constant below is built from it at that
     * moment, so the environment value must exist before this class is first used and later
     * changes are not seen.
     */
    private static final String TABLENAME = IMEnvBase.getEnv("TASKQUEUETBL");


    @Override
    public String[] getTaskNamesFromQueue(Queue queueName) {
        // Zero limit, no ordering and no study filter, so every task name of the queue comes back
        // in whatever order the query returns them.
        return getTaskNamesFromQueue(queueName, 0, false, null);
    }

    public String[] getTaskNamesFromQueue(Queue queue, int limit, boolean byPriority) {
        return getTaskNamesFromQueue(queue, limit, byPriority, null);
    }
    
    /**
     * Builds the query piece by piece, adding each bound value to queryPars right when its
     * placeholder is appended, so the list order always matches the placeholder order: queue, then
     * optional study uid, then optional limit. A limit of 0 adds no LIMIT clause, and a null study
     * uid skips that filter.
     */
    public String[] getTaskNamesFromQueue(Queue queue, int limit, boolean byPriority, String styiuid) {
        String query;
        List<Object> queryPars = new Vector<>();
        queryPars.add( queue.getName() );
        query = "SELECT TQNAME FROM " + TABLENAME + " WHERE TQQUEUE=?";
        if (styiuid!=null) {
            query+=" AND STYIUID=? ";
            queryPars.add( styiuid );
        }
        // The order is ascending, so lower TQPRI values come first.
        if (byPriority) query+=" order by TQPRI ";
        if (limit!=0) {
            query+=" limit ?";
            queryPars.add(limit);
        }
        // Stays null if the query fails, so callers get null on error but an empty array when the
        // queue simply has no rows.
        String[] result = null;

        try (
                SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, true, queryPars);
                ResultSet rs = sps.executeQueryOrUpdateUnlimitedTry(true).getRs();
        ) {
            ArrayList<String> names = new ArrayList<>();
            while (rs.next()) {
                names.add( rs.getString("TQNAME") );
            }
            result = names.toArray( new String[names.size()] );

        } catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }

        return result;
    }

    private static final String ISTASKEXISTSQUEUE = "SELECT 1 FROM " + TABLENAME + " WHERE TQQUEUE=? AND TQNAME=?";

    @Override
    public boolean isTaskExists(Queue fromQueue, String taskName) {
        boolean ret;

        try (
                SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(ISTASKEXISTSQUEUE, true, fromQueue.getName(), taskName);
                ResultSet rs = sps.executeQueryOrUpdateUnlimitedTry(true).getRs();
        )
        {
            Helper.DEBUG("taskexists query:" + sps);

            // True when at least one row matches; the SELECT 1 carries no data of its own.
            ret = rs.next();
            Helper.DEBUG("returns:" + ret);

            return ret;
        }
        catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }

        // Reached only after an exception, so a database error reads the same as a missing task.
        return false;
    }

    @Override
    public boolean moveTask( Queue fromQueue, String fromName, Queue toQueue, String toName ) {
        String query;
        query = "UPDATE " + TABLENAME + " SET TQQUEUE=?, TQNAME=? ";
        // Only a move to a different queue stamps TQLASTCHANGE, while a rename inside the same
        // queue keeps the old timestamp. The two Queue objects are compared by reference.
        if (fromQueue != toQueue)
            query += " , TQLASTCHANGE=NOW() ";
        query += " WHERE TQQUEUE=? AND TQNAME=?";

        Helper.DEBUG("query:" + query);

        try (
                SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, true, toQueue.getName(), toName,  fromQueue.getName(),fromName);
        )
        {
            // The bound order is new queue, new name, then old queue, old name, matching the SET
            // placeholders before the WHERE placeholders.
            int i = sps.executeQueryOrUpdateUnlimitedTry(false).getRownum();
            // True only when exactly one row changed; zero rows, meaning no such task in
            // fromQueue, gives false.
            return (i == 1);
        } catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }


        return false;
    }


    private final static String DELETETASKQUERY = "DELETE FROM " + TABLENAME + " WHERE TQQUEUE=? AND TQNAME=?";

    @Override
    public boolean deleteTask(Queue fromQueue, String taskName) {

        // The existence check runs first, so a missing task gives false without issuing the
        // DELETE; after it, any DELETE that does not throw gives true.
        if (isTaskExists(fromQueue, taskName)) {
            try (
                    SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(DELETETASKQUERY, true, fromQueue.getName(), taskName )
            )
            {
                Helper.DEBUG("deletetask query:" + sps);
                sps.executeQueryOrUpdateUnlimitedTry(false);
                Helper.DEBUG("deletetask returns true");

                return true;
            } catch (Exception ex) {
                Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
            }
        }
        Helper.DEBUG("deletetask returns false");

        return false;
    }

    @Override
    public boolean delete( String jobid, String subjobid, String taskid, List<String> excepttaskids )
    {
        // jobid is always a filter, and subjob and task id narrow it when given, so passing null
        // for both removes every task of the job.
        String query = "DELETE FROM " + TABLENAME + " WHERE TQJOBID=?";
        List<Object> queryPars = new Vector<>();
        queryPars.add( jobid );
        if ( subjobid != null )
        {
            query+=" AND TQSUBJOBID=?";
            queryPars.add( subjobid );
        }
        // A task id wins over the exclusion list: when taskid is set, excepttaskids is ignored.
        // Otherwise, for a list of two ids, the clause gets NOT IN with a placeholder list sized
        // to two, and both ids are bound after jobid and any subjobid.
        if ( taskid != null )
        {
            query+=" AND TQTASKID=?";
            queryPars.add( taskid );
        }
        else if ( excepttaskids!=null && !excepttaskids.isEmpty()) {
            query+=" AND TQTASKID NOT IN "+ SpsTools.createInClause(excepttaskids.size());
            queryPars.addAll(excepttaskids);
        }
        try (
                SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams( query, true, queryPars)
        )
        {
            Helper.DEBUG("storage delete query:" + sps);
            sps.executeQueryOrUpdateUnlimitedTry(false);
            // True means the statement ran, even if it matched no rows.
            return true;
        } catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        return false;
    }



    @Override
    public boolean move( String jobid, String subjobid, String taskid, List<String> excepttaskids, String[] queues, Queue toQueue )
    {
        // The target queue is the first bound value because its placeholder comes before any
        // filter placeholder.
        String query = "UPDATE " + TABLENAME + " SET TQQUEUE=? , TQLASTCHANGE=NOW() ";
        List<String> queryPars = new Vector<>();
        queryPars.add( toQueue.getName() );
        String ending="";
        // Each filter is appended to ending as " AND ..." with its value queued in the same order,
        // so the clauses can be joined without tracking which one comes first.
        if ( jobid != null )
        {
            ending+=" AND TQJOBID=?";
            queryPars.add( jobid );
        }
        if ( subjobid != null )
        {
            ending+=" AND TQSUBJOBID=?";
            queryPars.add( subjobid );
        }
        if ( taskid != null )
        {
            ending+=" AND TQTASKID=?";
            queryPars.add( taskid );
        }
        else if ( excepttaskids!=null && !excepttaskids.isEmpty())
        {
            ending+=" AND TQTASKID NOT IN " + SpsTools.createInClause( excepttaskids.size() );
            queryPars.addAll(excepttaskids);
        }
        // Limits the update to rows currently sitting in one of the named source queues.
        if ( queues!=null && queues.length > 0)
        {
            ending+=" AND TQQUEUE IN " + SpsTools.createInClause( queues.length );
            queryPars.addAll( Arrays.asList(queues) );
        }

        // substring(4) drops the leading " AND" of four characters, so " AND TQJOBID=? AND
        // TQTASKID=?" becomes " TQJOBID=? AND TQTASKID=?". When every filter is null or empty, no
        // WHERE is added and all rows of the table are moved to toQueue.
        if ( ending.length() > 0 ) query += " WHERE "  + ending.substring(4);

        Helper.DEBUG("dbase move query:" + query);

        try (
                SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, true, queryPars)
        )
        {
            sps.executeQueryOrUpdateUnlimitedTry(false);
            // True once the update runs, whatever number of rows it changed.
            return true;
        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }
        return false;
    }


    @Override
    public String readTask(Queue fromQueue, String taskName) {
        String query;

        query = "SELECT TQCONTENT FROM " + TABLENAME + " WHERE TQQUEUE=? AND TQNAME=?";
        try (
                SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, true, fromQueue.getName(), taskName);
                ResultSet rs = sps.executeQueryOrUpdateUnlimitedTry(true).getRs();
        ) {
            // Only the first matching row is read.
            if (rs.next()) {
                return rs.getString("TQCONTENT");
            }
        } catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        // Reached when no row matched or the query failed; both cases log and return an empty
        // string rather than null.
        Helper.ERRORLOG("Content is empty for task (orig):" + taskName + " Q:" + fromQueue);
        return "";
    }

    /**
     * Fourteen placeholders in column order, with TQLASTCHANGE filled by NOW() on the database
     * side.
     */
    private static final String ADDTASKQUERY = "INSERT INTO " + TABLENAME + " (TQQUEUE, TQNAME, TQCONTENT, TQSCRIPTNAME, STYIUID, TQPEER, TQJOBID, TQSUBJOBID, TQTASKID, TQPATIENTNAME, TQPATIENTID, TQACCNO, TQPRI, TQRELPRI, TQLASTCHANGE) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,NOW() )";

    @Override
    public boolean addTask(Queue queue, String taskName, String content, String scriptName, String styiuid, String peer, String jobid, String subjobid, String taskid, String patname, String patid, String accno, int priority, int relpriority ) {


        // Only these three columns get an empty string for null; the job, subjob, task, patient
        // and accession values are bound as given, nulls included.
        if (scriptName == null) scriptName = "";
        if (styiuid == null) styiuid ="";
        if (peer == null) peer ="";

            try (
                    SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams( ADDTASKQUERY, true, queue.getName(),taskName,content, scriptName,styiuid,peer, jobid,subjobid, taskid, patname,patid,accno, priority,relpriority );
            ) {
                Helper.DEBUG("addTask insert query:" + sps);
                sps.executeQueryOrUpdateUnlimitedTry(false);

            }
            catch (Exception ex) {
                Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
                return false;
            }
            // True whenever the INSERT did not throw.
            return true;
    }


    private static final String MODIFYCONTENTQUERY = "UPDATE " + TABLENAME + " SET TQCONTENT=? WHERE TQNAME=?";

    @Override
    public boolean modifyContent(String taskName, String newContent)
    {
        try (
                SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams( MODIFYCONTENTQUERY, true, newContent, taskName )
        ) {
            Helper.DEBUG("query:" + sps);

            // The statement matches on TQNAME alone across all queues, so true requires exactly
            // one affected row; no match or several matches give false.
            int q = sps.executeQueryOrUpdateUnlimitedTry(false).getRownum();

            return (q == 1);

        } catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage(modifyContent-new)", Helper.toString(ex));
        }

        return false;
    }


    /**
     * Counts SUSPENDED tasks first; at or below suspendedLimit both FAILED and SUSPENDED rows are
     * loaded into the info collector, above it only FAILED rows are loaded and an admin message
     * reports the count. Returns false only when something outside the per-row handling throws.
     */
    public boolean fillInfoObjects(int suspendedLimit) {
        try {
            String tasknameNew;
            String contentNew;
            String queueNew;

            // Name of the GUI message that is deleted or created below, so the warning goes away
            // once the suspended count falls back to the limit.
            String mesName = "taskd-suspended-gui";
            int actSuspended = 0;
            String query;

            // read number of tasks in suspended
            query = "SELECT count(*) FROM " + TABLENAME + " WHERE TQQUEUE=?";
            try (
                    SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, false, Queue.SUSPENDED.getName());
                    ResultSet rs = sps.executeQueryOrUpdateUnlimitedTry(true).getRs();
            ) {
                Helper.DEBUG("countQuery:" + sps);
                // count(*) yields one row, and actSuspended stays 0 if none comes back.
                while (rs.next()) {
                    actSuspended = rs.getInt(1);
                }
            }
            Helper.DEBUG("actsuspended: " + actSuspended);
            Object[] queryPars;
            // says which queues should be read
            query = "SELECT * FROM " + TABLENAME + " WHERE TQQUEUE=?";
            // Example: with a limit of 500, exactly 500 suspended tasks still load both queues,
            // while 501 loads only FAILED.
            if (actSuspended <= suspendedLimit) {
                query += " OR TQQUEUE=?";
                IMMessage.delete(mesName);
                // Parameter order matches the two placeholders, FAILED first and SUSPENDED second.
                queryPars=new Object[]{Queue.FAILED.getName(), Queue.SUSPENDED.getName()};
            }
            else {
                // read only failed queue
                queryPars=new Object[]{Queue.FAILED.getName()};
                List<String> mes = new ArrayList<String>();

                mes.add( LocalizedMessage.getCompoundMessage("TASKD_TOO_MUCH_SUSPENDED",
                        new Format[]{null},
                        new Object[]{actSuspended},
                        false) );

                // Sent to the admin group only; the suspended count is the single argument of the
                // localized text.
                IMMessage.createMessage(mesName, mes, null, new String[]{Group.ADMIN_GROUP_ID}, 10000000L, 0L, false);
                // Marks the SUSPENDED task count in the info collector as limited, since those
                // tasks are not loaded.
                Taskd.getInfoCollector().setTaskCountLimitedInQueue(TaskQueue.SUSPENDED, true);
            }
            // read tasks from the input queues
            try (
                    SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams( query,true, queryPars);
                    ResultSet rs = sps.executeQueryOrUpdateUnlimitedTry(true).getRs();
            ) {
                Helper.DEBUG("query:" + sps);

                while (rs.next()) {
                    tasknameNew = rs.getString("TQNAME");
                    contentNew = rs.getString("TQCONTENT");
                    queueNew = rs.getString("TQQUEUE");
                    // Rows missing name, content or queue are logged and skipped instead of being
                    // built into task objects.
                    if ( tasknameNew==null || contentNew==null ||  queueNew==null ) {
                        Helper.ERRORLOG("something is null! taskName: "+tasknameNew + " content: "+ contentNew +" queue: "+queueNew);
                        continue;
                    }
                    TaskObject taskObj = Taskd.createTaskObjectFromName(tasknameNew);
                    // A failure while loading content or deriving data is caught here, so the task
                    // object is still added below, possibly only partly filled.
                    try {
                        // fill the TaskObject with content from database
                        taskObj.loadFromTaskContent( contentNew );
                        // generate other info from variables
                        taskObj.generateTaskSpecificData();
                    }
                    catch (Throwable ex) {
                        Helper.defaultCatch(ex);
                    }

                    try {
                        // The stored queue name is upper-cased and looked up with Queue.valueOf,
                        // so it must match a constant's name in upper case; an unknown name
                        // throws, and that row is logged and skipped.
                        Taskd.getInfoCollector().addTask(taskObj, Queue.valueOf(queueNew.toUpperCase()) );
                    }
                    catch(Throwable th) {
                        Helper.ERRORLOG("Couldn't add to infocollector this task:"+taskObj.getActFileName() +" error was:" + Helper.throwable2String(th));
                    }
                }
            }
            return true;
        } catch (Throwable ex) {
            Helper.defaultCatch(ex);
        }
        return false;
    }


    public boolean changeRelPri( int relpri, String jobid, String subjobid, String taskid, List<String> queues )
    {
        List<Object> queryPars = new Vector<>();
        // MySQL applies single-table SET assignments left to right, so TQPRI is raised by the new
        // TQRELPRI just bound, not the old one. Example: TQPRI 10 with relpri 3 ends as TQRELPRI 3
        // and TQPRI 13.
        String query = "UPDATE " + TABLENAME + " SET TQRELPRI=?,TQPRI=TQPRI+TQRELPRI, ";
        queryPars.add(relpri);
        // The inner substring_index keeps the first six dot-separated fields and the outer one
        // keeps the last of those, which picks the sixth field; replace() swaps every occurrence
        // of that text for R plus the relpri padded to four digits, so relpri 7 gives R0007.
        // relpri is formatted into the SQL text rather than bound.
        query += "TQNAME=replace( TQNAME, substring_index( substring_index(TQNAME, '.', 6), '.', -1), 'R"+String.format("%04d", relpri)+"') ";

        String wherereplacement = "";

        if ( jobid != null )
        {
            wherereplacement+=" AND TQJOBID=?";
            queryPars.add(jobid);
        }
        if ( subjobid != null )
        {
            wherereplacement+=" AND TQSUBJOBID=?";
            queryPars.add(subjobid);
        }
        if ( taskid != null )
        {
            wherereplacement+=" AND TQTASKID=?";
            queryPars.add(taskid);
        }
        // Restricts the change to rows in the listed queues.
        if ( queues!=null && !queues.isEmpty())
        {
            wherereplacement+=" AND TQQUEUE IN " + SpsTools.createInClause(queues.size());
            queryPars.addAll(queues);
        }

        // Same trim of the leading " AND" as in move; with no filter at all, every row gets the
        // new relative priority.
        if ( wherereplacement.length() > 0 ) query+=" WHERE " +wherereplacement.substring(4);

        try (
                SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(  query, true, queryPars )
        )
        {
            Helper.DEBUG("changerelpri query:" + sps);


            sps.executeQueryOrUpdateUnlimitedTry(false);

            return true;
        }
        catch (Exception ex) {
            Helper.defaultCatch(ex);
        }

        return false;
    }

    private final static String RENAMETASKQUERY = "UPDATE " + TABLENAME + " SET TQNAME=? WHERE TQNAME=?";

    public boolean renameTask(String oldName, String newName) {

        try (
                SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams( RENAMETASKQUERY, true, newName, oldName)
        )
        {
            Helper.DEBUG("renameTask query:" + sps);

            // Matches on TQNAME alone in any queue; true only when exactly one row was renamed.
            int i = sps.executeQueryOrUpdateUnlimitedTry(false).getRownum();
            return (i == 1);
        }
        catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        return false;
    }




    public void logSimilarTaskInfo(String tname) {
        // Looks up rows of the table named TaskQueue whose TQTASKID equals the argument, and logs
        // only the first row's name and queue at error level.
        String query = "SELECT TQNAME, TQQUEUE FROM TaskQueue WHERE TQTASKID=?";
        try (
                SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, false, tname);
                ResultSet rs = sps.executeQuery()
        )
        {
            Helper.ERRORLOG("similar task query:"+sps);
            if (rs.next()) {
                String name = rs.getString("TQNAME");
                String q = rs.getString("TQQUEUE");
                Helper.ERRORLOG("similar task name:"+name+" queue:"+q);
            }
            rs.close();
        }
        catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
    }

    /**
     * Deletes every task of the study except the listed task ids and returns how many rows went;
     * on error it logs and returns 0, the same value as nothing deleted.
     */
    public int deleteByStudy(String styiuid, List<String> excepttasks) throws SQLException {

        String query = "DELETE FROM " + TABLENAME + " WHERE STYIUID=?";
        List<Object> queryPars = new Vector<>();
        queryPars.add( styiuid );

        if ( excepttasks!=null && !excepttasks.isEmpty()) {

            // For two excepted tasks the clause becomes NOT IN with two placeholders, bound after
            // the study uid.
            query += " AND TQTASKID NOT IN " + SpsTools.createInClause(excepttasks.size());
            queryPars.addAll(excepttasks);
        }

        int deleted = 0;
        Helper.DEBUG("storage delete by study query:" + query);

        try (
                SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, true, queryPars);
        )
        {
           deleted = sps.executeQueryOrUpdateUnlimitedTry(false).getRownum();
            Helper.DEBUG("Number of deleted tasks:"+deleted);
        }
        catch (Exception ex) {
           Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }

        return deleted;
    }

    /**
     * Counts live tasks per study with one GROUP BY row for each study uid that has any, so
     * studies with no live task are absent from the map. A null or empty uid list returns an empty
     * map without querying, and a failed query returns null.
     */
    public Map<String, Integer> liveTasksByStudies(List<String> styiuids, List<String> scriptnames ) {
        String query;
        Map<String, Integer> res = new HashMap<>();
        if (styiuids!=null && !styiuids.isEmpty()) {
            List<Object> queryPars = new Vector<>();
            query="SELECT STYIUID, COUNT(*) AS ALLLIVE FROM " + TABLENAME + " WHERE STYIUID in "+ SpsTools.createInClause(styiuids.size());
            queryPars.addAll(styiuids);

            // Live means the SCHEDULED, DELAY or FUTURE queue, bound in that order after the study
            // uids.
            query+=" AND TQQUEUE IN "+ SpsTools.createInClause(3);
            queryPars.add( Queue.SCHEDULED.getName());
            queryPars.add( Queue.DELAY.getName());
            queryPars.add(Queue.FUTURE.getName());

            // Optional here: a null or empty list counts tasks of every script.
            if (scriptnames!=null && !scriptnames.isEmpty()) {
                query += " AND TQSCRIPTNAME IN " + SpsTools.createInClause(scriptnames.size());
                queryPars.addAll(scriptnames);
            }
            query += " GROUP BY STYIUID";

            try (
                    SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, false, queryPars);
                    ResultSet rs = sps.executeQuery()
            )
            {
                Helper.DEBUG("liveTasks query:" + sps);
                while (rs.next()) {
                    String styiuid = rs.getString("STYIUID");
                    int allLive = rs.getInt("ALLLIVE");
                    res.put(styiuid, allLive);
                    Helper.DEBUG("liveTasks for " + styiuid + ":" + allLive);
                }
            } catch (Exception ex) {
                Helper.ERRORLOG("NewTasd.MySQLStorage", Helper.toString(ex));
                return null;
            }
        }
        return res;
    }

    public int liveTasksByStudy( String styiuid, List<String> scriptnames ) {
        Map<String, Integer> resMap = liveTasksByStudies( Arrays.asList(styiuid), scriptnames );
        // Maps both a null result from a query error and an absent key from no live tasks to 0.
        return resMap!=null && resMap.containsKey(styiuid)?resMap.get(styiuid):0;
    }

    /**
     * Shared by the two age methods, which both lock on this instance before formatting or
     * parsing; the 14-digit pattern is meant to line up with the start of TQTASKID.
     */
    private final static SimpleDateFormat taskIDDateFormat = new SimpleDateFormat( "yyyyMMddHHmmss" );
    /**
     *  Checks if there are live *younger* tasks for the specified study. "Live" means that in SCHEDULED, DELAY or FUTURE queue
     */
    public int liveTasksYoungerThan(String styiuid, List<String> scriptnames, int youngerThanSec ) {
        // counts tasks with TQTASKID larger than now()-youngerThanSec seconds
        Calendar now = Calendar.getInstance();
        // Example: youngerThanSec 300 moves the threshold five minutes back, so only task ids
        // sorting after that timestamp text are counted.
        now.add( Calendar.SECOND, -1 * youngerThanSec);
        String thresholdTime;
        synchronized (taskIDDateFormat) {
            thresholdTime = taskIDDateFormat.format( now.getTime() );
        }

        // TQTASKID>? is a string comparison; with task ids that begin with a fixed-width
        // yyyyMMddHHmmss stamp, text order matches time order. scriptnames must not be null, since
        // its size builds the IN list.
        StringBuilder query = new StringBuilder( "SELECT COUNT(*) AS ALLLIVE FROM " + TABLENAME ).append( " WHERE STYIUID=?" ).append( " AND TQQUEUE IN (?,?,?)" ).append( " AND TQSCRIPTNAME IN " ).append( SpsTools.createInClause( scriptnames.size() ) ).append( " AND TQTASKID>?" );

        List<Object> queryPars = new ArrayList<>();
        Collections.addAll( queryPars, styiuid, Queue.SCHEDULED.getName(), Queue.DELAY.getName(), Queue.FUTURE.getName() );
        queryPars.addAll( scriptnames );
        // Bound order follows the placeholders: study uid, three queues, script names, then the
        // threshold.
        queryPars.add( thresholdTime );

        try (
                SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams( query.toString(), false, queryPars ); ResultSet rs = sps.executeQuery()
            )
        {

            Helper.DEBUG("liveTasksYoungerThan query:" + sps);

            if (rs.next()) {
                int allLive = rs.getInt("ALLLIVE");
                Helper.DEBUG("liveTasks younger than " + youngerThanSec + " for " + styiuid + ":" + allLive);

                return allLive;
            }
            else {
                return 0;
            }
        } catch (Exception ex) {
            Helper.ERRORLOG("NewTasd.MySQLStorage", Helper.toString(ex));
            // -1 signals an error, distinct from 0 live tasks.
            return -1;
        }
    }

    // returns the age of the task in seconds
    private long getTaskAgeSeconds(String taskid) {
        Calendar taskDateTime = Calendar.getInstance();
        try {
            // SimpleDateFormat is not thread-safe
            synchronized (taskIDDateFormat) {
                // Only the first 14 characters, the timestamp part, are parsed, so taskid must
                // hold at least that many.
                taskDateTime.setTime( taskIDDateFormat.parse( taskid.substring( 0, 14 ) ) );
            }

            Calendar now = Calendar.getInstance();
            // Integer division truncates, so an age of 59.9 seconds returns 59.
            return ( now.getTimeInMillis() - taskDateTime.getTimeInMillis() ) / 1000;
        }
        catch (ParseException e) {
        }
        // Reached only after a parse failure, which returns -1 just like the not-found cases of
        // oldestTask.
        return -1;
    }

    // returns the age of the oldest task of the specified STYIUID in seconds
    public long oldestTask(String styiuid, List<String> scriptnames ) {
        List<Object> queryPars = new Vector<>();
        // MIN over TQTASKID picks the lexically smallest id, which is the earliest when ids begin
        // with the timestamp; scriptnames must not be null for the same reason as in
        // liveTasksYoungerThan.
        StringBuilder query = new StringBuilder( "SELECT MIN(TQTASKID) AS OLDEST FROM " + TABLENAME ).append( " WHERE STYIUID=? AND TQQUEUE IN (?,?,?) AND TQSCRIPTNAME IN " ).append( SpsTools.createInClause( scriptnames.size() ) );

        Collections.addAll( queryPars, styiuid, Queue.SCHEDULED.getName(), Queue.DELAY.getName(), Queue.FUTURE.getName() );
        queryPars.addAll( scriptnames );

        Helper.DEBUG("oldestTask query:" + query );

        try (
                SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams( query.toString(), false, queryPars ); ResultSet rs = sps.executeQuery()
            )
        {

            if (rs.next()) {
                String oldestID = rs.getString("OLDEST");
                // An aggregate without GROUP BY over no matching rows still returns one row
                // holding NULL, so this branch is the usual no-live-task case.
                if (oldestID == null) {
                    Helper.DEBUG("oldestTask for " + styiuid + " not found" );
                    return -1;
                }
                else {
                    long oldestAge = getTaskAgeSeconds( oldestID );
                    Helper.DEBUG("oldestTask for " + styiuid + ":"+oldestAge );
                    return oldestAge;
                }
            }
            else {
                return -1;
            }
        } catch (Exception ex) {
            Helper.ERRORLOG("NewTasd.MySQLStorage", Helper.toString(ex));
            // Errors, no match and an unparsable id all give -1, so callers cannot tell them apart
            // by the value.
            return -1;
        }
    }

}
