/*
 * Manages per-user study folders, each named "user/folder": the folder definitions live as folder
 * lists in each user's server configuration, while folder membership lives in the FOLDER column of
 * the study table. Adding, removing and detaching study links either forward the request to the
 * device that holds the study (when this device is db-only) or run the local createLink tool.
 * Creating, deleting and renaming folders edit the user configuration and then proliferate it; the
 * NoProliferation variants do only the local part, and on devices that are not db-only they also
 * update or remove the studies in the table. Almost every method first splits the full name with
 * decomposeFolderName, so callers must pass "user/folder" strings.
 */
package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.viewer.generate.generatedFiles.GuiFormat;
import com.calretro.pacs.viewer.generate.generatedFiles.GuiList;
import com.calretro.pacs.viewer.generate.generatedFiles.ListDescription;
import com.calretro.pacs.viewer.generate.generatedFiles.Lists;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.generate.generatedFiles.ServerConfig;
import com.calretro.pacs.viewer.generate.generatedFiles.WlSort;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.reader.configs.ConfigIOFolderlist;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;
import com.calretro.rmisubstitute.call.singlestudy.CopyStudyCall;

import mellevex.dcprocessing.StudyRemover;
import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.StudySynchronizer;
import mellevex.dotcom.proliferate.ProliferateFolderOper;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.Proxy;
import mellevex.util.ReferenceCounter;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * this class manages the folder functionality of mellevex
 *
 */
public class FolderToolbox {

