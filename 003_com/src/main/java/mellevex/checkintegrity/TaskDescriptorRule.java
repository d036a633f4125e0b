/*
 * Describes one rule for finding queued tasks: a location mode plus optional study, script name,
 * peer and command filters. The shorter constructors build templates that use the "$$STUDY$$"
 * placeholder, and createTaskDescriptorRule turns a template into a concrete rule through the
 * inherited replaceMacros. needRedirect tells a caller whether the search must move to another
 * device. collectTasks decides from the peer and target device whether this device searches at
 * all, and runQuery then builds a SELECT on the task queue table from the non-null filters and
 * adds a Task for each row. Every decision and skip is written to the supplied debug writer.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.Properties;

class TaskDescriptorRule extends MacroHandler {
    private static final long serialVersionUID = 1721967537400749913L;

    /**
     * Location codes that needRedirect and collectTasks branch on; location2String gives their log
     * text.
     */
    public final static int LOCAL_ONLY = 0;
    public final static int TARGET_DEVICE_ONLY = 1;
    public final static int REMOTE_DEVICE_TOWARD_TARGET = 2;
    public final static int ANY_DEVICE_TOWARD_TARGET = 3;
    /**
     * The table name is read from the TASKQUEUETBL environment value once, when the class is
     * loaded.
     */
    public final static String QUEUE_TABLE = IMEnvBase.getEnv("TASKQUEUETBL");

    /**
     * Any code outside 0 to 3 yields "Unrecognized location" rather than an error.
     */
    static String location2String(int location) {
        if (location == LOCAL_ONLY)
            return "Local device only";
        if (location == TARGET_DEVICE_ONLY)
            return "Target device only";
        if (location == REMOTE_DEVICE_TOWARD_TARGET)
            return "Any remote device toward target device";
        if (location == ANY_DEVICE_TOWARD_TARGET)
            return "Any device toward target device";
        return "Unrecognized location";
    }

    /**
     * Unlike the other filters, this one is appended directly after the command column name with
     * no quoting or encoding, so it must carry its own operator and value; a filter of ='x'
     * produces <column>='x'.
     */
    final String m_cmdFilter;
    final String m_study;
    final String m_peer;
    final String m_scriptName;
    final int m_location;

    public TaskDescriptorRule(int location, String study, String peer, String scriptName, String cmdFilter) {
        m_location = location;
        m_study = study;
        m_peer = peer;
        m_scriptName = scriptName;
        m_cmdFilter = cmdFilter;
    }

    public TaskDescriptorRule(String scriptName) { //search the local task queue only for tasks with the specified scriptName and any command. 
        this(LOCAL_ONLY, "$$STUDY$$", null, scriptName, null);
    }

    public TaskDescriptorRule(String scriptName, String cmdFilter) { //search the local task queue only for tasks with the specified scriptName and command. 
        this(LOCAL_ONLY, "$$STUDY$$", null, scriptName, cmdFilter);
    }

    public TaskDescriptorRule(int location, String scriptName) { //search at the given location for tasks with the specified scriptName and any command. 
        this(location, "$$STUDY$$", null, scriptName, null);
    }

    public TaskDescriptorRule(int location, String scriptName, String cmdFilter) { //search at the given location for tasks with the specified scriptName and command. 
        this(location, "$$STUDY$$", null, scriptName, cmdFilter);
    }

    /**
     * LOCAL_ONLY never redirects. Every other location requires a target, throwing IMException
     * after logging when it is null, and redirects unless the target is this device. For example,
     * with location TARGET_DEVICE_ONLY, target D2 and self id D1, the result is true.
     */
    public boolean needRedirect(Writer debug, String targetDevice) throws IOException, IMException {
        debug.write("TaskDescriptorRule::needRedirect(): [Target Device: " + targetDevice + "]\n");
        if (m_location == LOCAL_ONLY) {
            debug.write("Search for local tasks only: return false\n");
            return false;
        }

        if (targetDevice == null) {
            debug.write("No target device specified for searching remote tasks\n");
            throw new IMException("No target device specified for searching remote tasks");
        }

        if (targetDevice.equals(DotcomConfig.selfId())) {
            debug.write("current device is the target device: return false\n");
            return false;
        }

        debug.write("current device is not the target device: return true\n");
        return true;
    }
    
    /**
     * Column names are resolved once from field codes; they are used both in the WHERE clause and
     * to read the result columns.
     */
    private static final String QSTU_DBNAME = IMBaseFieldManagerImpl.staticGetDbName("QSTU");
    private static final String QSCN_DBNAME = IMBaseFieldManagerImpl.staticGetDbName("QSCN");
    private static final String QPEE_DBNAME = IMBaseFieldManagerImpl.staticGetDbName("QPEE"); 
    private static final String QTCN_DBNAME = IMBaseFieldManagerImpl.staticGetDbName("QTCN");
    private static final String QQUE_DBNAME = IMBaseFieldManagerImpl.staticGetDbName("QQUE");
    private static final String QTNM_DBNAME = IMBaseFieldManagerImpl.staticGetDbName("QTNM");

    /**
     * Returns how many tasks were appended to the collection; collectTasks ignores this count.
     */
    int runQuery(Writer debug, Collection<Task> tasks) {              
        StringBuilder query = new StringBuilder();
        query.append("select * from " + QUEUE_TABLE);
        StringBuilder wc = new StringBuilder();
        
        // Study, script and peer values are passed through Helper.sqlEncode and single-quoted;
        // each clause starts with " AND ".
        if (m_study != null)
            wc.append(" AND " + QSTU_DBNAME + "='" + Helper.sqlEncode(m_study) + "'");     
        if (m_scriptName != null)
            wc.append(" AND " + QSCN_DBNAME + "='" + Helper.sqlEncode(m_scriptName) + "'");
        if (m_peer != null)
            wc.append(" AND " + QPEE_DBNAME + "='" + Helper.sqlEncode(m_peer) + "'");
        if (m_cmdFilter != null)
            wc.append(" AND " + QTCN_DBNAME + m_cmdFilter);

        // substring(5) drops the leading " AND " from the first clause, so study S with script X
        // gives " where <QSTU>='S' AND <QSCN>='X'". When every filter is null, no WHERE clause is
        // added and the whole table is read.
        if (wc.length() > 0)             
            query.append(" where " +  wc.substring(5));           
        
        int res = 0;
        try {
            Connection db = IMEnv.getDB();
            try (Statement stmt = db.createStatement(); ResultSet rs = stmt.executeQuery(query.toString())) {
                while (rs.next()) {
                    // Each row becomes a Task built from the script, queue, task-name and command
                    // columns, tagged with this device's id.
                    tasks.add(new Task(IMType.getValueFromRS(rs, QSCN_DBNAME),  IMType.getValueFromRS(rs, QQUE_DBNAME), 
                                       IMType.getValueFromRS(rs, QTNM_DBNAME),  IMType.getValueFromRS(rs, QTCN_DBNAME),
                                       DotcomConfig.selfId()));
                    ++res;
                }
            }
        }
        catch (Exception ex) {
            Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(ex));
        }
        return res;
    }    
        
    /**
     * Returns false when the rule does not apply to this call on this device. It returns true once
     * the query has run, even if the query found nothing or failed.
     */
    public boolean collectTasks(Writer debug, String peer, String targetDevice, Collection<Task> tasks) throws IOException, IMException {
        debug.write("TaskDescriptorRule::collectTasks(): [Peer: " + peer + "; Target Device: " + targetDevice + "]\n");
        debug.write(toString());
                
        // A null peer means a local call. TARGET_DEVICE_ONLY searches only on the target device
        // and REMOTE_DEVICE_TOWARD_TARGET is skipped, while LOCAL_ONLY and
        // ANY_DEVICE_TOWARD_TARGET go on to the query.
        if (peer == null) {
            if (m_location == TARGET_DEVICE_ONLY) {
                if (!targetDevice.equals(DotcomConfig.selfId())) {
                    debug.write("current device is not the target device: skipped\n");
                    return false;
                }
            }
            else if (m_location == REMOTE_DEVICE_TOWARD_TARGET) {
                debug.write("called from local server: skipped\n");
                return false;
            }            
        }
        else {  //remote linking
            // When called from a peer, LOCAL_ONLY is skipped, a target device is required, and
            // TARGET_DEVICE_ONLY still runs only on the target; the two toward-target modes search
            // on any device.
            if (m_location == LOCAL_ONLY) {
                debug.write("called from peer device but no remote task needed: skipped\n");
                return false;                
            }
            
            if (targetDevice == null) {
                debug.write("No target device specified for searching remote tasks\n");
                throw new IMException("No target device specified for searching remote tasks");
            }                        
            
            if (m_location == TARGET_DEVICE_ONLY) {
                if (!targetDevice.equals(DotcomConfig.selfId())) {
                    debug.write("current device is not the target device: skipped\n");
                    return false;
                }               
            }        
        }
        
        runQuery(debug, tasks);
        return true;
    }    

    /**
     * Only non-null filters are listed, one per indented line, after the location text.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Search for tasks");
        sb.append(" at ").append(location2String(m_location)).append(" using the following filters:\n");
        if (m_study != null)
            sb.append("          [study=").append(m_study).append("]\n");
        if (m_scriptName != null)
            sb.append("          [scriptName=").append(m_scriptName).append("]\n");
        if (m_peer != null)
            sb.append("          [peer=").append(m_peer).append("]\n");
        if (m_cmdFilter != null)
            sb.append("          [cmdFilter=").append(m_cmdFilter).append("]\n");
        return sb.toString();
    }

    /**
     * The location is copied unchanged, and each string field is passed through replaceMacros with
     * macroValues, so a template holding "$$STUDY$$" can receive a concrete study. The result is a
     * new rule, and this template's final fields stay as they were.
     */
    public TaskDescriptorRule createTaskDescriptorRule(Properties macroValues) {
       return new TaskDescriptorRule(m_location, replaceMacros(m_study, macroValues), replaceMacros(m_peer, macroValues),
                replaceMacros(m_scriptName, macroValues), replaceMacros(m_cmdFilter, macroValues));
    }
}
