/*
 * Builds the data a dashboard dashlet shows and stores it in a caller-supplied map keyed by the
 * dashlet's entry key. updateGenericTable reads the dashlet's properties file, screens its SQL
 * query unless the session holds the Developer right, runs it and stores a table of strings.
 * updateStat picks one collector by statistic type (CPU, memory, tasks, objects per hour, disk
 * space, server status or logged-in users). It then reads the same kind of properties file for
 * refresh time, force-foreground flag and display type before storing the result. Both locate the
 * file through dashletFile, which keeps device and file name inside the session's dashlet
 * directory.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskQueue;
import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.DashletBase;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.DashletBaseRefresh;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.DashletGenericTable;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.DashletStat;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.UpdateParams;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.UpdateParamsGenericTable;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.UpdateParamsRefresh;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.UpdateParamsStat;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.UpdateParamsStatUsers;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.UpdateResult;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.UpdateResultGenericTable;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.UpdateResultStat;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.UpdateResultStatCpuUsage;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.UpdateResultStatDiscSpace;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.UpdateResultStatMemoryUsage;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.UpdateResultStatObjectsPerHour;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.UpdateResultStatServerStatus;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.UpdateResultStatUsers;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.UpdateResultTasks;
import com.calretro.pacs.services.usermanager.client.descriptors.LoginInfo;
import com.calretro.pacs.services.usermanager.client.descriptors.PacsRight;
import com.calretro.pacs.services.usermanager.client.descriptors.Session;
import com.calretro.pacs.services.usermanager.client.descriptors.User;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.ObjectDownloadStatistics;
import com.calretro.pacs.toolbox.StatisticsCollector;
import com.sun.management.OperatingSystemMXBean;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.types.string.IMTypePANM;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.lang.management.ManagementFactory;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Dashlets can retrieve the data to display from different sources.
 * {@link DashletStat}, {@link DashletGenericTable}.
 *
 */
public class DashletUpdater {
    /**
     * Returns the full path of a dashlet properties file, or null when the pair would leave the
     * dashlet directory or cannot form a path. The check runs on the normalized relative path:
     * device "ct1" with name "../../x" normalizes to "../x", which starts with ".." and is
     * rejected, while "ct1/a.props" passes. The returned string is built from the raw device and
     * name, not from the normalized path. String.valueOf turns a null argument into the text
     * "null" rather than failing.
     */
    private static String dashletFile(Session session, String device, String fname) {
        Path rel;
        try {
            rel = Paths.get(String.valueOf(device), String.valueOf(fname)).normalize();
        } catch (InvalidPathException e) {
            // A string the file system cannot parse as a path yields null, so callers go on with
            // empty properties.
            return null;
        }
        if (rel.isAbsolute() || rel.startsWith("..")) {
            Helper.ERRORLOG("dashlet file outside of dashlet directory: " + device + "/" + fname);
            return null;
        }
        return DashletToolbox.getDashletDir(session) + "/" + device + "/" + fname;
    }

    /**
     * Returns the query unchanged, or the marker "ERROR" if the lowercased text contains any
     * listed keyword. Matching is by substring, so a keyword inside a longer word or a column name
     * also counts.
     */
    private static String checkQuery(String query) {
        boolean forbiddenStringFound = false;
        String q = query;
        q = q.toLowerCase();
        if (q.contains("drop")) forbiddenStringFound = true;
        if (q.contains("insert")) forbiddenStringFound = true;
        if (q.contains("replace")) forbiddenStringFound = true;
        if (q.contains("describe")) forbiddenStringFound = true;
        if (q.contains("alter")) forbiddenStringFound = true;
        if (q.contains("update")) forbiddenStringFound = true;
        if (q.contains("delete")) forbiddenStringFound = true;
        if (forbiddenStringFound) {
            Helper.ERRORLOG("the loaded query contains something forbidden:" + q);
            return "ERROR";
        }
            return query;
    }
    
