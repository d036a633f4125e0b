/*
 * Renders a study or result status as plain text, as a link to the report view, or as an editable
 * select, and turns status filter strings into SQL clauses. displayField decides from the numeric
 * status, the caller's Rights parameter and license 512 whether to link. inputField picks between
 * read-only text and the select built by inputSTATselect, which limits the choices by admin right,
 * the HasReport flag and per-right limits read from inputSTAT.conf. convertNewValue reads back the
 * qe_-prefixed parameter that the select posts, and writeDSModEntry writes the status as an IS
 * entry.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlData;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.RedirectToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.layout.datasource.LDSRecord;
import mellevex.types.number.IMTypeNumber;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

//IM_Type 'STAT'
/**
  * IMType for status of Study/Result
  */
  
public class IMTypeSTAT extends IMTypest {
    
    /**
     * Property key through which inputField passes extra HTML (the old-value part) to
     * inputSTATselect, which puts it before the SELECT.
     */
    private static final String QO_PART = "qo_part";
    
    /**
     * Ignores colid and extraParams; the text comes from displayText alone.
     */
    public String displayFieldText (Session session, String value, String colid, Properties extraParams) {
        return displayText (session, value);
    }
    public String displayField (String value, String colid, Result resultSet, Properties extraParams, Session session) {
        // Without a result row or parameters there is no study to link to, so only the plain text
        // is returned.
        if (null==resultSet || null==extraParams) {
            return displayText (session, value);
        }
        // Encoded once here; both link forms and the plain fallback embed this text.
        String dispStat = Helper.htmlEncode(displayFieldText (session, value, colid, extraParams));
        // display link to the report view
        int nValue = -1;
        String rights;
        try {
            // A status that is not an integer yields an empty cell rather than the text.
            nValue = Integer.parseInt(value);
            rights = null;
        } catch (NumberFormatException nfe) {
            return "";
        }
        try {
            rights = extraParams.getProperty("Rights");
        } catch (Throwable t) {}
        String study = resultSet.getValue (session, "SYUI");
        // A missing Rights property counts as no rights.
        if (null == rights) { rights = ""; }
        boolean hasLicense = TabBean.hasLicense (512);
        boolean bRight = (rights.indexOf("R") != -1 || rights.indexOf("T") != -1) && hasLicense;
        // Links need a non-negative status, or a status from -5 to -1 when the rights hold R or T
        // and the license is held; for example -3 links only with such a right, while -6 never
        // links.
        if (nValue >= 0
        || bRight && nValue>=-5 && nValue!=0) {
            // Only rows from the LOCAL source get a link; other sources fall through to the plain
            // text.
            String source = resultSet.getRecordSource();
            if ("LOCAL".equals(source)) {
                String hostPart="";
                String parentSession = "";
                try {
                    // In DB-only mode the report opens through a redirect host, and the current
                    // session id is passed as ParentSession.
                    if (RedirectToolbox.isDbOnly()) {
                        parentSession = "ParentSession=" + session.getSessionId();
                        // Orders use the order redirect when this server receives propagated
                        // orders; all other studies use the closest redirect for the study.
                        if (DotcomConfig.selfDevice().propagateOrdersToThisServer(null)
                         && StudyToolbox.isOrder(study))
                        { hostPart = RedirectToolbox.getRedirectForOrder (session, study); }
                        else
                        { hostPart = RedirectToolbox.getClosestRedirectForStudy (session, study); }
                        // A null redirect gives a relative link to this host.
                        if (hostPart == null)
                        { hostPart=""; }
                    }
                } catch (IMException e) {
                }
                // A failed redirect lookup leaves hostPart empty, so the link points at this host.
                // BackParams picks the link form: a plain href when absent, a JavaScript
                // redirPage_b call when present.
                String passBack = extraParams.getProperty("BackParams");
                // The study id is URL-encoded; a missing one gives an empty cGr value.
                String studyParam = (study == null) ? "" : Helper.URLEncodeUTF8(study);
                if (passBack==null) {
                    // Fields is appended right after the study value, HTML-encoded but not
                    // URL-encoded, so it must bring its own & separator.
                    passBack = extraParams.getProperty ("Fields");  
                    if (passBack != null) {
                        if (parentSession.length() >0) 
                        {parentSession = "&" + parentSession;} 
                    }else {
                        if (parentSession.length() >0) 
                        {parentSession = "?" + parentSession;}
                    }
                    return "<A href=\"" + hostPart + "/cases/reportview.jsp?cGr=" + studyParam
                          + (passBack == null ? "" : Helper.htmlEncode(passBack))
                          + "\">" + dispStat + "</A>";
                }else {
                    // The query already holds cGr, so the session parameter joins with &.
                    if (parentSession.length() >0) 
                    {parentSession = "&" + parentSession;}
                    // Example with hostPart empty and study 1.2:
                    // redirPage_b('/cases/reportview.jsp?cGr=1.2&ParentSession=<id>').
                    return "<A href=\"JavaScript: redirPage_b('"
                           + hostPart + "/cases/reportview.jsp?cGr=" + studyParam + parentSession + "')\">" 
                           + dispStat + "</A>";                    
                }
            }
        }
        return dispStat;
    }
    
