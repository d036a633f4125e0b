/*
 * Builds the data for the studies forward window: the title, the total size of the selected
 * studies, a per-study table with unforwardable studies highlighted, the allowed target devices
 * and web service targets, and the folder and media options. getWidgetData does the work, calling
 * getPageTitleFromParams for the title and GetDropDown for the media drop-downs. The session's
 * rights and the user's permitted forward targets are read once at the start, and they decide
 * which parts get filled in. Device rows come from the target table, or on a db-only node from the
 * devices the study databases report, plus the web service devices from the settings service.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardWidgetData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.rmisubstitute.call.studybatch.BatchStudyCaller;
import com.calretro.rmisubstitute.call.studybatch.ForwardDevCollectorExecutable;
import com.calretro.rmisubstitute.param.CheckedStudies;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.http.rmi.RMISubstitute;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.Defs;
import mellevex.jsputil.FolderToolbox;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.OperToolbox;
import mellevex.types.IMType;
import mellevex.types.number.IMTypeSSIZ;
import mellevex.types.string.IMTypePN;
import mellevex.util.DeviceConfig;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.UserPreferences;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ChoiceFormat;
import java.text.Format;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForwardToolbox 
{
  /**
   * Type looked up under "SSIZ"; getWidgetData uses it to turn the summed study size in bytes into
   * display text for the session.
   */
  static IMTypeSSIZ m_typeSSIZ = (IMTypeSSIZ) IMType.getTypeFor("SSIZ");
  static IMTypePN m_typePN  = (IMTypePN) IMType.getTypeFor("PN");
  static String m_tabPage = "cases/index.jsp";
  
  /** 
   * Generate the studies forward window's page title.
   * 
   * @param studies studies to be forwarded
   * @param partial whether only parts of the studies are forwarded
   * @return page title
   */
  public static String getPageTitleFromParams(List<String> studies, boolean partial)
  {
      // A partial forward gets a fixed title and the study count is not shown.
      if (partial)
          return LocalizedMessage.getSimpleMessage("CASES_FORWARD_PARTIAL");

      ChoiceFormat studyPlural = LocalizedMessage.getStudyPluralChoice();
      // ChoiceFormat uses the first text for any count below 2, including 0, and the second text
      // for 2 and above, so 1 study gives the singular phrase and 3 studies give the plural.
      ChoiceFormat toBeForwardedPlural = new ChoiceFormat(
              new double[]{1, 2},
              new String[]{LocalizedMessage.getSimpleMessage("CASES_FORWARD_TO_BE_FWD"), LocalizedMessage.getSimpleMessage("CASES_FORWARD_TO_BE_FWD_PLURAL")});

      // The study count is passed twice, once for each of the two choice formats in the compound
      // message.
      return LocalizedMessage.getCompoundMessage(
              "CASES_FORWARD_FORWARD",
              new Format[]{studyPlural, toBeForwardedPlural},
              new Object[]{studies.size(), studies.size()},
              true);
  }
  
  /**
   * Builds the forward window's data for the given study UIDs. studies must not be empty, because
   * the WHERE clause below is cut out of a string that would then be empty. Database and lookup
   * failures are logged and rethrown as EPException.
   */
  public static ForwardWidgetData getWidgetData(Session session, List<String> studies, boolean partial) throws EPException {
      UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
      // prepare the session context
      new Defs(session);
      boolean mediaLicenseOk = true;
      
      boolean canCopyToFolder;
      boolean useUncompressedSizes = false;
      boolean hasAdmin = session.getRights().hasAdminRight();
      
      boolean hasForwardRight = session.getRights().hasRight(PacsRight.ForwardExport);
      try {
          // A failed license check is only logged, and mediaLicenseOk then keeps its initial value
          // of true.
          mediaLicenseOk = TabBean.hasLicense(8);
      } catch (Throwable t) {
          Helper.defaultCatch(t);
      }
      // The user's permitted forward targets. ALLDEVS in this set permits every device, while
      // MEDIA and FOLDER permit media burning and copying to a folder.
      Set<String> validTargets = MelviLorToolbox.getForwardTargets(session.getUser().getUserId());
      // Media burning needs the forward right, the media license and either the MEDIA or the
      // ALLDEVS target.
      boolean canCreateMedia = hasForwardRight &&
                               mediaLicenseOk &&
                               (validTargets.contains(EPTypeSharedfw.MEDIA) ||
                                validTargets.contains(EPTypeSharedfw.ALLDEVS));
      // Copying to a folder is never offered for a partial forward.
      canCopyToFolder = !partial && session.getRights().hasRight(PacsRight.Copy) && (validTargets.contains(EPTypeSharedfw.FOLDER) || validTargets.contains(EPTypeSharedfw.ALLDEVS));
      
        // one bound parameter per selected study
        StringBuffer sbWhereGr = new StringBuffer(128);
        for (int i = 0; i < studies.size(); i++)
            sbWhereGr.append(" OR STYIUID=?");
        // Drops the leading " OR " (4 chars), so 3 studies give "STYIUID=? OR STYIUID=? OR
        // STYIUID=?". With no studies the buffer is empty and substring throws.
        String whereGr = sbWhereGr.substring(4);
      
        String[]  studyArray=studies.toArray(new String[0]);
        long tsize = 0;
        
        // The summed size is only queried for whole studies, so a partial forward shows a size of
        // 0.
        if (!partial) {
            String query = "select SUM(SUMSIZE) as s from " + IMEnvBase.getEnv("STUDYTBL") + " where " + whereGr;
            try { PreparedStatement sql = EPDBConnector.tl_instance().getDB().prepareStatement(query);
                  for (int i = 0; i < studyArray.length; i++)
                      sql.setString(i + 1, studyArray[i]);
                  ResultSet result = sql.executeQuery();
                  if (result.next()) {
                       // SUM yields null when no row matches. parseLong then throws
                       // NumberFormatException, which is ignored, and tsize stays 0.
                       try{tsize=Long.parseLong(result.getString("s"));} catch (NumberFormatException napoz) {}
                  }
                  result.close();
            } catch (SQLException e) {
                Helper.defaultCatch(e);
                throw EPException.generalError();
            }
        }    
        
        String stsize = m_typeSSIZ.display(Long.toString(tsize), null /* errorCode */, null /* errorMsgID */, session);
        
        // determine which studies can be forwarded
        CheckedStudies checkedStudies = null;
        try {
            // Any failure here, checked or unchecked, is logged and rethrown as an EPException.
            checkedStudies = OperToolbox.getForwardableStudies(session, studyArray);
        } catch (Exception e2) {
            Helper.defaultCatch(e2);
            throw EPException.toEPorGeneral(e2);
        }
        
        
        Map<String,OperToolbox.RowHighlight> highlights = null;
        // highlight the studies that cannot be forwarded as error rows
        if (checkedStudies.hasBadStudy()) {
            highlights = new HashMap<String,OperToolbox.RowHighlight>();
            // The same highlight object is mapped to every bad study UID.
            OperToolbox.RowHighlight errorHL = new OperToolbox.RowHighlight("BgErrorRow", null, null);
            
            for(Iterator<String> i = checkedStudies.getBadStudies().iterator(); i.hasNext();)
                highlights.put(i.next(), errorHL);
        }
        
        
        ForwardWidgetData fwd = null;
        try {
            // highlights stays null when every study can be forwarded.
            fwd = OperToolbox.getForwardWidgetData(session, studyArray, !partial, useUncompressedSizes, highlights);
        } catch (SQLException e1) {
            Helper.defaultCatch(e1);
            e1.printStackTrace();
            throw EPException.generalError();
        }
        
        if (useUncompressedSizes) {
            //replace the existing data with final data
            tsize = fwd.getTotalSize();
            stsize = m_typeSSIZ.display(Long.toString(tsize), null /* errorCode */, null /* errorMsgID */, session);
        }
        fwd.setTotalSizeStr(stsize);
        fwd.setTitleMsg(getPageTitleFromParams(studies, partial));
        fwd.setDevicesTitle(LocalizedMessage.getSimpleMessage("CASES_FORWARD_SELECT_TARGET"));

        //create the target devices table records
        if (hasForwardRight) {
        // Without the forward right no device or web service rows are added, but the folder and
        // media parts below are still set.
        try {
            // db-only node: list the devices collected from the databases holding the studies
            if (DotcomConfig.selfDevice().isDbOnly()) {
                // Gathers the device IDs that the batch call reports for the studies. The returned
                // set is changed below as rows are matched.
                Set<String> remoteDevIDs = BatchStudyCaller.makeCallCombined(RMISubstitute.createContext(session), studyArray, new ForwardDevCollectorExecutable());
                // look up each device in the local target table; the ones not found are listed without details
                if (!remoteDevIDs.isEmpty()) {
                    DotcomConfig dc = DotcomConfig.getConfig();
                    String whereIds= "(";
                    for (String id : remoteDevIDs) {
                        whereIds +="?,";
                    }
                    // Replaces the trailing comma with ")", so two IDs give "(?,?)". The isEmpty
                    // check above keeps the list from collapsing to just ")".
                    whereIds = whereIds.substring(0, whereIds.length()-1) + ")";
                    
                    StringBuilder query = new StringBuilder();
                    query.append("select * from "+IMEnvBase.getEnv("TARGETTBL")+" where ID in "+whereIds+" order by ID");
                    
                    try (PreparedStatement select = EPDBConnector.tl_instance().getDB().prepareStatement(query.toString())) {
                        int paramIndex = 1;
                        for (String id : remoteDevIDs) {
                            select.setString(paramIndex++, id);
                        }
                        ResultSet rs = select.executeQuery();
                        while (rs.next()) {
                            String name = rs.getString("ID");
                            // Local devices are skipped before the remove below, so they stay in
                            // the set and are skipped again in the second loop.
                            if (dc != null && dc.getDevice(name) != null) // skip local devices in any case
                                continue;
                            String ae = rs.getString("AE");
                            if (ae==null) ae="";
                            DeviceConfig devQR = new DeviceConfig(name);
                            boolean sendingUpdates = (devQR.getSendingUpdates() == DeviceConfig.DcBool.TRUE);
                            ForwardWidgetData.DevicesRecordRow recordRow = new ForwardWidgetData.DevicesRecordRow();
                            recordRow.setAE(ae);
                            recordRow.setName(name);
                            recordRow.setHost(rs.getString("HOSTNAME"));
                            recordRow.setPort( rs.getString("PORT"));
                            recordRow.setUpdates(sendingUpdates);
                            recordRow.setReportOnly(false);
                            
                            fwd.addDeviceRecord(recordRow);
                            
                            // Removing each matched ID leaves only the IDs that have no target
                            // table row. The next loop adds those with an empty AE, host and port.
                            remoteDevIDs.remove(name);
                        }
                    }
                    for (String id : remoteDevIDs) {
                        if (dc != null && dc.getDevice(id) != null) // skip local devices
                            continue;
                        ForwardWidgetData.DevicesRecordRow recordRow = new ForwardWidgetData.DevicesRecordRow();
                        recordRow.setAE("");
                        recordRow.setName(id);
                        recordRow.setHost("");
                        recordRow.setPort("");
                        recordRow.setUpdates(false);
                        recordRow.setReportOnly(false);
                        
                        fwd.addDeviceRecord(recordRow);
                    }
                }
            } else {
              DotcomConfig dc = DotcomConfig.getConfig();
              /**  open the device table **/
              String qTarget = "select * from " + IMEnvBase.getEnv("TARGETTBL") + "," + IMEnvBase.getEnv("DEVSERVTBL") + " WHERE ID=DEVICE AND SERVICE='StrP' order by ID";
              // Only devices that have a 'StrP' entry in the device service table are read, joined
              // on ID=DEVICE and sorted by ID.
              Statement sql = EPDBConnector.tl_instance().getDB().createStatement();
              ResultSet resultTarget = sql.executeQuery(qTarget);
              
              while (resultTarget.next()) {
                  // When the parent is db-only, rows of TYPE "P" are left out before any
                  // permission check.
                  if (DotcomConfig.isParentDbOnly()) {
                      if ("P".equals(resultTarget.getString("TYPE")))
                          continue; // skip shared records
                  }
                  String name = resultTarget.getString("ID");
                  Helper.DEBUG("forwardchecking:"+name);
                  // A device is listed when its ID is among the permitted targets or when ALLDEVS
                  // is.
                  if (validTargets.contains(name)||validTargets.contains(EPTypeSharedfw.ALLDEVS)) {
                          // With no configuration loaded, every permitted row is listed. Devices
                          // that the configuration does not know always pass the test below, and a
                          // db-only parent is dropped as well.
                          if (dc != null) {
                              DotcomDevice targetDev = dc.getDevice(name);
                              if (   targetDev != null 
                                  && (!name.equals(DotcomConfig.selfParent()) 
                                  && !(DotcomConfig.selfDevice().isChild(name))
                                  || targetDev.isDbOnly())
                                  ) {
                                  // of the local devices only the parent and own non-db-only children are listed
                                  Helper.DEBUG("forwardchecking:"+name+" not allowed");
                                      continue;
                              }
                          }
                      String disName = Helper.htmlEncode(name);
                      String ae = resultTarget.getString("AE");
                      DeviceConfig devQR = new DeviceConfig(name);
                      boolean sendingUpdates = (devQR.getSendingUpdates() == DeviceConfig.DcBool.TRUE);
                      ForwardWidgetData.DevicesRecordRow recordRow = new ForwardWidgetData.DevicesRecordRow();
                      if (ae==null) ae="";
                      recordRow.setAE(ae);
                      recordRow.setName(name);
                      recordRow.setHost(resultTarget.getString("HOSTNAME"));
                      recordRow.setPort( resultTarget.getString("PORT"));
                      recordRow.setUpdates(sendingUpdates);
                      recordRow.setReportOnly(false);
                      fwd.addDeviceRecord(recordRow);
                  }
  
            }
            resultTarget.close(); 
          }
          // Web service targets are added on both kinds of node, into their own list, and only
          // when they have a URL and are permitted.
          SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
          List<WebserviceDevice> devices = settings.getWebserviceDevices();
        
          for (WebserviceDevice device : devices) {
              String url = device.getUrl();
              if (url!=null) {
                  Helper.DEBUG("webservice device id:'"+device.getId());
                  if (validTargets.contains(device.getId())||validTargets.contains(EPTypeSharedfw.ALLDEVS)) {
          
                      ForwardWidgetData.DevicesRecordRow recordRow = new ForwardWidgetData.DevicesRecordRow();
                      recordRow.setAE("");
                      recordRow.setName(device.getId());
                      recordRow.setHost(device.getHostname());
                      recordRow.setPort(""+device.getPort());
                      recordRow.setUpdates(false);
                      recordRow.setReportOnly(false);
                      fwd.addWebserviceRecord(recordRow);
                  }
              }
              
          }
        } catch(Exception e) {
            // Any failure while building the device rows, SQL errors included, ends the call with
            // a general error.
            Helper.defaultCatch(e);
            e.printStackTrace();
            throw EPException.generalError();
        }
    }
    
    fwd.setFolderEnabled(canCopyToFolder);
    
    // The user's folder list is only loaded when copying to a folder is offered.
    if (canCopyToFolder)
        fwd.setSessionUserFolderList(FolderToolbox.getFolderDropDownData(session.getUser().getUserId()));
    
      // media options from the user preferences
    PreferenceManager pm = PreferenceManager.loadUserPreferences(session.getUser().getUserId(), session.getUser().getPrimaryGroupId(), false);
    Helper.DEBUG("forwardtoolbox media enabled:" + canCreateMedia);
    fwd.setMediaEnabled(canCreateMedia); 
    
    // Media options are taken from the user's resolved preferences, which are loaded above using
    // the user's primary group.
    if (canCreateMedia) {
        // content
        fwd.setMediaTypes(GetDropDown("BURN_MEDIA_TYPE", "BURN_MEDIA_OPTION_MEDIA_TYPE", UserPreferences.SELECT_MEDIA_TYPE, pm.getResolvedValue(PreferenceEnum.BURN_MEDIA_TYPE)));
        fwd.setCompression(GetDropDown("BURN_COMPRESSION", "BURN_MEDIA_OPTION_MEDIA_PROFILE", UserPreferences.SELECT_MEDIA_COMPRESSION, pm.getResolvedValue(PreferenceEnum.BURN_COMPRESSION)));
        // boolean values
        fwd.setAddViewer(pm.getResolvedValue(PreferenceEnum.BURN_ADD_VIEWER).equals("true"));
        // A preference counts as on only when its resolved value is exactly "true".
        fwd.setOmitSR(pm.getResolvedValue(PreferenceEnum.BURN_OMIT_SR).equals("true"));
        
        //defaultProfileUser
        DualPropsConfigReader burnCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/cdburn.conf",IMEnvBase.getEnv("CASES_HOME")+"/cfg/cdburn.conf");
        // The burn config is read from the file under CONF and the one under CASES_HOME. A
        // profileuser of "_self_", which is also the value used when none is set, means the
        // session's own user.
        String defUser = burnCfg.getProperty("profileuser", "_self_");
        if (defUser.equals("_self_"))
            defUser = session.getUser().getUserId();
        fwd.setDefaultProfileUser(defUser);
        
    }
      
      return fwd;
  }

  /**
   * Builds a preference drop-down. Its label is the localized message, its items are the option
   * values with their display texts in the options' order, and value is the preselected item.
   */
  private static SettingDropDown GetDropDown(String property, String message, UserPreferences.Select selectofoptions, String value) {
      SettingDropDown result = new SettingDropDown(property);
      result.setLocalizedLabel(LocalizedMessage.getSimpleMessage(message));
      for (UserPreferences.Option opt:selectofoptions.getOptions()) {
          result.addItem(opt.getValue(), opt.getDisplay());
      }
      result.setValue(value);
      return result;
  }
}