    /**
     * Logger for this class; DEBUG writes to it, and so does the output parsing in
     * addToLocalFolder. The syslog facility is read from the LOG_FACILITY environment setting.
     */
    private static final Syslog SYSLOG = new Syslog("FolderToolbox", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    
    private static final boolean DEBUG = true;

    /**
     * Writes msg at syslog level 7 through SYSLOG; in this class only convertOldShortcut uses it.
     */
    protected static void DEBUG(String msg) {
        SYSLOG.syslog(7, msg);
    }

    /**
     * check to see if the speicifed folderName exists
     *
     */
    public static boolean folderExists(String folderName) {
        // folderName must contain a '/', or decomposeFolderName throws a RuntimeException. The
        // full name is compared with the prefixed list from getFolders, which skips names starting
        // with '.', so such folders report false. Example: "anna/ct" is found when
        // getFolders("anna") returns ["anna/ct"].
        String[] folder = decomposeFolderName(folderName);
        return getFolders(folder[0]).contains(folderName);

    }

    /**
     * Validates the bare folder name; parFolderName must be non-null, because trim() is called on
     * it. It rejects names that are blank after trimming, names with a leading '.', which
     * getFolders would hide, and names holding a quote, tab, CR, LF, backslash, slash or
     * semicolon.
     */
    static void checkFolderName(String parFolderUser, String parFolderName) 
            throws IMException {
        if("".equals(parFolderName.trim())) {
            throw new IMException("The folder name should not be empty.");
        }
        if(parFolderName.startsWith(".")) {
            throw new IMException("The folder name should not start with '.'!");
        }
        if(
                parFolderName.indexOf('\'')!=-1 ||
                parFolderName.indexOf('\t')!=-1 ||
                parFolderName.indexOf('\r')!=-1 ||
                parFolderName.indexOf('\n')!=-1 ||
                parFolderName.indexOf('\\')!=-1 ||
                parFolderName.indexOf('/')!=-1 ||
                parFolderName.indexOf(';')!=-1 ) {
              // The offending name is HTML-encoded before it goes into the message.
              throw new IMException("The Folder named " + Helper.htmlEncode(parFolderName,true) + " contains illegal character(s). Please, remove them.");
        }
    }

    /**
     * @param studyUid the study to check
     * @param folder unused
     * @deprecated
     */
    @Deprecated
    public static boolean isStudyStatic(String studyUid, String folder) {
        // Returns true only when getSourceStudyDB reports the study as its own source. SQL and IM
        // errors are logged and produce false, never an exception.
        try {
            return studyUid.equals(StudyToolbox.getSourceStudyDB(studyUid));
        } catch(SQLException sqlEx) {
            Helper.ERRORLOG("isStudyStatic","Exception in getSourceStudyDB: "+Helper.throwable2String(sqlEx));
        } catch(IMException imEx) {
            Helper.ERRORLOG("isStudyStatic","Exception in getSourceStudyDB: "+Helper.throwable2String(imEx));
        }
        return false;
    }
    
    /***
     * DO NOT USE, use addToFolder instead!
     * 
     * Local link handling via the createLink tool.
     *
     * @param folder folder name or folder is null for default worklist
     * @param copy make a copy?
     * @param coercionFile coercion file or null
     * @param user userid
     * @return resulting studyuid
     */
    static String addToLocalFolder(String folder, String study, boolean copy, String coercionFile, String user) {
        // The "worklist" label is used only for logging; a null folder is passed on by leaving out
        // the -f option.
        String fName = (folder == null) ? "worklist" : folder;
        Helper.DEBUG("FolderToolbox.addToLocalFolder", "params: " + fName + ", " + study + ", " + copy + ", " + coercionFile);
        // Builds the createLink arguments: -C to copy or -S for a shortcut, -s with the study, an
        // optional -u user, an optional -f folder and an optional -m coercion file.
        Vector<String> cmd = new Vector<>();
        cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/createLink");
        if (copy) {
            cmd.add("-C");
        } else {
            cmd.add("-S");
        }
        cmd.add("-s");
        cmd.add(study);
        if (user != null) {
            cmd.add("-u");
            cmd.add(user);
        }
        if (folder != null) {
            cmd.add("-f");
            // The folder is passed URL-encoded as UTF-8, so a name such as "anna/my ct" reaches
            // the tool as one encoded argument.
            cmd.add(Helper.URLEncodeUTF8(folder));
        }
        if (coercionFile != null) {
            cmd.add("-m");
            cmd.add(coercionFile);
        }
        Helper.DEBUG("FolderToolbox.addToFolder", cmd.toString());
        // A non-zero exit code becomes a RuntimeException whose message depends on copy; the
        // tool's error text only goes to the debug log. Callers get an exception here, not a null
        // return.
        RunCommandResult rcr = Helper.runCommandEx(cmd.toArray(new String[0]), null);
        if (rcr.getExitCode() != 0) {
            if (copy) {
                Helper.DEBUG("FolderToolbox.addToFolder", "Creating copy for " + study + " FAILED: " + rcr.getError());
                throw new RuntimeException("Creating copy for " + study + " failed");
            } else {
                Helper.DEBUG("FolderToolbox.addToFolder", "Creating shortcut for " + study + " FAILED: " + rcr.getError());
                throw new RuntimeException("Creating shortcut for " + study + " failed");
            }
        }
        
        // parse result
        String newStudyUid = null;
        // Scans the tool output for the first trimmed line starting with "NEWSTUDY:"; the 9
        // characters of that prefix are cut off. Example: "NEWSTUDY: 1.2.3" yields "1.2.3". If no
        // such line appears, null is returned even though the tool exited with 0.
        try {
            BufferedReader reader = new BufferedReader(new StringReader(rcr.getOutput()));
            String line = null;
            while (null != (line = reader.readLine())) {
                line = line.trim();
                if (line.startsWith("NEWSTUDY:")) {
                    newStudyUid = line.substring(9).trim();
                    break;
                }
            }
        } catch (IOException ioEx) {
            SYSLOG.syslog(3, "Exception: " + Helper.throwable2String(ioEx));
        }
        
        Helper.DEBUG("FolderToolbox.addToFolder", (copy ? "Copy " : "Shortcut ") + newStudyUid + " has been created for " + study);
        return newStudyUid;
    }
    
    /**
     * add link (or copy with copy==true) to a folder.
     *
     * @param session session information object
     * @return the styiuid of the newly created study or null if something is wrong
     */
    public static String addToFolder(Session session, String folderName, String study, boolean copy, String coercionFile) {
        // On a db-only device the study's owning device is found with getProxyID, and a
        // CopyStudyCall carrying folderName (possibly null), copy and coercionFile is invoked
        // there; its result is returned. Any Throwable on that path is logged and turns into null.
        // Otherwise the local path runs as the session user, and its RuntimeException on tool
        // failure is not caught here.
        String fName = (folderName == null) ? "worklist" : folderName;
        Helper.DEBUG("FolderToolbox.addToFolder", "called with is, " + fName + ", " + study + ", " + copy);
        try {
            if (DotcomConfig.selfDevice().isDbOnly()) {
                String device = Dotcom.getProxyID(study, false);
                CopyStudyCall createLink = new CopyStudyCall(study, new CopyStudyCall.Attributes(folderName, copy, coercionFile));
                String styiuid = RMISubstitute.invokeThere(RMISubstitute.createContext(session), device, createLink);
                return styiuid;
            }
        } catch (Throwable ime) {
            Helper.DEBUG("FolderToolbox.addToFolder", Helper.throwable2String(ime));
            return null;
        }
        // Reached only when this device is not db-only.
        return addToLocalFolder(folderName, study, copy, coercionFile, session.getUser().getUserId());
    }

    /**
     * Removes a study from a folder. In dotcom mode the owning device is asked to do it.
     */
    public static void removeFromFolder(Session session, String folderName, String studyUid, String user) {
        // On a db-only device the removal is posted as cOper=removeFromFolder to
        // /iface/folderOper.jsp on the owning device. A reply that is null or does not end with
        // "OK" is only logged, and the method returns either way, so callers cannot see a remote
        // failure.
        Helper.DEBUG("FolderToolbox.removeFromFolder", "called with is, " + folderName + ", " + studyUid + ", " + user);
        try {
            if (DotcomConfig.selfDevice().isDbOnly()) {
                String device = Dotcom.getProxyID(studyUid, false);
                String postData = "cOper=removeFromFolder" +
                        "&cStudyUid=" + Helper.URLEncodeUTF8(studyUid) +
                        "&cFolder=" + Helper.URLEncodeUTF8(folderName);
                String respBody = Proxy.issueProxyURL(session, device, "/iface/folderOper.jsp", postData, new Properties());
                if (respBody == null || !respBody.trim().endsWith("OK")) {
                    Helper.DEBUG("FolderToolbox.removeFromFolder", "Proxying to " + device + " failed: " + respBody);
                }
                return;
            }
        } catch (Throwable ime) {
            // Any Throwable from the forwarding path is logged and swallowed.
            Helper.DEBUG("FolderToolbox.removeFolder", Helper.throwable2String(ime));
            return;
        }
        // Locally the study must be listed in the folder, or a RuntimeException naming the user
        // and folder parts is thrown. A database error in this check goes to defaultCatch, and the
        // removal below still runs.
        try {
            if(!listFolder(folderName).contains(studyUid)) {
                String[] folder = decomposeFolderName(folderName);
                throw new RuntimeException("The folder " +folder[1]+" of user " + folder[0] + " doesn't contain study " + studyUid + "!");
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }
        // The removal is scoped to folderName and performed for the given user.
        StudyRemover.removeStudy(session, null, studyUid, folderName, user, false);
    }
    
    /**
     * Local shortcut detaching via the createLink tool.
     *
     * @param shortcut shortcut id
     * @param user userid
     */
    public static void detachLocalShortcut(String shortcut, String user) {
        // Runs createLink -D, with an optional -u user, on the shortcut study. A non-zero exit
        // code becomes a RuntimeException; success produces no output value.
        Helper.DEBUG("FolderToolbox.detachLocalShortcut", "shortcut: " + shortcut);
        Vector<String> cmd = new Vector<>();
        cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/createLink");
        cmd.add("-D");
        if (user != null) {
            cmd.add("-u");
            cmd.add(user);
        }
        cmd.add("-s");
        cmd.add(shortcut);
        Helper.DEBUG("FolderToolbox.detachLocalShortcut", cmd.toString());
        RunCommandResult rcr = Helper.runCommandEx(cmd.toArray(new String[0]), null);
        if (rcr.getExitCode() != 0) {
            Helper.DEBUG("FolderToolbox.detachLocalShortcut", "Detaching shortcut " + shortcut + " FAILED: " + rcr.getError());
            throw new RuntimeException("Detaching shortcut " + shortcut + " failed");
        }
    }
    
    /**
     * convert self-only link into real study.
     *
     * @param shortcut uid of study (with self-only link)
     */
    public static void detachShortcut(Session session, String shortcut) {
        // On a db-only device the detach is posted as cOper=detachShortcut to the owning device.
        // The reply counts as good only if it contains both "OK" and "#STYIUID: ", but a bad reply
        // is only logged, and no value from the reply is returned.
        Helper.DEBUG("FolderToolbox.detachShortcut", "shortcut: " + shortcut);
        try {
            if (DotcomConfig.selfDevice().isDbOnly()) {
                String device = Dotcom.getProxyID(shortcut, false);
                String postData = "cOper=detachShortcut" +
                        "&cStudyUid=" + Helper.URLEncodeUTF8(shortcut);

                String respBody = Proxy.issueProxyURL(session, device, "/iface/folderOper.jsp", postData, new Properties());
                int p = respBody == null ? -1 : respBody.indexOf("#STYIUID: ");
                if (respBody == null || respBody.indexOf("OK") == -1 || p < 0) {
                    Helper.DEBUG("FolderToolbox.detachShortcut", "Proxying to " + device + " failed: " + respBody);
                }
                return;
            }
        } catch (Throwable ime) {
            // Errors from forwarding are logged and swallowed, so callers see no failure.
            Helper.DEBUG("FolderToolbox.detachShortcut", Helper.throwable2String(ime));
            return;
        }
        // Reached only when this device is not db-only; detaches locally as the session user.
        detachLocalShortcut(shortcut, session.getUser().getUserId());
    }
    
    /**
     * Creates the folder and refuses existing names. Configuration parse errors are logged and
     * swallowed, but IMException for an existing or illegal name still reaches the caller.
     */
    public static void createFolder(Session session,String folderName) throws IMException {
        try {
            createFolder(session, folderName, false);
        } catch(OwnXMLParseException e) {
            Helper.ERRORLOG("Create folder "+folderName+" caused: " + Helper.toString(e));
        }
    }

    /**
     * create the specified folder
     *
     * @throws IMException
     */
    public static void createFolder(Session session, String folderName, boolean acceptExisting) throws IMException, OwnXMLParseException {
        // Loads the owner's user configuration, or starts from an empty one when none exists. If
        // the folder list already exists, it returns quietly when acceptExisting is set and
        // otherwise throws. It then builds any missing ServerConfig, GuiFormat and Lists levels,
        // adds the new folder list, saves, and proliferates the user's configuration file.
        Helper.DEBUG("FolderToolbox.createFolder", "called with is, " + folderName);
        String[] userAndName = decomposeFolderName(folderName);
        RootServerConfig config = ServerConfigReader.load(UserType.USER, null, userAndName[0], false, true);
        if (config == null) {
            config = new RootServerConfig();
        }
        // The existence check runs before the name check, so with acceptExisting an existing
        // folder returns before its name is validated.
        GuiList folderDefaultList = ConfigIOFolderlist.INSTANCE.getTag(config, userAndName[1]);
        if (folderDefaultList != null) {
            if(acceptExisting) {
                return;
            } else {
                throw new IMException("A folder with this name already exists!");
            }
        }
        checkFolderName(userAndName[0],userAndName[1]);
        ServerConfig serverConfig = config.getServerConfig();
        if (serverConfig == null) {
            config.setServerConfig(serverConfig = new ServerConfig());
        }
        GuiFormat guiFormat = serverConfig.getGuiformat();
        if (guiFormat == null) {
            serverConfig.setGuiformat(guiFormat = new GuiFormat());
        }
        Lists lists = guiFormat.getLists();
        if (lists == null) {
            guiFormat.setLists(lists = new Lists());
        }
        folderDefaultList = new GuiList();
        folderDefaultList.setName(userAndName[1]);
        // The new folder takes the list description of the "default" worklist, when there is one;
        // otherwise it has none.
        if (lists.getWorklistById("default") != null) {
            folderDefaultList.setListdescription(lists.getWorklistById("default").getListdescription());
        }
        guiFormat.setFolderlist(folderDefaultList);
        // The configuration is saved before proliferation, so the proliferated file already
        // contains the new folder.
        ServerConfigReader.save(UserType.USER,userAndName[0],config);
        ServerConfigReader.getUserConfigFile(userAndName[0]).proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
    }

    /**
     * Removes the folder locally first, then proliferates a DELETE folder operation and finally
     * the owner's updated configuration file.
     */
    public static void deleteFolder(Session session, String folderName) throws SQLException, IMException {
        deleteFolderNoProliferation(session, folderName);
        new ProliferateFolderOper(session, "DELETE", folderName).proliferateOnly(session);
        String[] userAndName = decomposeFolderName(folderName);
        ServerConfigReader.getUserConfigFile(userAndName[0]).proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
    }

    /**
     * delete the specified folder including cleaning the folder-related data.
     * In DotCom mode only the folder definition is removed here.
     *
     * @throws IMException
     * @throws SQLException
     */
    public static void deleteFolderNoProliferation(Session session, String folderName) throws SQLException, IMException {
        // The session user, not the folder's owner, is passed to StudyRemover as the remover. The
        // folder definition is removed from the owner's configuration before any study is touched.
        String user = session.getUser().getUserId();
        Helper.DEBUG("FolderToolbox.deleteFolder", "called with is, " + folderName + ", " + user);
        String[] folder = decomposeFolderName(folderName);
        ConfigIOFolderlist.INSTANCE.deleteTag(folder[0], folder[1], true);
        // On a db-only device the studies stay in place here; the comment below leaves their
        // cleanup to the device side after proliferation.
        if (DotcomConfig.selfDevice().isDbOnly()) {
            // cleanup on device side invoked by proliferate
            return;
        }

        // The folder's rows are still found after the definition is gone, because listFolder reads
        // the study table, not the configuration. Each study is removed under this folder name.
        List<String> studies = listFolder(folderName);
        if (studies != null) {
            for (String studyUid : studies) {
                StudyRemover.removeStudy(session, null, studyUid, folderName, user, false);
            }
        }
    }

    /**
     * list all studies in a folder
     *
     * @param folderName the folder to list
     * @return a list of studyuids
     * @throws SQLException 
     */
    public static List<String> listFolder(String folderName) throws SQLException {
            // The table name comes from the STUDYTBL environment setting, and FOLDER holds the
            // full "user/folder" name. The list is empty, not null, when nothing matches.
            String query = "select STYIUID from " + IMEnvBase.getEnv("STUDYTBL") + " where FOLDER=?";
            List<String> result = new ArrayList<>();
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, folderName);
                ResultSet rs = sps.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getString("STYIUID"));
                }
            }
            Helper.DEBUG("listFolder returns:" + Helper.toString(result));
            return result;
    }

    /**
     * count files in a folder
     *
     * @param folderName the folder to list
     * @return count of the files in a folder
     */
    public static long  countFolder(String folderName) throws SQLException {
        // Reads the count through its column label "count(STYIUID)". If no row comes back, the
        // result is 0.
        String query = "select count(STYIUID) from " + IMEnvBase.getEnv("STUDYTBL") + " where FOLDER=?";
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, folderName);
            ResultSet rs = sps.executeQuery()) {
            if (rs.next()) {
                return  rs.getLong("count(STYIUID)");
            }
        }
        return 0;
    }

    /**
     * rename a folder
     *
     * @param session the session-data object
     * @param folderName old folder name
     * @param newName new folder name
     * @throws SQLException in case of a database error
     * @throws IMException 
     */
    public static void renameFolder(Session session, String folderName, String newName) throws SQLException, IMException {
        // newName is a bare name inside the same user's folders, not a "user/folder" string. The
        // method checks in order that newName is free, that newName is legal, and that the old
        // folder exists (RuntimeException otherwise). Only then does it rename locally,
        // proliferate a RENAME operation, and proliferate the user's configuration file.
        Helper.DEBUG("FolderToolbox.renameFolder", "called with is, " + folderName + ", " + newName);
        String[] folder = decomposeFolderName(folderName);
        String newFolderName = null;
        try {
            newFolderName = ConfigIOFolderlist.INSTANCE.getListName(folder[0], newName, true);
        } catch(OwnXMLParseException e) {
            // Parse errors are turned into IMException so callers deal with a single error type.
            throw new IMException(e.getMessage());
        }
        if(newFolderName!=null) {
           throw new IMException("A folder with this name already exists!");
        }
        checkFolderName(folder[0],newName);
        String oldFolderName = null;
        try {
            oldFolderName = ConfigIOFolderlist.INSTANCE.getListName(folder[0], folder[1], true);
        } catch(OwnXMLParseException e) {
            throw new IMException(e.getMessage());
        }
        if(oldFolderName==null) {
            throw new RuntimeException("The user " + folder[0] + " doesn't have a folder named " + folder[1] + "!");
        }
        renameFolderNoProliferation(session, folderName, newName);
        new ProliferateFolderOper(session, "RENAME", folderName, newName).proliferateOnly(session);
        ServerConfigReader.getUserConfigFile(folder[0]).proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
    }

    /**
     * rename a folder without any proliferation
     *
     * @param session the session-data object
     * @param folderName old folder name
     * @param newName new folder name
     * @throws SQLException in case of a database error
     * @throws IMException 
     */
    public static void renameFolderNoProliferation(Session session,String folderName,String newName) throws SQLException, IMException {
        // Renames the folder list in the owner's configuration. A missing old folder makes it
        // return without touching the database. An existing list already named newName is deleted
        // first, so only the renamed one remains. Parse errors become IMException.
        String[] folder = decomposeFolderName(folderName);
        try {
            RootServerConfig root = ServerConfigReader.load(UserType.USER,null,folder[0],false, true);
            if (root == null) {
                root = new RootServerConfig();
            }
            GuiList oldFolder = ConfigIOFolderlist.INSTANCE.getTag(root, folder[1]);
            if (oldFolder == null) {
                return;
            }
            if (ConfigIOFolderlist.INSTANCE.getTag(root, newName) != null) {
                ConfigIOFolderlist.INSTANCE.deleteTag(root, newName);
            }
            oldFolder.setName(newName);
            ServerConfigReader.save(UserType.USER,folder[0],root);
        } catch(OwnXMLParseException e) {
            throw new IMException("Cannot rename " + folderName);
        }

        // On a db-only device the study rows are left alone; the comment below leaves that to the
        // device side after proliferation.
        if (DotcomConfig.selfDevice().isDbOnly()) {
            // cleanup on device side invoked by proliferate
            return;
        }

        // The members must be listed before the UPDATE, because afterwards no row matches the old
        // folder name any more.
        List<String> studies = listFolder(folderName);
        String update = "update " + IMEnvBase.getEnv("STUDYTBL") + " set FOLDER=? where FOLDER=?";
        // Moves every row to the new full name; for example "anna/ct" renamed to "mr" becomes
        // "anna/mr".
        EPDBConnector.executeCachedUpdate(update, folder[0]+"/"+newName, folderName);
        for (String study: studies) {
            // Each study's stored state also gets the new folder through a --folder modification.
            // When the parent is db-only, the study is synchronized too.
            StoreState storestate = new StoreState(study);
            storestate.load();
            Vector<String> vector = new Vector<>();
            vector.add("--folder");
            vector.add(folder[0]+"/"+newName);
            storestate.modify(vector);
            if (DotcomConfig.isParentDbOnly()) {
                StudySynchronizer.runTask(session, null, study, true);
            }
        }
    }
    
    /**
     * gets the folder of a given user
     *
     * @param user the user to get the folders from
     * @return a list of the folders of a given user
     */
    public static List<String> getFolders(String user) {

        // prefix every folder name with the user name
        List<String> result = new ArrayList<>();
        // Folder names come from the user's configuration. Null names and names starting with '.'
        // are skipped, and the rest are prefixed as user + "/" + name, for example "anna" and "ct"
        // giving "anna/ct". A parse error is swallowed and yields whatever was collected, which is
        // an empty list when the error comes from the initial lookup.
        try {
            List<String> fileNamesList = ConfigIOFolderlist.INSTANCE.getNameList(user, true);
            if (fileNamesList != null) {
                for (String name : fileNamesList) {
                    if (name != null && !name.startsWith(".")) {
                        result.add(user + "/" + name);
                    }
                }
            }
        } catch (OwnXMLParseException e) {
        }
        return result;
    }

    /**
     * gets a list of folders of all users (using the notation
     * user/folder). Users are read from the database
     * (rather than the user list from getUserArray() in UserToolbox).
     *
     * @return a list of the folders of all users
     * @throws SQLException in case of a database access error
     */
    public static List<String> getAllFolders() throws SQLException {

        // get all usernames from the database
        List<String> result = new ArrayList<>();

        // Users come from the Access table in USERID order; each user's folder list is appended in
        // turn, so folders are grouped by user.
        try (SmartPreparedStatement stUser = EPDBConnector.getCachedSps("SELECT USERID FROM Access ORDER BY USERID");
            ResultSet resUser = stUser.executeQuery()) {

            // add every folder for every username to the list
            while (resUser.next()) {
                String user = resUser.getString("USERID");
                result.addAll(getFolders(user));
            }
        }
        Helper.DEBUG("getAllFolders result: " + Helper.toString(result));
        return result;
    }

    /**
     * derives a list of users that have folders.
     *
     * @return a list of users which have folders.
     * @throws SQLException in case of a database access error
     */
    public static List<String> getFolderUsers() throws SQLException {
        List<String> result = new ArrayList<>();
        // Calls getFolders once per user in the Access table, so each check loads that user's
        // configuration; users are returned in USERID order.
        try (SmartPreparedStatement stUser = EPDBConnector.getCachedSps("SELECT USERID FROM Access ORDER BY USERID");
                ResultSet resUser = stUser.executeQuery()) {

            // add every user having at least one folder
            while (resUser.next()) {
                String user = resUser.getString("USERID");
                if (!getFolders(user).isEmpty()) {
                    result.add(user);
                }
            }
        }
        return result;
    }

    /**
     * gets a list of all users, optionally including groups (prefixed with '#')
     *
     * @return a list containing all users
     * @throws SQLException in case of a database access error
     */
    public static List<String> getAllUsers(boolean includeGroups) throws SQLException {

        // enumerate all users and add them to a list
        List<String> result = new ArrayList<>();
        // When groups are included, a UNION adds every group ID except the everyone group,
        // prefixed with '#' (for example "#radiology"). The union's column keeps the name USERID,
        // so the same getString works for both users and groups. UNION also drops duplicate
        // entries, and the result is sorted case-insensitively by upper(USERID).
        String groupPart = "UNION SELECT CONCAT('#',ID) FROM " + IMEnvBase.getEnv("GROUPSTBL") + " WHERE ID != '" + Group.EVERYONE_GROUP_ID + "'";
        try (SmartPreparedStatement stUser = EPDBConnector.getCachedSps("SELECT USERID FROM Access " + (includeGroups ? groupPart : "") + " ORDER BY upper(USERID)");
            ResultSet resUser = stUser.executeQuery()) {
            while (resUser.next()) {
                String tuser =  resUser.getString("USERID");
                result.add(tuser);
            }
        }
        return result;
    }

    /**
     * set the sort of the specified folder
     *
     * @param folderName the folder to set sort
     * @param sorts the sort(s)
     */ 
    public static void setFolderSorts(String folderName, String[] sorts) {
        // Loads the owner's configuration, replaces every existing sort tag of the folder's list
        // description (creating one if needed) with one WlSort per entry of sorts in array order,
        // and saves. An empty array leaves no sort. A parse error is swallowed and nothing is
        // saved.
        String[] folder = decomposeFolderName(folderName);
        try {
            RootServerConfig root = ServerConfigReader.load(UserType.USER,null,folder[0],false, true);
            GuiList folderTag = ConfigIOFolderlist.INSTANCE.getTag(root, true, folder[1]);
            ListDescription wlDesc = folderTag.getListdescription();
            if (wlDesc == null) {
                wlDesc = new ListDescription();
                folderTag.setListdescription(wlDesc);
            }
            wlDesc.deleteTag("sort");
            for (int i=0; i<sorts.length; i++) {
                wlDesc.setSort(new WlSort(sorts[i]));
            }
            ServerConfigReader.save(UserType.USER,folder[0],root);
        } catch(OwnXMLParseException e) {
        }
    }

    /**
     * get the sort of the specified folder
     *
     * @param folderName the folder name to lookup sort
     * @return a string array with all sort or null if none specified
     */
    public static String[] getFolderSorts(String folderName) {
        // Returns null when the configuration holds no sort list or cannot be parsed; otherwise it
        // returns the sort strings in stored order, which may be an empty array. Defaults are not
        // consulted.
        String[] folder = decomposeFolderName(folderName);
        String[] result = null;
        try {
            List<WlSort> sortList = ConfigIOFolderlist.INSTANCE.getSorts(folder[0], folder[1], true);
            if(sortList!=null) {
                List<String> sorts = new ArrayList<>();
                for(WlSort sortElem: sortList) {
                    sorts.add(sortElem.getSort());
                }
                result = sorts.toArray(new String[0]);
            }
        } catch(OwnXMLParseException e) {
        }
        // no need to look at defaults....
        return result;
    }
    
    /**
     * Splits at the first '/', so "anna/ct/x" gives user "anna" and name "ct/x". A name without
     * '/' throws a RuntimeException, and a null name fails on indexOf.
     */
    public static String[] decomposeFolderName(String folder) {
        int p = folder.indexOf('/');
        if(p<0) {
            throw new RuntimeException("Folder name " + folder + " cannot be decomposed!");
        }
        String[] result = new String[2];
        result[0] = folder.substring(0,p);
        result[1] = folder.substring(p+1);
        return result;
    }

    /**
     * No longer prints anything; only emits a deprecation warning.
     *
     * @param prefix unused
     * @param session unused
     */
    public static void printFolderFwdForm( String prefix, Session session) throws SQLException, IOException {
        // Keeps the signature for existing callers but only logs a deprecation warning.
        Helper.deprecationWarning();
    }    

    /**
     * @return A List of SimpleEntry which holds folderName (pair.key) and prettyPrinted folderName (pair.val) of all folders available for given userId
     */
    public static List<SimpleEntry<String, String>> getFolderDropDownData(String userId) {
        // The list always begins with two fixed entries, "__ADD_NEW__" and "__WORKLIST__", with
        // localized labels. It then holds one entry per visible folder of the user, with the bare
        // folder name as both key and label; for example "anna/ct" gives ("ct", "ct").
        List<SimpleEntry<String, String>> result = new ArrayList<>();
        List<String> folders = getFolders(userId);
        result.add(new SimpleEntry<>("__ADD_NEW__", LocalizedMessage.getSimpleMessage("LINK_FORM_TARGET_NEW_FOLDER")));
        result.add(new SimpleEntry<>("__WORKLIST__", LocalizedMessage.getSimpleMessage("LINK_FORM_TARGET_WORKLIST")));
        if (folders.size() > 0) {
            for (int i = 0; i < folders.size(); i++) {
                result.add(new SimpleEntry<>(FolderToolbox.decomposeFolderName(folders.get(i))[1], FolderToolbox.decomposeFolderName(folders.get(i))[1]));
            }
        }

        return result;
    }
    
    static boolean convertOldShortcut(Session session, IMScriptContext taskContext, String study, String folder) throws SQLException, IMException {
        // Replaces an old-style link row with a new shortcut created through createLink as user
        // SYSTEM. A null uid means the tool printed no NEWSTUDY line, and it leaves the old row in
        // place; a failing tool throws instead.
        if (null == addToLocalFolder(folder, study, false, null, "SYSTEM")) {
            return false;
        }
        // Only the old link row for this folder and study, marked with FOLDERLF 'L', is deleted;
        // then the study's STUDYDB reference for the folder is dropped. When the parent is
        // db-only, the study is synchronized.
        String update = "delete from " + IMEnvBase.getEnv("STUDYTBL") + " where FOLDER=? and FOLDERLF='L' and STYIUID=?";
        DEBUG("convertOldLink:: remove old link from database: " + update);
        EPDBConnector.executeCachedUpdate(update, folder, study);
        ReferenceCounter.removeReference("STUDYDB", study, folder);
        if (DotcomConfig.isParentDbOnly()) {
            StudySynchronizer.runTask(session, taskContext, study, true);
        }
        return true;
    }
    
    public static int convertOldShortcuts(Session session, IMScriptContext taskContext) throws SQLException, IMException {
        // Does nothing and returns 0 on db-only devices. Otherwise it converts every link row with
        // FOLDERLF 'L' and a non-empty folder.
        if (DotcomConfig.selfDevice().isDbOnly()) {
            return 0;
        }
        int failedCounter = 0;
        String query = "select STYIUID, FOLDER from " + IMEnvBase.getEnv("STUDYTBL") + " where FOLDERLF='L' AND FOLDER IS NOT NULL AND FOLDER<>''";
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
                ResultSet rs = sps.executeQuery()) {

            while (rs.next()) {
                String study = rs.getString("STYIUID");
                String folder = rs.getString("FOLDER");
                Helper.INFOLOG("Converting old link in folder: " + study + " [" + folder + "]");
                // Failures and exceptions are counted and logged per row, so one bad study does
                // not stop the rest. The return value is the number of rows that were not
                // converted.
                try {
                    if (!convertOldShortcut(session, taskContext, study, folder)) {
                        failedCounter++;
                        Helper.ERRORLOG("convertOldLinks", "Creating new link to replace old link in folder failed: " + study + " [" + folder + "]");
                    }
                } catch(Exception ex) {
                    failedCounter++;
                    Helper.ERRORLOG("convertOldLinks", "Converting old link in folder failed: " + study + " [" + folder + "]  (Exception: " + Helper.throwable2String(ex) + ")");
                }
            }
        }
        return failedCounter;
    }
    
}
