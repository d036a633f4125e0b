/*
 * Builds the data shown by dashboard widgets ("dashlets"). Each update method takes one map entry
 * of widget parameters and computes a result; the table and stat paths then put it into the
 * caller's result map under the same key. updateGenericTable and updateStat resolve a per-user
 * properties file by device and file name and read the query, refresh time, foreground flag and
 * display type from it, with type-specific defaults. updateStat dispatches on the stat type to
 * private builders, which read the JVM's operating-system bean, the task daemon, the user manager,
 * disk tools or local control scripts. Several builders choose between a local reading stored
 * under this server's own id and a multi-server collection gathered by remote collectors and keyed
 * by device id.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletProperties;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStatDisplayEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStatTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParams;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsGenericTable;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsRefresh;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsStat;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsStatUsers;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResult;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultGenericTable;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultMonitor;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStat;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatCpuUsage;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatDiscSpace;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatMemoryUsage;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatObjectsPerHour;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatServerStatus;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatServerStatusSM;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatUsers;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultStatUsersSM;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultTasks;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultTasksSM;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.MonitorGraphData;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorEnum;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskQueue;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.settings.service.monitor.SettingMonitorToolbox;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.rmisubstitute.call.datacollector.DotcomIDsCollector;
import com.calretro.rmisubstitute.call.datacollector.StatServerStatusCollector;
import com.calretro.rmisubstitute.call.datacollector.StatTasksInfoCollector;
import com.calretro.rmisubstitute.call.datacollector.StatUsersCollector;
import com.sun.management.OperatingSystemMXBean;

import mellevex.dotcom.DotcomConfig;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.lang.management.ManagementFactory;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Has no fields and every method is static, so calls do not depend on each other's order; results
 * flow only through return values and the caller-supplied map.
 */
public class DashletUpdater {

	/**
	 * Screens a dashlet query by substring: the text is lowercased and checked for seven keywords
	 * anywhere in it, including inside longer words. On any match it logs the lowercased query and
	 * returns the sentinel "ERROR"; otherwise it returns the input in its original case. Example:
	 * "SELECT name FROM study" passes unchanged, while "Drop table x" becomes "drop table x",
	 * matches "drop" and yields "ERROR".
	 */
	private static String checkQuery(String o) {
		boolean bad = false;
		String q = o;
		q = q.toLowerCase();
		if (q.contains("drop"))
			bad = true;
		if (q.contains("insert"))
			bad = true;
		if (q.contains("replace"))
			bad = true;
		if (q.contains("describe"))
			bad = true;
		if (q.contains("alter"))
			bad = true;
		if (q.contains("update"))
			bad = true;
		if (q.contains("delete"))
			bad = true;
		if (bad) {
			Helper.ERRORLOG("the loaded query contains something forbidden:"
			        + q);
			return "ERROR";
		}
		return o;
	}
	