    /**
     * Loads the query from the dashlet's file, runs it on the shared database connection and
     * stores the rows under the entry's key. Every path through the method ends with exactly one
     * put into result, either the table or a one-cell error row.
     */
    public static void updateGenericTable(
            String device,
            Session session,
            Map.Entry<String, UpdateParams> entry,
            Map<String, UpdateResult> result) 
    {
        UpdateResultGenericTable urs = new UpdateResultGenericTable();
        String fname = ((UpdateParamsGenericTable) entry.getValue()).fileName;
        IMProperties props = new IMProperties();
        String file = dashletFile(session, device, fname);
        // With no usable file the properties stay empty, so the query below is null and the "query
        // is null" row is stored.
        if (file != null) {
            props.recRead(file);
        }
        
        String query = props.getProperty(DashletGenericTable.Properties.QUERY.toString());
        
        urs.setQuery(query);
        
        // Only the exact text "true" enables the flag; a missing property defaults to "false".
        urs.setForceForeground(props.getProperty(DashletBase.Properties.FORCE_FOREGROUND.toString(), "false").equals("true"));
        
        int refresh;
        // A refresh value that is missing or not an integer, such as "1m", falls back to 60.
        try {
            refresh = Integer.parseInt(props.getProperty(DashletBaseRefresh.Properties.REFRESH_TIME.toString(), "60"));
        } catch (NumberFormatException e) {
            refresh = 60;
        }
        
        urs.setRefreshTime(refresh);
        // The query, force-foreground flag and refresh time are already set on urs, so the error
        // result still carries them.
        if (query == null) {
            List<String> row = new ArrayList<String>();
            row.add("Error, query is null");
            urs.addRow(row);
            
            result.put(entry.getKey(), urs);
            return;
        }
        // Sessions with the Developer right skip the keyword screen and may run any query the file
        // holds.
        if (!session.getRights().hasRight(PacsRight.Developer)) {
            query = checkQuery(query);
        }
        
        // "ERROR" is the marker checkQuery returns; query cannot be null here because the null
        // case returned above.
        if (query.equals("ERROR")) {
            List<String> row = new ArrayList<String>();
            row.add("Error, forbidden string in query");
            urs.addRow(row);
            
            result.put(entry.getKey(), urs);
            return;
        }
        
        try {
            Statement st = IMEnv.getDB().createStatement();
            ResultSet rs = st.executeQuery(query);
            
            ResultSetMetaData md = rs.getMetaData();
            
            // JDBC columns are numbered from 1, so index i reads column i+1.
            int cc = md.getColumnCount();
            List<String> labels = new ArrayList<String>();
            for (int i=0; i<cc; i++) {
                labels.add(md.getColumnLabel(i+1));
            }
            
            // The first row holds the column labels and each following row holds one result row in
            // the same column order.
            urs.addRow(labels);
            while (rs.next()) {
                List<String> row = new ArrayList<String>();
                for (int i=0; i<cc; i++) {
                    // Each value is looked up by its column label rather than by position, and SQL
                    // NULL values come back as null strings.
                    row.add(rs.getString(labels.get(i)));
                }
                urs.addRow(row);
            }
        }
        catch (Throwable e) {
            // Any failure, including one thrown partway through the rows, discards the partial
            // table; the fresh result holds only the error row and none of the settings set
            // earlier.
            urs = new UpdateResultGenericTable();
            List<String> row = new ArrayList<String>();
            row.add("Error executing query");
            urs.addRow(row);
        }
        result.put(entry.getKey(), urs);
    }

    /**
     * Dispatches on the statistic type, then adds the refresh and display settings from the
     * dashlet's file before storing the result. An unhandled type or a collector returning null
     * stores nothing here, although updateStatTasksInfo may already have stored its own empty
     * result.
     */
    public static void updateStat(String device, String server, Session session, Map.Entry<String, UpdateParams> entry, Map<String, UpdateResult> result) {
        
        DashletStat.StatType type = ((UpdateParamsStat) entry.getValue()).getStatType();
        UpdateResultStat urs = null;
        switch (type) {
            case CPU_USAGE:
                urs = updateStatCpuUsage(entry, result);
                break;
            case TASKS_INFO:
                urs = updateStatTasksInfo(entry, result);
                break;
            case MEMORY_USAGE:
                urs = updateStatMemoryUsage(entry, result);
                break;
            case OBJECTS_PER_HOUR:
                urs = updateStatObjectsPerHour(entry, result);
                break;
            case DISC_SPACE:
                urs = updateStatDiskSpace(server, entry, result, session);
                break;
            case SERVER_STATUS:
                urs = updateStatServerStatus(server, entry, result);
                break;
            case USERS:
                urs = updateStatUsers(session, entry, result);
                break;
            default:
                return;
        }
        
        if (urs == null) {
            return;
        }
        
        // The file name is read through UpdateParamsRefresh, so the parameters for every stat type
        // must be of that type.
        String fname = ((UpdateParamsRefresh) entry.getValue()).fileName;
        IMProperties props = new IMProperties();
        String file = dashletFile(session, device, fname);
        if (file != null) {
            props.recRead(file);
        }
        
        urs.setForceForeground(props.getProperty(DashletBase.Properties.FORCE_FOREGROUND.toString(), "false").equals("true"));
        
        int refresh;
        try {
            refresh = Integer.parseInt(props.getProperty(DashletBaseRefresh.Properties.REFRESH_TIME.toString(), "60"));
        } catch (NumberFormatException e) {
            refresh = 60;
        }
        
        urs.setRefreshTime(refresh);
        
        // The display type is upper-cased and matched against the enum names; a value naming no
        // constant makes valueOf throw IllegalArgumentException, which leaves this method before
        // the put.
        String dis = props.getProperty(DashletStat.Properties.DISPLAY_TYPE.toString(), "none");
        
        DashletStat.Display display_e = DashletStat.Display.valueOf(dis.toUpperCase());
        urs.setDisplay(display_e);
        
        result.put(entry.getKey(), urs);
    }

