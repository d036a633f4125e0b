/*
 * Builds the worklist toolbar's action list for one session and request by checking rights one at
 * a time and appending an action descriptor for each granted action, each with a button mode and a
 * column id. The order in which actions are added is the order returned. Some actions also depend
 * on configuration: the web viewer variant comes from user preferences, the three custom
 * workstation slots from external application config, the scan button from the browser platform
 * and a license, and the hub move from this device's position in the hierarchy. getColIdList
 * reuses the same list to build column elements, leaving out batch and hidden entries.
 */
package com.calretro.pacs.common.actions;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingExternalApplicationData;
import com.calretro.pacs.modules.gwt.descriptors.settings.WebViewerTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeSharedWLWC;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.settings.service.toolbox.SettingsToolbox;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.ExternalApplicationConfig;

import mellevex.dotcom.DotcomConfig;
import mellevex.filters.IMFilter;
import mellevex.http.tabs.TabBean;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class WorklistActionProvider extends ActionProvider 
{
  /**
   * Returned by getVR and stamped on every column element built in getColIdList.
   */
  private static final String WORKLIST_BUTTON_COLID_VR = "wl";
  private static final String WORKLIST_BUTTON_TABLE = "TABLENAME_WORKLIST_BUTTONS";

    @Override
    public String getVR() {
        return WORKLIST_BUTTON_COLID_VR;
    }

    @Override
    public String getVirtualTableInternalName() {
        return WORKLIST_BUTTON_TABLE;
    }

    /**
     * This method provides actions for the Worklist toolbar
     * @param session - the start Session
     */
    @Override
    public List<ToolBar.ActionDescriptor> getAvailableActions(Session session, HttpServletRequest request) {
      // The InitiateRadar right is looked up by name, so NotFoundException just means the right is
      // not defined and the button is left out. A SessionException is printed and the remaining
      // checks still run.
      List<ToolBar.ActionDescriptor> lActions = new ArrayList<ToolBar.ActionDescriptor>();
      try {
      UserManagerFacade umf = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
        if (session.getRights().hasRight(umf.findRight(session.getEnvelope(), "InitiateRadar"))){
            lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.INITIATE_RADAR), ToolBar.ButtonMode.SINGLE, "WLIR"));
        }
      }
      catch (NotFoundException ex) {} //Empty catch block to reject exception of absent InitiateRadar right
      catch (SessionException e) {
	  e.printStackTrace();
      }

      if (session.getRights().hasRight(PacsRight.Delete)) {
          lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_DELETE), ToolBar.ButtonMode.ALWAYS, "WLDL"));
      }
      // Either right is enough. The button then appears for a null user id, for "@system", or for
      // a user with at least one forward target, so an ordinary user with no targets gets no
      // forward button.
      if (session.getRights().hasRight(PacsRight.ForwardExport) || session.getRights().hasRight(PacsRight.Copy)) { // Forward/Copy
          String user = session.getUser().getUserId();
          if (user == null || "@system".equals(user) || !MelviLorToolbox.getForwardTargets(user).isEmpty()) {
              lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_FORWARD), ToolBar.ButtonMode.ALWAYS, "WLFW"));
          }
      }
      // Merge is added in BATCH mode, which getColIdList skips, so it gets no column element while
      // edit and split do.
      if (session.getRights().hasRight(PacsRight.Edit)) { // Edit/Merge/Split:
          lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_EDIT), ToolBar.ButtonMode.ALWAYS, "WLED"));
          lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_MERGE), ToolBar.ButtonMode.BATCH, "WLME"));
          lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_SPLIT), ToolBar.ButtonMode.SINGLE, "WLSP"));
      }
      if (session.getRights().hasRight(PacsRight.Open)) {
        // Starts at the default and is only overridden when viewer selection is available. An
        // unknown or null preference string makes valueOf throw, which is logged and falls back to
        // the default.
        WebViewerTypeEnum webViewerType = WebViewerTypeEnum.getDefault();
        if( SettingsToolbox.isWebViewerSelectionAvailable() )
        {
          String userId = session.getUser().getUserId();
          String primaryGroupId = session.getUser().getPrimaryGroupId();
          PreferenceManager pm = PreferenceManager.loadUserPreferences(userId, primaryGroupId, false);
          if( !pm.success() ) {
          }
          String webViewerTypeString = pm.getResolvedValue(PreferenceEnum.WEBVIEWER_TYPE);
          try
          {
            webViewerType = WebViewerTypeEnum.valueOf(webViewerTypeString);
          }
          catch(Throwable t)
          {
            Helper.defaultCatch(t);
            webViewerType = WebViewerTypeEnum.getDefault();
          }
        }//if webViewerSelection
        // DIAGNOSTIC gives two buttons (open, and open with priors); any other type gives the
        // single standard web viewer button.
        if( WebViewerTypeEnum.DIAGNOSTIC.equals(webViewerType) )
        {
          lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_WEBVIEWER_DIAG_OPEN), ToolBar.ButtonMode.ALWAYS, ColidEnum.WLWD.toString()));
          lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_WEBVIEWER_DIAG_PRIORS_OPEN ), ToolBar.ButtonMode.ALWAYS, ColidEnum.WLWG.toString()));
        } else {
          lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_WEBVIEWER_OPEN), ToolBar.ButtonMode.ALWAYS, ColidEnum.WLWV.toString()));
        }
        lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_WORKSTATION_OPEN), ToolBar.ButtonMode.ALWAYS, "WLWO"));
        lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_WORKSTATION_GROUP_OPEN), ToolBar.ButtonMode.ALWAYS, "WLGO"));
        lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_PREPARE), ToolBar.ButtonMode.ALWAYS, "WLPR"));
        // Each custom slot WLWC1 to WLWC3 is offered only when its configured application type is
        // not NONE. Its mode is ALWAYS if that slot allows multiple studies, SINGLE otherwise.
        if (isWorstationPresent("WLWC1")) {
          lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_WORKSTATION_OPEN_CUSTOM1), 
                  getButtonMode("WLWC1"), "WLWC1"));
       }
       if (isWorstationPresent("WLWC2")) {
          lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_WORKSTATION_OPEN_CUSTOM2), 
                  getButtonMode("WLWC2"), "WLWC2"));
       }
       if (isWorstationPresent("WLWC3")) { 
          lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_WORKSTATION_OPEN_CUSTOM3), 
                  getButtonMode("WLWC3"), "WLWC3"));
       }
      }
      if (session.getRights().hasRight(PacsRight.Scan)) {
        // Scanning needs a Windows browser and license 64, but upload is added for every user with
        // the Scan right.
        if( new RequestInfo(request).getBrowserInfo().isWindows() && TabBean.hasLicense(64) ) 
          lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_SCAN_DOCUMENT), ToolBar.ButtonMode.SINGLE, "WLSC"));
        lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_UPLOAD_ATTACHMENT), ToolBar.ButtonMode.SINGLE, "WLUP"));
      }
      if (session.getRights().hasRight(PacsRight.Report)) {

          lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.APPROVE), ToolBar.ButtonMode.ALWAYS, "WLAP"));
      }
      // Details, lock status and multiple-mount status are added for every session, whatever its
      // rights.
      lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_DETAILS), ToolBar.ButtonMode.SINGLE, "WLDE"));
      
      // True only when this device is database-only and has no parent device. Any exception while
      // reading the config leaves it false, which hides the move action.
      boolean isTopMostCWL = false;
      try {
          // Move to another CWL: Support: for top-most CWL HUB
          isTopMostCWL = DotcomConfig.selfDevice().isDbOnly() && (null == DotcomConfig.selfParent());
      } catch (Throwable th) {
          // isTopMostCWL is false
      }
      if (isTopMostCWL && session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
          lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.MOVE_BETWEEN_HUBS), ToolBar.ButtonMode.ALWAYS, "WLMH"));
      }
      lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.LOCK_STATUS), ToolBar.ButtonMode.SINGLE, "WLBL"));
      lActions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.MULTIPLEMOUNT_STATUS), ToolBar.ButtonMode.SINGLE, "WLMM"));
      return lActions;
    }

    /**
     * No actions are prepended; the given list is returned as is.
     */
    @Override
    public List<String> prependActions(ListType listType, List<String> fields) {
        return fields;
    }

    @Override
    public List<ColIdElem> getColIdList(Session session, HttpServletRequest request) {
      // Recomputes the action list on each call, so the rights, preference and config reads above
      // run again every time.
      List<ToolBar.ActionDescriptor> actions = getAvailableActions(session, request);
      List<ColIdElem> lResult = new ArrayList<ColIdElem>();
      for(ToolBar.ActionDescriptor action : actions) {
          if (action.getMode() != ToolBar.ButtonMode.BATCH && action.getMode() != ToolBar.ButtonMode.HIDDEN) {
              EPTypeShared shared = new EPTypeShared();
              // Any of the three custom slots gets the open-in settings of all three slots, not
              // just its own. Every other action gets a plain EPTypeShared.
              if ("WLWC1".equals(action.getColId()) ||"WLWC2".equals(action.getColId()) ||"WLWC3".equals(action.getColId())) {
                shared = new EPTypeSharedWLWC(ExternalApplicationConfig.applicationOpenIn("WLWC1"),
                                              ExternalApplicationConfig.applicationOpenIn("WLWC2"),
                                              ExternalApplicationConfig.applicationOpenIn("WLWC3")
                                             );
              }
              lResult.add(new ColIdElem(action.getColId(), action.getDisplayMessage(),
                                        getVR(), false, shared, IMFilter.getDefaultSearchMode(action.getColId())));
        }
      }
      return lResult;
    }
    
    private static boolean isWorstationPresent(String colId) {
        // A slot counts as present unless its application type equals the config value of NONE.
        if (ExternalApplicationConfig.getApplicationTypeByColId(colId).equals(SettingExternalApplicationData.ExternalApplications.NONE.getConfigValue())) {
            return false;
        }
        return true;
    }
    
    private static ToolBar.ButtonMode getButtonMode(String colId) {
        // Example: a slot with multiple studies enabled yields ALWAYS, so its button stays usable
        // whatever the selection; otherwise it yields SINGLE.
        if (Boolean.valueOf(ExternalApplicationConfig.isMultipleStudiesEnabled(colId))) {
            return ToolBar.ButtonMode.ALWAYS;
        }
        return ToolBar.ButtonMode.SINGLE;
    }
}
