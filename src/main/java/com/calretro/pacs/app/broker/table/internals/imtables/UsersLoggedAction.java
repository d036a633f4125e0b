/*
 * Renders a table cell that shows a logged-in or not-logged-in text for a user and, when a user id
 * is found, wraps it in a link to userslogged.jsp. The id comes from the configured field of the
 * row, the status from UsersResult.isLogged, and the text may be replaced by
 * LinkAction.convertText. Secondary action rows are rejected.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.ActionImpl;
import com.calretro.pacs.app.broker.table.internals.LinkAction;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.JspSession;
import mellevex.util.Helper;
import mellevex.util.IMMultiValProperties;

import java.io.IOException;

public class UsersLoggedAction extends ActionImpl {

    String m_loggedTxt;
    String m_notLoggedTxt;

    public UsersLoggedAction(TableProperties tProps, String field, String loggedTxt, String notLoggedTxt) {
        super(tProps, field);
        m_bgColorClass = "BgShadow";
        m_loggedTxt = loggedTxt;
        m_notLoggedTxt = notLoggedTxt;
    }

    @Override
    public String getContent(JspSession js, Result result, String cellID) throws IOException {
        String link = null, text = m_notLoggedTxt;
        // The cast requires a UsersResult; any other Result type throws ClassCastException here.
        UsersResult usersResult = (UsersResult) result;

        String userid = null;

        // Any error while reading the field is swallowed, leaving userid null, so the cell shows
        // the not-logged text without a link.
        if(m_field!= null)
            try {
                userid = result.getValue(js.m_session, m_field);
            } catch (Throwable ignored) {
            }

        if(userid != null) {
            boolean userLogged = usersResult.isLogged(userid);
            // The id is URL-encoded and the logedInNow parameter carries the login flag at render
            // time.
            link = "userslogged.jsp?id=" + Helper.URLEncodeUTF8(userid) + "&logedInNow=" + userLogged;
            if(userLogged)
                text = m_loggedTxt;
        }

        //custom formating results
        String txt = LinkAction.convertText(null, js.m_session, text, usersResult, 2);
        // A non-null converted text replaces the chosen text; null keeps it unchanged.
        if (txt != null) text = txt;
        StringBuffer content = new StringBuffer(128);

        if (link != null) content.append("<A HREF=\"" + link + "\">");

        content.append(text);

        if (link != null) content.append("</A>");

        return content.toString();
    }

// don't use on secondary action rows:

    public void printContent(Session is, IMMultiValProperties props) throws IOException {

        // Always throws, so this action cannot render secondary rows.
        throw new RuntimeException(getClass().getName() + " is not prepared to be used in secondary rows.");
    }

}