    /**
     * Lists the logged-in users with each login's address and last sign-on time. Returns null when
     * the user manager rejects the session or its rights, so no result is stored for the dashlet.
     */
    private static UpdateResultStat updateStatUsers(Session session,
            Map.Entry<String, UpdateParams> entry,
            Map<String, UpdateResult> result) {
        
        UpdateResultStatUsers urs = new UpdateResultStatUsers();
        
        UpdateParamsStatUsers param = (UpdateParamsStatUsers) entry.getValue();
        
        UserManagerFacade man;
        man = (UserManagerFacade) 
            Connector.getInstance().get(UserManagerFacade.Caller);
        
        try {
            List<User> users = man.getLoggedInUsers(session.getEnvelope());
            // Tracks user ids already handled, so a user listed more than once is queried and
            // added only once.
            Set<String> done = new HashSet<String>();
            for (int i=0; i<users.size(); i++) {
                if (!done.contains(users.get(i).getUserId())) {
                    done.add(users.get(i).getUserId());
                    try {
                        // A failure for one user is logged and that user is skipped; the remaining
                        // users are still processed.
                        List<LoginInfo> info = man.getLoginInfoForDashlet(
                                session.getEnvelope(), 
                                users.get(i), 
                                param.getActivityTimeout()
                        );
                        for (int j=0; j<info.size(); j++) {
                            String addr = info.get(j).getIpAddress();
                            String time = info.get(j).getLastSignedOn().toString();
                            // One row is added per login record, so a user with two active logins
                            // yields two rows with the same id, name and group.
                            urs.add(users.get(i).getUserId(), 
                                    IMTypePANM.displayOrdinaryText(session, users.get(i).getFullName()),
                                    users.get(i).getPrimaryGroup().getId(),
                                    addr, 
                                    time);
                        }
                        
                    } catch (Exception e) {
                       e.printStackTrace();
                       Helper.ERRORLOG(e.getMessage());
                    }
                }
            }
        } catch (SessionException e) {
            e.printStackTrace();
            return null;
        } catch (InsufficientRightsException e) {
            e.printStackTrace();
            return null;
        }
        return urs;
    }

    /**
     * Collects status text and uptimes for the dicom, hl7 and taskd components plus the uptime of
     * the run file. Slot 0 holds dicom, 1 holds hl7 and 2 holds taskd in both arrays, and the
     * result pairs them by index.
     */
    private static UpdateResultStat updateStatServerStatus(
                final String server, 
                Map.Entry<String, UpdateParams> entry,
                Map<String, UpdateResult> result) 
    {
        String uptime = DicomSrvToolbox.getPrintableFileTime(
                        IMEnvBase.getEnv("RUN") + "/medsrv.run"
                );
        String name = server;
        
        // The same cmd and env arrays are reused for each component, and each run reads them
        // before they are overwritten for the next one.
        String[] cmd = new String[2];
        String[] env = new String[1];
        
        String[] ctrlResult = new String[3];
        String[] uptimes = new String[3];
        
        String component = "dicom";
        cmd[0] = IMEnvBase.getEnv("HOME") + "/component/" + component + "/" + "ctrl";
        cmd[1] = "status";
        
        env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
        
        // Runs the component's ctrl script with the argument "status" and only HOME in its
        // environment, keeping its output as that component's status.
        ctrlResult[0] = Helper.runCommand(cmd, env);
        uptimes[0] = DicomSrvToolbox.getPrintableFileTime(IMEnvBase.getEnv("DICOM_PID"));
        
        component = "hl7";
        cmd[0] = IMEnvBase.getEnv("HOME") + "/component/" + component + "/" + "ctrl";
        cmd[1] = "status";
        
        env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
        
        ctrlResult[1] = Helper.runCommand(cmd, env);
        uptimes[1] = DicomSrvToolbox.getPrintableFileTime(IMEnvBase.getEnv("HL7_PID"));

        component = "taskd";
        cmd[0] = IMEnvBase.getEnv("HOME") + "/component/" + component + "/" + "ctrl";
        cmd[1] = "status";
        
        env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
        
        ctrlResult[2] = Helper.runCommand(cmd, env);
        uptimes[2] = DicomSrvToolbox.getPrintableFileTime(IMEnvBase.getEnv("TASKD_PID"));
        
        // The name passed in and the overall uptime are stored alongside the per-component arrays
        // in a single entry.
        UpdateResultStatServerStatus urs = new UpdateResultStatServerStatus();
        urs.add(name, ctrlResult, uptimes, uptime);
        return urs;
    }

