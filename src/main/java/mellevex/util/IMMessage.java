/*
 * Keeps broadcast messages as property files in a messages directory under the MAIN_DATA
 * environment location. A .msg file holds content, creator, lifetime, recipient users and groups,
 * and the clear-ack interval. A companion .ack file holds per-user acknowledgement times under
 * keys prefixed "notified_". Static helpers list, create, rename, delete and acknowledge messages
 * by name, and most of them first check that the resolved path stays inside the directory. An
 * instance is filled by load (message file, then ack file), changed through setters that write
 * into the two property maps, and persisted by save. shouldShow uses the file time, lifetime,
 * clear-ack interval and recipient lists to decide visibility per user, and the remaining methods
 * render HTML from the loaded state.
 */
package mellevex.util;

import com.calretro.pacs.modules.gwt.descriptors.messaging.AckMessage;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypegr;
import mellevex.types.string.IMTypePN;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents a message in data storage
 */
public class IMMessage {

    /** this prop represents the message */
    public static final String CONTENT = "content";

    /**
     * Keys in the .msg property map, except NOTIFIEDPREFIX, which is put before a user ID to form
     * an .ack key whose value is that user's acknowledgement time in millis.
     */
    private static final String  LIFETIME  ="lifetime";
    private static final String  GROUPS    ="groups";
    private static final String  USERS     ="users";
    private static final String  NOTIFIEDPREFIX="notified_";
    private static final String CREATOR   ="creator";
    public  static final String  MESSAGENAME="messagename";
    private static final String  CLEARACKTIME="clearacktime";

    // localized display names of the time units
    private final String[]   TIMEUNITS ={
        LocalizedMessage.getSimpleMessage("termMINUTES"),
        LocalizedMessage.getSimpleMessage("termHOURS"),
        LocalizedMessage.getSimpleMessage("termDAYS")};

    /**
     * Factors that turn a unit into minutes: index 0 minutes, 1 hours (60), 2 days (1440). The
     * indices line up with TIMEUNITS, and the values are sent as option values by the edit form.
     */
    public static final int[]    TIMEUNITMULTIPLIERS ={1,60,24*60};   // minutes, hours, days

    // props from message file
    private final IMProperties m_props=new IMProperties();

    // props from ack file
    private final IMProperties m_ackProps=new IMProperties();

    /**
     * -1 until a message file is read or written. It is set from the file's lastModified on load
     * and to the current time on save, and getDeadline counts the lifetime from it.
     */
    private long m_fileTime=-1;
    private String m_messageName;

    /**
     * Scratch instance reused by the static doAcknowledge. It is only touched inside a block
     * synchronized on itself, so two acknowledgements never interleave their load and save steps.
     */
    private static IMMessage TMPMSG=new IMMessage();

    // where all message files reside
    public static final File   MESSAGEDIR=new File (IMEnvBase.getEnv ("MAIN_DATA")+"/messages");       

    /** make sure the message directory exists */
    static {
        // Runs once when the class loads. The boolean result is ignored, so a directory that
        // already exists is not treated as an error.
        MESSAGEDIR.mkdirs ();
    }

    /** @return true if the given file lies within the message directory */
    private static boolean isInMessageDir (File file) {
        try {
            // Canonical paths resolve ".." and links, so a name like "../x" resolves outside and
            // is rejected. The trailing separator keeps a sibling such as "messages2" from passing
            // the prefix test. An IOException counts as outside.
            String base=MESSAGEDIR.getCanonicalPath ();
            String path=file.getCanonicalPath ();
            return path.startsWith (base.endsWith (File.separator)?base:base+File.separator);
        }catch (IOException e) {
            return false;
        }
    }

    /** Acknowledge a message */
    public static void doAcknowledge (String message, String user) {
        // A null name is ignored. The .ack path is the one checked because the ack file is the
        // only file this method writes.
        if (message==null || !isInMessageDir (new File (MESSAGEDIR,message+".ack")))
            return;
        synchronized (TMPMSG) {
            Helper.INFOLOG ("The IMMessage "+message+" has been acknowledged by user "+user);
            TMPMSG.load (message);
            // Only the first acknowledgement is stored, so repeated clicks keep the original time.
            // saveAck writes just the .ack file, which leaves the .msg modification time, and with
            // it the deadline, unchanged.
            if (TMPMSG.whenNotified (user)==null) {
                TMPMSG.doAcknowledge (user);
                TMPMSG.saveAck (message);
            }
        }
    }

