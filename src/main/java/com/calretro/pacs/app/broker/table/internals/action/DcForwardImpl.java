/*
 * Turns the space-separated target list into usable devices once in initRun, then sends each study
 * to them in runAction1. On a database-only device, targets that every remote server reports for
 * the forward user are accepted directly. Other targets must exist in the target table and must
 * not have a type starting with W or V. The target helpers edit the same target string, and
 * removing the last target deletes the action.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.common.interfaces.action.DcForward;
import com.calretro.pacs.entities.actions.ActionForward;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.toolbox.ActionDbToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.call.datacollector.ForwardDevCollector;
import com.calretro.rmisubstitute.call.studybatch.BatchStudyCaller;
import com.calretro.rmisubstitute.call.studybatch.StudyForwarderExecutable;

import mellevex.dcprocessing.StudyForwarder;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.util.Helper;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class DcForwardImpl extends DcActionImpl<ActionForward> implements DcForward {

	/**
	 * Clamp bounds for getTargetSize, e.g. 1 target gives 3, 12 give 10, and 5 give 5.
	 */
	static final int MIN_TARGETS_SIZE = 3;
	static final int MAX_TARGETS_SIZE = 10;

	public static int getTargetSize(Collection<String> targets) {
		int s = targets.size();
		if (s < MIN_TARGETS_SIZE)
			return MIN_TARGETS_SIZE;
		if (s > MAX_TARGETS_SIZE)
			return MAX_TARGETS_SIZE;
		return s;
	}

	/**
	 * Splits on spaces only; runs of spaces produce no empty tokens, duplicates collapse, and null
	 * gives an empty set.
	 */
	public static Set<String> str2set(String str) {
		HashSet<String> values = new HashSet<String>();
		if (str == null)
			return values;

		StringTokenizer st = new StringTokenizer(str, " ");
		while (st.hasMoreTokens())
			values.add(st.nextToken());

		return values;
	}

	/**
	 * Joins with single spaces by putting a space before each value and dropping the first; order
	 * follows the set's iteration, so a round trip through str2set can reorder values.
	 */
	public static String set2str(Set<String> set) {
		if (set == null)
			return null;
		if (set.size() == 0)
			return "";
		StringBuffer sb = new StringBuffer(256);
		for (String value : set) {
			sb.append(' ').append(value);
		}
		return sb.substring(1);
	}

	/**
	 * Per-run state filled by initRun and read by runAction1; m_rules holds report only when
	 * report-only is set and is null otherwise.
	 */
	boolean m_sendUpdates;
	Vector<String> m_rules;
	boolean m_reportOnly;
	Vector<String> m_devices;

	@Override
	public String getExtension() {
		return "fwd";
	}

	@Override
	public DcAction.InitStatus initRun(Session session) throws Exception {
		m_sendUpdates = false;
		m_rules = null;
		m_devices = null;

		m_sendUpdates = !action.getSpecPart().isNoupdates();
		m_reportOnly = action.getSpecPart().isReportonly();

		if (m_reportOnly) {
			m_rules = new Vector<String>();
			m_rules.add("report");
		}

		String hosts = action.getSpecPart().getTargets();

		m_devices = new Vector<String>();

		// case 1 -- checks the device in WL
		Set<String> remoteTargets = new TreeSet<>();

		// The loop keeps only targets reported by every server in the map, e.g. {A,B} and {B,C}
		// leave {B}. A failure here does not stop initRun; it goes to Helper.defaultCatch.
		if (DotcomConfig.selfDevice().isDbOnly()) {

			RMIContext context = RMISubstitute.createContext(session);
			context.addExtra("ForwardUser", action.getListOwner());

			try {
				HashMap<String, HashSet<String>> devsMap = new ForwardDevCollector().run(context);

				if (devsMap != null && !devsMap.isEmpty()) {

					Iterator<HashSet<String>> iter = devsMap.values().iterator();
					remoteTargets.addAll(iter.next());

					while (iter.hasNext())
						remoteTargets.retainAll(iter.next());
				}
			} catch (Exception e) {
				Helper.defaultCatch(e);
			}
		}

		// case 2 -- checks whether device is in target table
		boolean hasPrefetchDevice = false;
		try {
			// Tokens are checked in order: remote targets skip the table lookup, and every other
			// host needs a TARGETTBL row.
			StringTokenizer st = new StringTokenizer(hosts, " ");

			while (st.hasMoreTokens()) {
				String host = st.nextToken();
				if (remoteTargets.contains(host)) {
					m_devices.add(host);
					continue;
				}
				PreparedStatement statement = EPDBConnector.tl_instance().getDB().prepareStatement(
						"select TYPE from " + IMEnvBase.getEnv("TARGETTBL") + " where ID=?");
				statement.setString(1, host);
				ResultSet resultSet = statement.executeQuery();

				// unknown hosts are logged and skipped
				if (!resultSet.next()) {
					m_infolog.syslog(3, "Device '" + host + "' was not found");
				} else { // the target exists
					try {
						// case 3 -- checks whether device is a prefetch client
						// prefetch targets cannot be forwarded
						String type = resultSet.getString("TYPE").toUpperCase();
						if (type.startsWith("W") || type.startsWith("V")) {
							hasPrefetchDevice = true;
							continue;
						}
					} catch (NullPointerException e) { // empty TYPE,
														// treated as not a
														// prefetch client
					}

					m_devices.add(host);
				}
			}
		} catch (SQLException sqlEx) { // treat as exception
			// An SQL failure is logged and rethrown, so initRun ends without returning a status.
			m_infolog.syslog(3,
					"SQL Exception was caught while checking target devices: " + Helper.throwable2String(sqlEx));
			throw sqlEx;
		}

		// With no usable device, SKIP is returned when a target was dropped as a prefetch client
		// and FAILED otherwise. For example, only W-typed targets give SKIP, and only unknown
		// hosts give FAILED.
		if (m_devices.isEmpty())
			return hasPrefetchDevice ? DcAction.InitStatus.SKIP : DcAction.InitStatus.FAILED;

		return DcAction.InitStatus.OK;
	}

	public RunResult runAction1(Session session, String study) throws IOException {
		logging(session, study);

		// A failure to read the device config is logged and treated as not database-only, so the
		// local path is taken.
		boolean isWLServer = false;
		try {
			isWLServer = DotcomConfig.selfDevice().isDbOnly();
		} catch (IMException e) {
			Helper.ERRORLOG("DcForward.createParamInput", e.getMessage());
		}

		if (isWLServer) {
			try {
				// One batch call carries every device; any exception gives FAIL.
				BatchStudyCaller.makeCall(RMISubstitute.createContext(session), new String[] { study },
						new StudyForwarderExecutable(m_devices.toArray(new String[m_devices.size()]), action
								.getListOwner(), m_sendUpdates, m_reportOnly));
			} catch (Exception e) {
				Helper.defaultCatch(e);
				return RunResult.FAIL;
			}

			return RunResult.OK;
		} else {
			// Devices are forwarded in list order, and the first failure returns FAIL, leaving
			// later devices unsent for this study.
			for (String device : m_devices) {
				if (!StudyForwarder.forwardStudy(session, null, study, device, action.getListOwner(), m_sendUpdates,
						m_rules, true))
					return RunResult.FAIL;
			}

			return RunResult.OK;
		}
	}

	@Override
	public RunResult checkFailedOrRetryCondition(Session is, String study) throws Exception {
		// if study dir doesn't exist: failed
		String studyDir = StudyToolbox.getStudyDir(study);
		if (studyDir == null) {
			m_infolog.syslog(3, "The study " + study + " 's directory doesn't exist, " + "so action " + getName()
					+ " doesn't run for that (failed)");

			return RunResult.FAIL;
		}

		return RunResult.OK;
	}

	@Override
	public boolean isOnlyTarget(String target) {
		if (target == null || action == null)
			return false;

		String myTargets = action.getSpecPart().getTargets();

		if (myTargets == null)
			return false;

		return target.equals(myTargets.trim());
	}

	@Override
	public boolean isAmongTargets(String target) {
		if (target == null || action == null)
			return false;

		String myTargets = action.getSpecPart().getTargets();

		if (myTargets == null)
			return false;

		StringTokenizer st = new StringTokenizer(myTargets, " ");

		while (st.hasMoreTokens()) {
			String tar = st.nextToken().trim();

			if (target.equals(tar))
				return true;
		}

		return false;
	}

	@Override
	public void removeTarget(Session session, String target) {
		if (target == null || action == null)
			return;

		if (isOnlyTarget(target)) {
			delete(session);

			Helper.DEBUG("target " + target + " removed from " + getName() + " action of " + action.getListOwner()
					+ " 's \"" + action.getListName() + "\" list - ACTION DELETED");
		} else {
			String myTargets = action.getSpecPart().getTargets();

			if (myTargets == null)
				return;

			String newTarget = "";
			StringTokenizer st = new StringTokenizer(myTargets, " ");

			while (st.hasMoreTokens()) {
				String tar = st.nextToken().trim();

				if (!target.equals(tar))
					newTarget += " " + tar;
			}

			// Drops the leading space added before each kept token, e.g. removing B from "A B C"
			// gives "A C".
			if (newTarget.length() > 0)
				newTarget = newTarget.substring(1);

			action.getSpecPart().setTargets(newTarget);

			try {
				ActionDbToolbox.saveAction(action);

				Helper.DEBUG("target " + target + " removed from " + getName() + " action of " + action.getListOwner()
						+ " 's \"" + action.getListName() + "\" list");
			} catch (SQLException e) {
				Helper.EXCEPTIONLOG(e);
			}
		}
	}

	@Override
	public void setList(String user, String listid) throws EPException {
		action = (ActionForward) ActionDbToolbox.loadAction(actionType, user, listid);
		if (action == null) {
			action = createEmptyAction();
			action.getCommonPart().setListName(listid);
			action.getCommonPart().setListOwner(user);
		}
	}

	@Override
	protected ActionForward createEmptyAction() {
		return new ActionForward();
	}

	@Override
	protected ActionType createActionType() {
		return ActionType.FORWARD;
	}

}
