/*
 * Implements the "Send" summary, which mails a report about one user's list to each stored target.
 * The targets arrive in two ways. processParamInput parses them from the cSendTargets form field
 * and returns them as the SUMMARYTARGETS column, which Summary.processInput then writes.
 * fillFromDbase reads that column back while Summary.fill loads a row. runSummary calls fill first
 * so the targets match the stored row, then builds a plain-text body and an HTML body, looks up
 * the user's display name, and sends one mail per newline-separated target through the table
 * broker.
 */
package mellevex.summaries;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.filters.IMFilterStringDate;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.LayoutRoot;
import mellevex.layout.cache.LayoutCache;
import mellevex.layout.datasource.SummaryMailDataSource;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class SendSummary extends Summary
{
    /**
     * Newline-separated targets. After fillFromDbase or processParamInput the value is empty
     * rather than null, so runSummary enters its block, but an empty string yields no tokens and
     * so no mail.
     */
    protected String m_emailTargets="";


    public String getType()
    {
        // Stored in SUMMARYTYPE; SummaryManager matches rows and names against this value to find
        // the class.
        return "Send";
    }

    public String getDisplayName()
    {
        return LocalizedMessage.getSimpleMessage("SUMMARY_SEND");
    }

    public String getFID()
    {
        // Key in SummaryManager's column-ID index; getSummaryForColID maps it back to this class.
        return "SUSE";
    }

    public boolean availableOn (int listType)
    {
        // Only list type 19 offers this summary; SummaryManager.getSummaries(int) filters on this.
        if (listType == 19 )
            {
                return true;
            }
        return false;
    }

    public void runSummary (Session session,
                            RequestInfo requestInfo,
                            String user,
                            int listType,
                            String listName)
        throws IOException, InterruptedException
    {
        // Loads the stored row, or reuses the cached one when user, list type and list name match,
        // so m_emailTargets is current before sending.
        fill(user, listType, listName, null);
        TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        if (m_emailTargets != null)
            {

                String URL="";

                Properties listProps = null;

                if (listProps!=null)
                    {
                        String add="";
                        // Each non-null property becomes a URL-encoded "&key=value" pair.
                        for (Enumeration keys=listProps.keys(); keys.hasMoreElements(); )
                            {
                                String key=(String)keys.nextElement();
                                String value=(String)listProps.getProperty(key);
                                if (value!=null)
                                    {
                                        // replace the relative dates with the actual dates
                                        if ("qf_0LED".equals(key))
                                            {
                                                // The qf_0LED value is resolved against the session
                                                // into a concrete date before it is encoded.
                                                value=new IMFilterStringDate(session, value, false).toString(1);
                                            }
                                        add+="&"+Helper.URLEncodeUTF8(key) +
                                            "=" + Helper.URLEncodeUTF8(value)
                                            ;
                                    }
                            }

                        if (add.length()>0)
                            {
                                // Drops the leading "&"; for example "&a=1&b=2" becomes "a=1&b=2".
                                URL+=add.substring(1);
                            }
                    } // if listProps

                try
                    {

                        String mess1 = LocalizedMessage.getSimpleMessage("SENDSUMMARY_MESS1");
                        // The second message is filled with the user ID and the list name as its
                        // two arguments.
                        String mess2 = LocalizedMessage.getCompoundMessage("SENDSUMMARY_MESS2", new Format[]{null}, new Object[]{user,listName},true);

                        // Plain-text body: the first message, a blank line, then the second
                        // message followed by the URL.
                        String messageTxt= mess1+"\n\n"+mess2 + " " +URL;

                        JspSession js = new JspSession(session, requestInfo);
                        // The HTML part comes from the summarymail system layout, rendered over a
                        // SummaryMailDataSource.
                        LayoutRoot root = (LayoutRoot)LayoutCache.getSystemLayout(js, "summarymail");
                        String userName = "";
                        // The table name comes from the ACCESSTBL setting, while the user ID is
                        // bound as a parameter.
                        String query = "SELECT USERNAME FROM " + IMEnvBase.getEnv("ACCESSTBL") + " WHERE USERID=?";
                        PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
                        ps.setString(1, user);
                        ResultSet rs = ps.executeQuery();
                        // If several rows match, the last non-null name wins; if none match,
                        // userName stays empty.
                        while (rs.next())
                            {
                                if (rs.getString(1)!=null)
                                    {
                                        userName =  IMTypePN.displayOrdinaryText(session,rs.getString(1));
                                    }
                            }
                                
                        String html= root.getHtml(js, "", LayoutPart.VIEWING, new SummaryMailDataSource(URL,user,userName,listName));
                        // Wraps the rendered layout in a minimal HTML document whose title is the
                        // configured short product name followed by " Accounting ".
                        String messageHTML="<HTML><HEAD><TITLE>"
                        + IMEnvBase.getEnv("SHORT_PRODUCT_NAME")
                        + " Accounting "
                        + "</TITLE></HEAD>\n<BODY>\n"
                        + html
                        + "</BODY></HTML>\n";

                        // Splits only on newline, matching how processParamInput joins targets;
                        // StringTokenizer skips empty tokens.
                        StringTokenizer targets = new StringTokenizer(m_emailTargets, "\n");

                        while(targets.hasMoreTokens()) {
                            String target = targets.nextToken();
                            String fromAddress=null;
                            String from="Accounting report";

                            // The sender address is passed as null, with the display name
                            // "Accounting report". The exit code is only logged, so a failed send
                            // does not stop the remaining targets.
                            int exitCode=tb.dcNotifySendMail(requestInfo.getHttpServer(), target,fromAddress, from, messageTxt,messageHTML,user);
                            Helper.DEBUG("Mail sent to " + target + " exit code=" + exitCode);
                        }
                    }
                catch (Throwable th)
                    {
                        // A failure in the name lookup, the rendering or a send ends the loop for
                        // the remaining targets. The error is reported here instead of reaching
                        // checkAndRun.
                        Helper.defaultCatch(th);
                    }

            } // if targets
    }

    public void fillFromDbase(ResultSet rs) throws SQLException
    {
        // Called from Summary.fill with the result set already on the row; a null column becomes
        // an empty string.
        m_emailTargets=rs.getString("SUMMARYTARGETS");
        if (m_emailTargets==null)
            {
                m_emailTargets="";
            }
    }

    public void printParamInput(Session session)
        throws IOException
    {
        Helper.deprecationWarning();
    }

    /**
     * Rebuilds m_emailTargets from every cSendTargets value. Each value is cut at its first
     * carriage return, empty results are dropped, and the rest are joined with newlines. For
     * example, the values "a@x\r\nb@y" and "" give "a@x".
     */
    Properties processParamInput(Map<String,String[]> params)
    {
        Properties props = new Properties();
        m_emailTargets = "";
        String[] emailTargets = (String[])params.get("cSendTargets");
        if (emailTargets!=null && emailTargets.length>0)
            {
                for (int i = 0; i < emailTargets.length; i++)
                    {
                        String act=emailTargets[i];
                        if (act!=null)
                            {
                                int p=act.indexOf((char)13);
                                if (p!=-1)
                                    {
                                        act=act.substring(0,p);
                                    }
                                if (act.length()>0)
                                    {
                                        // Each kept entry is prefixed with a newline; the leading
                                        // newline is removed after the loop.
                                        m_emailTargets+="\n"+act;
                                    }
                            }
                    }
                if (m_emailTargets.length()>0)
                    {
                        m_emailTargets=m_emailTargets.substring(1);
                    }
            }
        // Set even when no targets were sent, so saving the form clears the stored column to
        // empty.
        props.setProperty("SUMMARYTARGETS",m_emailTargets);
        return props;
    }

}
