/*
 * Builds the HTML "save as" form that posts to /cases/lists.jsp, or returns an empty string when
 * the list may not be saved. The owner is either fixed to the table parameters' list user or
 * picked from a drop-down of users in ACCESSTBL; admins also get groups and @system. The save-type
 * options depend on the list type and the session's rights, and each control calls updateSavForm
 * on change. Every user, group and owner value passes through escapeHtml before it goes into the
 * markup.
 */
package com.calretro.pacs.app.broker.table.internals.lists;

import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class ListSaveForm {

    /**
     * List types 0 and 2 to 10 may offer the restriction save types; type 1 and types above 10
     * never do.
     */
    private final static Set<Integer> RESTRICTEDTYPES = new HashSet<Integer>();

    static {
        RESTRICTEDTYPES.add(0);
        RESTRICTEDTYPES.add(2);
        RESTRICTEDTYPES.add(3);
        RESTRICTEDTYPES.add(4);
        RESTRICTEDTYPES.add(5);
        RESTRICTEDTYPES.add(6);
        RESTRICTEDTYPES.add(7);
        RESTRICTEDTYPES.add(8);
        RESTRICTEDTYPES.add(9);
        RESTRICTEDTYPES.add(10);
    }

    public static String getListSaveForm(final int listType,
                                         final ListDescriptor listDescriptor,
                                         final Session session,
                                         final TableDescriptor tdesc,
                                         final BrowserInfo bi)
            throws SQLException {
        // Empty without the ListSaving right, and for folders, default lists and saved lists.
        // Since isStateNewCompound needs the saved bit clear, the last test is true whenever the
        // list is saved, so any saved list returns empty.
        if (!session.getRights().hasRight(PacsRight.ListSaving) ||
                listDescriptor.isStateFolder() ||
                (listDescriptor.isStateDefault()) ||
                ((listDescriptor.isStateSaved()) && !listDescriptor.isStateNewCompound())) {
            return "";
        }


        // The table must carry WorklistTableParams; any other params fail the cast.
        final WorklistTableParams tparams = (WorklistTableParams) tdesc.getTableParams();



        final StringBuffer result = new StringBuffer();
        result.append("<TABLE border=1 cellpadding=0 cellspacing=0 width=100%>\n");
        result.append("<TR class=BgShadow>\n");
        result.append("<TD valign=\"bottom\" width=\"100%\"><NOBR>\n");

        result.append("<FONT size=\"4\">\n");

        result.append("<FORM name=\"savForm\" action=\"/cases/lists.jsp\" method=\"post\">\n");
        result.append("<BR><B>&nbsp; " + LocalizedMessage.getSimpleMessage("LIST_SAVE_FORM_SAVEAS") + "</b>\n");
        result.append("</font>\n");

        final boolean isWL = listType == 0;

        final boolean isRestrictable = RESTRICTEDTYPES.contains(new Integer(listType));
        final boolean isAdmin = session.getRights().hasAdminRight();
        // With isUserManager false, the owner is locked for every non-admin and for any compound
        // list.
        final boolean isUserManager = false;
        final boolean lockedUser = (!isAdmin && !isUserManager) ||
                listDescriptor.isStateCompound();


        String selectedUser = "";

        // When locked, the owner is sent as a hidden field and shown as bold text, and it also
        // becomes the preselected owner for the checks below.
        if (lockedUser) {
            result.append("<input type=\"hidden\" name=\"cListUser\" value=\"" + escapeHtml(tparams.getListUser()) + "\">\n");
            result.append("<B>" + escapeHtml(tparams.getListUser()) + "</b>\n");
            selectedUser = tparams.getListUser();

        } else {
            result.append("<SELECT name=cListUser size=1 ");
			result.append("onChange='updateSavForm(\"user\");'>\n");

            // Users come from ACCESSTBL in USERID order, narrowed by the MahagoniToolbox clause
            // when that clause is not empty.
            String query = "SELECT USERID FROM " + IMEnvBase.getEnv("ACCESSTBL");
            final String add = MahagoniToolbox.getQueryPartForLegalUsers(session);
            if (!"".equals(add)) {
                query += " WHERE " + add;
            }
            query += " ORDER BY USERID";
            final ResultSet resUser = EPDBConnector.tl_instance().getDB().createStatement().executeQuery(query);
            while (resUser.next()) {
                final String tuser = resUser.getString("USERID");
                // The session's profile user is preselected; if it is not among the rows, no
                // option is marked selected and selectedUser stays empty.
                if (tuser.equals(session.getProfileUser().getUserId())) {
                    result.append("<OPTION value=\"" + escapeHtml(tuser) + "\" selected>" + escapeHtml(tuser) + "\n");
                    selectedUser = tuser;
                } else {
                    result.append("<OPTION value=\"" + escapeHtml(tuser) + "\">" + escapeHtml(tuser) + "\n");
                }
            }
            resUser.close();
            if (isAdmin) {
                final ResultSet resGroup = EPDBConnector.tl_instance().getDB().createStatement().executeQuery("SELECT ID FROM " + IMEnvBase.getEnv("GROUPSTBL") + " ORDER BY ID");
                while (resGroup.next()) {
                    final String tgroup = resGroup.getString("ID");
                    // The browser decodes "&#35;" to '#', so group values arrive as "#group",
                    // matching the isGroup check.
                    result.append("<OPTION value=\"&#35;" + escapeHtml(tgroup) + "\">#" + escapeHtml(tgroup) + "\n");
                }
                resGroup.close();
                String sysSelected = "";
                // @system is preselected only when it is the profile user, and then it becomes
                // selectedUser.
                if ("@system".equals(session.getProfileUser().getUserId())) {
                    sysSelected = " selected";
                    selectedUser = "@system";
                }
                result.append("<OPTION value=\"@system\"" + sysSelected + ">@system\n");

            }
            result.append("</select>\n");
        }
        // True only when the preselected owner begins with '#'; this decides below whether the
        // group restriction option starts disabled.
        final boolean isGroup = selectedUser.startsWith("#");


        result.append("<SELECT name=\"savetype\" ");
		result.append("onChange='updateSavForm(\"type\");'>\n");
        result.append("<OPTION value=\"default\">" + LocalizedMessage.getSimpleMessage("LIST_SAVE_FORM_DEFAULT") + "\n");

        // Prefetch choices appear only for worklists, and only with the Open right.
        if (isWL && session.getRights().hasRight(PacsRight.Open)) {
            result.append("<OPTION value=\"prefetch\">" + LocalizedMessage.getSimpleMessage("LIST_SAVE_FORM_PREFETCH") + "\n");
            result.append("<OPTION value=\"prefetch-lite\">" + LocalizedMessage.getSimpleMessage("LIST_SAVE_FORM_PREFETCH_THUMBNAILS") + "\n");
        }
        if (isRestrictable && isUserManager) {
            result.append("<OPTION value=\".access\">" + LocalizedMessage.getSimpleMessage("LIST_SAVE_FORM_GLOBAL_RESTRICTION") + "\n");
        }
        if (isRestrictable && isAdmin) {
            result.append("<OPTION value=\".groupaccess\"" + (isGroup ? "" : " disabled") + ">" + LocalizedMessage.getSimpleMessage("LIST_SAVE_FORM_GROUP_GLOBAL_RESTRICTION") + "\n");
        }
        // The archive filter needs a worklist and the support right, plus either a free owner
        // choice or a locked owner of @system.
        if (isWL && session.getRights().hasSupportRight() &&
                (!lockedUser || "@system".equals(tparams.getListUser()))) {
            result.append("<OPTION value=\".archive\">" + LocalizedMessage.getSimpleMessage("LIST_SAVE_FORM_ARCHIVE_FILTER") + "\n");
        }
        // Added last and marked selected, so "new" is the initial save type.
        result.append("<OPTION value=\"new\" SELECTED>" + LocalizedMessage.getSimpleMessage("LIST_SAVE_FORM_NEW") + "\n");
        result.append("</select>:\n");
        result.append("<INPUT type=\"text\" name=\"cListName\" value=\"\" size=12 ");
		result.append("onChange='updateSavForm(\"name\");'>\n");
        result.append("&nbsp; &nbsp;\n");

        result.append(JSHelper.getJsInputLocalizedButton(bi, "BUTTON_SAVE", "cOper", "Save"));

        result.append("<INPUT type=hidden name=cEnter value=\"\">\n");
        // Carries the list type to /cases/lists.jsp along with the rest of the form.
        result.append("<input type=hidden name=\"cListType\" value=\"" + listType + "\">\n");
        result.append("</form>\n");
        result.append("</td>\n");
        result.append("</tr>\n");
        result.append("</TABLE>\n");
        return result.toString();
    }

    /**
     * Replaces the five HTML-special characters &, <, >, " and ' with entities, so a"b becomes
     * a&quot;b. A null value is rendered as the text "null" by String.valueOf.
     */
    private static String escapeHtml(final String value) {
        final String s = String.valueOf(value);
        final StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