	/**
	 * Runs the query of a generic table dashlet and stores the rows in the
	 * result.
	 * 
	 * @param device
	 * @param session
	 * @param entry
	 * @param result
	 */
	public static void updateGenericTable(String device, Session session,
	        Map.Entry<String, UpdateParams> entry, Map<String, UpdateResult> result) {
		// A fresh result is filled step by step; each early exit below still stores it under the
		// entry key so the widget shows an error row.
		UpdateResultGenericTable urs = new UpdateResultGenericTable();
		String fname = ((UpdateParamsGenericTable) (entry.getValue())).fileName;
		IMProperties props = new IMProperties();
		// The file lives under the current user's dashlet directory at device/fileName; a missing
		// file leaves props empty, so every lookup falls back to its default and the query comes
		// back null.
		UserFile dashletFile = DashletToolbox.getDashletDir(
		        session.getUser().getUserId()).resolve(device + "/" + fname);

		if (dashletFile.exists()) {
			props.recRead(dashletFile.toString());
		}

		String query = props.getProperty(DashletProperties.QUERY.propertyKey());
		urs.setQuery(query);
		// Only the exact, case-sensitive text true turns foreground on; any other value, including
		// TRUE, means false.
		urs.setForceForeground(props.getProperty(
		        DashletProperties.FORCE_FOREGROUND.propertyKey(),
		        DashletProperties.FORCE_FOREGROUND
		                .getDefaultValue(DashletTypeEnum.GENERIC_TABLE))
		        .equals("true"));
		
		// Any non-numeric refresh value, whether it comes from the file or from the default, falls
		// back to 60 instead of failing the update.
		int refresh = 60;
		try {
			refresh = Integer.parseInt(props.getProperty(
			        DashletProperties.REFRESH_TIME.propertyKey(),
			        DashletProperties.REFRESH_TIME
			                .getDefaultValue(DashletTypeEnum.GENERIC_TABLE)));
		} catch (NumberFormatException e) {
			refresh = 60;
		}
		urs.setRefreshTime(refresh);

		// A null query, as from a missing file or key, produces a single-cell error row and
		// nothing is executed.
		if (query == null) {
			List<String> row = new ArrayList<String>();
			row.add("Error, query is null");
			urs.addRow(row);
			result.put(entry.getKey(), urs);
			return;
		}

		// Only sessions without the Developer right go through the keyword screen; developers run
		// the stored query as is.
		if (!session.getRights().hasRight(PacsRight.Developer)) {
			query = checkQuery(query);
		}

		// Detects checkQuery's rejection sentinel; a stored query whose whole text is ERROR takes
		// this branch as well.
		if (query.equals("ERROR")) {
			List<String> row = new ArrayList<String>();
			row.add("Error, forbidden string in query");
			urs.addRow(row);
			result.put(entry.getKey(), urs);
			return;
		}

		try {
			Helper.DEBUG("DashletUpdater: executing generic table dashlet query: "
			        + query);
			Statement st = EPDBConnector.tl_instance().getDB().createStatement();
			ResultSet rs = st.executeQuery(query);
			ResultSetMetaData md = rs.getMetaData();

			// The first row added is the header of column labels, and each data row then holds one
			// string per column in the same order, read by label. JDBC column indexes start at 1,
			// hence i + 1. For a query returning id and name over two rows, the result holds three
			// rows: [id, name] and then the two value rows.
			int cc = md.getColumnCount();
			List<String> labels = new ArrayList<String>();
			for (int i = 0; i < cc; i++)
				labels.add(md.getColumnLabel(i + 1));
			urs.addRow(labels);
			while (rs.next()) {
				List<String> row = new ArrayList<String>();
				for (int i = 0; i < cc; i++)
					row.add(rs.getString(labels.get(i)));
				urs.addRow(row);
			}
		} catch (Throwable e) {
			// Any failure, including one partway through reading rows, discards the rows gathered
			// so far and replaces the result with a single error row. The new object does not
			// carry the query, refresh time or foreground flag set above.
			urs = new UpdateResultGenericTable();
			List<String> row = new ArrayList<String>();
			row.add("Error executing query");
			urs.addRow(row);
		}

		result.put(entry.getKey(), urs);
	}

