/*
 * Defines the "Send" accounting summary, which emails a notice about a list to a set of addresses
 * and is offered only on list type 19. The addresses are kept newline-separated in m_emailTargets.
 * They are loaded from the SUMMARYTARGETS column by fillFromDbase when the base fill runs, or
 * taken from the form by processParamInput, which returns them for the base processInput to write
 * back. runSummary looks up the user's display name, renders the "summarymail" system layout to
 * HTML, and sends one mail per address through the table broker.
 */
package mellevex.summaries;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.util.Helper;

import java.sql.ResultSet;
import java.util.StringTokenizer;

public class SendSummary extends Summary {

    /**
     * Newline-separated addresses; it is an empty string when there are none.
     */
    protected String m_emailTargets = "";

    @Override
    public String getType() {
        return "Send";
    }

    @Override
    public String getDisplayName() {
        return mellevex.util.LocalizedMessage.getSimpleMessage("SUMMARY_SEND");
    }

    @Override
    public String getFID() {
        return "SUSE";
    }

    @Override
    public boolean availableOn(int listType) {
        if (listType == 19) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void runSummary(com.calretro.pacs.services.usermanager.client.Session session, com.calretro.pacs.common.libs.RequestInfo requestInfo, String user, int listType, String listName) throws java.io.IOException, InterruptedException {

        // The base fill queries SUMMARYTBL only when user, list type or list name differ from the
        // cached ones. On a query it calls fillFromDbase, which refreshes m_emailTargets.
        fill(user, listType, listName, null);

        String userid = user;

        com.calretro.pacs.app.broker.table.TableBrokerFacade tb = (com.calretro.pacs.app.broker.table.TableBrokerFacade) com.calretro.pacs.connector.Connector.getInstance().get(com.calretro.pacs.app.broker.table.TableBrokerFacade.Caller);

        if (m_emailTargets != null) {

            // URL stays empty, so messageTxt ends with mess2 and a space, and the mail data source
            // receives an empty URL.
            String URL = "";
            // no list properties are loaded, so no query part is appended to the URL
            java.util.Properties listProps = null;
            if (listProps != null) {
                String add = "";
                for (java.util.Enumeration<?> keys = listProps.keys(); keys.hasMoreElements();) {
                    String key = (String) keys.nextElement();
                    String value = listProps.getProperty(key);
                    if (value != null) {
                        if ("qf_0LED".equals(key)) {
                            value = new mellevex.filters.IMFilterStringDate(session, value, false).toString(1);
                        }
                        add += "&" + mellevex.util.Helper.URLEncodeUTF8(key) + "=" + mellevex.util.Helper.URLEncodeUTF8(value);
                    }
                }
                if (add.length() > 0)
                    URL += add.substring(1);
            }

            try {

                String mess1 = mellevex.util.LocalizedMessage.getSimpleMessage("SENDSUMMARY_MESS1");
                // Inserts the user id and the list name into the SENDSUMMARY_MESS2 message.
                String mess2 = mellevex.util.LocalizedMessage.getCompoundMessage("SENDSUMMARY_MESS2", new java.text.Format[]{null},
                        new Object[]{userid, listName}, true);
                String messageTxt = mess1 + "\n\n" + mess2 + " " + URL;

                mellevex.jsputil.JspSession js = new mellevex.jsputil.JspSession(session, requestInfo);
                mellevex.layout.LayoutRoot root = mellevex.layout.cache.LayoutCache.getSystemLayout(js, "summarymail");

                String name = "";

                String query = "SELECT USERNAME FROM " + mellevex.imsession.IMEnvBase.getEnv("ACCESSTBL") + " WHERE USERID=?";

                // If several rows match, the last non-null USERNAME wins. If none match, name
                // stays "".
                try ( SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, userid);  ResultSet rs = sps.executeQuery()) {
                    while (rs.next()) {
                        if (rs.getString(1) != null) {
                            name = mellevex.types.string.IMTypePN.displayOrdinaryText(session, rs.getString(1));
                        }
                    }
                }

                String html = root.getHtml(js, "", mellevex.layout.LayoutPart.VIEWING, new mellevex.layout.datasource.SummaryMailDataSource(session, URL, userid, name, listName));
                // Wraps the rendered fragment in a complete HTML document whose title uses the
                // SHORT_PRODUCT_NAME setting.
                String messageHTML = "<HTML><HEAD><TITLE>" + mellevex.imsession.IMEnvBase.getEnv("SHORT_PRODUCT_NAME") + " Accounting </TITLE></HEAD>\n<BODY>\n" + html + "</BODY></HTML>\n";

                // StringTokenizer skips empty tokens. An empty m_emailTargets sends nothing,
                // although the layout has already been rendered.
                StringTokenizer st = new StringTokenizer(m_emailTargets, "\n");
                while (st.hasMoreTokens()) {
                    String act = st.nextToken();
                    // The exit code is only logged. An exception ends the loop through the catch
                    // below, so the remaining addresses get no mail.
                    int exitCode = tb.dcNotifySendMail(requestInfo.getHttpServer(), act, null, "Accounting report", messageTxt, messageHTML, userid);
                    mellevex.util.Helper.DEBUG("Mail sent to " + act + " exit code=" + exitCode);
                }

            } catch (java.lang.Throwable t) {
                // Every Throwable is handled here, so runSummary returns normally and checkAndRun
                // goes on to record the run date.
                mellevex.util.Helper.defaultCatch(t);
            }
        }
    }

    @Override
    public void fillFromDbase(ResultSet rs) throws java.sql.SQLException {
        // A null column is turned into "" so that later string handling never sees null.
        m_emailTargets = rs.getString("SUMMARYTARGETS");
        if (m_emailTargets == null) {
            m_emailTargets = "";
        }
    }

    @Override
    public void printParamInput(com.calretro.pacs.services.usermanager.client.Session session) throws java.io.IOException {
        Helper.deprecationWarning();
    }

    @Override
    java.util.Properties processParamInput(java.util.Map<String, String[]> params) {

        java.util.Properties props = new java.util.Properties();
        // Reset first so that targets from an earlier fill do not carry over when the form sends
        // none.
        m_emailTargets = "";
        String[] emailTargets = params.get("cSendTargets");
        if (emailTargets != null && emailTargets.length > 0) {
            for (int i = 0; i < emailTargets.length; i++) {
                String act = emailTargets[i];
                if (act != null) { // null shouldn't occur
                    // Cuts each entry at its first carriage return (0x0d): "a@x\r" becomes "a@x".
                    int index = act.indexOf(0x0d);
                    if (index != -1) {
                        act = act.substring(0, index);
                    }
                    if (act.length() > 0) {
                        m_emailTargets += "\n" + act;
                    }
                }
            }
            if (m_emailTargets.length() > 0) {
                m_emailTargets = m_emailTargets.substring(1);
            }
        }

        // Always set, even when empty, so that the base processInput's replace statement writes
        // the column and clears targets that were removed.
        props.setProperty("SUMMARYTARGETS", Helper.sqlEncode(m_emailTargets));

        return props;
    }
}