    /** @return a list of fullnames of message files (*.msg) */
    public static String[] listMessageFiles () {
        // Full paths of the *.msg files in the message directory.
        return Helper.getDirectoryContentAsStringArray (MESSAGEDIR.getAbsolutePath (), "*.msg");
    }

    /** @return a list of names of messages, optionally those starting with given prefix. If prefix==null, returns all names */
    public static List<String> listMessageNames (String prefix) {
        List      <String> res = new Vector <String> ();

        String[] names = IMMessage.listMessageFiles();
        for ( String msgFile : names ) {
            // The last four characters (".msg") are cut off, so ".../alert.msg" becomes "alert".
            // The prefix is tested against the file name with its extension.
            String msgFileName = (new File(msgFile)).getName();
            if (prefix==null || msgFileName.startsWith (prefix))
                res.add (msgFileName.substring (0,msgFileName.length()-4));
        }

        return res;
    }

    /** delete the message with given name. If no such message exists, do nothing */
    public static void delete (String message) {
        // The two files are deleted independently, so a missing .ack file does not stop the .msg
        // file from being removed. Return values of delete are ignored.
        File         msgFile=new File (MESSAGEDIR,message+".msg");
        if (msgFile.exists () && isInMessageDir (msgFile))
            msgFile.delete ();
        File         ackFile=new File (MESSAGEDIR,message+".ack");
        if (ackFile.exists () && isInMessageDir (ackFile))
            ackFile.delete ();
    }

    public static void rename (String message, String newName) {
        // Both the old and the new .msg path must resolve inside the directory, or nothing is
        // renamed. The .msg file is renamed first, then the .ack file.
        if (!isInMessageDir (new File (MESSAGEDIR,message+".msg")) || !isInMessageDir (new File (MESSAGEDIR,newName+".msg")))
            return;
        Helper.renameToNotThrowsException (new File (MESSAGEDIR,message+".msg"), new File (MESSAGEDIR,newName+".msg"));
        Helper.renameToNotThrowsException (new File (MESSAGEDIR,message+".ack"), new File (MESSAGEDIR,newName+".ack"));
    }

    /** Check if the given name conforms message name (composed of [0..9a..zA..Z _.-] chars) */
    public static boolean isMessageNameValid (String messageName) {
        return Helper.containsOnly (messageName, "0..9a..zA..Z _.-");
    }

    /** @return true if the given message exists */
    public static boolean exists (String message) {
        // Only the .msg file decides existence. A message whose .ack file is missing still exists.
        return (new File (MESSAGEDIR,message+".msg")).exists();
    }