	/**
	 * Fills a statistic dashlet: the stat type selects a builder, the display settings from the
	 * user's dashlet file are applied, and the result is stored under the entry key. A type with
	 * no case here leaves the result map untouched, and so does a null builder result.
	 */
	public static void updateStat(String device, Session session,
	        Map.Entry<String, UpdateParams> entry, Map<String, UpdateResult> result) {
		final DashletTypeEnum dashletType = DashletTypeEnum.STAT;
		final DashletStatTypeEnum type = ((UpdateParamsStat) (entry.getValue()))
		        .getStatType();
		UpdateResultStat urs;
		switch (type) {
		case CPU_USAGE:
			urs = updateStatCpuUsage(entry, result);
			break;
		case TASKS_INFO:
			urs = updateStatTasksInfo(entry, result, session);
			break;
		case MEMORY_USAGE:
			urs = updateStatMemoryUsage(entry, result);
			break;
		case OBJECTS_PER_HOUR:
			urs = updateStatObjectsPerHour(entry, result);
			break;
		case DISC_SPACE:
			urs = updateStatDiskSpace(entry, result, session);
			break;
		case SERVER_STATUS:
			urs = updateStatServerStatus(entry, result, session);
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

		// Settings are read only after a builder has produced a result; their defaults depend on
		// both the dashlet type and the stat type, so each stat kind can have its own refresh time
		// and display.
		String fname = ((UpdateParamsRefresh) (entry.getValue())).fileName;
		IMProperties props = new IMProperties();
		UserFile dashletFile = DashletToolbox.getDashletDir(
		        session.getUser().getUserId()).resolve(device + "/" + fname);

		if (dashletFile.exists()) {
			props.recRead(dashletFile.toString());
		}

		urs.setForceForeground(props.getProperty(
		        DashletProperties.FORCE_FOREGROUND.propertyKey(),
		        DashletProperties.FORCE_FOREGROUND.getDefaultValue(dashletType,
		                type)).equals("true"));

		// Same fallback as the generic table: unparsable refresh text becomes 60.
		int refresh = 60;
		try {
			refresh = Integer.parseInt(props
			        .getProperty(DashletProperties.REFRESH_TIME.propertyKey(),
			                DashletProperties.REFRESH_TIME.getDefaultValue(
			                        dashletType, type)));
		} catch (NumberFormatException e) {
			refresh = 60;
		}
		urs.setRefreshTime(refresh);

		String dis = props
		        .getProperty(DashletProperties.DISPLAY_TYPE.propertyKey(),
		                DashletProperties.DISPLAY_TYPE.getDefaultValue(
		                        dashletType, type));
		// The display text is uppercased to match an enum constant name. A value that names no
		// constant makes Enum.valueOf throw IllegalArgumentException, which leaves this method
		// before anything is stored.
		DashletStatDisplayEnum display_e = Enum.valueOf(
		        DashletStatDisplayEnum.class, dis.toUpperCase());
		urs.setDisplay(display_e);

		result.put(entry.getKey(), urs);
	}

	/**
	 * Asks every server, through the remote users collector, for its logged-in users and converts
	 * each server's nested transport maps into a result keyed by device id. Any failure, remote or
	 * during conversion, is rethrown as an EPException.
	 */
	private static Map<String, UpdateResultStatUsersSM> updateStatUsersAll(
	        Session session, int activityTimeout) throws EPException {
		try {
			Map<String, UpdateResultStatUsersSM> res = new HashMap<String, UpdateResultStatUsersSM>();
			HashMap<String, HashMap<String, ArrayList<String>>> rmiRes = new StatUsersCollector(
			        activityTimeout).run(RMISubstitute.createContext(session));
			for (String devId : rmiRes.keySet()) {
				res.put(devId, UpdateResultStatUsersSM.fromRmiCompatible(rmiRes
				        .get(devId)));
			}
			return res;
		} catch (Exception e) {
			throw EPException.toEPException(e);
		}
	}

	/**
	 * Get all users who are currently logged in.
	 * 
	 * @param session
	 * @param activityTimeout
	 * @return
	 */
	public static UpdateResultStatUsersSM updateStatUsersLocal(Session session,
	        int activityTimeout) {
		// Returns null only when listing the logged-in users fails with a session or rights error;
		// otherwise it returns a result, possibly empty.
		UpdateResultStatUsersSM urs = new UpdateResultStatUsersSM();
		UserManagerFacade man = (UserManagerFacade) Connector.getInstance().get(
		        (Caller) UserManagerFacade.Caller);
		try {
			List<BaseUser> users = man.getLoggedInUsers(session.getEnvelope());
			// A user id can appear several times in the logged-in list; the set makes login
			// details be fetched and added once per id. Example: users [a, b, a] lead to lookups
			// for a and b only.
			Set<String> done = new HashSet<String>();
			for (int i = 0; i < users.size(); i++) {
				if (done.contains(users.get(i).getUserId())) {
					continue;
				}
				done.add(users.get(i).getUserId());
				// A failure for one user is logged and skipped, so the remaining users still
				// appear.
				try {
					List<LoginInfo> info = man.getLoginInfoForDashlet(
					        session.getEnvelope(), users.get(i).getUserId(),
					        activityTimeout);
					for (int j = 0; j < info.size(); j++) {
						String addr = info.get(j).getIpAddress();
						// Each login entry becomes one row that pairs the user's id, name and
						// primary group with that login's address and last sign-on time.
						String time = info.get(j).getLastSignedOn().toString();
						urs.add(users.get(i).getUserId(), users.get(i)
						        .getUserName(),
						        users.get(i).getPrimaryGroupId(), addr, time);
					}
				} catch (Exception e) {
					Helper.defaultCatch(e);
				}
			}
			return urs;
		} catch (SessionException e) {
			Helper.defaultCatch(e);
		} catch (InsufficientRightsException e) {
			Helper.defaultCatch(e);
		}
		return null;
	}

	private static UpdateResultStat updateStatUsers(Session session,
	        Map.Entry<String, UpdateParams> entry,
	        Map<String, UpdateResult> result) {
		// In local mode the single-server answer goes under this server's own id and may be null
		// if the user lookup failed. In multi-server mode the whole data map is replaced, and on
		// error the result is returned without data rather than failing the stat.
		UpdateResultStatUsers urs = new UpdateResultStatUsers();
		if (!((UpdateParamsStat) (entry.getValue())).isDotcom()) {
			urs.addData(
			        DotcomConfig.selfId(),
			        updateStatUsersLocal(session,
			                ((UpdateParamsStatUsers) (entry.getValue()))
			                        .getActivityTimeout()));
		} else {
			try {
				urs.setData(updateStatUsersAll(session,
				        ((UpdateParamsStatUsers) (entry.getValue()))
				                .getActivityTimeout()));
			} catch (EPException e) {
				Helper.defaultCatch(e);
			}
		}
		return urs;

	}

	/**
	 * Follows the same remote pattern as the user collection, gathering each server's status as
	 * string arrays and converting them per device id.
	 */
	private static Map<String, UpdateResultStatServerStatusSM> updateStatServerStatusAll(
	        Session session) throws EPException {
		try {
			Map<String, UpdateResultStatServerStatusSM> res = new HashMap<String, UpdateResultStatServerStatusSM>();
			HashMap<String, HashMap<String, String[]>> rmiRes = new StatServerStatusCollector()
			        .run(RMISubstitute.createContext(session));
			for (String devId : rmiRes.keySet()) {
				res.put(devId, UpdateResultStatServerStatusSM
				        .fromRmiCompatible(rmiRes.get(devId)));
			}
			return res;
		} catch (Exception e) {
			throw EPException.toEPException(e);
		}
	}

	/**
	 * Reports this server's status by running each component's ctrl script with the argument
	 * status and a one-entry environment holding only HOME. Index 0 of ctrlResult and uptimes is
	 * the dicom component and index 1 is taskd. Component uptimes come from the printable time of
	 * each pid file, and the overall uptime from medsrv.run in the RUN directory.
	 */
	public static UpdateResultStatServerStatusSM updateStatServerStatusLocal(
	        Session session) {
		UpdateResultStatServerStatusSM ursm = new UpdateResultStatServerStatusSM();
		String uptime = DicomSrvToolbox.getPrintableFileTime(IMEnvBase
		        .getEnv("RUN") + "/medsrv.run");
		String name = DotcomConfig.selfId();
		String[] cmd = new String[2];
		String[] env = new String[1];
		String[] ctrlResult = new String[2];
		String[] uptimes = new String[2];
		String component = "dicom";
		cmd[0] = IMEnvBase.getEnv("HOME") + "/component/" + component + "/ctrl";
		cmd[1] = "status";
		env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
		ctrlResult[0] = Helper.runCommand(cmd, env);
		uptimes[0] = DicomSrvToolbox.getPrintableFileTime(IMEnvBase
		        .getEnv("DICOM_PID"));

		// The cmd and env arrays are reused; they are overwritten only after the first runCommand
		// has returned its output into ctrlResult[0].
		component = "taskd";
		cmd[0] = IMEnvBase.getEnv("HOME") + "/component/" + component + "/ctrl";
		cmd[1] = "status";
		env[0] = "HOME=" + IMEnvBase.getEnv("HOME");

		ctrlResult[1] = Helper.runCommand(cmd, env);
		uptimes[1] = DicomSrvToolbox.getPrintableFileTime(IMEnvBase
		        .getEnv("TASKD_PID"));
		ursm.add(name, ctrlResult, uptimes, uptime);
		return ursm;
	}

	/**
	 * gets server status
	 * 
	 * @param entry
	 * @param result
	 * @param session
	 * @return
	 */
	private static UpdateResultStat updateStatServerStatus(
	        Map.Entry<String, UpdateParams> entry,
	        Map<String, UpdateResult> result, Session session) {
		// Chooses between local and all-server status the same way as the users stat; on a remote
		// failure the result carries no data.
		UpdateResultStatServerStatus urs = new UpdateResultStatServerStatus();
		if (!((UpdateParamsStat) (entry.getValue())).isDotcom()) {
			urs.addData(DotcomConfig.selfId(),
			        updateStatServerStatusLocal(session));
		} else {
			try {
				urs.setData(updateStatServerStatusAll(session));
			} catch (EPException e) {
				Helper.defaultCatch(e);
			}
		}
		return urs;
	}

	private static UpdateResultStat updateStatDiskSpace(
	        Map.Entry<String, UpdateParams> entry,
	        Map<String, UpdateResult> result, Session session) {
		UpdateResultStatDiscSpace urs = new UpdateResultStatDiscSpace();
		urs.setLabel(DicomSrvToolbox.getDiskUsageTitle());
		String target = ((UpdateParamsStat) (entry.getValue()))
		        .getDotcomTarget();

		// The target string selects the scope: empty means this server only, the marker *expanded*
		// means all servers, and any other value names one server. A null target matches neither
		// literal and goes to the single-server branch.
		if ("".equals(target)) {
			// local
			try {
				urs.addData(DotcomConfig.selfId(),
				        DicomSrvToolbox.getDiskUsageData());
			} catch (EPException e) {
				// Errors are logged and the result is still returned with its label set but no
				// data.
				Helper.ERRORLOG("error in DicomSrvToolbox.getDiskUsageData "
				        + e.getMessage());
			}
		} else
		// expanded
		{
			try {
				if ("*expanded*".equals(target)) { // special case for expanded
					// dashlet
					urs.setData(DicomSrvToolbox.getDiskUsageDataAll(session));
				} else { // only one target
					urs.setData(DicomSrvToolbox.getDiskUsageDataTM(session,
					        target));
				}
			} catch (EPException e) {
				Helper.ERRORLOG("error in DicomSrvToolbox.getDiskUsageData "
				        + e.getMessage());
			}
		}
		return urs;
	}

	/**
	 * gets object download statistics
	 * 
	 * @param entry
	 * @param result
	 * @return
	 */
	private static UpdateResultStat updateStatObjectsPerHour(
	        Map.Entry<String, UpdateParams> entry,
	        Map<String, UpdateResult> result) {
		// Reads the shared download statistics instance and builds the result from 12 hourly
		// values.
		StatisticsCollector stat = ObjectDownloadStatistics.getInstance();
		List<Integer> list = stat.getByHour(12);
		UpdateResultStatObjectsPerHour urs = new UpdateResultStatObjectsPerHour(
		        list);
		return urs;
	}

	/**
	 * updates the CpuUsage stat
	 * 
	 * @param entry
	 * @param result
	 * @return
	 */
	private static UpdateResultStat updateStatCpuUsage(
	        Map.Entry<String, UpdateParams> entry,
	        Map<String, UpdateResult> result) {
		OperatingSystemMXBean osBean = (OperatingSystemMXBean) ManagementFactory
		        .getOperatingSystemMXBean();
		// getSystemCpuLoad gives recent whole-system CPU use as a fraction from 0.0 to 1.0, or a
		// negative value when the platform cannot provide it; the value is passed on unchanged.
		float load = (float) osBean.getSystemCpuLoad();
		UpdateResultStatCpuUsage urs = new UpdateResultStatCpuUsage(load);
		return urs;
	}

	/**
	 * updates the MemoryUsage stat
	 * 
	 * @param entry
	 * @param result
	 * @return
	 */
	private static UpdateResultStat updateStatMemoryUsage(
	        Map.Entry<String, UpdateParams> entry,
	        Map<String, UpdateResult> result) {
		OperatingSystemMXBean osBean = (OperatingSystemMXBean) ManagementFactory
		        .getOperatingSystemMXBean();
		// Both byte counts are converted to float and the stored value is the used share in
		// percent. Example: a total of 8 GiB and 2 GiB free give (8 - 2) / 8 * 100 = 75. A
		// reported total of zero would give NaN from the float division.
		float free = osBean.getFreePhysicalMemorySize();
		float all = osBean.getTotalPhysicalMemorySize();
		UpdateResultStatMemoryUsage urs = new UpdateResultStatMemoryUsage(
		        ((all - free) / all) * 100);
		return urs;
	}

	/**
	 * Same remote pattern as the other collectors, with per-queue task counts converted for each
	 * device id.
	 */
	private static Map<String, UpdateResultTasksSM> updateStatTasksInfoAll(
	        Session session) throws EPException {
		try {
			Map<String, UpdateResultTasksSM> res = new HashMap<String, UpdateResultTasksSM>();
			HashMap<String, HashMap<String, Integer>> rmiRes = new StatTasksInfoCollector()
			        .run(RMISubstitute.createContext(session));
			for (String devId : rmiRes.keySet()) {
				res.put(devId, UpdateResultTasksSM.fromRmiCompatible(rmiRes
				        .get(devId)));
			}
			return res;
		} catch (Exception e) {
			throw EPException.toEPException(e);
		}
	}

	public static UpdateResultTasksSM updateStatTasksInfoLocal(Session session) {

		// When the task daemon cannot be reached, the empty result is returned and its counts keep
		// their defaults.
		UpdateResultTasksSM urtsm = new UpdateResultTasksSM();
		Job ti = null;
		try {
			ti = ((TaskdFacade) Connector.getInstance().get(
			        TaskdFacade.Caller)).getTotalCount();
		} catch (ConnectorException ce) {
			return urtsm;
		}
		// All six queue counts come from the single getTotalCount result, so they describe the
		// same moment.
		urtsm.setCompletedTasks(ti.getTaskCountInQueue(TaskQueue.COMPLETED));
		urtsm.setScheduledTasks(ti.getTaskCountInQueue(TaskQueue.SCHEDULED));
		urtsm.setFailedTasks(ti.getTaskCountInQueue(TaskQueue.FAILED));
		urtsm.setRetryTasks(ti.getTaskCountInQueue(TaskQueue.RETRY));
		urtsm.setSuspendedTasks(ti.getTaskCountInQueue(TaskQueue.SUSPENDED));
		urtsm.setDelayedTasks(ti.getTaskCountInQueue(TaskQueue.DELAY));
		return urtsm;

	}

	/**
	 * updates the TasksInfo stat
	 * 
	 * @param entry
	 * @param result
	 * @param session
	 * @return
	 */
	private static UpdateResultStat updateStatTasksInfo(
	        Map.Entry<String, UpdateParams> entry,
	        Map<String, UpdateResult> result, Session session) {
		// Uses the same local-versus-all split as the users and server-status stats; a remote
		// error leaves the result without data.
		UpdateResultTasks urt = new UpdateResultTasks();
		if (!((UpdateParamsStat) (entry.getValue())).isDotcom()) {
			urt.addData(DotcomConfig.selfId(),
			        updateStatTasksInfoLocal(session));
		} else {
			try {
				urt.setData(updateStatTasksInfoAll(session));
			} catch (EPException e) {
				Helper.defaultCatch(e);
			}
		}
		return urt;

	}

	public static Set<String> getAllDotcomIDs(Session session)
	        throws EPException {
		// Collects server ids: the collector returns a map and only its values are kept, so
		// repeated values collapse into one set element. A collector failure is logged and
		// rethrown as an EPException or a general one.
		Set<String> ret = new HashSet<String>();
		Map<String, String> ids;
		try {
			ids = new DotcomIDsCollector().run(RMISubstitute
			        .createContext(session));
		} catch (Exception e) {
			Helper.ERRORLOG(e.getMessage());
			throw EPException.toEPorGeneral(e);
		}
		for (Map.Entry<String, String> entry : ids.entrySet()) {
			ret.add(entry.getValue());
		}
		return ret;

	}

	public static UpdateResultMonitor updateMonitor(SettingMonitorEnum monitor,
	        int historyLength) {
		// Requests exactly one statistic, the monitor's id, so only the first graph returned is
		// used.
		List<String> selectedStats = new ArrayList<String>();
		selectedStats.add(monitor.getId());

		// limit the time to get data
		int minutes = historyLength;
		// The history length is clamped to 30..180 minutes: 10 becomes 30, 240 becomes 180 and 90
		// stays 90.
		if (minutes < 30) {
			minutes = 30;
		}
		if (minutes > 180) { //maximal 3 hours
			minutes = 180;
		}
		List<MonitorGraphData> dataList = SettingMonitorToolbox.createStats(
		        selectedStats, minutes);
		// Null or empty data yields a result that carries the monitor with null graph data instead
		// of an error.
		if ((dataList == null) || (dataList.size() == 0)) {
			return new UpdateResultMonitor(monitor, null);
		}
		return new UpdateResultMonitor(monitor, dataList.get(0));
	}

}
