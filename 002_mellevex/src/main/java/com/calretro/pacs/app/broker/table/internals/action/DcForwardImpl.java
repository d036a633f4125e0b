/*
 * Forwards each study of a list to the devices named in the action's space-separated targets
 * string, and edits that string when a target is removed. initRun must run before runAction1. It
 * resets m_sendUpdates, m_rules and m_devices and refills them from the action's spec part,
 * looking up each target's TYPE in the table named by the TARGETTBL environment value. runAction1
 * then forwards the study to each device in turn, stopping at the first failure. isOnlyTarget,
 * isAmongTargets and removeTarget all read the same targets string, and removeTarget either
 * deletes the whole action or saves a reduced string.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.common.interfaces.action.DcForward;
import com.calretro.pacs.entities.actions.ActionForward;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.ActionDbToolbox;

import mellevex.dcprocessing.StudyForwarder;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.util.Helper;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class DcForwardImpl extends DcActionImpl<ActionForward>implements DcForward {
	static final int MIN_TARGETS_SIZE=3;
	static final int MAX_TARGETS_SIZE=10;

	/**
	 * Clamps the target count into the range 3 to 10: one target gives 3, twelve give 10, and five
	 * stay 5.
	 */
	public static int getTargetSize(Collection<String> targets)
	{
		int s = targets.size();
		if (s<MIN_TARGETS_SIZE) return MIN_TARGETS_SIZE;
		if (s>MAX_TARGETS_SIZE) return MAX_TARGETS_SIZE;
		return s;
	}
	/**
	 * Splits on spaces, so runs of spaces give no empty tokens and duplicates collapse; for
	 * example "a  b a" gives {a, b}, and null gives an empty set.
	 */
	public static Set<String> str2set(String str)
	{
		HashSet<String> values = new HashSet<>();
		if (str==null) return values;
		
		StringTokenizer st = new StringTokenizer(str, " ");
		while(st.hasMoreTokens())
		{
			values.add(st.nextToken());
		}
		return values;
	}
	/**
	 * Does the reverse of str2set, with values in the set's iteration order; null stays null and
	 * an empty set gives "".
	 */
	public static String set2str(Set<String> set)
	{
		if (set==null) return null;
		if (set.size()==0) return "";
		StringBuffer sb = new StringBuffer(256);
		for(String value : set)
		{
			sb.append(' ').append(value);
		}
		// Drops the leading space that the loop puts before the first value.
		return sb.substring(1);
	}
	@Override
	protected ActionForward createEmptyAction() {
		return new ActionForward();
	}
	
	/** whether to send study updates. */
	  boolean m_sendUpdates;

	/** list of rules to be used instead of default ones. null for normal study forwarding. */
	Vector<String> m_rules;

	/** target devices the study is forwarded to. */
	Vector<String> m_devices;
	
	@Override
	public String getExtension() {
		return "fwd";
	}
	
	@Override
	public DcAction.InitStatus initRun(Session session) throws Exception {
		// Clears the state of any earlier run before it is refilled below.
		m_sendUpdates = false;
		m_rules = null;
		m_devices = null;

		// Updates are sent unless the spec part sets noupdates.
		m_sendUpdates = !action.getSpecPart().isNoupdates();

        // Report-only limits forwarding to the single rule "report"; otherwise m_rules stays null,
        // which means normal forwarding.
        if (action.getSpecPart().isReportonly()) {
            m_rules = new Vector<String>();
            m_rules.add("report");
        }

		String hosts=action.getSpecPart().getTargets();
		m_devices = new Vector<String>();

		boolean hasPrefetchDevice = false;

		StringTokenizer st = new StringTokenizer(hosts, " ");
		while(st.hasMoreTokens())
		{
			String host=st.nextToken();
			// The table name is read from the environment for each token, so each target ID is
			// matched against the current TARGETTBL.
			String query = "select TYPE from "+IMEnvBase.getEnv("TARGETTBL")+" where ID=?";

			try( SmartPreparedStatement sps = EPDBConnector.getCachedSps(query) ) {
				sps.setStringArg(1, host);
				try {
					try( ResultSet resultSet = sps.executeQuery() )
					{
						// An unknown device is logged and skipped, so it never reaches m_devices.
						if (!resultSet.next()) {
							m_infolog.syslog(3,"Device '"+host+"' was not found");
						}
						else
						{
							// A null TYPE makes toUpperCase throw NullPointerException, which the
							// catch below turns into adding the host as a target.
							String type = resultSet.getString("TYPE").toUpperCase();

							// Devices whose type starts with W or V are not forwarded to, but they
							// are remembered so that a list made only of them ends as SKIP rather
							// than FAILED.
							if( type.startsWith("W") || type.startsWith("V") ) {
								hasPrefetchDevice = true;
							} else {
								m_devices.add(host);
							}
						}
					}
				} catch( NullPointerException npe ) {
					// a device without a type is still used as a target
					m_devices.add(host);
				}
			} catch (SQLException sqlEx)
			{
				m_infolog.syslog(3, "SQL Exception was caught while checking target devices: "+Helper.throwable2String(sqlEx));
				// The SQL error is logged and rethrown, so initRun stops at the first failing
				// lookup.
				throw sqlEx;
			}
		}
		
		// For example, targets "A B", where A has type W and B is not found, leave m_devices empty
		// with hasPrefetchDevice set, giving SKIP; if every target is unknown the result is
		// FAILED.
		if( m_devices.isEmpty() ) {
			return hasPrefetchDevice ? DcAction.InitStatus.SKIP : DcAction.InitStatus.FAILED;
		} else {
			return DcAction.InitStatus.OK;
		}
	}
	
	@Override
	public RunResult runAction1(Session session, String study) throws IOException {
		logging(session, study);
		// Devices are tried in the order of the targets string; on a failure FAIL is returned and
		// the later devices are not tried.
		for (String device : m_devices ) {
			if( ! StudyForwarder.forwardStudy(session, null, study, device, action.getListOwner(), m_sendUpdates, m_rules, true) ) {
				return RunResult.FAIL;
			}
		}
		return RunResult.OK ;
	}

	@Override
	public RunResult checkFailedOrRetryCondition(
			Session session, String study)throws Exception {
		// The study fails when StudyToolbox reports no directory for it.
		String studyDir = StudyToolbox.getStudyDir(study);
		if (studyDir==null)
		{
		  m_infolog.syslog(3,"The study "+study+" 's directory doesn't exist, so action "+getName()+" doesn't run for that (failed)");
		  return RunResult.FAIL;
		}
		return RunResult.OK;
	}
	@Override
	public boolean isOnlyTarget(String target) {
		if (target==null || action==null) return false;
		String myTargets = action.getSpecPart().getTargets();
		if (myTargets==null) return false;
		// Compares against the whole trimmed string, so "A" matches " A " but not "A B".
		return target.equals(myTargets.trim());
	}
	
	@Override
	public boolean isAmongTargets(String target) {
		if (target==null || action==null) return false;
		String myTargets = action.getSpecPart().getTargets();
		if (myTargets==null) return false;
		
		StringTokenizer st = new StringTokenizer(myTargets, " ");
		String tar;
		while(st.hasMoreTokens())
		{
			tar=st.nextToken().trim();
			if (target.equals(tar)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void removeTarget(Session session, String target) {
		if (target==null || action==null) return ;
		// When the target is the only one, the whole action is deleted instead of being left with
		// an empty targets string.
		if (isOnlyTarget(target)==true)
		{
			delete(session);
			Helper.DEBUG("target " + target + " removed from " + getName() + 
					" action of " + action.getListOwner() + " 's \"" + action.getListName() + "\" list - ACTION DELETED");
		}
		else
		{
			String myTargets = action.getSpecPart().getTargets();
			if (myTargets==null) return;
			String newTarget="";
			StringTokenizer st = new StringTokenizer(myTargets, " ");
			String tar;
			while(st.hasMoreTokens())
			{
				tar=st.nextToken().trim();
				if (target.equals(tar)==false) {
					// Rebuilds the string without the removed target; every other token, including
					// duplicates, is kept.
					newTarget+=" "+tar;
				}
			}
			// For example, removing B from "A B C" builds " A C", and stripping the first
			// character gives "A C".
			if (newTarget.length()>0) newTarget=newTarget.substring(1);
			action.getSpecPart().setTargets(newTarget);
			try {
				ActionDbToolbox.saveAction(action);
				Helper.DEBUG("target " + target + " removed from " + getName() + 
						" action of " + action.getListOwner() + " 's \"" + action.getListName() + "\" list");
			} catch (SQLException e) {
				Helper.EXCEPTIONLOG(e);
			}
		}
	}
	@Override
	public void setList(String user, String listid) throws EPException {
		// Uses the saved action for this owner and list, or else a new empty one owned by user
		// with listid as its list name.
		action = (ActionForward) ActionDbToolbox.loadAction(actionType, user, listid) ;
		if (action==null)
		{
			action = createEmptyAction();
			action.getCommonPart().setListName(listid);
			action.getCommonPart().setListOwner(user);
		}
	}
	@Override
	protected ActionType createActionType() {
		return ActionType.FORWARD;
	}
}