    /** Create new message with given parameters, displayed to given users and/or user groups.
     *  @param name name for a new message
     *  @param content message content as a list of strings
     *  @param usersIDs users the message is displayed to (array of user IDs); can be null (signifies that only groups apply)
     *  @param groupIDs groups the message is displayed to (array of group IDs); can be null (signifies that only users apply)
     *  @param lifetime lifetime of the message in minutes
     *  @param clearAckTime acknowledged message re-appears after this many minutes (if 0, no repeat)
     *  @param useCounter if true, then a counter is used to append a unique number at the end of the name (default: false)
     *  @param updateContent if true (and not useCounter), the content of an existing message with the same name is replaced
     *  @return true if everything OK; if useCounter is false, returns false if message with same name exists and updateContent==false
     *  NO PARAM CHECKING IS DONE HERE    
     */
    public static boolean createMessage (
        String name, List <String>content, 
        String[]usersIDs, String[]groupIDs, long lifetime, long clearAckTime, 
        boolean useCounter, boolean updateContent
    ) throws SQLException {
        Helper.INFOLOG ("A new IMMessage has been created, name:"+name+", content:"+Helper.toString (content)+", users:"+
                        Helper.toString(usersIDs)+
                        ", groups:"+Helper.toString(groupIDs)+", lifetime:"+lifetime+", clearacktime:"+clearAckTime);

        // Built before the name is checked, and only saved on the new-name paths below. The
        // creator is always "@system" here.
        IMMessage            mes=new IMMessage();
        mes.setContent (content.toArray (new String[0]));
        mes.setCreator ("@system");
        mes.setLifetime (lifetime);
        // The clear-ack interval arrives in minutes but is stored in millis, while lifetime stays
        // in minutes. For example, clearAckTime 30 is stored as 1800000.
        mes.setClearAcktime (clearAckTime*60*1000);
        if (usersIDs!=null)
            mes.setUsers (usersIDs);
        if (groupIDs!=null)
            mes.setGroups (groupIDs);

        if (useCounter) {

            long counter;
            // Probes name0, name1, and so on until one is free. For example, if "alert0" and
            // "alert1" exist, the message is saved as "alert2". The bare name without a number is
            // never used.
            for (counter=0;exists (name+counter);counter++);
            mes.save (name+counter);

        }else {
            // On update only the content of the existing message changes. The users, groups,
            // lifetime and clear-ack values passed in are not used. The old acknowledgements are
            // loaded and written back. Saving rewrites the .msg file and its modification time, so
            // the lifetime counts again from now.
            if (IMMessage.exists(name))
                if (updateContent) {
                    IMMessage oldmes = new IMMessage (name);
                    oldmes.setContent (content.toArray (new String[0]));
                    oldmes.save ();
                    Helper.DEBUG("message updated, name:"+name);
                    return true;
                }else
                    return false;
            else
                mes.save (name);
        }


        return true;
    }
    
    /**
     * Never updates an existing message: it returns false when the name is taken and useCounter is
     * false.
     */
    public static boolean createMessage (
        String name, List <String>content, 
        String[]usersIDs, String[]groupIDs, long lifetime, long clearAckTime, 
        boolean useCounter
        
    ) throws SQLException {
        return createMessage (
              name, content, 
              usersIDs, groupIDs, lifetime, clearAckTime, 
              useCounter, false
        );
    }


    /**
     * Leaves the name null and the file time at -1 until load sets them.
     */
    public IMMessage () {
    }


    /** load message from given name */
    public IMMessage (String messageName) {
        load (messageName);
    }

    /** load a message from file with given name. Called only from load(), other methods should just call load (String)  */
    private void loadMsg (String fileName) {

        // A name without ".msg" is ignored and the previous state stays as it was.
        if (!fileName.endsWith (".msg"))
            return;

        // The name is recorded and the properties are cleared before the path and existence
        // checks. A missing file therefore gives an empty message with that name and file time -1.
        m_messageName= fileName.substring (0,fileName.length()-4);

        m_props.clear ();
        m_fileTime=-1;

        File      msgFile=new File (MESSAGEDIR,fileName);

        if (!isInMessageDir (msgFile))
            return;

        if (!msgFile.exists ()) {
            Helper.DEBUG ("IMMessage.loadFile", "file not found: "+msgFile.getAbsolutePath ());
            return;
        }

        // The file's modification time starts the lifetime clock used by getDeadline.
        m_fileTime=msgFile.lastModified ();
        m_props.recRead (msgFile.getAbsolutePath ());
        // Set after reading, so it overrides any stored value. Because save writes m_props, the
        // name is also written into the .msg file.
        m_props.setProperty (MESSAGENAME, m_messageName);
        loadAck (m_messageName+".ack");
    }

    private void loadAck (String fileName) {
        if (!fileName.endsWith (".ack"))
            return;

        m_messageName= fileName.substring (0,fileName.length()-4);

        // The ack map is cleared and named even when no .ack file exists, so such a message starts
        // with no notified users.
        m_ackProps.clear ();
        m_ackProps.setProperty (MESSAGENAME, m_messageName);
        File      ackFile=new File (MESSAGEDIR,fileName);

        if (!isInMessageDir (ackFile) || !ackFile.exists ())
            return;

        m_ackProps.recRead (ackFile.getAbsolutePath ());
    }

