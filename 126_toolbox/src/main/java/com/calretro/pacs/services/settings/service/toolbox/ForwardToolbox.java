/*
 * Builds the data behind a forward dialog for a list of study UIDs. getWidgetData sums the stored
 * size of the studies with one SQL query and splits them into forwardable and non-forwardable ones
 * through OperToolbox, which also produces the base widget data with error highlights. It then
 * fills in the title, the target devices this user may forward to, the folder lists, the burn
 * option drop-downs from the user's preferences and the profile-user choice. Database, message and
 * I/O failures are printed and rethrown as EPException, so the caller gets either complete data or
 * an exception.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.common.descriptors.usermanager.PacsRight;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.forward.ForwardWidgetData;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.Defs;
import mellevex.jsputil.FolderToolbox;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.OperToolbox;
import mellevex.types.IMType;
import mellevex.types.number.IMTypeSSIZ;
import mellevex.types.string.IMTypePN;
import mellevex.types.string.IMTypefw;
import mellevex.util.DeviceConfig;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.UserPreferences;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ChoiceFormat;
import java.text.Format;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForwardToolbox {
    /**
     * Looked up once when the class is loaded and shared by all calls; it formats the summed study
     * size for the session.
     */
    static IMTypeSSIZ     m_typeSSIZ    = (IMTypeSSIZ) IMType.getTypeFor("SSIZ");
    static IMTypePN       m_typePN      = (IMTypePN) IMType.getTypeFor("PN");
    static String         m_tabPage     = "cases/index.jsp";
    
    
    /**
     * Passes the study count twice, once to the shared study plural choice and once to the "to be
     * forwarded" choice, so both words in the compound message agree with the number of studies.
     */
    public static String getPageTitleFromParams(List<String> studies) throws IMException, IOException {
        ChoiceFormat studyPlural  = LocalizedMessage.getStudyPluralChoice();
        // With limits 1.0 and 2.0, a count of 1 picks the singular text and 2 or more the plural.
        // A count of 0 lies below the first limit, so ChoiceFormat also picks the singular.
        ChoiceFormat toBeForwardedPlural = new ChoiceFormat(
                new double[] { 1.0, 2.0 },
                new String[] {
            LocalizedMessage.getSimpleMessage("CASES_FORWARD_TO_BE_FWD"),
            LocalizedMessage.getSimpleMessage("CASES_FORWARD_TO_BE_FWD_PLURAL")
        });
        String tmpTitleMsg = LocalizedMessage.getCompoundMessage(
                "CASES_FORWARD_FORWARD",
                new Format [] { studyPlural, toBeForwardedPlural },
                new Object [] { studies.size(), studies.size() }, true);
        return tmpTitleMsg;
    }
    
    /**
     * studies must be non-empty, because the separator trimming below would otherwise throw
     * StringIndexOutOfBoundsException. Rights and the user id are all read from the session.
     */
    public static ForwardWidgetData getWidgetData(Session session, List<String> studies) throws EPException {
        UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
        new Defs(session);
        session.getRights().hasAdminRight();
        boolean useUncompressedSizes     = false;
        boolean hasBurnLicense = false;
        boolean hasForwardRight = session.getRights().hasRight(PacsRight.ForwardExport);
        // Target ids this user may forward to. An IMTypefw.ALLDEVS entry admits every device in
        // the filter further down.
        Set<String > validTargets = MelviLorToolbox.getForwardTargets(session.getUser().getUserId());
        boolean residesMultipleHubs = false;
        boolean canCreateMedia = hasForwardRight && hasBurnLicense && (validTargets.contains(IMTypefw.MEDIA) || validTargets.contains(IMTypefw.ALLDEVS));
        String parGr = null;
        String linkGr = null;
        String whereGr = null;
        StringBuffer sbGr = new StringBuffer(128);
        StringBuffer sbLinkGr = new StringBuffer(128);
        StringBuffer sbWhereGr = new StringBuffer(128);
        // Builds three strings in one pass, each with a leading separator that is cut off below.
        // For ["A","B"] they become "A B", "cGr=A&cGr=B" and "STYIUID=? OR STYIUID=?", so the
        // WHERE clause has exactly one placeholder per study.
        for (int i = 0; i < studies.size(); i++) {
            sbGr.append(" ").append(studies.get(i));
            sbLinkGr.append("&cGr=").append(studies.get(i));
            sbWhereGr.append(" OR STYIUID=?");
        }
        parGr = sbGr.substring(1);
        linkGr = sbLinkGr.substring(1);
        whereGr = sbWhereGr.substring(4);
        long tsize = 0L;
        // Sums SUMSIZE over every row of the study table, whose name comes from the STUDYTBL
        // setting, that matches any of the UIDs, giving a single row with column s.
        String query = "select SUM(SUMSIZE) as s from "+IMEnvBase.getEnv("STUDYTBL") + " where " + whereGr;
        try {
            PreparedStatement sql = IMEnv.getDB().prepareStatement(query);
            // bind one study UID per placeholder
            for (int i = 0; i < studies.size(); i++) {
                sql.setString(i + 1, studies.get(i));
            }
            ResultSet result = sql.executeQuery();
            if (result.next()) {
                try {
                    // If no study matches, SUM yields SQL NULL, getString returns null and
                    // parseLong throws NumberFormatException, so tsize stays 0.
                    tsize = Long.parseLong(result.getString("s"));
                } catch (NumberFormatException e) {
                }
            }
            result.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new EPException(e);
        }
        // This formatted total is the value passed to setTotalSizeStr, unless the
        // uncompressed-size branch below recomputes it from the widget data.
        String stsize = m_typeSSIZ.display(Long.toString(tsize), null, null, session);

        // Splits the UIDs into good and bad studies. Only the bad ones affect the highlighting.
        OperToolbox.CheckedStudies checkedStudies = OperToolbox.getForwardableStudies(studies.toArray(new String[0]));
        
        Collection<String> badStudies = checkedStudies.getBadStudies();
        for (String staffel : badStudies) {
        }
        Collection<String> goodStudies = checkedStudies.getGoodStudies();
        for (String staffel : goodStudies) {
        }

        // If there are bad studies to be shown, highlight them.
        Map<String, OperToolbox.RowHighlight> highlights = null;
        if (checkedStudies.hasBadStudy()) {
            highlights = new HashMap<>();
            // One shared RowHighlight with the style "BgErrorRow" is mapped to each bad UID.
            // highlights stays null when every study passes.
            OperToolbox.RowHighlight errorHL = new OperToolbox.RowHighlight("BgErrorRow", null, null);
            Iterator<String> badStud = checkedStudies.getBadStudies().iterator();
            while (badStud.hasNext()) {
                highlights.put(badStud.next(), errorHL);
            }
        }
        
        
        ForwardWidgetData fwd = null;
        try {
            // Produces the base widget data from the same UIDs and the highlight map. Any I/O, SQL
            // or IM failure here aborts the whole call.
            fwd = OperToolbox.getForwardWidgetData(session, studies.toArray(new String[0]), true, useUncompressedSizes, highlights);
        } catch (IOException | SQLException | IMException e1) {
            e1.printStackTrace();
            throw new EPException(e1);
        }
        
        if (useUncompressedSizes) {
            tsize = fwd.getTotalSize();
            stsize = m_typeSSIZ.display(Long.toString(tsize), null, null, session);
        }
          
        // Set only now, because fwd exists only after the base widget data has been built.
        fwd.setTotalSizeStr(stsize);
        
        
        try {
            fwd.setTitleMsg(getPageTitleFromParams(studies));
        } catch (IMException | IOException e) {
            e.printStackTrace();
            throw new EPException(e);
        }
        
        String sTitle = LocalizedMessage.getSimpleMessage("CASES_FORWARD_SELECT_TARGET");
        fwd.setDevicesTitle(sTitle);
        // Device rows are added only when the session holds ForwardExport and residesMultipleHubs
        // is false. Otherwise the device list stays as OperToolbox left it.
        if (hasForwardRight && !residesMultipleHubs) {
            // Joins the target table with the device-service table on ID=DEVICE and keeps only
            // service StrP. Sorting by ID makes the device rows come out in id order.
            String qTarget = "select * from "
                            + IMEnvBase.getEnv("TARGETTBL")
                            + "," + IMEnvBase.getEnv("DEVSERVTBL")
                            + " WHERE ID=DEVICE AND SERVICE='StrP'"
                            + " order by ID";
            try
            {
                Statement statement = IMEnv.getDB().createStatement();
                ResultSet resultTarget = statement.executeQuery(qTarget);
                //we have a hit when we have a row in here.
                while (resultTarget.next())
                {
                    // In parent-db-only mode, rows of TYPE "P" are skipped before any other check.
                    if(DotcomConfig.isParentDbOnly() && "P".equals(resultTarget.getString("TYPE"))) continue;
                    String name = resultTarget.getString("ID");
                    // For example, with validTargets {"X"} only device X is kept, while a set that
                    // contains ALLDEVS keeps every row.
                    if (!validTargets.contains(name) && !validTargets.contains(IMTypefw.ALLDEVS)) {
                        continue;
                    }
                    Helper.htmlEncode(name);
                    String ae   = resultTarget.getString("AE");
                    DeviceConfig devQR = new DeviceConfig(name);
                    // Only an explicit DcBool.TRUE counts; any other setting gives false.
                    boolean sendingUpdates = (devQR.getSendingUpdates() == DeviceConfig.DcBool.TRUE);
                    ForwardWidgetData.DevicesRecordRow recordRow = new ForwardWidgetData.DevicesRecordRow();
                    // Normalised so the row never carries a null AE.
                    if (null == ae) ae = "";
                    recordRow.setAE(ae);
                    recordRow.setName(name);
                    recordRow.setHost(resultTarget.getString("HOSTNAME"));
                    recordRow.setPort(resultTarget.getString("PORT"));
                    recordRow.setUpdates(sendingUpdates);
                    recordRow.setReportOnly(false);
                    fwd.addDeviceRecord(recordRow);
                }
                resultTarget.close();
            }
            catch (IMException | SQLException e)
            {
                e.printStackTrace();
                throw new EPException(e);
            }
                
        }

        // Admins get one folder drop-down for every user returned by getAllUsers(false), each
        // resolved to a User through the user-manager facade. Everyone else gets only their own,
        // keyed by their user id.
        if(session.getRights().hasAdminRight())
        {
            try
            {
                Collection<String> allUsers = FolderToolbox.getAllUsers(false);
                for(String user : allUsers)
                {
                    User realUser = um.getUserByUserId(session.getEnvelope(), user);
                    fwd.setFolderList(user, FolderToolbox.getFolderDropDownData(realUser));
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw new EPException(e);
            }
        }
        else
        {
            fwd.setFolderList(session.getUser().getUserId(), FolderToolbox.getFolderDropDownData(session.getUser()));
        }
        
        // Default media-type, compression & viewer addition goes here
        UserPreferences prefs = new UserPreferences(session.getUser().getUserId());
        // Must be loaded before the reads below. The preference keys used are the property names
        // in lowercase.
        prefs.load();
        fwd.setMediaTypes(GetDropDown("BURN_MEDIA_TYPE", "BURN_MEDIA_OPTION_MEDIA_TYPE", UserPreferences.SELECT_MEDIA_TYPE, prefs));
        fwd.setCompression(GetDropDown("BURN_COMPRESSION", "BURN_MEDIA_OPTION_MEDIA_PROFILE", UserPreferences.SELECT_MEDIA_COMPRESSION, prefs));
        // True only when the stored text is exactly "true"; any other value gives false.
        fwd.setAddViewer(prefs.getPreference("BURN_ADD_VIEWER".toLowerCase()).equals("true"));
        fwd.setOmitSR(prefs.getPreference("BURN_OMIT_SR".toLowerCase()).equals("true"));

        SettingDropDown profileUsers = new SettingDropDown();
        // Reads cdburn.conf from the CONF directory and from CASES_HOME/cfg.
        DualPropsConfigReader burnCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF")+ "/cdburn.conf", IMEnvBase.getEnv("CASES_HOME")+ "/cfg/cdburn.conf");
        // A missing profileuser setting, or the value "_self_", means the session user is the
        // default profile user.
        String defUser = burnCfg.getProperty("profileuser","_self_");
        if(defUser.equals("_self_"))    defUser = session.getUser().getUserId();
        if(session.getRights().hasAdminRight())
        {
            try
            {
                // Admins may choose any user id from the Access table, in id order, with null ids
                // skipped. Any error goes to Helper.defaultCatch, and the list keeps the rows
                // already read.
                PreparedStatement stUser = IMEnv.getDB().prepareStatement("SELECT USERID FROM Access ORDER BY USERID");
                ResultSet resUser = stUser.executeQuery();
                while(resUser.next())
                {
                    String userID = resUser.getString("USERID");
                    if (userID != null)
                        profileUsers.addItem(userID, userID);
                }
            }
            catch (Throwable th) { Helper.defaultCatch(th); }
        }
        else    // user can only edit a profile of himself
        {   profileUsers.addItem(defUser, defUser);
            // A non-admin therefore sees at most two entries: the configured default and, when it
            // differs, their own id.
            if(!defUser.equals(session.getUser().getUserId()))
                profileUsers.addItem(session.getUser().getUserId(), session.getUser().getUserId());
        }
        // The configured default is preselected in both cases.
        profileUsers.setValue(defUser);
        fwd.setProfileUsers(profileUsers);
        
        return fwd;
    }
    
    /**
     * Names the drop-down after the property, labels it with the localized message and takes its
     * options from the given Select. The current value is the preference stored under the
     * lowercased property name, so "BURN_COMPRESSION" is read as "burn_compression".
     */
    private static SettingDropDown GetDropDown(String property, String message, UserPreferences.Select select, UserPreferences prefs)
    {
        SettingDropDown dropDown = new SettingDropDown(property);
        dropDown.setLocalizedLabel(LocalizedMessage.getSimpleMessage(message));
        for(UserPreferences.Option opt : select.getOptions()) {
            dropDown.addItem(opt.getValue(), opt.getDisplay());
        }
        dropDown.setValue(prefs.getPreference(property.toLowerCase()));
        return dropDown;
    }
}
