/*
 * Mails notifications about new studies on a list. runActions checks a license, reads patient name
 * and modality for each study from Dcstudy, and builds a plain-text banner and body. It then mails
 * each recipient through sendEmailToUser, which renders the HTML part from the "notify" system
 * layout and calls sendMail. sendMail assembles a multipart/alternative message with a text part
 * and an HTML part and pipes it to sendmail. Group lists, whose owner starts with "#", mail the
 * group's members, while other lists mail the configured address or the owner's first e-mail
 * address.
 */
package com.calretro.pacs.app.broker.table.internals.action;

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
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.ActionDbToolbox;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.LayoutRoot;
import mellevex.layout.cache.LayoutCache;
import mellevex.layout.datasource.NotifyDataSource;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.text.Format;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DcNotify extends DcActionImpl<ActionNotify>
{

    public static String DEFAULT_FROM_ADDRESS = "noreply@mailer.example";


    /**
     * Returns the exit code of the sendmail process. The message text is built in full before the
     * process is started.
     */
    public static int sendMail( String httpServer, String address, String fromName, String subject, String messageTxt, String messageHTML, String user) throws IOException, InterruptedException
    {

        // The counter-based token is shared by the boundary (server, '.', token) and the three
        // Content-ID values, whose suffixes _0, _1 and _2 tell them apart.
        String unique="zzz"+Helper.getCounter();
        String boundary = httpServer+'.'+unique;
        // Values from self.rec in the CONF directory take precedence. The name comes from
        // MailFromName, then fromName, then SHORT_PRODUCT_NAME plus " Server". The address comes
        // from MailFromAddress, else DEFAULT_FROM_ADDRESS.
        String customAddress = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "MailFromAddress");
        String customName = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "MailFromName");
        String from = "\"";
        if (customName != null) {
            from += customName;
        } else if (fromName != null) {
            from += fromName;
        } else {
            from += IMEnvBase.getEnv("SHORT_PRODUCT_NAME") + " Server";
        }
        from += "\" <";
        if (customAddress != null) {
            from += customAddress;
        } else {
            from += DcNotify.DEFAULT_FROM_ADDRESS;
        }
        from += ">";
        // The text part comes before the HTML part, and the final boundary carries the closing
        // "--".
        String message =
            "To: " + address + "\n" +
            "From: " + from + "\n" +
            "Subject: " + subject + "\n" +
            "Mime-Version: 1.0\n"+
            "Content-ID: <"+unique+"_2@"+httpServer+">\n"+
            "Content-type: multipart/alternative;\n"+
            "      boundary=" + boundary + "\n" +
            "--" + boundary + "\n" +
            "Content-ID: <"+unique+"_0@"+httpServer+">\n" +
            "Content-type: text/plain; charset=utf-8\n" +
            "Content-Description: text\n" +
            "Content-Transfer-Encoding: 8bit\n\n" +
            messageTxt + "\n" +
            "--" + boundary + "\n" +
            "Content-ID: <"+unique+"_1@"+httpServer+">\n" +
            "Content-type: text/html; charset=utf-8\n" +
            "Content-Description: html\n" +
            "Content-Transfer-Encoding: 8bit\n\n" +
            messageHTML + "\n" +
            "--" + boundary + "--\n";


        // A copy of the full message is written to /tmp/<user>.mail before sending.
        Helper.writeTextFile("/tmp/"+user+".mail",message);

        // The recipient is given as a sendmail argument, and the message, headers included, goes
        // in on standard input.
        String[] cmd = { "/usr/sbin/sendmail", address };

        Process process = Runtime.getRuntime().exec(cmd, null);
        OutputStream stdin = process.getOutputStream();  byte[] data = message.getBytes();
        // Standard input is closed so that sendmail sees the end of the message before waitFor
        // blocks.
        stdin.write(data); stdin.close();
        int result = process.waitFor();
        process.destroy();

        Helper.INFOLOG("Mail sent to:" + address + " ,from is:" + from + " ,result is:" + result);

        return result;
    }

    public String getExtension()
    {
        return "ntfy";
    }
    /**
     * Studies are moved through moveAddStudyToStudyIds on the unlicensed path with false, and with
     * true both when none are found and after mailing; an error caught at the end skips the move.
     */
    public void runActions(Session session, HttpServletRequest request, RequestInfo requestInfo,List<String> studies)
    {
        m_infolog.syslog(6,
                "Running "+getName()+" for "+action.getListOwner()+"'s \""+action.getListName()+
                "\" list with "+studies.size()+" new studies");

        // Without the license, nothing is mailed and the studies are moved with false.
        if(!TabBean.hasLicense(128))
        {
            m_infolog.syslog(3,
                    LocalizedMessage.getSimpleMessage("ACTIONS_NOTIFY_NO_LICENSE"));
            try {
                    ActionDbToolbox.moveAddStudyToStudyIds(action.getCommonPart().getId(), studies, false);
            }
            catch (Throwable th)
            {
                    Helper.EXCEPTIONLOG(th);
            }
            return;
        }

        JspSession js = new JspSession(session, request);
        try {
        // An owner such as "#team" marks a group list, and "team" becomes the group ID.
        boolean isGroup = action.getListOwner().startsWith("#");
        String groupId="";
        if (isGroup)
         groupId = action.getListOwner().substring(1);

        String fromName = IMEnvBase.getEnv("SHORT_PRODUCT_NAME")+" Notification Server";

        StringBuffer messageBodyTxt = new StringBuffer("");

        // The display name is localized; for a user list it uses the owner's user name, and for a
        // group list it uses the group ID.
        String currentListDisp = isGroup ?
                   LocalizedMessage.getCompoundMessage("ACTIONS_NOTIFY_GROUP_LIST_DISP",
                                        new Format[] {null, null }, new Object[] {groupId,action.getListName()}, false)
                 : LocalizedMessage.getCompoundMessage("ACTIONS_NOTIFY_USER_LIST_DISP",
                                        new Format[] {null, null }, new Object[] {Helper.getUserName(session, action.getListOwner(), true),action.getListName()}, false);
        String currentList = action.getListOwner() + "/" +
         action.getListName();

        messageBodyTxt.append("There are new studies on "+currentListDisp+" list.\n");

        List<String> studyList = new ArrayList<String>();
        Iterator<String> iter = studies.iterator();

        // Preparing statement outside the loop
        try( SmartPreparedStatement sps = EPDBConnector.getCachedSps("select PNAME,STYIUID,MODALITY,MAINST from Dcstudy WHERE STYIUID=?")) {
            while(iter.hasNext()) {
                String study=iter.next();
                sps.setStringArg(1,study);
                logging(session, study);
                try( ResultSet stresultSQL = sps.executeQuery() ) {
                	if (stresultSQL.next()) {
                		studyList.add(study);
                		String pname = stresultSQL.getString("PNAME");
                		String mod = stresultSQL.getString("MODALITY");
                		// Each study that is found adds a line of the form "  <displayed name>
                		// [<modality>]".
                		messageBodyTxt.append("  " + IMType.getTypeFor("PN").displayText(session, pname) + " [" + mod + "]\n");
                	}
                }
            }
        }

        // none of the studies were found, nothing to send
        if(studyList.isEmpty()) {
            // When no study is found, nothing is mailed, but the studies are still moved with
            // true.
            ActionDbToolbox.moveAddStudyToStudyIds(action.getCommonPart().getId(), studies, true);
            return;
        }

        // pad the product name line to the banner width
        StringBuffer productNameLine = new StringBuffer(45);
        productNameLine.append("* "+ IMEnvBase.getEnv("PRODUCT_NAME")+" (c) server.");
        while(productNameLine.length() < 43)
            productNameLine.append(" ");
        productNameLine.append("*\n");

        String messageTxt ="********************************************\n"+
            "* This is an automated message from your   *\n"+
             productNameLine +
            "* Do not reply to the message.             *\n"+
            "*                                          *\n" +
            "* Click on one of the hyperlinks below to  *\n"+
           "* review the study information.            *\n"+
             "********************************************\n\n\n"+
            messageBodyTxt+"\n";

        if (isGroup)
        {
         // Members who own a worklist with the same name are skipped, and so are members whose
         // check throws.
         for (BaseUser user : ServiceContainer.getUserManager().getBaseUsersInGroup(session.getEnvelope(), groupId, true)) {
             String userId = user.getUserId();
             try {
                if (ListDbToolbox.existsList(ListType.WORKLIST, userId, action.getListName()))
                 continue;
            } catch (EPException e) {
                    Helper.EXCEPTIONLOG(e);
                    continue;
            }
           sendEmailToUser(requestInfo, js, session, user.getEmail1(), fromName, messageTxt , currentList, currentListDisp, studyList,
                   userId);
         }
    } else {

            String address = action.getSpecPart().getEmail();
            // An explicit address wins; otherwise the owner's first e-mail is used, except for
            // "@system", where the address stays null and nothing is mailed.
            if (address==null && !"@system".equals(action.getListOwner())) {
                address = ServiceContainer.getUserManager().getBaseUser( session.getEnvelope(), action.getListOwner(), false ).getEmail1();
            }
            sendEmailToUser(requestInfo, js, session, address, fromName, messageTxt, currentList, currentListDisp, studyList, action.getListOwner());
        }


        ActionDbToolbox.moveAddStudyToStudyIds(action.getCommonPart().getId(), studies, true);
        }
        catch (Throwable t)
        {
        m_infolog.syslog(3,"Error occurred: "+ Helper.throwable2String(t));

        }
    }

    private int sendEmailToUser(RequestInfo requestInfo, JspSession js, Session session, String address, String from,  String messageTxt, String currentList, String currentListDisp,
                            List<String> studyList, String userId) throws Exception {
        // Only an address containing "@" is mailed; any other address, and null, give 0 without
        // sending.
        if (address!=null && address.indexOf("@")!=-1)
        {
            // The report right defaults to true for "@system" and group IDs, and for other users
            // it is read from their effective rights. Either way it is passed to NotifyDataSource.
            boolean hasReportRight = true;
            if(!"@system".equals(userId) && !userId.startsWith("#")) {
                List<Right> rights = ServiceContainer.getUserManager().getUserEffectiveRights(session.getEnvelope(), userId);
                hasReportRight = rights.contains(PacsRight.Report);
            }
            LayoutRoot root =  LayoutCache.getSystemLayout(js, "notify", userId);
            // The data source stays open until sendMail returns and is then closed by
            // try-with-resources.
            try (NotifyDataSource nds  = new NotifyDataSource(session, currentList, currentListDisp, studyList, hasReportRight) )
            {

            String html = root.getHtml(js, "", LayoutPart.VIEWING, nds);

            String messageHTML= "<HTML><HEAD><TITLE>"+IMEnvBase.getEnv("SHORT_PRODUCT_NAME")+" Notification</TITLE></HEAD>\n"+
                "<BODY>\n"+html+"</BODY></HTML>\n";
            // The subject is always "Notification", and sendmail's exit code is returned to
            // runActions, which ignores it.
            return sendMail(requestInfo.getHttpServer(), address, from, "Notification", messageTxt, messageHTML, userId);
            }
        }
        return 0;
    }

    @Override
    public void setList(String user, String listid) throws EPException {
        // Uses the saved action, or else a new empty one owned by user with listid as its list
        // name.
        action = (ActionNotify) ActionDbToolbox.loadAction(actionType, user, listid) ;
        if (action==null)
        {
            action = createEmptyAction();
            action.getCommonPart().setListName(listid);
            action.getCommonPart().setListOwner(user);
        }
    }
    @Override
    protected ActionNotify createEmptyAction() {
        return new ActionNotify();
    }

  @Override
  public RunResult checkFailedOrRetryCondition(Session is, String study)
      throws Exception
  {
    // Notify never fails or retries a study in this check.
    return RunResult.OK;
  }
  @Override
  protected ActionType createActionType() {
      return ActionType.NOTIFY;
  }
}