    /** Load message */
    public void load (String name) {

        // The message is read before the ack file, and both loads set m_messageName from the same
        // name.
        loadMsg (name+".msg");
        loadAck (name+".ack");
    }

    /** save message using name loaded from */
    public void save () {
        // Uses the name from the last load.
        save (m_messageName);
    }


    /** Save message and acknowledgements */
    public void save (String name) {
        String fileName=name+".msg";
        File msgFile =new File (MESSAGEDIR,fileName);
        if (!isInMessageDir (msgFile))
            return;
        // After the .msg file is written, the in-memory file time is set to now to follow the new
        // modification time, and then the ack file is written.
        m_props.recWrite (msgFile.getAbsolutePath ());
        m_fileTime=System.currentTimeMillis ();
        saveAck (name);
    }

    public void saveAck (String name) {

        String ackFileName=name+".ack";
        File ackFile=new File (MESSAGEDIR,ackFileName);
        if (!isInMessageDir (ackFile))
            return;
        m_ackProps.recWrite (ackFile.getAbsolutePath ());
    }


    /** time message was last changed */
    public long getFileTime () {
        return m_fileTime;
    }

    /** content of the message. Full HTML contaent */
    public String getContent () {
        // Content is stored HTML-encoded and decoded here. The result is used as HTML by the
        // display methods.
        return Helper.htmlDecode (m_props.getProperty (CONTENT));
    }

    /** For now setContent writes content composed of lines separated by \n to attribute named "content" */
    public void setContent (String[] content) {
        // Each line gets a trailing newline: {"a","b"} becomes "a\nb\n" before encoding, and an
        // empty array gives "".
        StringBuffer sb=new StringBuffer ("");
        for (int i=0;i<content.length;i++)
            sb.append (content[i]+"\n");
        m_props.setProperty (CONTENT,Helper.htmlEncode (sb.toString ()));
    }

    public String getCreator () {
        // "<support>" is the default when no creator is stored. setCreator ignores that value, so
        // it is never written explicitly.
        return m_props.getProperty (CREATOR,"<support>");

    }

    public void setCreator (String creator) {
        if ("<support>".equals (creator))
            return;
        m_props.setProperty (CREATOR,creator);
    }

    /** Get time of message deletion in absolute time (millis) */
    public long getDeadline () {
        // File time plus lifetime. With file time T and the default 1440 minutes, the deadline is
        // T + 86,400,000. A message never loaded or saved (file time -1) gets a deadline just
        // after the epoch, so shouldShow treats it as expired.
        return m_fileTime + getLifetimeMillis();
    }

    /** Get lifetime of message (as long) in minuts (defalt 1day) */
    public long getLifetime () {
        // A missing or non-numeric value falls back to 1440 minutes (one day).
        if (m_props.containsKey (LIFETIME))
            try {
            return Long.parseLong (m_props.getProperty (LIFETIME));
            }catch (NumberFormatException nfe) {
                return 1440;
            }
        return 1440;
    }
    
    /** get lifetime in millis */
    public long getLifetimeMillis () {
        // Minutes to millis, for example 90 becomes 5,400,000.
        return getLifetime ()*60*1000;
    }
    
    public void setLifetime (long lifetime) {
        m_props.setProperty (LIFETIME,""+lifetime);
    }

    /** Get how many millis after an acknowledgement the message is re-displayed (0 = never) */
    public long getClearAcktime () {

        // Stored in millis because createMessage converts it. A missing or unparsable value gives
        // 0, which means no re-display.
        if (m_props.containsKey (CLEARACKTIME))
            try {
                return Long.parseLong (m_props.getProperty (CLEARACKTIME));
            }catch (NumberFormatException nfe) {
                return 0;
            }
        else return 0;
    }

    public void setClearAcktime (long time) {
        m_props.setProperty (CLEARACKTIME,""+time);
    }

