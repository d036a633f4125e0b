/*
 * Deletes whole studies or selected objects of studies as a stored delete action specifies.
 * runAction1 first needs a DICOM location for the study, then derives invalidate and obsolete
 * flags from the delete mode or, when no mode is stored, from the legacy immediate and
 * purge-objects flags. With purge-objects set it turns the action's filters into properties for
 * rmiPurgeMatchingObjects, which runs purgeMatchingObjects here or on the device owning the study;
 * getObjectPurgeQuery builds the select that picks those objects. Otherwise it drops object
 * references (mark only), obsoletes the study or deletes it, optionally keeping reports.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.actions.ActionDelete;
import com.calretro.pacs.entities.actions.ActionFilterEntity;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.ActionDbToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.singlestudy.PurgeMatchingObjectsCall;

import mellevex.dcprocessing.StudyRemover;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class DcDelete extends DcActionImpl<ActionDelete>
{
	/**
	 * Field manager bound to the mapped object table that getObjectPurgeQuery selects from.
	 */
	public class PurgeSelectorFieldManager extends IMBaseFieldManagerImpl
	{
		PurgeSelectorFieldManager()
		{
			super(new String[] {ObjectDB.MAPPEDOBJTABLE});
		}	
	}

	/**
	 * Object-level field ids usable in purge filters; the TreeSet keeps them sorted and without
	 * duplicates, and getObjectFields returns this same set.
	 */
	static Set<String> OBJECT_FIELDS = new TreeSet<String>();

	static
	{
		OBJECT_FIELDS.add("CVTP"); // Content Type
		OBJECT_FIELDS.add("DOCT"); // Document Type Code
		OBJECT_FIELDS.add("MODA"); // Modality
		OBJECT_FIELDS.add("SRDS"); // Series Description
		OBJECT_FIELDS.add("SPID"); // Procedure ID
	}
	
	public static Set<String> getObjectFields()
	{
		return OBJECT_FIELDS;
	}
	
	/**
	 * True only for admins when the Archive setting of the archive configuration is "external"; an
	 * absent setting gives false.
	 */
	public static boolean isMarkOnlyCheckboxDisplayable(boolean adminRight)
	{
		if(adminRight && "external".equals(IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "Archive")))
			return true;
		return false;
	}
	
	/**
	 * Each field id is run through the default field manager against the parameters, and only
	 * non-empty results are kept, so a field without a value adds no property.
	 */
	static public Properties getObjectFilters(Map<String, String[]> params)
	{
		Properties filters = new Properties();
		for (Iterator<String> iter = OBJECT_FIELDS.iterator(); iter.hasNext(); )
		{
			String fid = iter.next();
			String filter = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.processFilter(fid, params);

			if (filter.length() > 0)
			{
				filters.setProperty(fid, filter);				
			}
		}
		
		return filters;
	}
	
	static public SmartPreparedStatement getObjectPurgeQuery(Session session, Properties filters, String study, String orderClause) 
		throws SQLException
	{
		// The object table is mapped for this study before MAPPEDOBJTABLE is used in the query
		// text.
		ObjectDB.mapObjectTable(study);

		StringBuilder query = new StringBuilder();

		query.append("select * from ").append(ObjectDB.MAPPEDOBJTABLE);
		query.append(" where STYIUID=?");
		// Objects of three SOP classes, two taken from environment settings and one fixed, are
		// excluded and so are never selected for purging.
		query.append(" and SOPCLUID NOT IN ('").append(IMEnvBase.getEnv("PBREPORT_SOPCLASS"));
		query.append("', '").append(IMEnvBase.getEnv("PBDICTATION_SOPCLASS")).append("', '");
		query.append("1.2.840.10008.5.1.4.1.1.88.11").append("' )");
		// Each filter adds a clause built by the default field manager; only the first
		// placeholder, the study UID, is bound below.
		Enumeration<?> e = filters.propertyNames();
		while (e.hasMoreElements())
		{
			String n = (String)e.nextElement();
			String v = filters.getProperty(n);
			query.append(IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.getFilterAndClause(session, v, n));
		}

		// The order clause is appended directly after the conditions; null adds none.
		if (orderClause != null)
		{
			query.append(orderClause);
		}

		SmartPreparedStatement sps = EPDBConnector.getCachedSps(query.toString());

		sps.setStringArg(1, study);

		Helper.DEBUG("DCDelete getObjectPurgeQuery:"+query);

		return sps;
	}

  @Override
  public String getExtension() {
    return "del";
  }

  @Override
  public DcActionImpl.RunResult runAction1(Session session, String study) throws IOException, SQLException, IMException, RMIException, ClassNotFoundException {
    logging(session, study);

    String studyDir = null;
    try {
      studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
    } catch (IMMultipleMountException e) {
      return RunResult.FAIL;
    }

    // Both a multiple-mount error and an unknown study end as FAIL before any file is touched.
    if (studyDir == null)
      return RunResult.FAIL;

    // Mode "Immediate" sets isInvalidate, "Obsolete" sets isObsolete, and any other non-empty mode
    // sets neither; with no mode, legacy immediate plus purge-objects gives obsolete, immediate
    // alone gives invalidate, and not immediate gives neither.
    String deleteMode = action.getSpecPart().getDeleteMode();
    boolean isInvalidate = false;
    boolean isObsolete = false;
    if (deleteMode != null && deleteMode.length() > 0){
      if ("Immediate".equals(deleteMode)){
        isInvalidate = true;
      } else if ("Obsolete".equals(deleteMode)){
        isObsolete = true;
      }
    } else{
      // to support previous version
      if (action.getSpecPart().isImmediate()){
        if (action.getSpecPart().isPurgeObjects()){
          isObsolete = true;
        } else{
          isInvalidate = true;
        }
      }
    }
    Helper.DEBUG("calculated immediate: "+isInvalidate+" obsolete: "+isObsolete);
    if (action.getSpecPart().isPurgeObjects()){
      Properties filters = new Properties();

      // If the same filter id appears twice, the later value replaces the earlier.
      for (ActionFilterEntity filter : action.getFilterEntities()){
        filters.setProperty(filter.getFilterId(), filter.getFilterValue());
      }

      Syslog.debugLog("DcDelete","Purge Objects in "+study+" ,filter is:"+Helper.toString(filters)+"; legacy immediate: "+action.getSpecPart().isImmediate()+"; Delete Mode: "+action.getSpecPart().getDeleteMode());

      // An empty filter set is skipped with OK, since with no filter clauses the purge query would
      // match every object of the study outside the excluded SOP classes.
      if (filters.isEmpty()){
        Helper.ERRORLOG("DeleteAction.purgeObjects", "Empty filter is set for " + action.getListOwner() + "/" + action.getListName() + " [skipping]");
        return RunResult.OK;
      }
      // Anything but Boolean.TRUE, null included, maps to FAIL.
      return Boolean.TRUE.equals(rmiPurgeMatchingObjects(RMISubstitute.createContext(session), filters, action.getListOwner(), action.getListName(), study, isInvalidate, isObsolete)) ? RunResult.OK : RunResult.FAIL;
    } else{
      Syslog.debugLog("DcDelete","Purge "+study+" Mark Only: "+action.getSpecPart().isMarkOnly()+"; Keep report: "+action.getSpecPart().isKeepReport()+"; legacy immediate: "+action.getSpecPart().isImmediate()+"; Delete Mode: "+action.getSpecPart().getDeleteMode());
      // Mark only leaves the files in place and, for each file not starting with a dot, removes
      // its reference under the commit reference built from the ExternalStore setting.
      if (action.getSpecPart().isMarkOnly()){
        String[] filenames = Helper.getDirectoryContentAsStringArray(studyDir);
        if (filenames != null) {
          String commitReference = "commit_dev_" + IMEnv.getConfigProperty(IMEnv.ARCHIVE_CONF, "ExternalStore");
          for (int i = 0; i < filenames.length; i++) {
            if (filenames[i].startsWith(".")){
              continue;
            }
            ReferenceCounter.removeReference("OBJECTFILE", study + "/" + filenames[i], commitReference);
          }
        }
      } else{
        Vector<String> rules = null;
        if (action.getSpecPart().isKeepReport()){
          rules = new Vector<String>();
          rules.add("!report");
        }
        // Obsoleting is used only when reports need not be kept, so keep-report with an obsolete
        // mode falls through to deleteStudies; a failed obsolete is only logged and the run still
        // returns OK.
        if(isObsolete && !action.getSpecPart().isKeepReport()){
          if (!StudyRemover.obsoleteStudy(session, null, study, null, (session == null) ? "system" : session.getUser().getUserId())){
            Helper.INFOLOG("Obsoleting study "+study+" didn't succeed");
          }
        } else{
          StudyToolbox.deleteStudies(session, new String[]{study}, action.getListOwner(), false, rules == null ? null : rules.toArray(new String[rules.size()]), action.getSpecPart().isImmediate());
        }
      }
    }

    return RunResult.OK;
  }

  /**
   * When the study is not an order and this device keeps no object table, the call is run on the
   * device named by the study's OwnerDevice attribute, and a missing attribute raises IMException;
   * otherwise purgeMatchingObjects runs here with the context's session.
   */
  static public Boolean rmiPurgeMatchingObjects(RMIContext rmiContext, Properties filters, String user, String list, String study, Boolean isInvalidate, Boolean isObsolete) throws IMException, SQLException, IOException, ClassNotFoundException, RMIException {
      if(!StudyToolbox.isOrder(study) && DotcomConfig.selfDevice().isNoObjectTable()) {
          StoreState storestate = new StoreState(study);
          storestate.load();
          String ownerDevice = storestate.getAttribute("OwnerDevice");
          if(ownerDevice == null) 
          	throw new IMException("No OwnerDevice is set for study"); 
          
          return RMISubstitute.invokeThere(rmiContext, ownerDevice, new PurgeMatchingObjectsCall(filters, user, list, study, isInvalidate, isObsolete));
      }
      else {
          return purgeMatchingObjects(rmiContext.getSession(), filters, user, list, study, isInvalidate, isObsolete);
      }
  }


  /**
   * Collects the FNAME of every object the purge query matches and removes them in one
   * rmiRemoveFiles call; with no matches nothing is removed. It returns TRUE whenever it does not
   * throw, and a ClassNotFoundException from the removal is rethrown as IMException.
   */
  static Boolean purgeMatchingObjects(Session session, Properties filters, String user, String list, String study, Boolean isInvalidate, Boolean isObsolete) throws SQLException, IMException, IOException, RMIException {
    Vector<String> purgeObjs = new Vector<String>();
    try (SmartPreparedStatement sps = getObjectPurgeQuery(session, filters, study, null)) {
      try (ResultSet rs = sps.executeQuery()) {
        while (rs.next()) {
          Syslog.debugLog("DcDelete", "Purge Objects: " + study + "/" + rs.getString("FNAME"));
          purgeObjs.add(rs.getString("FNAME"));
        }
      }
    }
    if (!purgeObjs.isEmpty()) {
      Syslog.debugLog("DcDelete", "There are objects to purge in study " + study + " calling removeFiles");
      try {
        // For user "u" and list "l" the message is "Purging objects from action u/l" in obsolete
        // mode and "Deleting objects from action u/l" otherwise.
        String logMessage;
        if (isObsolete){
          logMessage = "Purging objects from action ";
        } else{
          logMessage = "Deleting objects from action ";
        }
        logMessage = logMessage+user+"/"+list;
        StudyRemover.rmiRemoveFiles(RMISubstitute.createContext(session), study, user, purgeObjs, logMessage, isObsolete, isInvalidate);
      } catch (ClassNotFoundException cnfEx) {
        throw new IMException(cnfEx.getMessage());
      }
    }
    return Boolean.TRUE;
  }

  @Override
  public String getFID()
  {
    return "ADEL";
  }
  
  @Override
  public void setList(String user, String listid) throws EPException
  {
    action = (ActionDelete) ActionDbToolbox.loadAction(actionType, user, listid);

    if( action == null ) {
      action = (ActionDelete) createEmptyAction();

      action.getCommonPart().setListName(listid);
      action.getCommonPart().setListOwner(user);
    }
  }

  @Override
  protected ActionDelete createEmptyAction()
  {
    return new ActionDelete();
  }

  @Override
  protected ActionType createActionType()
  {
    return ActionType.DELETE;
  }
}
