/*
 * Keeps task-queue entries as rows of one SQL table and implements Storage with one hand-built
 * statement per call. Each row holds a queue name, a task name, content, and job, study, patient
 * and priority columns. Tasks are addressed either by queue plus name or by job, subjob and task
 * ids. Each method opens a non-cached statement through BasicDbConnector and closes it with
 * try-with-resources. Failures are logged and turned into a false, null, empty or zero result
 * rather than thrown. fillInfoObjects loads failed tasks, and suspended tasks within a limit, into
 * the Taskd info collector.
 */
package mellevex.taskd;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskQueue;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.store.BasicDbConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.IMMessage;
import mellevex.util.LocalizedMessage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public class MySQLStorage implements Storage {

    /**
     * The table name is read from the TASKQUEUETBL environment value when the instance is created,
     * and every query below uses it.
     */
    private String tableName = IMEnv.getEnv("TASKQUEUETBL");


    public MySQLStorage() throws SQLException { }

    @Override
    public String [] getTaskNamesFromQueue(Queue queue) {
        // Passes a zero limit, no ordering and no study filter, so every name in the queue comes
        // back in whatever order the database gives.
        return getTaskNamesFromQueue( queue, 0, false, null);
    }

    public String [] getTaskNamesFromQueue(Queue queue, int limit, boolean orderByPriority) {
        return getTaskNamesFromQueue( queue, limit, orderByPriority, null);
    }



    /**
     * The study filter, priority ordering and limit are each appended only when given, and a limit
     * of 0 adds no LIMIT clause. For example, queue Q with limit 5 and ordering gives WHERE
     * TQQUEUE='Q' order by TQPRI limit 5. The result is an empty array when no row matches but
     * null when the query fails, so callers must handle both.
     */
    public String [] getTaskNamesFromQueue(Queue queue, int limit, boolean orderByPriority, String studyUID) {
        String query = "SELECT TQNAME FROM " + tableName + " WHERE TQQUEUE='" + queue.getName() + "'";
        if (studyUID != null) query += " AND STYIUID='" + Helper.sqlEncode(studyUID) + "' ";
        if (orderByPriority) query += " order by TQPRI ";
        if (limit != 0) query += " limit " + limit;

        String [] result = null;
        try (SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query, true);
             ResultSet rs = sps.executeQueryOrUpdateUnlimitedTry(true).getRs() )
        {
            ArrayList < String > names = new ArrayList< String >();
            while (rs.next()) {
                names.add(rs.getString("TQNAME"));
            }
            result = names.toArray(new String [names.size()]);
        } catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }

        return result;
    }

    @Override
    public boolean isTaskExists(Queue queue, String name) {
        // Finding any row answers the question, so the select returns the constant 1 rather than a
        // column. A failed query is logged and reported as false, the same as a missing task.
        String query = "SELECT 1 FROM " + tableName + " WHERE TQQUEUE='" + queue.getName() + "' AND TQNAME='" + Helper.sqlEncode(name) + "'";
        Helper.DEBUG("taskexists query:" + query);
        try (SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query, true);
             ResultSet rs = sps.executeQueryOrUpdateUnlimitedTry(true).getRs()) {
            boolean ret = rs.next();
            Helper.DEBUG("returns:" + ret);
            return ret;
        } catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }

        return false;
    }

    @Override
    public boolean moveTask(Queue fromQueue, String fromName, Queue toQueue, String toName) {
        // Queue and name change in one statement, so the task is never present under both names.
        // The result is true only when exactly one row changed; no match or several matches give
        // false.
        String query = "UPDATE " + tableName + " SET TQQUEUE='" + toQueue.getName()
                + "', TQNAME='" + Helper.sqlEncode(toName)
                + "' WHERE TQQUEUE='" + fromQueue.getName() + "' AND TQNAME='" + Helper.sqlEncode(fromName) + "'";
        Helper.DEBUG("query:"+query);
        try (SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query, true)) {
            int i = sps.executeQueryOrUpdateUnlimitedTry(false).getRownum();
            return (i == 1);
        } catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        return false;
    }

    @Override
    public boolean deleteTask(Queue fromQueue, String taskName) {
        // The existence check is a separate query; when it finds nothing, no DELETE is issued and
        // false is returned.
        if (isTaskExists(fromQueue, taskName)) {

            String query = "DELETE FROM " + tableName + " WHERE TQQUEUE='" + fromQueue.getName() + "' AND TQNAME='" + Helper.sqlEncode(taskName) + "'";
            Helper.DEBUG("deletetask query:" + query);

            try (SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query, true)) {
                sps.executeQueryOrUpdateUnlimitedTry(false);
                Helper.DEBUG("deletetask query returns true");
                // True means the DELETE ran without an exception; the number of deleted rows is
                // not checked.
                return true;
            } catch (Exception ex) {
                Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
            }
        }
        Helper.DEBUG("deletetask query returns false");
        return false;
    }


    @Override
    public boolean delete(String jobid, String subjobid, String taskid, String exceptTasks) {
        // jobid is always in the filter, so each call is limited to one job. A taskid narrows it
        // to one task and exceptTasks is then ignored. Otherwise exceptTasks goes into NOT IN( )
        // as given, so it must already be a comma-separated SQL value list.
        String query = "DELETE FROM " + tableName + " WHERE TQJOBID='" + Helper.sqlEncode(jobid) + "'";
        if (subjobid != null) query += " AND TQSUBJOBID='" + Helper.sqlEncode(subjobid) + "'";
        if (taskid != null) query += " AND TQTASKID='" + Helper.sqlEncode(taskid) + "'";
        else if (exceptTasks != null) query += " AND TQTASKID NOT IN( " + exceptTasks + " )";
        Helper.DEBUG("storage delete query:" + query);
        try (SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query, true)) {
            // Returns true even when no row matched; only an exception gives false.
            sps.executeQueryOrUpdateUnlimitedTry(false);
            return true;
        } catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        return false;
    }

    @Override
    public boolean move(String jobid, String subjobid, String taskid, String exceptTasks, String fromQueues, Queue toQueue) {
        String query = "UPDATE " + tableName + " SET TQQUEUE='" + toQueue.getName() + "'";
        // All filters are optional here, and with every one null no WHERE is added, so the update
        // covers every row of the table.
        String where = "";
        if (jobid != null) where += " AND TQJOBID='" + Helper.sqlEncode(jobid) + "'";
        if (subjobid != null) where += " AND TQSUBJOBID='" + Helper.sqlEncode(subjobid) + "'";
        // As in delete, a taskid takes precedence over exceptTasks.
        if (taskid != null) where += " AND TQTASKID='" + Helper.sqlEncode(taskid) + "'";
        else if (exceptTasks != null) where += " AND TQTASKID NOT IN( " + exceptTasks + " )";
        // fromQueues is inserted into IN( ) as given, so it must be a ready quoted list of queue
        // names.
        if (fromQueues != null) where += " AND TQQUEUE IN( " + fromQueues + " )";
        // Each clause starts with ' AND ', and substring(4) drops the leading ' AND' of the first
        // clause: ' AND TQJOBID='7'' becomes ' TQJOBID='7''.
        if (where.length() > 0) query += " WHERE " + where.substring(4);
        Helper.DEBUG("dbase move query:" + query);
        try (SmartPreparedStatement sps=BasicDbConnector.getNonCachedSps(query, true)) {
            sps.executeQueryOrUpdateUnlimitedTry(false);
            return true;
        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }
        return false;
    }


    @Override
    public String readTask(Queue fromQueue, String taskName) {
        // Only the first matching row is read. A missing row and a failed query both fall through
        // to the log line and return an empty string, while a row whose TQCONTENT is SQL NULL
        // returns null.
        String query = "SELECT TQCONTENT FROM " + tableName + " WHERE TQQUEUE='" + fromQueue.getName() + "' AND TQNAME='" + Helper.sqlEncode(taskName) + "'";
        try (SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query, true);
             ResultSet rs = sps.executeQueryOrUpdateUnlimitedTry(true).getRs() ) {
            if (rs.next())
                return rs.getString("TQCONTENT");
        } catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        Helper.ERRORLOG("Content is empty for task (orig):" + taskName + " Q:" + fromQueue);
        return "";
    }

    @Override
    public boolean addTask(Queue queue, String taskName, String content, String scriptName, String studyUID, String peer,
                           String jobid, String subjobid, String taskid, String pname, String pid, String accno, int pri, int relpri)
    {
        // Only these three optional columns default to empty strings; the other text arguments go
        // to sqlEncode unchanged.
        if (scriptName == null) scriptName = "";
        if (studyUID == null) studyUID = "";
        if (peer == null) peer = "";
        // Values follow the order of the column list, so adding a column means changing both lists
        // together; pri and relpri are written as unquoted numbers.
        String query = "INSERT INTO " + tableName + " (TQQUEUE, TQNAME, TQCONTENT, TQSCRIPTNAME, STYIUID, TQPEER, TQJOBID, TQSUBJOBID, "
                + "TQTASKID, TQPATIENTNAME, TQPATIENTID, TQACCNO, TQPRI, TQRELPRI) VALUES ('" + queue.getName() + "', '" + Helper.sqlEncode(taskName) + "', '"
                + Helper.sqlEncode(content) + "', '" + Helper.sqlEncode(scriptName) + "', '" + Helper.sqlEncode(studyUID) + "', '"
                + Helper.sqlEncode(peer) + "', '" + Helper.sqlEncode(jobid) + "', '" + Helper.sqlEncode(subjobid) + "', '" + Helper.sqlEncode(taskid) + "', '"
                + Helper.sqlEncode(pname) + "', '" + Helper.sqlEncode(pid) + "', '" + Helper.sqlEncode(accno) + "', " + pri + ", " + relpri + " )";
        Helper.DEBUG("addTask insert query:" + query);
        try (SmartPreparedStatement sps=BasicDbConnector.getNonCachedSps(query, true)) {
            sps.executeQueryOrUpdateUnlimitedTry(false);
            return true;
        } catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        return false;
    }

    @Override
    public boolean modifyContent(String taskName, String content) {
        // The task is matched by name alone, across all queues. The result is true only if exactly
        // one row was updated, so both a missing name and a name present in several queues give
        // false.
        String query = "UPDATE " + tableName + " SET TQCONTENT='" + Helper.sqlEncode(content) + "' WHERE TQNAME='"+Helper.sqlEncode(taskName)+"'";
        Helper.DEBUG("query:"+query);
        try (SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query, true)) {
            int q = sps.executeQueryOrUpdateUnlimitedTry(false).getRownum();
            return (q == 1);
        } catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage(modifyContent-new)", Helper.toString(ex));
            return false;
        }
    }

    /**
     * Counts suspended rows first. At or below suspendedLimit, failed and suspended tasks are both
     * loaded and the warning message is removed. Above it, only failed tasks are loaded, a warning
     * carrying the count is created for the admin group, and the suspended queue is flagged as
     * limited. For example, a limit of 100 with 150 suspended rows loads only FAILED. The method
     * returns false only when a failure escapes the per-row handling.
     */
    public boolean fillInfoObjects(int suspendedLimit) {
        try {
            String mesName = "taskd-suspended-gui";
            int actSuspended=0;
            String countQuery = "SELECT count(*) FROM " + tableName + " WHERE TQQUEUE='"+ Queue.SUSPENDED+"' ";
            Helper.DEBUG("countQuery:" + countQuery);
            try (SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(countQuery);
                 ResultSet rs = sps.executeQueryOrUpdateUnlimitedTry(true).getRs()) {
                // count(*) yields a single row, so the loop assigns once; the count stays 0 if the
                // query returns no row.
                while (rs.next()) {
                    actSuspended = rs.getInt(1);
                }
            }
            Helper.DEBUG("actsuspended: "+actSuspended);
            String query = "SELECT * FROM " + tableName + " WHERE TQQUEUE='"+Queue.FAILED+"' ";
            // A count equal to the limit still counts as within it; the OR widens the FAILED
            // filter to suspended rows.
            if( actSuspended <= suspendedLimit) {
                query += " OR TQQUEUE='"+Queue.SUSPENDED+"'";
                IMMessage.delete(mesName);
                // delete warning message
            } else {
                List<String> mes = new ArrayList<>();
                mes.add(LocalizedMessage.getCompoundMessage("TASKD_TOO_MUCH_SUSPENDED", new Format[]{null}, new Object[]{actSuspended}, false));
                IMMessage.createMessage(mesName, mes, null, new String[]{Group.ADMIN_GROUP_ID},
                        10000000L, 0L, false );
                Taskd.getInfoCollector().setTaskCountLimitedInQueue(TaskQueue.SUSPENDED, true);
            }

            Helper.DEBUG("query:" + query);
            try (SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query, true);
                 ResultSet rs = sps.executeQueryOrUpdateUnlimitedTry(true).getRs()) {
                while (rs.next()) {
                    String taskName = rs.getString("TQNAME");
                    String content = rs.getString("TQCONTENT");
                    String queue = rs.getString("TQQUEUE");
                    // Rows missing a name, content or queue are logged and skipped, so the rest of
                    // the load continues.
                    if (taskName == null || content == null || queue == null) {
                        Helper.ERRORLOG("something is null! taskName: " + taskName + " content: " + content + " queue: " + queue);
                        continue;
                    }
                    // Errors while parsing content or generating data are logged, but the task
                    // object is still added below, possibly only partly filled.
                    TaskObject taskObj = Taskd.createTaskObjectFromName(taskName);
                    try {
                        taskObj.loadFromTaskContent(content);

                        taskObj.generateTaskSpecificData();
                    } catch (Throwable ex) {
                        Helper.defaultCatch(ex);
                    }
                    try {
                        // The stored queue name is upper-cased to find its Queue constant; a name
                        // with no constant throws here, and only this row is skipped.
                        Taskd.getInfoCollector().addTask(taskObj, Queue.valueOf(queue.toUpperCase()));
                    } catch (Throwable th) {
                        Helper.ERRORLOG("Couldn't add to infocollector this task:" + taskObj.getActFileName() + " error was:" + Helper.throwable2String(th));
                    }
                }
            }
            return true;
        } catch (Throwable ex) {
            Helper.defaultCatch(ex);
        }
        return false;
    }

    public boolean changeRelPri(int relpri, String jobid, String subjobid, String taskid, String queues)
    {
        // MySQL applies SET assignments left to right, so TQPRI is increased by the new relpri
        // just stored, not the old value.
        String query = "UPDATE "+tableName+" SET TQRELPRI="+relpri+",TQPRI=TQPRI+TQRELPRI, ";
        // The inner substring_index keeps the first six dot-separated fields and the outer one
        // keeps the last of those, which selects the sixth field. Every occurrence of that text in
        // the name is replaced with R plus relpri padded to four digits, so relpri 7 gives R0007.
        // If the name has fewer than six fields, its last field is the one replaced.
        query += "TQNAME=replace( TQNAME, substring_index( substring_index(TQNAME, '.', 6), '.', -1), 'R" + String.format("%04d", relpri) + "') ";
        String where = "";
        // Filters are optional and joined as in move; with none given, every row is updated.
        if( jobid != null ) where += " AND TQJOBID='"+Helper.sqlEncode(jobid)+"'";
        if( subjobid != null ) where += " AND TQSUBJOBID='"+Helper.sqlEncode(subjobid)+"'";
        if( taskid != null ) where += " AND TQTASKID='"+Helper.sqlEncode(taskid)+"'";
        if( queues != null ) where += " AND TQQUEUE IN( " + queues + " )";
        if( where.length() > 0 ) query += " WHERE " + where.substring( 4 );

        Helper.DEBUG("changerelpri query:" + query);
        try (SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query, true)) {
            sps.executeQueryOrUpdateUnlimitedTry(false);
            return true;
        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }
        return false;
    }



    /**
     * Renames the task.
     * @param fromName The original name
     * @param toName The new name
     * @return true, if exactly one task was renamed.
     */
    public boolean renameTask(String fromName, String toName) {
        // The match is by name alone across all queues. A name found in several queues renames all
        // of them and then reports false.
        String query = "UPDATE " + tableName + " SET TQNAME='"+Helper.sqlEncode(toName)
                +"' WHERE TQNAME='"+Helper.sqlEncode(fromName)+"'";
        Helper.DEBUG("renameTask query:"+query);
        try (SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query, true)) {
            int i = sps.executeQueryOrUpdateUnlimitedTry(false).getRownum();
            return (i==1);
        } catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        return false;
    }

    /** Deletes all tasks of the given study Instance UID from all queues. */
    public int deleteByStudy(String studyUID, String exceptTasks) throws SQLException {
        // Covers every queue, and exceptTasks must be a ready SQL list as in delete. Errors are
        // logged and yield 0, so a failure looks the same to the caller as a study with no tasks.
        String query = "DELETE FROM " + tableName + " WHERE STYIUID='"+Helper.sqlEncode(studyUID)+"'";
        if( exceptTasks != null ) query += " AND TQTASKID NOT IN( " + exceptTasks + " )";
        Helper.DEBUG("storage delete by study query:" + query);
        int deleted=0;
        try (SmartPreparedStatement sps=BasicDbConnector.getNonCachedSps(query, true)) {
            deleted = sps.executeQueryOrUpdateUnlimitedTry(false).getRownum();
            Helper.DEBUG("Number of deleted tasks:"+deleted);
        } catch(Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        return deleted;
    }

}