    /** for use with USERS, GROUPS */
    private List <String> getVals (String valName) {
        // Values are kept as one newline-joined string. StringTokenizer skips empty tokens, so
        // blank lines disappear. An empty result returns null, so "no entries" and "no key" look
        // the same to callers.
        if (!m_props.containsKey (valName)) return null;
        String vals=m_props.getProperty (valName);
        List       <String> valList=new ArrayList <String> ();
        StringTokenizer st=new StringTokenizer (vals,"\n");
        while (st.hasMoreTokens ())
            valList.add (st.nextToken ());
        if (valList.isEmpty ())
            return null;
        else
            return valList;
    }
    
    public void setVals (String valName, String[] vals) {
        // A null or empty array removes the key, so getVals then returns null. {"u1","u2"} is
        // stored as "u1\nu2".
        if (vals==null || vals.length==0)
            m_props.remove (valName);
        else {
            String value=vals[0];
            for (int i=1;i<vals.length;i++)
                value=value+"\n"+vals[i];
            m_props.setProperty (valName,value);
        }
    }

    /** which groups the message is marked for. May return null if no groups are in the attribute */
    public List <String> getGroups () {
        return getVals (GROUPS);
    }  

    public void setGroups (String[]groups) {
        setVals (GROUPS,groups);
    }

    /** which users the message is marked for. May return null if no users are in the attribute */
    public List <String> getUsers () {
        return getVals (USERS);
    }

    public void setUsers (String[] users) {
        setVals (USERS,users);
    }

    /** Takes user and his groups and says if this message should be display to user in this group.
     * if user==null, return false
     */
    public boolean shouldShow (String user, List <String> groups) {

        // Checks run in a fixed order: null user, then expiry, then acknowledgement state, then
        // the recipient lists.
        if (user==null)
            return false;

        // is message expired?
        if (System.currentTimeMillis ()>getDeadline ())
            return false;

        // With an interval set, an acknowledgement older than the interval is removed and both
        // files are saved, so the message shows again. For example, with 3,600,000 and an
        // acknowledgement two hours old, it is cleared. With no acknowledgement the removal does
        // nothing, but save still runs.
        long clearAck=getClearAcktime ();
        if (clearAck!=0) {
            // if user did ACK, we check if ACK was done later than clearAcktime
            long shouldClearPoint=System.currentTimeMillis ()-clearAck;
            Long notTime=whenNotified (user);
            if ((notTime==null) || (notTime<shouldClearPoint))
                clearAcknowledge (user);
            else
                return false;
            save ();
        }else
            if (whenNotified (user)!=null)
                return false;
        List  <String>userList=getUsers ();
        List  <String> groupList=getGroups ();
        // No users and no groups means the message goes to everyone.
        if (userList==null && groupList==null)
            return true;
        if (userList != null && userList.contains (user))
            return true;
        if (groupList!=null) {
            // The caller's groups list must not be null whenever the message has a group list.
            for (String group : groups)
                if (groupList.contains (group))
                    return true;
        }

        // OK - fall thru - dont show
        return false;
    }

