/*
 * Runs the delete action for one study in one of four ways: purge filtered objects, drop
 * external-store commit references, obsolete the study, or delete it. runAction1 works out the
 * invalidate and obsolete flags from the delete mode. When no mode is set, it falls back to the
 * legacy immediate and purge-objects flags. For object purges, the action's filter entities become
 * Properties passed to rmiPurgeMatchingObjects, which either sends the call to the study's owner
 * device or runs purgeMatchingObjects locally. purgeMatchingObjects selects matching rows with the
 * same query builder that getObjectPurgeQuery uses.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.actions.ActionDelete;
import com.calretro.pacs.entities.actions.ActionFilterEntity;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ActionDbToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.singlestudy.PurgeMatchingObjectsCall;

import mellevex.dcprocessing.StudyRemover;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class DcDelete extends DcActionImpl<ActionDelete> {

	/**
	 * Field ids that getObjectFilters reads from request parameters; the TreeSet keeps them unique
	 * and in alphabetical order.
	 */
	static Set<String> OBJECT_FIELDS = new TreeSet<String>();

	static {
		OBJECT_FIELDS.add("CVTP");
		OBJECT_FIELDS.add("DOCT");
		OBJECT_FIELDS.add("MODA");
		OBJECT_FIELDS.add("SRDS");
		OBJECT_FIELDS.add("SPID");
	}

	/**
	 * Returns the shared static set itself, so a caller that modifies it changes the fields
	 * getObjectFilters reads everywhere.
	 */
	public static Set<String> getObjectFields() {
		return OBJECT_FIELDS;
	}

	/**
	 * Field manager bound to the one table named by the OBJECTTBL environment entry, the same
	 * table the purge query selects from.
	 */
	public class PurgeSelectorFieldManager extends IMBaseFieldManagerImpl {
		PurgeSelectorFieldManager() {
			super(new String[] { IMEnvBase.getEnv("OBJECTTBL") });
		}
	};

	/**
	 * True only with admin right and the archive config's Archive property equal to "external"; a
	 * missing property gives false because equals is called on the literal.
	 */
	public static boolean isMarkOnlyCheckboxDisplayable(boolean adminRight) {
		if (adminRight && "external".equals(IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "Archive"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each object field is run through the default field manager against the parameters, and only
	 * non-empty results are kept, so a request without filter values yields an empty Properties.
	 */
	public static Properties getObjectFilters(Map<String, String[]> params) {
		Properties filters = new Properties();
		for (Iterator<String> iter = OBJECT_FIELDS.iterator(); iter.hasNext();) {
			String fid = iter.next();
			String filter = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.processFilter(fid, params);
			if (filter.length() > 0) {
				filters.setProperty(fid, filter);
			}
		}
		return filters;
	}

	public static String getObjectPurgeQuery(Session session, Properties filters, String study) {
		// Inlines the study as an SQL string literal with each single quote doubled, e.g. O'X
		// becomes 'O''X'; a null study becomes the literal 'null'.
		return buildObjectPurgeQuery(session, filters, "'" + String.valueOf(study).replace("'", "''") + "'");
	}

	/**
	 * studyExpr is appended verbatim after STYIUID=, so callers pass either a quoted literal or a
	 * ? placeholder. Rows of the report and dictation SOP classes from the environment are
	 * excluded, and one AND clause is added per filter.
	 */
	private static String buildObjectPurgeQuery(Session session, Properties filters, String studyExpr) {
		StringBuilder query = new StringBuilder();
		query.append("select * from ").append(IMEnvBase.getEnv("OBJECTTBL"));
		query.append(" where STYIUID=").append(studyExpr);
		query.append(" and SOPCLUID NOT IN ('").append(IMEnvBase.getEnv("PBREPORT_SOPCLASS"));
		query.append("', '").append(IMEnvBase.getEnv("PBDICTATION_SOPCLASS"));
		query.append("', '1.2.840.10008.5.1.4.1.1.88.11' )"); // is SR

		// addCondition
		for (Enumeration<?> e = filters.propertyNames(); e.hasMoreElements();) {
			String n = (String) e.nextElement();
			String v = filters.getProperty(n);
			query.append(IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.getFilterAndClause(session, v, n));
		}

		Helper.DEBUG("DCDelete getObjectPurgeQuery:" + query);

		return query.toString();
	}

	public String getExtension() {
		return "del";
	}

	/**
	 * Returns OK on every path except a failed object purge; exceptions from the helpers propagate
	 * to the caller.
	 */
	public RunResult runAction1(Session session, String study) throws IOException, SQLException, IMException,
			RMIException, ClassNotFoundException
	{
		logging(session, study);
		String deleteMode = action.getSpecPart().getDeleteMode();
		boolean isInvalidate = false;
		boolean isObsolete = false;

		// A mode of Immediate sets invalidate and Obsolete sets obsolete; any other non-empty mode
		// sets neither. With no mode, the legacy immediate flag picks obsolete when purging
		// objects and invalidate otherwise, e.g. empty mode, immediate true and purgeObjects false
		// give invalidate=true, obsolete=false.
		if (deleteMode != null && deleteMode.length() > 0) {
			if ("Immediate".equals(deleteMode)) {
				isInvalidate = true;
			} else if ("Obsolete".equals(deleteMode)) {
				isObsolete = true;
			}
		} else if (action.getSpecPart().isImmediate()) { // == true
			if (action.getSpecPart().isPurgeObjects()) {
				isObsolete = true; // Old Purge Objects
			} else {// Old Purge Study
				isInvalidate = true;

			}
		}

		Helper.DEBUG("calculated immediate: " + isInvalidate + " obsolete: " + isObsolete);

		// An object purge ends the method here, so the mark-only and study branches below run only
		// when purgeObjects is off.
		if (action.getSpecPart().isPurgeObjects()) { // purge objects

			Properties filters = new Properties();
			for (ActionFilterEntity filter : action.getFilterEntities()) {
				filters.setProperty(filter.getFilterId(), filter.getFilterValue());
			}

			Syslog.debugLog("DcDelete",
					"Purge Objects in " + study + " ,filter is:" + Helper.toString(filters) + "; legacy immediate: "
							+ action.getSpecPart().isImmediate() + "; Delete Mode: "
							+ action.getSpecPart().getDeleteMode());

			// With no filters the query would match every object except the excluded SOP classes;
			// this case is logged and reported as OK without purging anything.
			if (filters.isEmpty()) {
				Helper.ERRORLOG("DeleteAction.purgeObjects",
						"Empty filter is set for " + action.getListOwner() + "/" + action.getListName() + " [skipping]");
				return RunResult.OK;
			}

			// Only Boolean.TRUE counts as success; FALSE or null from the remote or local purge
			// gives FAIL.
			return (Boolean.TRUE.equals(rmiPurgeMatchingObjects(RMISubstitute.createContext(session), filters,
					action.getListOwner(), action.getListName(), study, Boolean.valueOf(isInvalidate),
					Boolean.valueOf(isObsolete))) ? RunResult.OK : RunResult.FAIL);
		}

		Syslog.debugLog("DcDelete",
				"Purge " + study + " Mark Only: " + action.getSpecPart().isMarkOnly() + "; Keep report: "
						+ action.getSpecPart().isKeepReport() + "; legacy immediate: "
						+ action.getSpecPart().isImmediate() + "; Delete Mode: " + action.getSpecPart().getDeleteMode());
		// Mark only deletes no files: for each file in the study's DICOM repository directory,
		// except names starting with a dot, the external store's reference keyed study/filename is
		// removed. A null listing skips this.
		if (action.getSpecPart().isMarkOnly()) {// mark only
			String[] filenames = Helper.getDirectoryContentAsStringArray(RepositoryHandler.getLocation(Repository.DICOM,
					study));
			if (filenames != null) {
				// drop the commit reference of the configured external store device
				String commitReference = "commit_dev_" + IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "ExternalStore");
				for (int i = 0; i < filenames.length; i++) {
					if (!(filenames[i].startsWith("."))) {
						ReferenceCounter.removeReference("OBJECTFILE", study + "/" + filenames[i], commitReference);
					}
				}
			}
		} else {// purge study
			// Keep report passes the rule !report to the delete. It also sends an Obsolete mode
			// down the delete path instead of obsoleting.
			Vector<String> rules = null;
			if (action.getSpecPart().isKeepReport()) {
				rules = new Vector<String>();
				rules.add("!report");
			}
			if (isObsolete && !action.getSpecPart().isKeepReport()) {
				// A failed obsolete is only logged and the action still returns OK; a null session
				// records the user as system.
				if (!StudyRemover.obsoleteStudy(session, null, study, null, (session == null) ? "system" : session
						.getUser().getUserId())) {
					Helper.INFOLOG("Obsoleting study " + study + " didn't succeed");
				}
			} else {
				// The legacy immediate flag is passed here; the derived isInvalidate value is not
				// used on this path.
				StudyToolbox.deleteStudies(session, new String[] { study }, action.getListOwner(), false, rules == null ? null
						: rules.toArray(new String[rules.size()]), action.getSpecPart().isImmediate());
			}
		}
		return RunResult.OK;
	}

	/**
	 * For a non-order study on a device without its own object table, the purge is sent to the
	 * OwnerDevice recorded in the study's store state, and a missing OwnerDevice raises
	 * IMException. Otherwise it runs locally with the context's session.
	 */
	public static Boolean rmiPurgeMatchingObjects(RMIContext rmiContext, Properties filters, String user, String list,
			String study, Boolean isInvalidate, Boolean isObsolete) throws IMException, SQLException, IOException,
			ClassNotFoundException, RMIException
	{
		if (!StudyToolbox.isOrder(study) && DotcomConfig.selfDevice().isNoObjectTable()) {
			StoreState storestate = new StoreState(study);
			storestate.load();
			String ownerDevice = storestate.getAttribute("OwnerDevice");
			if (ownerDevice == null)
				throw new IMException("No OwnerDevice is set for study");
			return RMISubstitute.invokeThere(rmiContext, ownerDevice, new PurgeMatchingObjectsCall(filters,
					user, list, study, isInvalidate, isObsolete));
		} else {
			return purgeMatchingObjects(rmiContext.getSession(), filters, user, list, study, isInvalidate, isObsolete);
		}
	}

	/**
	 * Collects FNAME of every matching object, then removes all of them in one call. The log text
	 * says Purging when obsolete and Deleting otherwise. Returns TRUE even when nothing matched; a
	 * ClassNotFoundException from the remover is rethrown as IMException with only its message.
	 */
	static Boolean purgeMatchingObjects(Session session, Properties filters, String user, String list, String study,
			Boolean isInvalidate, Boolean isObsolete) throws SQLException, IMException, IOException, RMIException
	{
		Vector<String> purgeObjs = new Vector<String>();

		// Passing ? as studyExpr binds the study as parameter 1 instead of quoting it into the
		// SQL.
		PreparedStatement statement = IMEnv.getDB().prepareStatement(buildObjectPurgeQuery(session, filters, "?"));
		statement.setString(1, study);
		try (ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				Syslog.debugLog("DcDelete", "Purge Objects: " + study + "/" + rs.getString("FNAME"));
				purgeObjs.add(rs.getString("FNAME"));
			}
		}

		if (!purgeObjs.isEmpty()) {
			Syslog.debugLog("DcDelete", "There are objects to purge in study " + study + " calling removeFiles");
			try {
				String logMessage;
				if (isObsolete)
					logMessage = "Purging objects from action ";
				else
					logMessage = "Deleting objects from action ";

				logMessage += user + "/" + list;

				StudyRemover.rmiRemoveFiles(RMISubstitute.createContext(session), study, user, purgeObjs, logMessage,
						isObsolete.booleanValue(), isInvalidate.booleanValue());
			} catch (ClassNotFoundException cnfEx) {
				throw new IMException(cnfEx.getMessage());
			}
		}
		return Boolean.TRUE;
	}

	@Override
	public String getFID() {
		return "ADEL";
	}

	@Override
	protected ActionDelete createEmptyAction() {
		return new ActionDelete();
	}

	@Override
	protected ActionType createActionType() {
		return ActionType.DELETE;
	}

	@Override
	public void setList(String user, String listid) throws EPException {
		action = (ActionDelete) ActionDbToolbox.loadAction(actionType, user, listid);
		if (action == null) {
			action = createEmptyAction();
			action.getCommonPart().setListName(listid);
			action.getCommonPart().setListOwner(user);
		}
	}
}
