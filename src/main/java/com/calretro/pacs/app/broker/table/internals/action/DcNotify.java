/*
 * Sends notification e-mails when new studies arrive on a list that has a notify action.
 * runActions looks up each new study in the Dcstudy table and builds a plain-text summary. It then
 * mails either every member of the owning group or the single owner through sendEmailToUser.
 * sendEmailToUser renders an HTML part from the "notify" layout and calls sendMail, which
 * assembles a two-part multipart/alternative message and pipes it to the local sendmail process.
 * Studies are not checked for success or retry.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.common.interfaces.list.StudyList;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.entities.actions.ActionNotify;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.toolbox.ActionDbToolbox;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.LayoutRoot;
import mellevex.layout.cache.LayoutCache;
import mellevex.layout.datasource.NotifyDataSource;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DcNotify extends DcActionImpl<ActionNotify> {
    /**
     * Sender address used when the self.rec configuration has no MailFromAddress entry.
     */
    public static String DEFAULT_FROM_ADDRESS = "noreply@notify-server.example";

    // Builds a multipart (text + html) mail and hands it to the local sendmail binary
    public static int sendMail(String httpServer, String address, String fromName,
                               String subject, String messageTxt, String messageHTML, String user) throws java.io.IOException, InterruptedException {
        // The counter keeps the boundary and the three Content-IDs distinct between mails. For
        // example, counter 7 on server "pacs" gives unique "zzz7", boundary "pacs.zzz7" and IDs
        // "zzz7_0@pacs", "zzz7_1@pacs" and "zzz7_2@pacs".
        String unique = "zzz" + Helper.getCounter();
        String boundary = httpServer + "." + unique;

        // Both sender overrides come from the self.rec file under the CONF directory, and each one
        // that is missing falls back on its own.
        String customAddress = IMEnv.getConfigProperty(IMEnv.getEnv("CONF") + "/self.rec","MailFromAddress");
        String customName = IMEnv.getConfigProperty(IMEnv.getEnv("CONF") + "/self.rec","MailFromName");

        String from = "\"";

        // The display name is chosen in this order: the configured MailFromName, then the fromName
        // argument, then SHORT_PRODUCT_NAME plus " Server". It is wrapped in quotes and followed
        // by the address in angle brackets.
        if (customName != null)
            from += customName;
        else if (fromName != null)
            from += fromName;
        else
            from += IMEnv.getEnv("SHORT_PRODUCT_NAME") + " Server";

        from += "\" <";

        if (customAddress != null)
            from += customAddress;
        else
            from += DEFAULT_FROM_ADDRESS;

        from += ">";

        // Each header value goes through headerValue, so a line break in the address, sender or
        // subject cannot start a new header line. The text part comes first and the HTML part
        // second, each opened by the boundary, and the closing boundary carries the trailing "--".
        String message = "To: " + headerValue(address) + "\n" +
                "From: " + headerValue(from) + "\n" +
                "Subject: " + headerValue(subject) + "\n" +
                "Mime-Version: 1.0\n" +
                "Content-ID: <" + unique + "_2@" + httpServer + ">\n" +
                "Content-type: multipart/alternative;\n" +
                "      boundary=" + boundary + "\n" +
                "--" + boundary + "\n" +
                "Content-ID: <" + unique + "_0@" + httpServer + ">\n" +
                "Content-type: text/plain; charset=utf-8\n" +
                "Content-Description: text\n" +
                "Content-Transfer-Encoding: 8bit\n" +
                "\n" +
                messageTxt + "\n" +
                "--" + boundary + "\n" +
                "Content-ID: <" + unique + "_1@" + httpServer + ">\n" +
                "Content-type: text/html; charset=utf-8\n" +
                "Content-Description: html\n" +
                "Content-Transfer-Encoding: 8bit\n" +
                "\n" +
                messageHTML + "\n" +
                "--" + boundary + "--\n";

        // A copy of the full message is written to /tmp, named after the user id, before it is
        // sent.
        Helper.writeTextFile("/tmp/" + user + ".mail", message);

        int result = 0;

        String[] cmd = new String[]{ "/usr/sbin/sendmail", address };
        // sendmail gets the recipient as its only argument and reads the whole message, headers
        // included, from standard input.
        final Process p = Runtime.getRuntime().exec(cmd, null);

        OutputStream isIn = p.getOutputStream();
        isIn.write(message.getBytes());
        // Closing the stream ends sendmail's input so it can finish; otherwise waitFor below would
        // wait while the process is still reading.
        isIn.close();

        // The result is sendmail's exit code, which is logged and returned as it is; no exit code
        // is treated as an error in this method.
        result = p.waitFor();
        p.destroy();

        Helper.INFOLOG("Mail sent to:" + address + " ,from is:" + from + " ,result is:" + result);
        return result;
    }

    // Keeps a header value on a single line
    private static String headerValue(String value) {
        // Collapses each run of CR and LF characters into one space, so "a\r\nb" becomes "a b";
        // null stays null.
        return value == null ? null : value.replaceAll("[\\r\\n]+", " ");
    }

    /**
     * Returns the extension of this action type.
     *
     * @return action type extension
     */
    @Override
    public String getExtension() {
        return "ntfy";
    }

    /**
     * Run actions for list with given list of studies.
     */
    @Override
    public StudyList runActions(Session session, HttpServletRequest request, RequestInfo requestInfo, StudyList studies, int batchSize) {
        m_infolog.syslog(6, "Running " + getName() + " for " + action.getListOwner() + "'s \"" + action.getListName() + "\" list with " + studies.size() + " new studies");
        StudyList completedList = new StudyListImpl(false);

        // Without the license no mail is sent, but the run ends as a normal one does: the
        // completed list gets appendTo with the input studies, and the input is cleared.
        if(!TabBean.hasLicense(128)) {
            m_infolog.syslog(3, LocalizedMessage.getSimpleMessage("ACTIONS_NOTIFY_NO_LICENSE"));
            ((StudyListImpl) completedList).appendTo(studies);
            studies.clear();
            return completedList;
        }

        JspSession js = new JspSession(session, request);
        try {
            // A list owner starting with "#" names a group, and the rest of the string is the
            // group id. For example, "#radiology" gives "radiology", and the mail then goes to the
            // group's members instead of to one user.
            boolean isGroup = action.getListOwner().startsWith("#");
            String groupId  = "";
            if (isGroup)
                groupId = action.getListOwner().substring(1);

            String fromName = IMEnv.getEnv("SHORT_PRODUCT_NAME") + " Notification Server";

            StringBuffer messageBodyTxt = new StringBuffer("");
            // currentListDisp is the localized, readable list name used in the mail text and the
            // HTML layout. currentList below is the raw "owner/list" key passed to the layout data
            // source.
            String currentListDisp = isGroup ? LocalizedMessage.getCompoundMessage("ACTIONS_NOTIFY_GROUP_LIST_DISP", new java.text.Format[] {null,null}, new Object[] {groupId, action.getListName()}, false) :
                    LocalizedMessage.getCompoundMessage("ACTIONS_NOTIFY_USER_LIST_DISP",new java.text.Format[] {null,null}, new Object[] {Helper.getUserName(session, action.getListOwner(), true), action.getListName()}, false);
            String currentList = action.getListOwner() + "/" + action.getListName();
            messageBodyTxt.append("There are new studies on " + currentListDisp + " list.\n");
            List<String> studyList = new ArrayList<String>();

            Iterator<String>iter = ((StudyListImpl) studies).getIterator();
            while (iter.hasNext()) {
                String study = iter.next();
                this.logging(session, study);
                // Each study UID is looked up on its own. A UID with no row in Dcstudy is skipped,
                // so it appears neither in the text body nor in studyList.
                PreparedStatement stst = EPDBConnector.tl_instance().getDB().prepareStatement("select PNAME,STYIUID,MODALITY,MAINST from Dcstudy WHERE STYIUID = ?");
                stst.setString(1, study);
                ResultSet stresultSQL = stst.executeQuery();
                if (stresultSQL.next()) {
                    studyList.add(study);
                    String pname = stresultSQL.getString("PNAME");
                    String mod = stresultSQL.getString("MODALITY");
                    // Each line shows the patient name formatted as a PN value, followed by the
                    // modality in brackets.
                    messageBodyTxt.append("  " + mellevex.types.IMType.getTypeFor("PN").displayText(session, pname) + " [" + mod + "]\n");
                }
                stresultSQL.close();
            }

            // When none of the studies was found, no mail is sent, but the input is still handed
            // to the completed list and cleared.
            if (studyList.isEmpty()){
                ((StudyListImpl) completedList).appendTo(studies);
                studies.clear();
                return completedList;
            }

            // Pads the product line with spaces to 43 characters and closes it with "*", matching
            // the 44-character frame. For example, product "X" gives "* X (c) server.", which is
            // 15 characters, plus 28 spaces. A name long enough to pass 43 characters gets no
            // padding and pushes the frame's right edge out.
            StringBuffer productNameLine = new StringBuffer(45);
            productNameLine.append("* " + IMEnv.getEnv("PRODUCT_NAME") + " (c) server.");
            while (productNameLine.length() < 43)
                productNameLine.append(" ");
            productNameLine.append("*\n");
            String messageTxt = "********************************************\n" +
                    "* This is an automated message from your   *\n" +
                    productNameLine +
                    "* Do not reply to the message.             *\n" +
                    "*                                          *\n" +
                    "* Click on one of the hyperlinks below to  *\n" +
                    "* review the study information.            *\n" +
                    "********************************************\n\n\n" +
                    messageBodyTxt + "\n";

            if (isGroup) {
                // A member who has a worklist with the same name as this list is skipped. A member
                // whose list check throws EPException is also skipped, after the exception is
                // logged.
                for (BaseUser user : ServiceContainer.getUserManager().getBaseUsersInGroup(session.getEnvelope(),groupId,true)) {
                    String userId = user.getUserId();
                    try {
                        if (ListDbToolbox.existsList(ListType.WORKLIST, userId, action.getListName()))
                            continue;
                    } catch (EPException e) {

                        Helper.EXCEPTIONLOG(e);

                        continue;
                    }
                    sendEmailToUser(requestInfo, js, session, user.getEmail1(),
                            fromName,
                            messageTxt,
                            currentList,
                            currentListDisp,
                            studyList,
                            userId);
                }
            } else {
                // For a personal list, the address configured in the action wins; otherwise the
                // owner's first e-mail is used. The "@system" owner is not looked up, so with no
                // configured address it gets no mail, because sendEmailToUser ignores a null
                // address.
                String address = action.getSpecPart().getEmail();
                if (address == null && !"@system".equals(action.getListOwner()))
                    address = ServiceContainer.getUserManager().getBaseUser(session.getEnvelope(),action.getListOwner(),false).getEmail1();
                sendEmailToUser(requestInfo, js, session, address,
                        fromName,
                        messageTxt,
                        currentList,
                        currentListDisp,
                        studyList,
                        action.getListOwner());
            }

            ((StudyListImpl) completedList).appendTo(studies);
            // Reached only when every send finished without throwing.
            studies.clear();
        } catch (Throwable t) {
            // assure no error stops all below
            m_infolog.syslog(3, "Error occurred: " + Helper.throwable2String(t));
        }
        // If a throwable occurs before the final appendTo, the error is logged at level 3, the
        // completed list comes back empty and the input studies are not cleared.
        return completedList;
    }

    private int sendEmailToUser(RequestInfo requestInfo, JspSession js, Session session, String address, String from, String messageTxt, String currentList, String currentListDisp, List<String> studyList, String userId) throws Exception {
        // A null address or one without "@" is skipped, and 0 is returned, the same value as a
        // successful sendmail exit.
        if(address != null && address.indexOf("@")!=-1) {
            boolean hasReportRight = true;
            // The Report right is looked up only for real user ids; "@system" and group ids
            // starting with "#" keep it true. The flag goes into NotifyDataSource for the HTML
            // rendering.
            if(!"@system".equals(userId) && !userId.startsWith("#")) {
                List<Right> rights = ServiceContainer.getUserManager().getUserEffectiveRights(session.getEnvelope(), userId);
                hasReportRight = rights.contains(PacsRight.Report);
            }
            // The HTML part comes from the system "notify" layout for this user id, rendered in
            // VIEWING mode, while the text part is the same for all recipients.
            LayoutRoot root = LayoutCache.getSystemLayout(js, "notify", userId);
            String html = root.getHtml(js,"", LayoutPart.VIEWING,new NotifyDataSource(session, currentList, currentListDisp, studyList, hasReportRight));
            String messageHTML = "<HTML><HEAD><TITLE>" + IMEnv.getEnv("SHORT_PRODUCT_NAME") + " Notification</TITLE></HEAD>\n" +
                "<BODY>\n" + html + "</BODY></HTML>\n";
            // The subject is always "Notification", and the user id also names the /tmp copy
            // written in sendMail.
            return sendMail(requestInfo.getHttpServer(), address, from, "Notification", messageTxt, messageHTML, userId);
        }
        return 0;
    }

    @Override
    public void setList(String user, String listid) throws com.calretro.pacs.modules.gwt.exception.EPException {
        this.action = ActionDbToolbox.loadAction(actionType, user, listid);
        // When no action is stored for this owner and list, an empty ActionNotify is used that
        // still carries the list name and owner.
        if (this.action == null) {
            this.action = createEmptyAction();
            this.action.getCommonPart().setListName(listid);
            this.action.getCommonPart().setListOwner(user);
        }
    }

    @Override
    protected ActionNotify createEmptyAction() {
        return new ActionNotify();
    }

    @Override
    public RunResult checkFailedOrRetryCondition(Session session, String study) throws Exception {
        // We don't care / check about action success / failure or retry time.
        return RunResult.OK;
    }

    @Override
    protected ActionType createActionType() {
        return ActionType.NOTIFY;
    }
}
