/*
 * Keeps the task queue in one database table, whose name is read from the TASKQUEUETBL environment
 * value, and serves each storage operation with SQL statements on it. A task row is keyed by its
 * queue name and task name and also carries content, script name, study UID, peer, job, subjob and
 * task ids, patient fields and two priorities; moving a task between queues only rewrites its
 * TQQUEUE column. Each method builds SQL with placeholders, binds values in placeholder order,
 * runs it through a cached prepared statement from EPDBConnector and closes it by
 * try-with-resources. Most failures are logged and turned into a return value such as false, null,
 * an empty string, 0 or -1 rather than thrown. The only shared state is the date formatter, which
 * is used only inside blocks synchronized on it.
 */
package mellevex.taskd;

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

/**
 * Holds no per-instance state, so methods may be called in any order; each call opens and closes
 * its own statement and result set.
 */
public class MySQLStorage implements Storage {

    /**
     * Read once at class initialization and concatenated into the queries below, including the
     * static query constants, so a later change of the environment value is not seen.
     */
    private static final String TABLENAME = IMEnvBase.getEnv("TASKQUEUETBL");

    /**
    * returns with the names of tasks from specified queue
    */
    @Override
    public String[] getTaskNamesFromQueue(Queue fromQueue) {
        // A limit of 0, no ordering and a null study UID mean every task name in the queue is
        // returned, in whatever order the database yields.
        return getTaskNamesFromQueue(fromQueue, 0, false, null);
    }
    
    
    public String[] getTaskNamesFromQueue(Queue fromQueue, int limit, boolean orderByPriority){
        return getTaskNamesFromQueue(fromQueue, limit, orderByPriority, null);
    }
    
    
    /**
     * Builds the query in the order SQL requires: the optional study condition, then ORDER BY,
     * then LIMIT, each value being added to queryPars at the same step so the bind order matches.
     * For example limit 5 with ordering and study S gives WHERE TQQUEUE=? AND STYIUID=? order by
     * TQPRI limit ? bound to the queue name, S and 5. Returns an empty array when no row matches
     * and null when the query fails, so callers must handle both.
     */
    public String[] getTaskNamesFromQueue(Queue fromQueue, int limit, boolean orderByPriority, String studyUID){
        List<Object> queryPars = new Vector<Object>();
        queryPars.add(fromQueue.getName());
        String query = "SELECT TQNAME FROM "+TABLENAME+" WHERE TQQUEUE=?";
        
        if (studyUID != null){
            query += " AND STYIUID=? ";
            queryPars.add(studyUID);
        }
        
        if (orderByPriority){
            query += " order by TQPRI ";
        }
        
        // Zero means no limit; any other value is bound as given.
        if (limit != 0){
            query += " limit ?";
            queryPars.add(limit);
        }
        
        String[] result = null;
        // The whole queryPars list is passed as the single element of the parameter array; the
        // same convention is used below wherever parameters are collected in a list.
        try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, true, new Object[]{queryPars});
             ResultSet rs = sps.executeQueryOrUpdateUnlimitedTry(true).getRs()) {
            ArrayList<String> names = new ArrayList<String>();
            while (rs.next()){
                names.add(rs.getString("TQNAME"));
            }
            result = names.toArray(new String[names.size()]);
        } catch (Exception ex){
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        return result;
    }
    
    /**
     * Selects a constant, so only the existence of a matching row matters.
     */
    private static final String ISTASKEXISTSQUEUE = "SELECT 1 FROM "+TABLENAME+" WHERE TQQUEUE=? AND TQNAME=?";
    
    /**
    * checks if the specified task exist in one queue
    *
    * @param fromQueue queue where we want to search for that task
    * @param taskName task we look for
    * @return true if task was found, false if not
    */
    @Override
    public boolean isTaskExists(Queue fromQueue, String taskName){
        try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(ISTASKEXISTSQUEUE, true, new Object[]{fromQueue.getName(), taskName}); 
             ResultSet rs = sps.executeQueryOrUpdateUnlimitedTry(true).getRs()) {
            Helper.DEBUG("taskexists query:"+sps);
            // True as soon as one row matches; several rows with the same queue and name still
            // give true.
            boolean ret = rs.next();
            Helper.DEBUG("returns:"+ret);
            return ret;
        } catch (Exception ex){
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        // Reached only after an exception, so a database error reads the same as a missing task.
        return false;
    }

    /** 
     * Moves the task "fromName" in "fromQueue" to "toQueue" under the name "toName"
     * @param fromQueue
     * @param fromName
     * @param toQueue
     * @param toName
     * @return true if exactly one task was moved, false otherwise
     */
    @Override
    public boolean moveTask(Queue fromQueue, String fromName, Queue toQueue, String toName) {
        // The new queue and name are set first, so the bind array lists toQueue and toName before
        // the fromQueue and fromName used by the WHERE clause.
        String query = "UPDATE "+TABLENAME+" SET TQQUEUE=?, TQNAME=? ";
        // Compares Queue references, not names; TQLASTCHANGE is refreshed only when the task
        // changes queue, so a rename within one queue keeps its timestamp.
        if (fromQueue != toQueue) {
            query += " , TQLASTCHANGE=NOW() ";
        }
        query += " WHERE TQQUEUE=? AND TQNAME=?";
        Helper.DEBUG("query:"+query);
        
        try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, true, new Object[]{toQueue.getName(), toName, fromQueue.getName(), fromName})) {
            int i = sps.executeQueryOrUpdateUnlimitedTry(false).getRownum();
            // Zero rows means no task matched and more than one means several rows shared the
            // source queue and name; both return false, although in the second case those rows are
            // already updated.
            return i==1;
        } catch (Exception ex){
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        return false;
    }
    
    private static final String DELETETASKQUERY = "DELETE FROM "+TABLENAME+" WHERE TQQUEUE=? AND TQNAME=?";
    
    /**
    * deletes the specified task in one queue
    *
    * @param fromQueue queue which contains the task
    * @param taskName task we want to delete
    * @return true if task was found, false if not
    */
    @Override
    public boolean deleteTask(Queue fromQueue, String taskName) {
        // Existence is checked with a separate query first, so a missing task returns false
        // without running the DELETE.
        if (isTaskExists(fromQueue, taskName)){
            try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(DELETETASKQUERY, true, new Object[]{fromQueue.getName(), taskName})) {
                Helper.DEBUG("deletetask query:"+sps);
                // The affected row count is not read: once the check passed, a DELETE that runs
                // without an exception returns true.
                sps.executeQueryOrUpdateUnlimitedTry(false);
                Helper.DEBUG("deletetask returns true");
                return true;
            } catch (Exception ex){
                Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
            }
        }
        Helper.DEBUG("deletetask returns false");
        return false;
    }

    
    @Override
    public boolean delete(String jobid, String subjobid, String taskid, List<String> exceptTasks){
        // jobid is always part of the condition; subjobid and taskid narrow it only when non-null.
        String query = "DELETE FROM "+TABLENAME+" WHERE TQJOBID=?";
        List<Object> queryPars = new Vector<Object>();
        queryPars.add(jobid);
        if (subjobid != null){
            query += " AND TQSUBJOBID=?";
            queryPars.add(subjobid);
        }
        
        // A non-null taskid takes precedence and exceptTasks is then ignored; otherwise each id in
        // exceptTasks is kept by the NOT IN clause, whose placeholder count is the list size.
        if (taskid != null){
            query += " AND TQTASKID=?";
            queryPars.add(taskid);
        } else {
            if (exceptTasks != null && !exceptTasks.isEmpty()){
                query += " AND TQTASKID NOT IN "+SpsTools.createInClause(exceptTasks.size());
                queryPars.addAll(exceptTasks);
            }
        }
        
        try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, true, new Object[]{queryPars})) {
            Helper.DEBUG("storage delete query:"+sps);
            sps.executeQueryOrUpdateUnlimitedTry(false);
        } catch (Exception ex){
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
            return false;
        }
        // True means the statement ran, not that any row was deleted.
        return true;
    
    }
    
    
    @Override
    public boolean move(String jobid, String subjobid, String taskid, List<String> exceptTasks, String[] fromQueues, Queue toQueue){
        // The target queue is the first placeholder, so its name goes into queryPars before any
        // WHERE value.
        String query = "UPDATE "+TABLENAME+" SET TQQUEUE=? , TQLASTCHANGE=NOW() ";
        List<String> queryPars = new Vector<String>();
        queryPars.add(toQueue.getName());
        // Each condition is appended with a leading " AND" and its value added to queryPars at the
        // same step, keeping the text and bind list aligned.
        String where = "";
        
        if (jobid != null) {
            where += " AND TQJOBID=?";
            queryPars.add(jobid);
        }
        
        if (subjobid != null) {
            where += " AND TQSUBJOBID=?";
            queryPars.add(subjobid);
        }
        
        // As in delete, a non-null taskid makes exceptTasks ignored.
        if (taskid != null){
            where += " AND TQTASKID=?";
            queryPars.add(taskid);
        } else {
            if (exceptTasks != null && !exceptTasks.isEmpty()){
                where += " AND TQTASKID NOT IN "+SpsTools.createInClause(exceptTasks.size());
                queryPars.addAll(exceptTasks);
            }
        }
        
        // Restricts the update to rows currently in one of the named queues; a null or empty array
        // leaves the source queue unrestricted.
        if (fromQueues != null && fromQueues.length>0){
            where += " AND TQQUEUE IN "+SpsTools.createInClause(fromQueues.length);
            queryPars.addAll(Arrays.asList(fromQueues));
        }
        
        if (where.length() > 0){
            // substring(4) drops the first " AND" (a space plus three letters), so " AND TQJOBID=?
            // AND TQQUEUE IN ..." becomes " TQJOBID=? AND TQQUEUE IN ...". When every filter is
            // null or empty no WHERE is added and every row in the table is moved.
            query += " WHERE "+where.substring(4);
        }
        
        Helper.DEBUG("dbase move query:"+query);
        try(SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, true, new Object[]{queryPars})) {
            sps.executeQueryOrUpdateUnlimitedTry(false);
            return true;
        } catch(Exception ex){
            Helper.defaultCatch(ex);
            return false;
        }
    }
    
    
    
    /** Read the content of the task from the specified queue. 
     * @param fromQueue the source Queue containing the task
     * @param taskName the task name
     * @return the task content, or an empty string if the task could not be found
     */
    @Override
    public String readTask(Queue fromQueue, String taskName) {
        // Matches on queue and name; if several rows match, the content of the first one returned
        // is used.
        String query = "SELECT TQCONTENT FROM "+TABLENAME+" WHERE TQQUEUE=? AND TQNAME=?";
        try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, true, new Object[]{fromQueue.getName(), taskName}); 
             ResultSet rs = sps.executeQueryOrUpdateUnlimitedTry(true).getRs()) {
            if (rs.next()){
                return rs.getString("TQCONTENT");
            }
        } catch (Exception ex){
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        // Reached both when no row matched and after an exception, so callers get an empty string
        // in either case; a row whose TQCONTENT is SQL NULL instead returns null from above.
        Helper.ERRORLOG("Content is empty for task (orig):"+taskName+" Q:"+fromQueue);
        return "";
    }
    
    
    /**
     * Fourteen placeholders bound in column order by addTask; TQLASTCHANGE is filled by the
     * database clock through NOW() rather than a bound value.
     */
    private static final String ADDTASKQUERY = "INSERT INTO "+TABLENAME+" (TQQUEUE, TQNAME, TQCONTENT, TQSCRIPTNAME, STYIUID, TQPEER, TQJOBID, TQSUBJOBID, TQTASKID, TQPATIENTNAME, TQPATIENTID, TQACCNO, TQPRI, TQRELPRI, TQLASTCHANGE) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,NOW() )";
    
    
    @Override
    public boolean addTask(Queue queue, String taskName, String content, String scriptName, String studyUID, String peer, String jobid, String subjobid, String taskid, String pname, String pid, String accno, int pri, int relpri) {
        // Only scriptName, studyUID and peer are turned from null into an empty string; the other
        // string arguments are bound as given.
        if (scriptName == null){
            scriptName = "";
        }
        
        if (studyUID == null){
            studyUID = "";
        }
        
        if (peer == null){
            peer = "";
        }
        
        // The array order must follow the column list in ADDTASKQUERY; pri and relpri are bound as
        // integers in the last two slots.
        try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(ADDTASKQUERY, true, new Object[]{queue.getName(), taskName, content, scriptName, studyUID, peer, jobid, subjobid, taskid, pname, pid, accno, pri, relpri})) {
            Helper.DEBUG("addTask insert query:" + sps);
            sps.executeQueryOrUpdateUnlimitedTry(false);
            
        } catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
            return false;
        }

        // Returns true once the insert ran; nothing here checks that the name was not already
        // present in the queue.
        return true;
    }
    
    /**
     * Matches by task name alone, across every queue.
     */
    private static final String MODIFYCONTENTQUERY = "UPDATE "+TABLENAME+" SET TQCONTENT=? WHERE TQNAME=?";
    
    /**
     * Modifies the content of task
     * @param taskName
     * @param content
     * @return true if modifying the task content was successful
     */
    @Override
    public boolean modifyContent(String taskName, String content){
        try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(MODIFYCONTENTQUERY, true, new Object[]{content, taskName})) {
            Helper.DEBUG("query:"+sps);
            int q = sps.executeQueryOrUpdateUnlimitedTry(false).getRownum();
            // True only when exactly one row was affected, so no match and a name shared by rows
            // in several queues both give false, the shared rows still being updated.
            return q==1;
        } catch (Exception ex){
            Helper.ERRORLOG("NewTaskd.MySQLStorage(modifyContent-new)", Helper.toString(ex));
            return false;
        }
    }
    
    /** Loads the FAILED tasks, and the SUSPENDED ones if there are not more than suspendedLimit of them, and adds each task to InfoCollector. Otherwise a message is created for the admins. */
    public boolean fillInfoObjects(int suspendedLimit) {
        try {
            
            // Name of the admin message, created when too many tasks are suspended and deleted
            // again once the count is back within the limit.
            String mesName = "taskd-suspended-gui";
            
            int actSuspended = 0;
            
            String countQuery = "SELECT count(*) FROM "+TABLENAME+" WHERE TQQUEUE=?";
            try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(countQuery, false, new Object[]{Queue.SUSPENDED}); ResultSet rs = sps.executeQueryOrUpdateUnlimitedTry(true).getRs()){
                Helper.DEBUG("countQuery:" + sps);
                // count(*) returns a single row, so the loop leaves actSuspended at that count; it
                // stays 0 if no row comes back.
                while (rs.next()){
                    actSuspended = rs.getInt(1);
                }
            }

            Helper.DEBUG("actsuspended: "+actSuspended);

            String query = "SELECT * FROM "+TABLENAME+" WHERE TQQUEUE=?";
            
            Object[] queryPars;
            // A count equal to the limit still loads suspended tasks. For example with
            // suspendedLimit 100, 100 suspended tasks are loaded along with the failed ones and
            // the admin message is removed, while 150 loads only the failed ones and sends a
            // message carrying 150 to the admin group.
            if (actSuspended <= suspendedLimit){
                query += " OR TQQUEUE=?";
                IMMessage.delete(mesName);
                queryPars = new Object[]{Queue.FAILED, Queue.SUSPENDED};
            } else {
                queryPars = new Object[]{Queue.FAILED};
                List<String> mes = new ArrayList<String>();
                mes.add(LocalizedMessage.getCompoundMessage("TASKD_TOO_MUCH_SUSPENDED", new Format[]{null}, new Object[]{actSuspended}, false));
                IMMessage.createMessage(mesName, mes, null, new String[]{Group.ADMIN_GROUP_ID}, 10000000L, 0L, false);
            }
                    
            // queryPars holds one or two values, matching the one or two TQQUEUE placeholders
            // chosen above.
            try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, true, queryPars); ResultSet rs = sps.executeQueryOrUpdateUnlimitedTry(true).getRs()){
                Helper.DEBUG("query:"+sps);
                while (rs.next()){
                    String taskName = rs.getString("TQNAME");
                    String content = rs.getString("TQCONTENT");
                    String queue = rs.getString("TQQUEUE");
                    
                    // Rows with a null name, content or queue are logged and skipped; each other
                    // row becomes a task object.
                    if (taskName != null && content != null && queue != null){
                        TaskObject taskObj = Taskd.createTaskObjectFromName(taskName);
                        // A failure while parsing the content or generating its data is logged but
                        // does not stop the task from being added to the info collector below.
                        try {
                            taskObj.loadFromTaskContent(content);
                            taskObj.generateTaskSpecificData();
                        } catch (Throwable ex){
                            Helper.defaultCatch(ex);
                        }
                        // The stored queue name is upper-cased and looked up with Queue.valueOf; a
                        // name with no match throws, which is logged, and only that row is lost.
                        try {
                            Taskd.getInfoCollector().addTask(taskObj, Queue.valueOf(queue.toUpperCase()));
                        } catch (Throwable th){
                            Helper.ERRORLOG("Couldn't add to infocollector this task:"+taskObj.getActFileName() + " error was:"+Helper.throwable2String(th));
                        }
                    } else {
                        Helper.ERRORLOG("something is null! taskName: " + taskName + " content: " + content + " queue: " + queue);
                    }
                }
            }
            
        } catch (Throwable ex){
            // A failure outside the per-row handling, such as in either query, ends the load and
            // returns false; tasks already added stay in the collector.
            Helper.defaultCatch(ex);
            return false;
        }
        return true;
    }

    /**
    *
    * @return true if no error occurred
    * @param relpri
    * @param jobid
    * @param subjobid
    * @param taskid
    * @param queues
    */
    public boolean changeRelPri(int relpri, String jobid, String subjobid, String taskid, List<String> queues){
        List<Object> queryPars = new Vector<Object>();
        // MySQL applies single-table SET assignments left to right, so TQPRI is increased by the
        // new TQRELPRI set just before it, not the old value.
        String query = "UPDATE "+TABLENAME+" SET TQRELPRI=?,TQPRI=TQPRI+TQRELPRI, ";
        
        // The same relpri is also written into the name as literal text padded to four digits:
        // relpri 7 gives R0007, so a sixth segment R0003 becomes R0007, and every occurrence of
        // that segment text in the name is replaced; five-digit values are neither padded nor cut.
        queryPars.add(relpri);
        
        // replaces the 6th dot-separated segment of the task name with the new relative priority
        query += "TQNAME=replace( TQNAME, substring_index( substring_index(TQNAME, '.', 6), '.', -1), 'R"+String.format("%04d",relpri)+"') ";
        
        // Filters are joined as in move, with the leading " AND" cut below; with none set the
        // update applies to every row.
        String where = "";
        if (jobid != null) {
            where += " AND TQJOBID=?";
            queryPars.add(jobid);
        }
        
        if (subjobid != null) {
            where += " AND TQSUBJOBID=?";
            queryPars.add(subjobid);
        }
        
        if (taskid != null){
            where += " AND TQTASKID=?";
            queryPars.add(taskid);
        }
        
        if (queues != null && !queues.isEmpty()){
            where += " AND TQQUEUE IN " + SpsTools.createInClause(queues.size());
            queryPars.addAll(queues);
        }
        
        if (where.length() > 0 ){
            query += " WHERE "+where.substring(4);
        }
        
        try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, true, new Object[]{queryPars})){
            Helper.DEBUG("changerelpri query:" + sps);
            sps.executeQueryOrUpdateUnlimitedTry(false);
            return true;
        } catch (Exception ex){
            Helper.defaultCatch(ex);
            return false;
        }
    }
    
    /**
     * Matches by name only, so a name present in several queues changes every such row and
     * renameTask then returns false.
     */
    private static final String RENAMETASKQUERY = "UPDATE "+TABLENAME+" SET TQNAME=? WHERE TQNAME=?";
    
    /**
    * renames the specified task
    *
    * @param fromName task we want to rename
    * @param toName new name we want to give
    * @return true if task was found, false if not
    */
    public boolean renameTask(String fromName, String toName) {
        try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(RENAMETASKQUERY, true, new Object[]{toName, fromName})) {
            Helper.DEBUG("renameTask query:"+sps);
            int i = sps.executeQueryOrUpdateUnlimitedTry(false).getRownum();
            return i==1;
        } catch (Exception ex){
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        return false;
    }
    
    /**
    * logs name and queue of a task with the specified task id
    */
    public void logSimilarTaskInfo(String taskID){
        // Uses the literal table name TaskQueue rather than TABLENAME.
        String query = "SELECT TQNAME, TQQUEUE FROM TaskQueue WHERE TQTASKID=?";
        try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, false, new Object[]{taskID});
             ResultSet rs = sps.executeQuery()){
            Helper.ERRORLOG("similar task query:"+sps);

            // Only the first matching row is logged, even if several tasks share the id.
            if (rs.next()){
                String name = rs.getString("TQNAME");
                String q = rs.getString("TQQUEUE");
                
                Helper.ERRORLOG("similar task name:"+name+" queue:"+q);
            }
            
            rs.close();
        } catch (Exception ex){
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
    }
    
    
    /**
     * @param studyUID
     * @param exceptTasks
     * @return number of deleted tasks
     */
    public int deleteByStudy(String studyUID, List<String> exceptTasks) throws SQLException{
        String query = "DELETE FROM "+TABLENAME+" WHERE STYIUID=?";
        List<Object> queryPars = new Vector<Object>();
        queryPars.add(studyUID);
        // Tasks whose id is in exceptTasks survive; a null or empty list deletes every task of the
        // study.
        if (exceptTasks != null && !exceptTasks.isEmpty()){
            query += " AND TQTASKID NOT IN "+SpsTools.createInClause(exceptTasks.size());
            queryPars.addAll(exceptTasks);
        }
        Helper.DEBUG("storage delete by study query:"+query);
        int deleted = 0;
        try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query, true, new Object[]{queryPars})) {
            deleted = sps.executeQueryOrUpdateUnlimitedTry(false).getRownum();
            Helper.DEBUG("Number of deleted tasks:"+deleted);
        } catch (Exception ex){
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        // Still 0 when the statement failed, since the exception is caught and logged here, so 0
        // means either no match or an error.
        return deleted;
    }
    
    
    /**
     * @param studyUIDs
     * @param filter
     * @return number of live related tasks per study, or null on error
     */
    public Map<String, Integer> liveTasksByStudies(List<String> studyUIDs, List<String> filter){
        // Returns this empty map for a null or empty study list without querying, null on a query
        // error, and otherwise one entry per study with at least one live task; studies with none
        // are absent.
        Map<String, Integer> res = new HashMap<String, Integer>();
        if (studyUIDs == null || studyUIDs.isEmpty()){
            return res;
        }
        List<Object> queryPars = new Vector<Object>();
        StringBuilder query = new StringBuilder("SELECT STYIUID, COUNT(*) AS ALLLIVE FROM ").
                append(TABLENAME).append(" WHERE STYIUID in ").append(SpsTools.createInClause(studyUIDs.size()));
        queryPars.addAll(studyUIDs);
        // Live means in the SCHEDULED, DELAY or FUTURE queue; the three placeholders match the
        // three names added next.
        query.append(" AND TQQUEUE IN ").append(SpsTools.createInClause(3));
        queryPars.add(Queue.SCHEDULED.getName());
        queryPars.add(Queue.DELAY.getName());
        queryPars.add(Queue.FUTURE.getName());
        // Optional restriction to tasks whose script name is in the filter.
        if (filter != null && !filter.isEmpty()){
            query.append(" AND TQSCRIPTNAME IN ").append(SpsTools.createInClause(filter.size()));
            queryPars.addAll(filter);
        }
        query.append(" GROUP BY STYIUID");
        try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query.toString(), false, new Object[]{queryPars}); 
                ResultSet rs = sps.executeQuery()) {
            Helper.DEBUG("liveTasks query:"+sps);
            while (rs.next()){
                String studyUID = rs.getString("STYIUID");
                int allLive = rs.getInt("ALLLIVE");
                res.put(studyUID, allLive);
                Helper.DEBUG("liveTasks for "+studyUID+":"+allLive);
            }
        } catch (Exception ex){
            Helper.ERRORLOG("NewTasd.MySQLStorage", Helper.toString(ex));
            return null;
        }
        return res;
    }
    
    /** Same as above, for a single study */
    public int liveTasksByStudy(String studyUID, List<String> filter){
        // A null map after an error and a missing key both give 0, so this method cannot tell an
        // error from no live tasks.
        Map<String, Integer> resMap = liveTasksByStudies(Arrays.asList(studyUID), filter);
        if (resMap != null && resMap.containsKey(studyUID)){
            return resMap.get(studyUID);
        }
        return 0;
    }
    
    /**
     * SimpleDateFormat is not thread-safe, so both uses lock on this shared instance. The pattern
     * gives exactly 14 digits, the width of the timestamp at the start of a task id.
     */
    private static final SimpleDateFormat taskIDDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    
    public int liveTasksYoungerThan(String study, List<String> filter, int ageSeconds) {
        Calendar now = Calendar.getInstance();
        // Moves the clock back by ageSeconds; 300, for example, puts the threshold five minutes
        // before now.
        now.add(Calendar.SECOND, -1 * ageSeconds);
        String thresholdTime = null;
        synchronized (taskIDDateFormat) {
            thresholdTime = taskIDDateFormat.format(now.getTime());
        }

        // Task ids are compared to the threshold as strings: both start with the same fixed-width
        // yyyyMMddHHmmss layout, so a larger string is a later time and only tasks created after
        // the threshold count. filter must be non-null, as its size is read unguarded; a query
        // error returns -1.
        StringBuilder query = new StringBuilder("SELECT COUNT(*) AS ALLLIVE FROM ").append(TABLENAME).
                append(" WHERE STYIUID=?").
                append(" AND TQQUEUE IN (?,?,?)").
                append(" AND TQSCRIPTNAME IN ").append(SpsTools.createInClause(filter.size())).
                append(" AND TQTASKID>?");
        List<Object> queryPars = new ArrayList<Object>();
        Collections.addAll(queryPars, study, Queue.SCHEDULED.getName(), Queue.DELAY.getName(), Queue.FUTURE.getName());
        queryPars.addAll(filter);
        // The threshold is the last placeholder, after the study, the three queue names and the
        // filter names, matching the order of the conditions.
        queryPars.add(thresholdTime);
        try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query.toString(), false, new Object[]{queryPars});
                ResultSet rs = sps.executeQuery()) {
            Helper.DEBUG("liveTasksYoungerThan query:"+sps);
            if (rs.next()) {
                int allLive = rs.getInt("ALLLIVE");
                Helper.DEBUG("liveTasks younger than "+ageSeconds+" for "+study+":"+allLive);
                return allLive;
            } else {
                return 0;
            }
        } catch (Exception ex){
            Helper.ERRORLOG("NewTasd.MySQLStorage", Helper.toString(ex));
            return -1;
        }
    }

    
    /**
     * @param taskID  Taskd ID, starting with date/time YYYYMMDDhhmmss
     * @return Seconds since the task was created according to the date/time at the start of its ID
     */
    private long getTaskAgeSeconds(String taskID) {
        Calendar taskDateTime = Calendar.getInstance();
        try {
            synchronized (taskIDDateFormat) {
                // Only the first 14 characters are parsed; a shorter id throws
                // StringIndexOutOfBoundsException, which is not caught here and reaches the
                // caller.
                taskDateTime.setTime(taskIDDateFormat.parse(taskID.substring(0, 14)));
            }
        } catch (ParseException e) {
            // An unparsable timestamp gives -1, the same value oldestTask uses when no task
            // exists.
            return -1;
        }
        Calendar now = Calendar.getInstance();
        // Integer division truncates, so 90500 ms becomes 90 seconds; an id dated after now gives
        // a negative age.
        return (now.getTimeInMillis() - taskDateTime.getTimeInMillis())/1000;
    }
    

    /**
     * @param study
     * @param filter
     * @return age of the oldest task in seconds
     */
    public long oldestTask(String study, List<String> filter){
        List<Object> queryPars = new Vector<Object>();
        // MIN over the string ids picks the earliest creation time, because each id starts with
        // the fixed-width timestamp.
        StringBuilder query = new StringBuilder("SELECT MIN(TQTASKID) AS OLDEST FROM ").
                append(TABLENAME).append(" WHERE STYIUID=? AND TQQUEUE IN (?,?,?)").
                append(" AND TQSCRIPTNAME IN ").append(SpsTools.createInClause(filter.size()));
        Collections.addAll(queryPars, study, Queue.SCHEDULED.getName(), Queue.DELAY.getName(), Queue.FUTURE.getName());
        queryPars.addAll(filter);
        Helper.DEBUG("oldestTask query:"+query);
        try (SmartPreparedStatement sps = EPDBConnector.getLocalCachedSpsWithParams(query.toString(), false, new Object[]{queryPars}); 
                ResultSet rs = sps.executeQuery()) {
            if (rs.next()){
                String oldestID = rs.getString("OLDEST");
                // MIN over no matching rows still yields one row whose value is NULL, so this is
                // the no-task case.
                if (oldestID == null) {
                    Helper.DEBUG("oldestTask for "+study + " not found");
                    return -1;
                }
                long oldestAge = getTaskAgeSeconds(oldestID);
                Helper.DEBUG("oldestTask for "+study+":"+oldestAge);
                return oldestAge;
            }
        } catch (Exception ex){
            Helper.ERRORLOG("NewTasd.MySQLStorage", Helper.toString(ex));
            return -1;
        }
        // Reached only if the aggregate returned no row at all; -1 thus covers no task, an
        // unparsable or too-short id and a query error alike.
        return -1;
    }
    
}