    public String getEditForm (Session session, BrowserInfo bi, final String UID) {        
        // A non-null UID marks a new message, and UID becomes the shown creator. An existing
        // message instead carries its name in a hidden field.
        boolean isNew   =(UID!=null);
        String  creator =getCreator();
        if (isNew) creator=UID;

        StringBuffer result=new StringBuffer (1024);
        result.append ("<table width=100% border=1 cellspacing=0 cellpadding=0 class=BgShadow>\n");
        result.append (Helper.header3D (LocalizedMessage.getSimpleMessage("GENERIC_FIELD")+","+LocalizedMessage.getSimpleMessage("GENERIC_EDIT"))+"\n");
        result.append ("<tr>\n");
        result.append ("<td class=BgMedDark>"+ LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_CREATOR") +"</td><td>"+Helper.htmlEncode (creator)+"<input type=hidden name=\""+CREATOR+"\" value=\""+creator+"\"></td></tr>\n");
        if (isNew)
            result.append ("<tr><td class=BgMedDark>"+ LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_MESSAGE_NAME") +"</td><td><input type=\"text\" name=\""+MESSAGENAME+"\" value=\"\"></td></tr>\n");
        else
            result.append ("<input type=hidden name=\""+MESSAGENAME+"\" value=\""+m_messageName+"\">\n");

        result.append ("<tr><td class=BgMedDark>"+ LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_DISPLAY_TO") +"</td>\n");
        result.append ("<td><table sellspacing=0 cellpadding=0><tr><td>"+ LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_USERS") +": </td><td>");
        result.append ("<select name=\""+USERS+"\" MULTIPLE size=6>\n");

        List <String> selected=getUsers ();
        // Users come from the Access table ordered by name. Each option value is the USERID,
        // preselected when it is in the message's user list. On an SQL error the error is logged
        // and the list keeps whatever options were added. The statement and result set are closed
        // by try-with-resources.
        try (
                SmartPreparedStatement sps=EPDBConnector.getCachedSps("SELECT USERID,USERNAME FROM Access ORDER BY USERNAME,USERID");
                ResultSet  resUser=sps.executeQuery();
             ) {
            while(resUser.next ()) {
                String userID=resUser.getString ("USERID");
                String userName=resUser.getString("USERNAME");

                String dispName=((IMTypePN)IMType.getTypeFor("PN")).displayNameByFormat (session, userName, "ListNameFormat");


                boolean isSelected=(selected!=null && selected.contains (userID));
                result.append ("  <option value=\""+userID+"\""+(isSelected?" SELECTED":"")+">"+dispName+" ("+userID+")\n");
            }
        } catch (java.sql.SQLException e) {
            Helper.ERRORLOG ("IMMessage.getEditForm", Helper.throwable2String(e));
        }
        result.append ("</select>\n");
        result.append ("</td><td>"+ LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_GROUPS") +":</td><td>");
        result.append ("<select name=\""+GROUPS+"\" MULTIPLE size=6>\n");
        // The group options are the values of the "gr" enumeration type, matched by name against
        // the message's group list.
        String[] groups=((IMTypegr)IMType.getTypeFor ("gr")).enumValues();
        selected=getGroups();
        for (int i=0;i<groups.length;i++) {
            String group=groups[i];
            boolean isSelected=(selected!=null && selected.contains (group));
            result.append ("  <option value=\""+group+"\""+(isSelected?" SELECTED":"")+">"+group+"\n");
        }
        result.append ("</select>\n");
        
        result.append ("</td></tr></table></td></tr>\n");
        long lifeTime=getLifetime();
        long timeVal=lifeTime;
        int timeUnit=0;
        // Picks the largest unit that divides the lifetime exactly: 2880 gives 2 days, 120 gives 2
        // hours, 90 stays 90 minutes, and 0 shows as 0 days. The value times the selected
        // multiplier gives the minutes again.
        if (lifeTime % 1440 ==0) { timeVal=lifeTime/1440; timeUnit=2; }
        else if (lifeTime % 60 ==0) { timeVal=lifeTime/60; timeUnit=1; }
        
        result.append ("<tr><td class=BgMedDark>"+ LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_DISPLAY_FOR") +"</td><td>");
        result.append ("<input type=text name=\""+LIFETIME+"\" value=\""+timeVal+"\">&nbsp;\n");
        result.append ("<select name=\"timeMultiplier\">\n");
        for (int i=0; i<3;i++) result.append ("<option value=\""+TIMEUNITMULTIPLIERS[i]+"\""+((i==timeUnit)?" selected":"")+">"+TIMEUNITS[i]+"\n");
        result.append ("</select></td></tr>\n");
        // The decoded content is encoded again for the textarea, so its markup appears as editable
        // text.
        String content=getContent();
        if (content==null) content="";
        result.append ("<tr><td class=BgMedDark>"+ LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_CONTENT") +"</td><td><textarea cols=100 rows=10 name=\""+CONTENT+"\">"+Helper.htmlEncode (content)+"</textarea>&nbsp;&nbsp;<a href=\"JavaScript:doPreview()\">"+JSHelper.getJsLocalizedButton ("BUTTON_PREVIEW","BUTTON_NULL",false)+"</a></td></tr>\n");
        // A new message always posts shouldReset=true in a hidden field. An existing one offers a
        // checkbox to clear acknowledgements.
        result.append ("<tr><td align=right colspan=2>"+
                       ((isNew)?"<input type=hidden name=\"shouldReset\" value=\"true\">":
                        ("<input type=checkbox name=\"shouldReset\" value=\"true\"> "+ LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_CLEAR_ACKNOWLEDGEMENTS")+"&nbsp;&nbsp;"))+        
                       JSHelper.getJsInputLocalizedButton(bi, "BUTTON_SAVE","","")+"&nbsp;&nbsp;<a href=\"JavaScript:history.back()\">"+JSHelper.getJsLocalizedButton ("BUTTON_CANCEL","BUTTON_NULL",false)+"</a></td></tr>\n");
        result.append ("</table>\n");
        return result.toString();
    }


    /** HTML overview of the message: creator, recipients, lifetime, content and acknowledgements */
    public String generateQuickView (Session is) {
        StringBuffer result=new StringBuffer (1024);
        String creator=getCreator ();
           result.append ("<table border=1 cellspacing=0 cellpadding=0 class=BgShadow width=\"100%\">\n");
        result.append ("<tr>\n");
        result.append ("<td class=BgMedDark> "+ LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_CREATOR")+"</td><td>"+Helper.htmlEncode (creator)+"</td></tr>\n");

        List <String> selectedUsers=getUsers ();
        List <String> selectedGroups=getGroups ();
        result.append ("<tr><td class=BgMedDark>"+ LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_DISPLAYED_TO") +"</td>");

        // The same "everyone" rule as shouldShow: neither users nor groups are set.
        if (selectedUsers==null && selectedGroups==null) {
            result.append ("<td>"+ LocalizedMessage.getSimpleMessage("GENERIC_EVERYBODY") +"</td></tr>\n");
        }else {
            result.append ("<td>\n");
            result.append ("<table><tr>");

            if(selectedGroups!=null && selectedGroups.size ()>0 ) {
                result.append ("<td><i>"+ LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_GROUPS").toUpperCase() +":</i><br>\n");
                for (int i=0; i<selectedGroups.size(); i++) {
                    result.append (selectedGroups.get(i)+"<br>");
                }
                result.append ("</td>\n");
            }
            if(selectedUsers!=null && selectedUsers.size ()>0 ) {
                result.append ("<td><i>"+ LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_USERS").toUpperCase() +":</i><br>\n");
                for (int i=0; i<selectedUsers.size();i++) {
                    result.append (selectedUsers.get(i)+"<br>");
                }
                result.append ("</td>\n");
            }
            result.append ("</tr></table></td></tr>\n");
        }

        long lifeTime=getLifetime();
        long timeVal=lifeTime;
        int timeUnit=0;
        // Same unit choice as in getEditForm, shown with the localized unit name and the file
        // time.
        if (lifeTime % 1440==0)
        { 
            timeVal=lifeTime/1440; 
            timeUnit=2; 
        }
        else if (lifeTime % 60 ==0) 
        { timeVal=lifeTime/60; timeUnit=1; }
        result.append ("<tr><td class=BgMedDark>"+ LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_DISPLAY_FOR") +"</td><td>"+   timeVal +" "+TIMEUNITS[timeUnit]+" "+ LocalizedMessage.getSimpleMessage("GENERIC_FROM") + "  " + Helper.longToDateTimeSeparated (m_fileTime)+"</td></tr>\n");

        String content=getContent();
        if (content==null) content="";
        // Content goes in as decoded HTML, so it renders rather than showing as text.
        result.append ("<tr><td class=BgMedDark>"+ LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_CONTENT") +"</td><td><table border=1><tr><td>"+content+"</td></tr></table></td></tr>\n");
        Set <String> notifiedUsers=getNotifiedUsers ();
        if (!notifiedUsers.isEmpty ()) {
            result.append("<tr><td class=BgMedDark>"+ LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_NOTIFIED_USERS") +"</td><td><table>");
            String[] users = notifiedUsers.toArray(new String[0]);
            java.util.Arrays.sort(users);
            // four users per row
            for (int j = 0; 4 * j < users.length; j++){
                result.append("<tr>");
                for (int i = 0; i < 4; i++) {
                    int index = 4 * j + i;
                    if (index < users.length) {
                        String user = users[index];
                        Long notified = whenNotified(user);
                        // A user whose stored time does not parse gets a blank cell instead.
                        if (notified != null) {
                            result.append("<td>" +
                                          "<b>" + user + "</b>: " + Helper.longToDateTimeSeparated(notified.longValue()) +
                                          "</td>");
                            continue;
                        }
                    }
                    result.append("<td>&nbsp;</td>");
                }
                result.append("</tr>");
            }

            result.append ("</table></td></tr>\n");	
        }
        result.append ("<tr><td align=center colspan=2><a href=\"JavaScript:history.back()\">"+JSHelper.getJsLocalizedButton ("BUTTON_BACK","BUTTON_NULL",false)+"</a></td></tr>\n");
        result.append ("</table>\n");
        return result.toString();
    }


    public Set <String> getNotifiedUsers () {
        // Users come from the ack keys with the prefix removed: "notified_u1" becomes "u1". The
        // MESSAGENAME key has no prefix and is skipped.
        Iterator <?> keys=m_ackProps.keySet ().iterator ();
        Set<String> users=new HashSet<String> ();
        while (keys.hasNext ()) {
            String next=(String) keys.next ();
            if (next.startsWith (NOTIFIEDPREFIX))
                users.add (next.substring (NOTIFIEDPREFIX.length ()));
        }
        return users;
    }

    public void doAcknowledge (String user) {
        // Overwrites any earlier time. Only the static doAcknowledge keeps the first one.
        m_ackProps.setProperty (NOTIFIEDPREFIX+user,""+(System.currentTimeMillis ()));
    }

    public void clearAcknowledge (String user) {
        // Removing a user who never acknowledged has no effect.
        m_ackProps.remove (NOTIFIEDPREFIX+user);
    }

    public Long whenNotified (String user) {
        // Returns null both when the user never acknowledged and when the stored value is not a
        // number.
        if (!(m_ackProps.containsKey (NOTIFIEDPREFIX+user)))
            return null;
        try {
            return Long.valueOf (m_ackProps.getProperty (NOTIFIEDPREFIX+user));
        }catch (NumberFormatException nfe) {
            return null;
        }
    }

    /** get message HTML code that will be sent to client browser in ajax request. The popup calls acknowledge page when clicked=ok. */
    public String getMessageHTML (Session session) {
        // Content is inserted as decoded HTML. The OK link opens acknowledge.jsp with the message
        // name URL-encoded as cMessage.
        StringBuffer result=new StringBuffer (1024);
        result.append ("<table width=\"100%\" border=1 cellpadding=2 cellspacing=0 class=BgRed><tr><td>\n");
        result.append ("<table width=\"100%\" border=0 cellpadding=0 cellspacing=0><tr><td class=BgShadow>\n");
        result.append (
            getContent()
        );
        result.append ("\n</td></tr><tr><td class=BgShadow align=right>");
        result.append ("<a href=\"JavaScript:jsPopup('/main/acknowledge.jsp?cMessage="+Helper.URLEncodeUTF8(m_messageName)+"','',true,true);\">"+JSHelper.getJsLocalizedButton("BUTTON_OK", "BUTTON_NULL",false)+"</a>&nbsp;&nbsp;");
        result.append ("</td></tr></table>");
        result.append ("</td></tr></table>");


        return result.toString();
    }

    public AckMessage getMessageData(){
        // Carries the message name and the decoded HTML content.
        AckMessage ackMessage = new AckMessage (m_messageName);
        ackMessage.setContentHTML (getContent());

        return  ackMessage;
    }



    public static String getPlainMessageHTML (String content) {
        // Wraps the given content without encoding it. The buffer is sized to the content length
        // plus room for the markup.
        StringBuffer result=new StringBuffer (125+content.length ()); //fuzzy optimal number
        result.append ("<table width=\"100%\" border=1 cellpadding=0 cellspacing=0><tr><td class=BgShadow>\n");
        result.append (content);
        result.append ("\n</td></tr></table>");
        return result.toString();
    }




}