    private static UpdateResultStat updateStatDiskSpace(
                        final String server, 
                        Map.Entry<String, UpdateParams> entry,
                        Map<String, UpdateResult> result,
                        Session s) 
    {
        UpdateResultStatDiscSpace urs = new UpdateResultStatDiscSpace();
        urs.setLabel(DicomSrvToolbox.getDiskUsageTitle());
        // If the usage data cannot be read, the error is printed and the result keeps only its
        // label.
        try {
            urs.setData(DicomSrvToolbox.getDiskUsageData(s));
        } catch (EPException e) {
            e.printStackTrace();
        }
        return urs;
    }

    private static UpdateResultStat updateStatObjectsPerHour(Map.Entry<String, UpdateParams> entry,
            Map<String, UpdateResult> result) {
        
        // Reads hourly counts from the shared download statistics singleton; the list is handed to
        // the result as returned.
        StatisticsCollector stat = ObjectDownloadStatistics.getInstance();
        List<Integer> list = stat.getByHour(12);
        
        UpdateResultStatObjectsPerHour urs = new UpdateResultStatObjectsPerHour(list);
            
        return urs;
    }

    private static UpdateResultStat updateStatCpuUsage(Map.Entry<String, UpdateParams> entry,
            Map<String, UpdateResult> result) {
        OperatingSystemMXBean osBean =
            (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        
        // The system load from the platform bean is passed on unscaled, unlike memory usage below,
        // which is turned into a percentage.
        float load = (float) osBean.getSystemCpuLoad();
        UpdateResultStatCpuUsage urs = new UpdateResultStatCpuUsage(load);
        
        return urs;
    }

    private static UpdateResultStat updateStatMemoryUsage(Map.Entry<String, UpdateParams> entry,
            Map<String, UpdateResult> result) {
        OperatingSystemMXBean osBean =
            (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        float free = osBean.getFreePhysicalMemorySize();
        float all = osBean.getTotalPhysicalMemorySize();
        // Computes the used share as a percentage: with 8 GiB total and 2 GiB free, (8 - 2) / 8 *
        // 100 gives 75.
        UpdateResultStatMemoryUsage urs = new UpdateResultStatMemoryUsage((all - free)/all*100);
        return urs;
    }

    /**
     * Reads per-queue task counts from the task service for completed, scheduled, failed, retry,
     * suspended and delayed tasks.
     */
    private static UpdateResultStat updateStatTasksInfo(Map.Entry<String, UpdateParams> entry,
            Map<String, UpdateResult> result) {
        
        Job job = null;
        UpdateResultTasks urt = new UpdateResultTasks();
        try {
            job = ((TaskdFacade) Connector.getInstance().get(TaskdFacade.Caller)).getTotalCount();
        } catch (ConnectorException ce) {
            // When the task service cannot be reached, an empty result is stored directly and null
            // is returned, so updateStat stops before adding the refresh and display settings.
            result.put(entry.getKey(), urt);
            return null;
        }
        urt.setCompletedTasks(job.getTaskCountInQueue(TaskQueue.COMPLETED));
        urt.setScheduledTasks(job.getTaskCountInQueue(TaskQueue.SCHEDULED));
        urt.setFailedTasks(job.getTaskCountInQueue(TaskQueue.FAILED));
        urt.setRetryTasks(job.getTaskCountInQueue(TaskQueue.RETRY));
        urt.setSuspendedTasks(job.getTaskCountInQueue(TaskQueue.SUSPENDED));
        urt.setDelayedTasks(job.getTaskCountInQueue(TaskQueue.DELAY));
        return urt;
    }
}