    /**
     * Builds the status select, or falls back to read-only text when the user may not edit or the
     * current status is above the highest selectable one.
     */
    private String inputSTATselect (Session session, String field, String value, Properties extraPar) {
        int    iStatus;
        // An unparsable status becomes -80, and value is rewritten so the fallback text and the
        // option matching use the same number.
        try { iStatus = Integer.parseInt (value); }
        catch (Throwable t) { iStatus = -80; value = "-80"; }                         
        
        // A negative current status limits the options to those before the first 0, where the loop
        // stops.
        boolean beforeUnviewed = (iStatus < 0);
        boolean isAdmin= session.getRights().hasAdminRight();
        IMTypest dtStat = new IMTypest();
        
        String[] valueRange = dtStat.enumValues();
        int    maxStat;        
        
        boolean hasReport = "true".equals (extraPar.getProperty("HasReport", "false"));                   
        
        // With a report the ceiling stays at 20 and only admins may edit; without one, admins get
        // 100 and other users get the highest numeric limit found for any of their right letters.
        maxStat=20;
        
        boolean shouldSee=isAdmin;
        if (!hasReport) {
            if (isAdmin) {
                maxStat = 100;
            } else {
                // Both files are searched for keys rights_<letter>, one per character of the
                // user's rights string.
                String[] confFileNames = {IMEnvBase.getEnv("CONF")+"/inputSTAT.conf",
                                      IMEnvBase.getEnv("CASES_HOME")+"/cfg/inputSTAT.conf"};

                for (int i=0; i<session.getRights().getStringRepresentation().length(); i++) {
                    char rights = session.getRights().getStringRepresentation().charAt(i);
                    String limit=IMEnv.getConfigProperty(confFileNames, "rights_"+rights);
                    // Any listed right makes the select visible even when its limit is not a
                    // number; a non-numeric limit leaves maxStat unchanged.
                    if (limit!=null) {
                        shouldSee=true;
                        try {
                            int stat=Integer.parseInt(limit);
                            // Limits only raise the ceiling, so a configured value below 20 has no
                            // effect; limits 30 and 50 give 50.
                            maxStat=Math.max(maxStat, stat);
                        } catch (NumberFormatException nfe) {
                        }
                    }
                }
            }
        }
        
        // Example: a non-admin whose highest limit is 50 and whose current status is 60 gets text
        // only.
        if (!shouldSee || maxStat<iStatus) {
            return displayFieldText(session, value, null, null);
        }

        // The id and name use the qe_ prefix that convertNewValue reads back.
        StringBuffer html = new StringBuffer("\n"+extraPar.getProperty(QO_PART, "")+"<SELECT id='qe_" +field +"' name='qe_" +field+"'>\n");
        
        // put up options into combo-box        
        boolean initFound = false;
        for (int i=0; i<valueRange.length; i++) {
            int val = 0;
            try { 
                val = Integer.parseInt(valueRange[i]); 
            } catch (Throwable t) { 
                html.append ("parseInt error " + value);
                continue; 
            }
            // The first value above maxStat ends the list, so the enum order decides which values
            // are offered.
            if (val>maxStat) break;
            String optVal = valueRange[i];                           
            if (beforeUnviewed && 0==val)  break;
            
            String select = "";
            if (val == iStatus)           { initFound = true; select =" SELECTED"; }
            // Admins editing a non-negative status skip negative options; non-admins skip every
            // option before the current value, so they can only keep it or pick a later one.
            if ((isAdmin && !beforeUnviewed && 0>val)
            || !isAdmin && !initFound) continue;

            String optPic = dtStat.display (session, optVal);
            html.append(" <OPTION value='").append(optVal).append('\'').append (select).append("> ")
                .append(optPic).append('\n');
        }                                 
        // registerInput ties the select to the page script with the type selectQE.
        html.append("</SELECT><script language=javascript>registerInput(\""+field+"\", \"selectQE\");</script>\n");              

        return html.toString();
    }
    
