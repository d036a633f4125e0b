/*
 * Builds the data for the forward dialog of a set of studies, using only static helpers.
 * getWidgetData first sums the stored size of the given study UIDs with one query. It then asks
 * OperToolbox which studies can be forwarded, marks the others with an error row highlight, and
 * has OperToolbox build the base ForwardWidgetData. After that it fills this object with the size
 * text, a title from getPageTitleFromParams, the permitted storage targets, folder lists, burn
 * options taken from the user's preferences through GetDropDown, and the selectable profile users.
 * The study list must not be empty, because the strings built from it are trimmed with
 * fixed-length substrings.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForwardToolbox
{
    /**
     * Shared SSIZ type handler, fetched once when the class loads; its display call turns the
     * summed size string into the text shown in the dialog.
     */
    static IMTypeSSIZ m_typeSSIZ = (IMTypeSSIZ)IMType.getTypeFor("SSIZ");
    static IMTypePN m_typePN = (IMTypePN)IMType.getTypeFor("PN");
    static String m_tabPage = "cases/index.jsp";

    /**
     * Builds the localized title by passing the study count to two choice formats, one for the
     * study noun and one for the to-be-forwarded phrase.
     */
    public static String getPageTitleFromParams(List<String> studies) throws IMException, IOException {
        ChoiceFormat studyPlural = LocalizedMessage.getStudyPluralChoice();
        // With limits 1 and 2, a count below 2 gets the singular text and a count of 2 or more
        // gets the plural. A count of 0 also gets the singular entry, because ChoiceFormat uses
        // the first format for values under the lowest limit.
        ChoiceFormat toBeForwardedPlural = new ChoiceFormat(new double[] { 1.0D, 2.0D }, new String[] { LocalizedMessage.getSimpleMessage("CASES_FORWARD_TO_BE_FWD"), LocalizedMessage.getSimpleMessage("CASES_FORWARD_TO_BE_FWD_PLURAL") });

        // The count is passed twice so that each of the two formats receives it; for three studies
        // both formats pick their plural forms.
        return LocalizedMessage.getCompoundMessage("CASES_FORWARD_FORWARD", new Format[] { studyPlural, toBeForwardedPlural }, new Object[] { Integer.valueOf(studies.size()), Integer.valueOf(studies.size()) }, true);
    }

    /**
     * Throws EPException on database, lookup or message errors; an EPException from lower down is
     * passed on unchanged rather than wrapped.
     */
    public static ForwardWidgetData getWidgetData(Session session, List<String> studies)
            throws EPException
    {
        // initialize user manager facade
        UserManagerFacade um = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);

        // initialize composite widget data container
        ForwardWidgetData fwd = null;

        new Defs(session);
        session.getRights().hasAdminRight();

        boolean bServerSide = false;
        boolean bBurnLicense = false;

        // The forward/export right gates both media creation and the device list built below.
        boolean RIGHT_FWD = session.getRights().hasRight(PacsRight.ForwardExport);
        // Targets this user may forward to; besides device IDs, the set can hold the MEDIA and
        // ALLDEVS markers checked below.
        Set<String> validTargets = MelviLorToolbox.getForwardTargets(session.getUser().getUserId());

        boolean bMultipleHubs = false;

        // Media creation needs the forward right, a burn license, and either the MEDIA target or
        // the all-devices marker.
        boolean bCreateMedia = (RIGHT_FWD) && (bBurnLicense) && ((validTargets.contains(IMTypefw.MEDIA)) || (validTargets.contains(IMTypefw.ALLDEVS)));

        String parGr = null;
        String linkGr = null;
        String whereGr = null;

        StringBuffer sbGr = new StringBuffer(128);
        StringBuffer sbLinkGr = new StringBuffer(128);
        StringBuffer sbWhereGr = new StringBuffer(128);
        // Each study adds a leading separator, so the three strings are trimmed after the loop.
        for (int i = 0; i < studies.size(); i++)
        {
            sbGr.append(" ").append((String)studies.get(i));
            sbLinkGr.append("&cGr=").append((String)studies.get(i));
            sbWhereGr.append(" OR STYIUID=?");
        }
        // The fixed-length trims drop the first separator. For studies A and B this gives "A B",
        // "cGr=A&cGr=B" and "STYIUID=? OR STYIUID=?". With an empty list, substring throws, so at
        // least one study is required.
        parGr = sbGr.substring(1);
        linkGr = sbLinkGr.substring(1);
        whereGr = sbWhereGr.substring(4);

        long tsize = 0L;
        // One placeholder per study keeps the UIDs out of the SQL text; the table name comes from
        // the environment.
        String query = "select SUM(SUMSIZE) as s from " + IMEnvBase.getEnv("STUDYTBL") + " where " + whereGr;
        try
        {
            PreparedStatement sql = IMEnv.getDB().prepareStatement(query);
            // study UIDs are bound in the order of the placeholders above
            for (int i = 0; i < studies.size(); i++)
            {
                sql.setString(i + 1, studies.get(i));
            }

            ResultSet result = sql.executeQuery();
            if (result.next())
            {
                try
                {
                    // When no study row matches, SUM yields SQL NULL and getString returns null.
                    // parseLong then throws NumberFormatException, which is caught, so the size
                    // stays 0.
                    tsize = Long.parseLong(result.getString("s"));
                }
                catch (NumberFormatException e) {}
            }

            result.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            throw new EPException(e);
        }
        // The size text is formatted now from the query result; server-side mode replaces it
        // below.
        String stsize = m_typeSSIZ.display(Long.toString(tsize), null, null, session);

        OperToolbox.CheckedStudies checkedStudies;
        try
        {
            // Splits the requested UIDs into studies that can be forwarded and studies that
            // cannot.
            checkedStudies = OperToolbox.getForwardableStudies(session, studies.toArray(new String[0]));
        }
        catch (Exception ex)
        {
            // An EPException is rethrown as is; any other exception is wrapped once.
            if ((ex instanceof EPException))
                throw ((EPException)ex);
            throw new EPException(ex);
        }
        for (Object bad : checkedStudies.getBadStudies()) {}
        for (Object good : checkedStudies.getGoodStudies()) {}

        Map<String, OperToolbox.RowHighlight> highlights = null;
        // The highlight map stays null when every study can be forwarded. Otherwise, each bad UID
        // maps to one shared highlight instance with the BgErrorRow style.
        if (checkedStudies.hasBadStudy())
        {
            highlights = new HashMap();

            OperToolbox.RowHighlight errorHL = new OperToolbox.RowHighlight("BgErrorRow", null, null);
            for (Iterator<String> i = checkedStudies.getBadStudies().iterator(); i.hasNext();)
                highlights.put(i.next(), errorHL);
        }

        try
        {
            // The base widget data is built from the same UID array, and the highlight map makes
            // bad rows show as errors.
            fwd = OperToolbox.getForwardWidgetData(session, studies.toArray(new String[0]), true, bServerSide, highlights);
        }
        catch (IOException | SQLException | IMException e)
        {
            e.printStackTrace();
            throw new EPException(e);
        }
        // In server-side mode, the total held by the widget data replaces the queried sum.
        if (bServerSide)
        {
            tsize = fwd.getTotalSize();
            stsize = m_typeSSIZ.display(Long.toString(tsize), null, null, session);
        }

        fwd.setTotalSizeStr(stsize);

        try
        {
            fwd.setTitleMsg(getPageTitleFromParams(studies));
        }
        catch (IMException | IOException e)
        {
            e.printStackTrace();
            throw new EPException(e);
        }
        fwd.setDevicesTitle(LocalizedMessage.getSimpleMessage("CASES_FORWARD_SELECT_TARGET"));
        // Device rows are added only for users with the forward right, and only when there are not
        // multiple hubs.
        if ((RIGHT_FWD) && (!bMultipleHubs))
        {
            // Joins the target table with the device-service table on ID=DEVICE, keeps only
            // devices that offer the StrP service, and sorts them by ID.
            String qTarget = "select * from " + IMEnvBase.getEnv("TARGETTBL") + "," + IMEnvBase.getEnv("DEVSERVTBL") + " WHERE ID=DEVICE AND SERVICE='StrP' order by ID";
            try
            {
                Statement sql = IMEnv.getDB().createStatement();
                ResultSet resultTarget = sql.executeQuery(qTarget);
                while (resultTarget.next())
                {
                    // When the parent-DB-only setting is on, rows of type P are skipped.
                    if ((DotcomConfig.isParentDbOnly()) && ("P".equals(resultTarget.getString("TYPE"))))
                    {
                        continue;
                    }

                    String name = resultTarget.getString("ID");
                    // A device is listed only if the user may forward to it by name or holds the
                    // ALLDEVS marker.
                    if ((!validTargets.contains(name)) && (!validTargets.contains(IMTypefw.ALLDEVS)))
                    {
                        continue;
                    }
                    String nameEnc = Helper.htmlEncode(name);
                    String ae = resultTarget.getString("AE");
                    DeviceConfig devQR = new DeviceConfig(name);
                    // Only an explicit TRUE setting counts; any other DcBool value gives false.
                    boolean sendingUpdates = devQR.getSendingUpdates() == DeviceConfig.DcBool.TRUE;

                    ForwardWidgetData.DevicesRecordRow record = new ForwardWidgetData.DevicesRecordRow();
                    // A missing AE title is sent as an empty string instead of null.
                    if (ae == null)
                    {
                        ae = "";
                    }

                    record.setAE(ae);
                    record.setName(name);
                    record.setHost(resultTarget.getString("HOSTNAME"));
                    record.setPort(resultTarget.getString("PORT"));
                    record.setUpdates(sendingUpdates);
                    record.setReportOnly(false);

                    fwd.addDeviceRecord(record);
                }
                resultTarget.close();
            }
            catch (IMException | SQLException e)
            {
                e.printStackTrace();
                throw new EPException(e);
            }
        }

        // Admins get a folder drop-down for every user, each user loaded through the user manager;
        // all other users get only their own folders.
        if (session.getRights().hasAdminRight())
            try
            {
                for (String user : FolderToolbox.getAllUsers(false))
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
        else
        {
            fwd.setFolderList(session.getUser().getUserId(), FolderToolbox.getFolderDropDownData(session.getUser()));
        }
        UserPreferences prefs = new UserPreferences(session.getUser().getUserId());
        // Preferences must be loaded before the burn options below read them.
        prefs.load();

        fwd.setMediaTypes(GetDropDown("BURN_MEDIA_TYPE", "BURN_MEDIA_OPTION_MEDIA_TYPE", UserPreferences.SELECT_MEDIA_TYPE, prefs));
        fwd.setCompression(GetDropDown("BURN_COMPRESSION", "BURN_MEDIA_OPTION_MEDIA_PROFILE", UserPreferences.SELECT_MEDIA_COMPRESSION, prefs));
        // Preference keys are looked up in lower case, and only the exact value true turns the
        // option on.
        fwd.setAddViewer(prefs.getPreference("BURN_ADD_VIEWER".toLowerCase()).equals("true"));
        fwd.setOmitSR(prefs.getPreference("BURN_OMIT_SR".toLowerCase()).equals("true"));

        SettingDropDown profileUsers = new SettingDropDown();
        DualPropsConfigReader burnCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/cdburn.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/cdburn.conf");
        // The profile user defaults to the marker _self_, which is replaced by the session user.
        String defUser = burnCfg.getProperty("profileuser", "_self_");
        if (defUser.equals("_self_"))
        {
            defUser = session.getUser().getUserId();
        }
        // Admins may choose any user ID from the Access table, and null IDs are skipped. A failure
        // is handed to Helper.defaultCatch instead of being rethrown, so the list can end up
        // partial or empty.
        if (session.getRights().hasAdminRight())
        {
            try
            {
                PreparedStatement stUser = IMEnv.getDB().prepareStatement("SELECT USERID FROM Access ORDER BY USERID");
                ResultSet resUser = stUser.executeQuery();
                while (resUser.next())
                {
                    String userID = resUser.getString("USERID");
                    if (userID != null)
                    {
                        profileUsers.addItem(userID, userID);
                    }
                }
            }
            catch (Throwable th)
            {
                Helper.defaultCatch(th);
            }
        }
        else
        {
            // Non-admins choose between the default profile user and themselves; there is only one
            // entry when both are the same.
            profileUsers.addItem(defUser, defUser);
            if (!defUser.equals(session.getUser().getUserId()))
            {
                profileUsers.addItem(session.getUser().getUserId(), session.getUser().getUserId());
            }
        }
        // The default profile user is preselected in both branches.
        profileUsers.setValue(defUser);
        fwd.setProfileUsers(profileUsers);

        return fwd;
    }

    /**
     * Builds a drop-down keyed by the preference name and labelled with the localized message. It
     * lists every option of the given Select and is preset to the user's stored value under the
     * lower-cased key; for example, BURN_MEDIA_TYPE is read as burn_media_type.
     */
    private static SettingDropDown GetDropDown(String property, String message, UserPreferences.Select select, UserPreferences prefs)
    {
        SettingDropDown dropDown = new SettingDropDown(property);
        dropDown.setLocalizedLabel(LocalizedMessage.getSimpleMessage(message));
        for (UserPreferences.Option opt : select.getOptions())
        {
            dropDown.addItem(opt.getValue(), opt.getDisplay());
        }
        dropDown.setValue(prefs.getPreference(property.toLowerCase()));
        return dropDown;
    }
}