    public String inputField (String field, String value, Properties extraPar, IMBaseFieldManager manager, boolean doJS, Session session)
    throws IOException {
        int    iStatus;
        try { iStatus = Integer.parseInt (value); }
        catch (Throwable t) { iStatus = -80; value = "-80"; }
        
        // A shortcut view, or a status above 20 when a report exists, is shown read-only.
        boolean isShortcut = "true".equals (extraPar.getProperty("IsShortcut", "false"));
        boolean hasReport = "true".equals (extraPar.getProperty("HasReport", "false"));
        if (isShortcut) {
            return displayFieldText(session, value, null, null);         
        }
        if (iStatus>20 && hasReport)    {
            return displayFieldText(session, value, null, null);
        }
        // EmptyInit skips the old-value part, so the select uses the caller's parameters
        // unchanged.
        if (extraPar.containsKey ("EmptyInit"))
            return inputSTATselect (session, field, value, extraPar).toString();
        // A new Properties with extraPar as defaults keeps the caller's object unmodified while
        // adding the qo_part entry.
        Properties extraPar2 = new Properties (extraPar);
        extraPar2.setProperty(QO_PART, inputOldValue (field, value, extraPar, false));
        StringBuffer html = new StringBuffer("\n").append(inputSTATselect (session, field, value, extraPar2));
        return html.toString();
    }

    public String convertNewValue (Session session, Map<String, String[]> parameters, String fieldName) {
        String newVal = MahagoniToolbox.getValue(parameters, "qe_" + fieldName);
        // A posted * becomes null; any other value is returned as read.
        if ("*".equals(newVal)) return null;
        return newVal;
    }
    
    public void printSelectField (PrintWriter out, String name, String table, String accessFilterClause, IMBaseFieldManager fm)
    throws IOException {
        // Status columns get no selection control; only a non-breaking space is printed.
        out.print ("&nbsp;");
    }  

    /**
     * Colon forms go to the numeric filter, the empty and not-empty markers give IS NULL and IS
     * NOT NULL, and otherwise the semicolon-separated parts are joined with OR.
     */
    public String filterSQLClauseAND (Session session, String vr, String dbName, String qf, boolean isCalcField) {
        if (qf!=null && qf.contains(":"))
            return IMTypeNumber.filterSQLClauseANDNum(dbName,qf);
        StringBuffer andCl=new StringBuffer("");
        if (("<searchfilter>\"\"</searchfilter>").equals(qf) 
        ||  (FilterXmlData.EMPTY_SELECTFILTER_PROT).equals(qf)) {
            andCl.append(dbName).append(" is null"); 
            return " AND ( " + andCl + " ) "; 
        } else if (("<searchfilter!>\"\"</searchfilter>").equals(qf) 
        ||  (FilterXmlData.NOT_EMPTY_SELECTFILTER_PROT).equals(qf)) {
            andCl.append(dbName).append(" is not null"); 
            return " AND ( " + andCl + " ) "; 
        } else {
            boolean negated = false;
            // A leading ! negates the whole OR group, not a single part.
            if (qf.startsWith("!")) {
                negated = true;
                qf = qf.substring(1);
            }
            
            StringTokenizer st = new StringTokenizer(qf, ";");
            while (st.hasMoreTokens()) {
                String qfPart = st.nextToken();
                if ("".equals(qfPart) || ":".equals(qfPart)) continue;
                if (andCl.length() > 0) andCl.append(" OR ");
                // Process an array of intervals 
                int[] rangeBorders = IMTypeos.getSuitableRangeMinRangeMaxBorders(qfPart);
                // Parts that IMTypeos reads as a range become BETWEEN tests, which include both
                // bounds.
                if (rangeBorders != null) {
                    andCl.append(dbName).append(" BETWEEN ")
                         .append(rangeBorders[0]).append(" AND ").append(rangeBorders[1]);
                } else {
                    // numeric values go in as they are, anything else as an escaped literal
                    String literal;
                    // Example: qf !5;abc gives AND NOT ( col=5 OR col='abc' ); quotes inside text
                    // are doubled.
                    try { literal = String.valueOf(Integer.parseInt(qfPart)); }
                    catch (NumberFormatException nfe) { literal = "'" + qfPart.replace("'", "''") + "'"; }
                    andCl.append(dbName).append("=").append(literal);
                }
            }
            // If every part was skipped no clause is produced, even when negated.
            if (negated && andCl.length()!=0){
             return " AND NOT ( " + andCl + " )";
            } else if (andCl.length()>0) {
             return " AND ( " +  andCl + " ) ";
            } else {
                return "";
            }   
        }
    }
    
    public void writeDSModEntry (Writer out, String colid, String value, IMBaseFieldManager fm, LDSRecord record)
    throws IOException {        
        String tag = fm.getDicomTag(colid);
        // The column's DICOM tag is written with VR IS, then the bracketed value with ] escaped
        // and the column id as a trailing comment.
        writeDSModTag (out, getDSTag(colid, tag), "IS");
        out.write (" [");
        writeEscapeDSString(out, value, ']');
        out.write ("] # ");
        out.write (colid);
        out.write ("\n");
    }

}
