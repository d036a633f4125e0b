/*
 * Imports users, and optionally groups and locations, from a backup into the user manager, picking
 * one of four readers by the layout that backupFileProcessor.processBackupFile reports. The
 * constructor lets the base class parse the arguments, which fills the option flags and the id
 * sets, and then dispatches to doV72, doV73, doV8old or doV8. Each reader imports everything while
 * bEmptyUserSet is true, and otherwise only the ids in userIdSet and groupIdSet. Each one then
 * prints any requested user ids it never saved and, on its normal path, calls
 * backupFileProcessor.cleanup(null). importFromMixedMode fetches a remote backup file and runs the
 * same constructor with update mode on.
 */
package com.calretro.pacs.services.usermanager.service.tools;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.InvalidCharacterException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ExportImportException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.toolbox.XmlToolbox;
import com.calretro.rmisubstitute.RmiFileTransfer;
import com.calretro.rmisubstitute.call.proliferate.ProliferateItem;
import com.calretro.rmisubstitute.param.FileResource;
import com.jamesmurty.utils.XMLBuilder2;

import mellevex.types.enumeration.IMTypeyn;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.PasswordManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Command-line import tool whose whole import runs inside the constructor, so getExitStatus is
 * only meaningful once construction has returned.
 */
public class ImportUsers extends AbstractImportExport {

    /**
     * Switches recognised by processDistinctArgument. They must come before any user or group id;
     * a switch that follows an id is rejected as an invalid option order.
     */
    protected static final String IMPORT_GROUPS = "-g";
    protected static final String IMPORT_LOCATIONS = "-l";
    protected static final String DO_UPDATE = "-u";

    /**
     * Ids taken from the command line. Group ids are stored without their leading '#'. Each reader
     * uses these sets both as its filter and as the starting set for its report of ids that could
     * not be imported.
     */
    protected Set<String> groupIdSet;
    protected Set<String> userIdSet;

    /**
     * Set by the switches. Only doV8 reads importLocations. doUpdate is passed to the save calls,
     * or in doV8old decides whether an entry that already exists is edited.
     */
    protected boolean importGroups;
    protected boolean importLocations;
    protected boolean doUpdate;


    /**
     * The constructor performs the whole import, so main only turns the resulting status into the
     * process exit code.
     */
    public static void main(final String[] args) throws Exception {
        final ImportUsers importUsers = new ImportUsers(args, 1);
        System.exit(importUsers.getExitStatus());
    }


    /**
     * When the base class reports help mode or an argument error, the constructor returns before
     * the backup file is touched, and the status set during parsing becomes the exit status.
     */
    public ImportUsers(final String[] args, int minNumOfArgs) {
        super(args, minNumOfArgs, false);
        if (isHelpModeOrErrorOccurs()) {
            verboseOut("exitstatus: " + getExitStatus());
            return;
        }

        // The returned type selects the reader. ERROR only prints a message: no reader runs and no
        // cleanup is called on this path.
        BackupFileProcessor.ProcessType type =
                backupFileProcessor.processBackupFile();
        switch (type) {
            case V72:
                doV72();
                break;
            case V73:
                doV73();
                break;
            case V8old:
                doV8old();
                break;
            case V8:
                doV8();
                break;
            case ERROR:
                System.err.println("error during processing backup file");
                break;
        }
    }


    /**
     * Gives the switches their off state and creates the two id sets, which must exist before
     * processUserOrGroupArgument adds to them.
     */
    @Override
    protected void initDistinctFields() {
        importGroups = false;
        importLocations = false;
        doUpdate = false;
        userIdSet = new HashSet<String>();
        groupIdSet = new HashSet<String>();
    }


    /**
     * Built from the common parts provided by the base class plus this tool's three switches and
     * the id list; it documents the '#' prefix for group ids.
     */
    @Override
    protected String getUsageMessage() {

        final StringBuilder sbUsageMessage = new StringBuilder();
        sbUsageMessage.
                append("Usage:\nimportusers ").append(
                getCommonUsageMessagePart(true)).
                append(" [").append(IMPORT_GROUPS).append("]").
                append(" [").append(IMPORT_LOCATIONS).append("]").
                append(" [").append(DO_UPDATE).append("]").
                append(" [<user>]...").append(
                getCommonUsageMessagePart(false)).
                append(IMPORT_GROUPS).append("\t\t\t: also import the groups\n").
                append(IMPORT_LOCATIONS).append("\t\t\t: also import the locations\n").
                append(DO_UPDATE).append("\t\t\t: update existing users, groups or locations\n").
                append("<userid/groupid>\t: list of users and groups to be imported.\n").
                append("\t\t\tIDs starting with '#' will be treated as groups " +
                "and will be imported even without ").append(IMPORT_GROUPS).append(" argument.\n").
                append("\t\t\t(IDs starting with '#' must be quoted otherwise shell will treat it as a comment)").
                append("\n").append("\n");
        return sbUsageMessage.toString();
    }


    /**
     * Sorts one id argument into the group set or the user set. A null or empty argument returns
     * false and changes nothing. Otherwise the argument is trimmed and a leading '#' is removed to
     * mark a group, so "  #radiology " is stored as group "radiology". An argument made only of
     * spaces passes the blank check and is stored as an empty user id.
     */
    @Override
    protected boolean processUserOrGroupArgument(String userOrGroupId,
                                                 final boolean bGetUsersFromGroup)
            throws ExportImportException {
        boolean bGroupId = false;
        if ((userOrGroupId == null) || (userOrGroupId.isEmpty())) {
            verboseErr("User or group id is blank.");
            return false;
        } else {
            userOrGroupId = userOrGroupId.trim();
            //check if userid or groupid
            if (userOrGroupId.startsWith("#")) {
                userOrGroupId = userOrGroupId.substring("#".length());
                bGroupId = true;
            }
        }

        if (bGroupId) {
            groupIdSet.add(userOrGroupId);
        } else {
            userIdSet.add(userOrGroupId);
        }
        // Once any id is recorded, every reader switches from importing everything to importing
        // only the listed ids.
        bEmptyUserSet = false;
        return true;
    }


    /**
     * Returns FALSE to stop argument parsing and TRUE to continue. A known switch sets its flag.
     * Any other argument that starts with '-' is rejected. Everything else is handed to
     * processUserOrGroupArgument as a user or group id.
     */
    @Override
protected Boolean processDistinctArgument(final String arg, final String optionValue) {
    if ((arg == null) || arg.isEmpty()) {
        System.err.println("An arg parameter is blank.");
        return Boolean.FALSE;
    }
    // Shared tail of both error messages: the offending argument followed by the full usage text.
    final String errorMessageFixPart = (arg + "\n" + getUsageMessage());

   // Anything that is not one of this tool's switches is either an unknown option or an id.
   if (!arg.equals(IMPORT_GROUPS) && !arg.equals(IMPORT_LOCATIONS) && !arg.equals(DO_UPDATE)) {
        if (arg.startsWith("-")) {
            System.err.println("Invalid option: " + errorMessageFixPart);
            return Boolean.FALSE;
       } else {
            try {
                final boolean bSuccess = processUserOrGroupArgument(arg, false);
                if (!bSuccess) {
                    System.err.println("Failed to process user/group id: " + 
                    (optionValue == null ? "null" : optionValue));
                    return Boolean.FALSE;
                }
            } catch (ExportImportException e) {
                System.err.println("Failed to process user/group id: " + 
                (optionValue == null ? "null" : optionValue));
                printException(e);
                return Boolean.FALSE;
            }
        }
    } else {
        // bEmptyUserSet is cleared by the first id, so a switch that comes after an id, as in
        // "alice -u", fails here.
        if (!bEmptyUserSet) {
            System.err.println("Invalid option order: " + 
            errorMessageFixPart);
            return Boolean.FALSE;
         }

       if (arg.equals(IMPORT_GROUPS)) {
           importGroups = true;
           return Boolean.TRUE;
        } else if (arg.equals(IMPORT_LOCATIONS)) {
            importLocations = true;
           return Boolean.TRUE;
        } else if (arg.equals(DO_UPDATE)) {
           doUpdate = true;
            return Boolean.TRUE;
       }
    }
    // Reached after an id has been recorded successfully.
    return Boolean.TRUE;
    }


    /**
     * Reads the v8 layout, which has one locations XML file, one XML file per group and one XML
     * file per user, and imports them in that order: locations, then groups, then users. Every
     * save receives doUpdate.
     */
    protected void doV8() {
        verboseOut("Doing v8...");

        // Locations are imported only with -l and are never filtered by the id arguments.
        if (importLocations) {
            //import locations
            final File locationXml = backupFileProcessor.getLocationsFile();
            final XMLBuilder2 xmlBuilder = XMLBuilder2.parse(locationXml);
            final Element xmlLocations = xmlBuilder.xpathFind("/" + Xmlize.XML_FIELDS.LOCATIONS.getTagName()).getElement();
            // Each LOCATION child element is handled inside its own try, so a failing entry is
            // reported and the rest still run. The generic catch prints no id because location is
            // still null when readLocation itself failed.
            XmlToolbox.forEachChild(xmlLocations, Xmlize.XML_FIELDS.LOCATION, (n) -> {
                Location location = null;
                try {
                    location = Xmlize.readLocation(n);

                    userManager.saveLocation(systemEnvelope, location, doUpdate);

                    verboseOut("Location imported: " + location.getId());
                } catch (AlreadyExistsException ex) {
                    System.err.println("Location already exists! " +
                            "Not imported: " + location.getId());
                } catch (ExportImportException ex) {
                    System.err.println("Location not imported: " + location.getId());
                    printException(ex);
                } catch (Exception e) {
                    System.err.println("Location not imported ");
                    printException(e);
                }
            });
        }

        // Copy of the requested group ids. Each saved id is removed, and whatever remains is
        // reported as not imported.
        final Set<String> groupsToImport = new HashSet<String>(groupIdSet);
        // Groups are read with -g or as soon as any '#' id was given.
        if (importGroups || groupIdSet.size() > 0) {

            //import groups
            for (final File xml : backupFileProcessor.getGroupFiles()) {
                final XMLBuilder2 xmlBuilder = XMLBuilder2.parse(xml);
                final Element xmlGroup = xmlBuilder.xpathFind("/" + Xmlize.XML_FIELDS.GROUP.getTagName()).getElement();
                final GroupXmlData groupXmlData = Xmlize.readGroupXmlData(xmlGroup);

                // When any id was given, only listed groups pass. For example, with "-g alice"
                // importGroups is true but groupIdSet is empty and bEmptyUserSet is false, so
                // every group file is skipped.
                if (!bEmptyUserSet && !groupIdSet.contains(groupXmlData.getId())) {
                    //skip base on userids/groupids input
                     continue;
                }

                try {
                    userManager.saveGroupXmlData(systemEnvelope, groupXmlData, doUpdate);
                    if (groupsToImport.size() > 0) {
                        groupsToImport.remove(groupXmlData.getId());
                    }
                    verboseOut("Group imported: " + groupXmlData.getId());
                } catch (AlreadyExistsException ex) {
                    System.err.println("Group already exists! " +
                            "Not imported: " + groupXmlData.getId());
                } catch (ExportImportException ex) {
                    System.err.println("Group not imported: " + groupXmlData.getId());
                    printException(ex);
                }
            }
        }
        if (groupsToImport.size() > 0) {
            System.err.println("Groups could not be imported: " + groupsToImport);
        }

        // Users are read on every run, whatever switches were given; only the id filter below
        // limits them.
        final Set<String> usersToImport = new HashSet<String>(userIdSet);
        //import users
        for (final File xml : backupFileProcessor.getUserFiles()) {
            final XMLBuilder2 xmlBuilder = XMLBuilder2.parse(xml);
            final Element xmlGroup = xmlBuilder.xpathFind("/" + Xmlize.XML_FIELDS.USER.getTagName()).getElement();

            final UserXmlData userXmlData;
            // A user file that cannot be turned into UserXmlData is reported by file name and
            // skipped, and the loop moves on to the next file.
            try {
                userXmlData = Xmlize.readUserXmlData(xmlGroup);
            } catch (Throwable ex) {
                System.err.println("Parsing file is unsuccessful: " + xml.getName());
                printException(ex);
                continue;
            }

            // Same rule as for groups: with ids given, only users named in userIdSet are saved.
            if (!bEmptyUserSet && !userIdSet.contains(userXmlData.getUserId())) {
                //skip base on userids/groupids input
                continue;
            }

            try {
                // The save returns warnings rather than failing. They are printed, and the user
                // still counts as imported.
                List<String> warnings = userManager.saveUserXmlData(systemEnvelope, userXmlData, doUpdate);
                if (!warnings.isEmpty()) {
                    System.out.println("Warnings during user("+ userXmlData.getUserId() +") import:");
                    for (String warning: warnings) {
                        System.out.println("  " + warning);
                    }
                } 
                if (usersToImport.size() > 0) {
                    usersToImport.remove(userXmlData.getUserId());
                }
                verboseOut("User imported: " + userXmlData.getUserId());
            } catch (AlreadyExistsException ex) {
                System.err.println("User already exists! " +
                        "Not imported: " + userXmlData.getUserId());
            } catch (ExportImportException ex) {
                System.err.println("User not imported: " + userXmlData.getUserId());
                printException(ex);
            }
        }

        if (usersToImport.size() > 0) {
            System.err.println("Users could not be imported: " + usersToImport);
        }
        backupFileProcessor.cleanup(null);
    }


    /**
     * Reads the v7.2 dump eu.dmp line by line and parses only the INSERT INTO statements for table
     * Access with a hand-written character scanner. The column names become keys and the first
     * value row becomes values; these are paired by position and saved through save7UserData.
     * Password settings come from each user's pwsettings.rec file.
     */
    protected void doV72() {
        verboseOut("eu.dmp found in " + backupFileProcessor.getFullDirWorkPath() +
                ". Doing v72...");
        System.out.println("V7.2 structure found. Only importing " +
                "users with essencial data");

        String line;
        BufferedReader reader = null;
        try {
            // Requested user ids; each saved user is removed, and the ids left over are reported
            // after the file ends.
            final Set<String> usersToImport = new HashSet<String>(userIdSet);

            reader = new BufferedReader(new FileReader(
                    backupFileProcessor.getFullDirWorkPath() + "/" +
                            "eu.dmp"));

            line = reader.readLine();
            while (line != null) {

                // Each statement is expected to fit on one line; lines with any other start are
                // ignored.
                if (line.startsWith("INSERT INTO ")) {
                    try {
                        int state = 0, pos;
                        char c;
                        StringBuilder value;
                        List<String> keys = new ArrayList<String>();
                        List<String> values = new ArrayList<String>();

                        value = new StringBuilder();
                        // "INSERT INTO " is 12 characters, so index 12 holds the quote before the
                        // table name and the scan starts at its first letter. For "INSERT INTO
                        // `Access` (`ID`,..." it collects "Access" up to the closing backquote.
                        pos = 13;
                        c = line.charAt(pos);
                        while (c != '`' && c != '\'') {
                            value.append(c);
                            c = line.charAt(++pos);
                        }
                        pos++;
                        // Inserts into every other table are skipped; the comparison ignores case.
                        if("Access".equalsIgnoreCase(value.toString())) {
                            //value contains Access, we are in relevant part
                            c = line.charAt(pos);
                            // Skips to the '(' that opens the column list.
                            while (c != '(') {
                                c = line.charAt(++pos);
                            }
                            pos++;
                            int i = pos;
                            // state 0 means column names are being read and state 1 means values
                            // are being read. Spaces before each token are skipped at the top of
                            // the loop.
                            while (i < line.length()) {
                                c = line.charAt(i);
                                while (c == ' ') {
                                    c = line.charAt(++i);
                                }
                                if (c == '`' || c == '\'') {
                                    //new key or value
                                    c = line.charAt(++i);
                                    value = new StringBuilder();
                                    // A quoted token ends at the first quote not directly preceded
                                    // by a backslash. The escaping backslash stays in the value,
                                    // so 'O\'Neil' yields O\'Neil.
                                    while (!((c == '`' || c == '\'') && line.charAt(i-1) != '\\')) {
                                        value.append(c);
                                        c = line.charAt(++i);
                                    }
                                    if (state == 0) {
                                        keys.add(value.toString());
                                    } else {
                                        values.add(value.toString());
                                    }
                                    // After a closing quote: a comma moves on to the next token; a
                                    // ')' while still reading columns switches to values and skips
                                    // to the '(' after VALUES; anything else ends the scan. As a
                                    // result, only the first value row on a line is read.
                                    c = line.charAt(++i);
                                    if (c == ',') {
                                        i++;
                                        continue;
                                    } else if (c == ')' && state == 0) {
                                        //column list finished, values follow
                                        state = 1;
                                        c = line.charAt(++i);
                                        while (c != '(') {
                                            c = line.charAt(++i);
                                        }
                                        i++;
                                        continue;
                                    } else {
                                        break;
                                    }
                                } else {
                                    // An unquoted token runs up to the next ',' or ')'. The
                                    // literal NULL becomes a null value, and a ')' ends the scan.
                                    value = new StringBuilder();
                                    value.append(c);
                                    c = line.charAt(++i);
                                    while (c != ',' && c != ')') {
                                        value.append(c);
                                        c = line.charAt(++i);
                                    }
                                    String v = value.toString();
                                    if (v.equals("NULL")) {
                                        values.add(null);
                                    } else {
                                        values.add(value.toString());
                                    }
                                    if (c == ',') {
                                        i++;
                                        continue;
                                    } else {
                                        break;
                                    }
                                }
                            }
                            //go through values and set in UserInfo


                            final UserInfo userInfo = new UserInfo();
                            String encodedPw = null;
                            String primaryGroupId = null;

                            try {
                                // keys and values are paired by index, and unknown columns are
                                // ignored. If there are fewer values than keys, the
                                // IndexOutOfBoundsException lands in the outer catch, which
                                // reports the whole line.
                                for (int i1 = 0; i1 < keys.size(); i1++) {
                                    final String key = keys.get(i1);
                                    switch (key) {
                                        case "ID":
                                            userInfo.setUserId(values.get(i1));
                                            break;
                                        case "PASSWD":
                                            encodedPw = values.get(i1);
                                            break;
                                        case "USERNAME":
                                            userInfo.setFullName(values.get(i1));
                                            break;
                                        case "EMAIL":
                                            userInfo.setEmail1(values.get(i1));
                                            break;
                                        case "ADDRESS":
                                            userInfo.setAddress(values.get(i1));
                                            break;
                                        case "PHONE1":
                                            userInfo.setPhone1(values.get(i1));
                                            break;
                                        case "PHONE2":
                                            userInfo.setPhone2(values.get(i1));
                                            break;
                                        case "AGROUP":
                                            primaryGroupId = values.get(i1);
                                            break;
                                    }
                                }

                                // A row without an ID is reported and skipped. Otherwise the row
                                // is saved only when no ids were given or its id was requested.
                                if (userInfo.getUserId() == null || userInfo.getUserId().length() == 0) {
                                    System.out.println("Error during importing user: cannot find userid (ID field in sql insert statement)");
                                } else if (bEmptyUserSet || userIdSet.contains(userInfo.getUserId())) {
                                    //only users selected by the userids/groupids input are imported

                                    //get user password data from pwsettings.rec
                                    IMProperties prop = new IMProperties();
                                    // The password settings file lives under
                                    // users/<id>/pwsettings.rec. A failed read is shown only in
                                    // verbose output, and the import still goes on with whatever
                                    // the properties hold.
                                    boolean b = prop.recRead(backupFileProcessor.getFullDirWorkPath()
                                            + "/users/" + userInfo.getUserId() + "/pwsettings.rec");
                                    if (!b) {
                                        verboseOut("PROBLEM: pwsettings.rec recread returned:" + b);
                                    }
                                    writeDataToAccess(prop, userInfo);

                                    // Unlike the XML paths, the encoded password and the primary
                                    // group id are passed separately from UserInfo. Any returned
                                    // messages are printed to stdout.
                                    List<String> messages = userManager.save7UserData(
                                            systemEnvelope, userInfo, encodedPw, primaryGroupId, doUpdate);
                                    if (messages != null) {
                                        for (String s : messages) {
                                            System.out.println(s);
                                        }
                                    }

                                    if (usersToImport.size() > 0) {
                                        usersToImport.remove(userInfo.getUserId());
                                    }
                                    verboseOut("User imported: " + userInfo.getUserId());
                                }

                            } catch (ExportImportException e) {
                                System.out.println("Error during importing user: " + userInfo.getUserId());
                                printException(e);
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("Error during import in line: " + line);
                        printException(e);
                    }
                }
                line = reader.readLine();
            }
            if (usersToImport.size() > 0) {
                System.err.println("Users could not be imported: " + usersToImport);
            }
        } catch (IOException e) {
            System.out.println("Error during reading the dmp file: " +
                    backupFileProcessor.getFullDirWorkPath() + "/" +
                    "eu.dmp");
            printException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    System.out.println("Error during closing the dmp file: " +
                            backupFileProcessor.getFullDirWorkPath() + "/" +
                            "eu.dmp");
                    printException(e);
                }
            }
        }

        backupFileProcessor.cleanup(null);
    }


    /**
     * Reads the v7.3 layout in two passes. The first pass reads create.Access.sql to learn the
     * column order. The second parses each INSERT INTO line of data.Access.sql into positional
     * values and maps them onto UserInfo by that order. Here the password settings come from the
     * columns themselves rather than from pwsettings.rec.
     */
    protected void doV73() {
        verboseOut("DBDUMPS found in " + backupFileProcessor.getFullDirWorkPath() +
                ". Doing v73...");
        System.out.println("V7.3 structure found. Only importing " +
                "users with essencial data");

        //get order of columns from create script to map to values
        List<String> keys = new ArrayList<String>();
        String line;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(
                    backupFileProcessor.getFullDirWorkPath() + "/users/" +
                            "DBDUMPS" +
                            "/create.Access.sql"));
            // Skips everything up to the CREATE TABLE line; the column definitions start on the
            // next line.
            line = reader.readLine();
            while (line != null) {
                if (line.startsWith("CREATE TABLE ")) {
                    break;
                }
                line = reader.readLine();
            }
            line = reader.readLine(); //first line of the column definitions
            // Reads column definitions until a line that begins with '(' or the end of the file. A
            // trimmed line such as "`USERID` varchar(20)," splits on either quote into "",
            // "USERID", " varchar(20),", so element 1 is the column name.
            while (line != null) {
                if (line.startsWith("(")) {
                    break;
                }
                line = line.trim();
                if (line.startsWith("`") || line.startsWith("'")) {
                    keys.add(line.split("`|'")[1]);
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            System.out.println("Error during reading the dmp file: " +
                    backupFileProcessor.getFullDirWorkPath() + "/users/" +
                    "DBDUMPS" +
                    "/create.Access.sql");
            printException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    System.out.println("Error during closing the dmp file: " +
                            backupFileProcessor.getFullDirWorkPath() + "/users/" +
                            "DBDUMPS" +
                            "/create.Access.sql");
                    printException(e);
                }
            }
        }

        //read insert into statements
        try {
            // The same reader variable is reused for the data file after the create script has
            // been closed.
            reader = new BufferedReader(new FileReader(
                    backupFileProcessor.getFullDirWorkPath() + "/users/" +
                            "DBDUMPS" +
                            "/data.Access.sql"));
            final Set<String> usersToImport = new HashSet<String>(userIdSet);

            line = reader.readLine();
            while (line != null) {

                if (line.startsWith("INSERT INTO ")) {
                    List<String> values = new ArrayList<String>();
                    // Drops the first 27 characters of the line; the scan then searches from there
                    // for the '(' that opens the value list.
                    line = line.substring(27); //skip the fixed statement prefix
                    //find the start of the value list
                    char c;
                    StringBuilder value;
                    int pos = 0, i;
                    c = line.charAt(pos);
                    while (c != '(') {
                        c = line.charAt(++pos);
                    }
                    pos++;
                    i = pos;
                    while (i < line.length()) {
                        c = line.charAt(i);
                        // Quoted values end at the next quote of either kind and have no escape
                        // handling, unlike doV72. Unquoted values run up to ',' or ')', and NULL
                        // becomes null. The first ')' ends the scan, so only one row per line is
                        // read.
                        if (c == '`' || c == '\'') {
                            //new value
                            c = line.charAt(++i);
                            value = new StringBuilder();
                            while (c != '`' && c != '\'') {
                                value.append(c);
                                c = line.charAt(++i);
                            }
                            values.add(value.toString());
                            c = line.charAt(++i);
                            if (c == ',') {
                                i++;
                                continue;
                            } else {
                                break;
                            }
                        } else {
                            value = new StringBuilder();
                            value.append(c);
                            c = line.charAt(++i);
                            while (c != ',' && c != ')') {
                                value.append(c);
                                c = line.charAt(++i);
                            }
                            String v = value.toString();
                            if (v.equals("NULL")) {
                                values.add(null);
                            } else {
                                values.add(value.toString());
                            }
                            if (c == ',') {
                                i++;
                                continue;
                            } else {
                                break;
                            }
                        }
                    }
                    //go through values and set in UserInfo
                    final UserInfo userInfo = new UserInfo();
                    String encodedPw = null;
                    String primaryGroupId = null;

                    try {
                        // Values are paired with column names by position. The numeric columns are
                        // parsed with failures ignored, so a NULL or non-numeric value leaves that
                        // UserInfo field as it was.
                        for (i = 0; i < keys.size(); i++) {
                            final String key = keys.get(i);
                            switch (key) {
                                case "USERID":
                                    userInfo.setUserId(values.get(i));
                                    break;
                                case "PASSWD":
                                    encodedPw = values.get(i);
                                    break;
                                case "USERNAME":
                                    userInfo.setFullName(values.get(i));
                                    break;
                                case "EMAIL":
                                    userInfo.setEmail1(values.get(i));
                                    break;
                                case "ADDRESS":
                                    userInfo.setAddress(values.get(i));
                                    break;
                                case "PHONE1":
                                    userInfo.setPhone1(values.get(i));
                                    break;
                                case "PHONE2":
                                    userInfo.setPhone2(values.get(i));
                                    break;
                                case "AGROUP":
                                    primaryGroupId = values.get(i);
                                    break;
                                case "USERPWEXP":
                                    userInfo.setUserPwExpire(values.get(i));
                                    break;
                                case "USERPWDAY":
                                    try {
                                        userInfo.setUserPwDay(Integer.parseInt(values.get(i)));
                                    } catch(Throwable ex) {
                                        //do nothing
                                    }
                                    break;
                                case "USERPWREV":
                                    userInfo.setUserPwRev(values.get(i));
                                    break;
                                case "USERPWCHA":
                                    // The y/n column is converted through IMTypeyn.stringToValue
                                    // before it is stored as the change-at-next-login setting.
                                    userInfo.setUserPwCha(IMTypeyn.stringToValue(values.get(i)));
                                    break;
                                case "USERPWEXPDATE":
                                    userInfo.setUserPwExpDate(values.get(i));
                                    break;
                                case "USERPWLOGINCOU":
                                    try {
                                        userInfo.setUserPwLoginCount(Integer.parseInt(values.get(i)));
                                    } catch(Throwable ex) {
                                        //do nothing
                                    }
                                    break;
                                case "RADIOLOGISTID":
                                    userInfo.setRadiologistId(values.get(i));
                                    break;
                                case "USERTIMEZONE":
                                    userInfo.setTimezone(values.get(i));
                                    break;
                                case "USERFAILEDLOGINS":
                                    try {
                                        userInfo.setFailedLogins(Integer.parseInt(values.get(i)));
                                    } catch(Throwable ex) {
                                        //do nothing
                                    }
                                    break;
                                case "USERAUTOUNLOCK":
                                    try {
                                        userInfo.setAutoUnlock(Integer.parseInt(values.get(i)));
                                    } catch(Throwable ex) {
                                        //do nothing
                                    }
                                    break;
                            }
                        }

                    // A row without USERID is reported. Otherwise the row is saved when no ids
                    // were given or its id was requested.
                    if (userInfo.getUserId() == null || userInfo.getUserId().length() == 0) {
                        System.out.println("Error during importing user: cannot find userid (USERID field in sql insert statement)");
                    } else if (bEmptyUserSet || userIdSet.contains(userInfo.getUserId())) {
                        //only users selected by the userids/groupids input are imported

                        List<String> messages = userManager.save7UserData(
                                systemEnvelope, userInfo, encodedPw, primaryGroupId, doUpdate);
                        if (messages != null) {
                            for (String s : messages) {
                                System.out.println(s);
                            }
                        }

                        if (usersToImport.size() > 0) {
                            usersToImport.remove(userInfo.getUserId());
                        }
                        verboseOut("User imported: " + userInfo.getUserId());
                    }

                    } catch (ExportImportException e) {
                        System.out.println("Error during importing user: " + userInfo.getUserId());
                        printException(e);
                    }
                }
                line = reader.readLine();
            }

            // Requested user ids that no row saved.
            if (usersToImport.size() > 0) {
                System.err.println("Users could not be imported: " + usersToImport);
            }

        } catch (IOException e) {
            System.out.println("Error during reading the dmp file: " +
                    backupFileProcessor.getFullDirWorkPath() + "/users/" +
                    "DBDUMPS" +
                    "/data.Access.sql");
            printException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    System.out.println("Error during closing the dmp file: " +
                            backupFileProcessor.getFullDirWorkPath() + "/users/" +
                            "DBDUMPS" +
                            "/data.Access.sql");
                    printException(e);
                }
            }
        }
        backupFileProcessor.cleanup(null);
    }


    /**
     * Imports the older v8 layout from a single usermanager.xml file that holds a groups section
     * and a users section. Each entry is added, and when it already exists it is edited only with
     * -u. Every id added or updated is collected so that its data can be copied from the backup at
     * the end.
     */
    protected void doV8old() {
        verboseOut("usermanager.xml found in " + backupFileProcessor.getFullDirWorkPath() +
                ". Doing v8old...");
        final File f = new File(
                backupFileProcessor.getFullDirWorkPath() + "/" +
                        "usermanager.xml");
        XMLBuilder2 xmlBuilder = XMLBuilder2.parse(f);

        // Ids whose stored data copyUsersDataFromBackup will copy afterwards. Groups are entered
        // with a '#' prefix. When no ids were given, the two special ids @support and @system are
        // included from the start.
        final Set<String> usersDataIdsSet = new HashSet<String>();
        if (bEmptyUserSet) {
            usersDataIdsSet.add("@support");
            usersDataIdsSet.add("@system");
        }

        System.out.println("Starting import ...");

        Set<String> groupsToImport = new HashSet<String>(groupIdSet);
        // Groups are read with -g or when any '#' id was given. Each GROUP child is filtered by
        // groupIdSet unless no ids were given at all.
        if (importGroups || groupIdSet.size() > 0) {
            verboseOut("Importing groups:");

            final Element xmlGroups = xmlBuilder.xpathFind("/usermanager/groups").getElement();
            XmlToolbox.forEachChild(xmlGroups, Xmlize.XML_FIELDS.GROUP, (n) -> {
                final Group group = Xmlize.ReadGroup(n, systemEnvelope, userManager);

                final GroupEditData groupEditData = new GroupEditData();
                groupEditData.setGroup(group);

                if (bEmptyUserSet || groupIdSet.contains(group.getId())) {
                    try {
                        try {
                            // addGroup signals an existing group with AlreadyExistsException. With
                            // -u that exception leads to editGroup; without -u the group is left
                            // unchanged.
                            userManager.addGroup(systemEnvelope, groupEditData);
                            if (groupsToImport.size() > 0) {
                                groupsToImport.remove(group.getId());
                            }
                            verboseOut(group.getId() + " added");
                            usersDataIdsSet.add("#" + group.getId());
                        } catch (AlreadyExistsException ex) {
                            if (doUpdate) {
                                userManager.editGroup(systemEnvelope, groupEditData);
                                verboseOut(group.getId() + " updated");
                                usersDataIdsSet.add("#" + group.getId());
                            } else {
                                System.out.println(group.getId() + " already exists, skipping");
                            }
                        }
                    } catch (SessionException | UserlandException | InvalidCharacterException e) {
                        // Session, userland and character errors mark the run as failed but do not
                        // stop the remaining groups.
                        setErrorOccurs(true);
                        System.out.println("Error occured while importing group: " + group.getId());
                        printException(e);
                    }
                }
            });
        }

        if (groupsToImport.size() > 0) {
            System.err.println("Groups could not be imported: " + groupsToImport);
        }

        verboseOut("Importing users:");
        final Set<String> usersToImport = new HashSet<String>(userIdSet);
        final Element xmlUsers = xmlBuilder.xpathFind("/usermanager/users").getElement();
        // Every USER child is read first, and only then filtered by id. Any exception is caught
        // per user, marks the run as failed and prints "unknown" when the user data could not even
        // be read.
        XmlToolbox.forEachChild(xmlUsers, Xmlize.XML_FIELDS.USER, (n) -> {
            UserInfo userInfo = null;
            try {
                userInfo = Xmlize.ReadUserInfo(n, systemEnvelope, userManager);
                if (bEmptyUserSet || userIdSet.contains(userInfo.getUserId())) {
                    final String encodedPw = Xmlize.ReadPassword(n);

                    final UserEditData userEditData = new UserEditData();
                    userEditData.setUserInfo(userInfo);
                    // Only the user info is imported; preferences and the confirm target list are
                    // left null.
                    userEditData.setUserPreferences(null);
                    userEditData.setConfirmTargetList(null);

                    try {
                        userManager.addUserWithEncodedPw(systemEnvelope, userEditData, encodedPw);
                        if (usersToImport.size() > 0) {
                            usersToImport.remove(userInfo.getUserId());
                        }
                        verboseOut(userInfo.getUserId() + " added");
                        usersDataIdsSet.add(userInfo.getUserId());
                    } catch (AlreadyExistsException ex) {
                        if (doUpdate) {
                            // For an existing user with -u, the record is edited and then the
                            // encoded password is set again through changeUserEncodedPw.
                            userManager.editUser(systemEnvelope, userEditData, encodedPw);
                            userManager.changeUserEncodedPw(systemEnvelope, userInfo.getUserId(), encodedPw);
                            if (usersToImport.size() > 0) {
                                usersToImport.remove(userInfo.getUserId());
                            }
                            verboseOut(userInfo.getUserId() + " updated");
                            usersDataIdsSet.add(userInfo.getUserId());
                        } else {
                            System.out.println(userInfo.getUserId() + " already exists, skipping");
                        }
                    }
                }
            } catch (Exception e) {
                setErrorOccurs(true);
                System.out.println("Error occured while importing user: " + (userInfo != null ? userInfo.getUserId() : "unknown"));
                printException(e);
            }
        });

        if (usersToImport.size() > 0) {
            System.err.println("Users could not be imported: " + usersToImport);
        }
        // Runs after both loops, so only data belonging to added or updated entries is copied,
        // plus the two special ids when no ids were given.
        backupFileProcessor.copyUsersDataFromBackup(usersDataIdsSet);

        backupFileProcessor.cleanup(null);
    }


    /**
     * Turns the properties read from a v7.2 pwsettings.rec into the password fields of UserInfo.
     * Flag and Date default to empty. Limit and LoginCounter become -1 when they cannot be parsed
     * as integers.
     */
    private static void writeDataToAccess(final IMProperties prp, final UserInfo userInfo) {
        final String flag = prp.getProperty("Flag", "");
        final String date = prp.getProperty("Date", "");
        final String limit = prp.getProperty("Limit");
        final String loginCounter = prp.getProperty("LoginCounter");

        int dbFlag = 0;
        String dbDate = null;
        int dbLimit = -1;
        int dbLoginCounter = -1;

        dbFlag = PasswordManager.stringToFlag(flag);
        // An empty Date becomes null here and then "" again for pwDate, so a missing date is
        // stored as an empty string.
        dbDate = date.equals("") ? null : date;
        try {
            dbLimit = Integer.parseInt(limit);
        } catch (Throwable e) {
        }
        try {
            dbLoginCounter = Integer.parseInt(loginCounter);
        } catch (Throwable e) {
        }


        //password flag bits: 0x01 days limit, 0x02 login limit, 0x40 admin revalidation, 0x80 change at next login
        String pwExp = "never";
        // Bit 0x01 takes precedence over 0x02. A flag of 0x03 gives "days", 0x42 gives "logins"
        // with admin revalidation, and 0x81 gives "days" with change at next login.
        if ((dbFlag & 0x01) != 0) {
            pwExp = "days";
        } else if ((dbFlag & 0x02) != 0) {
            pwExp = "logins";
        }

        String pwReval = (dbFlag & 0x40) != 0 ? "admin" : "change";
        boolean pwChange = (dbFlag & 0x80) != 0;

        String pwDate = dbDate == null ? "" : dbDate;

        userInfo.setUserPwExpire(pwExp);
        userInfo.setUserPwDay(dbLimit);
        userInfo.setUserPwRev(pwReval);
        userInfo.setUserPwCha(pwChange);
        userInfo.setUserPwExpDate(pwDate);
        userInfo.setUserPwLoginCount(dbLoginCounter);
    }


    /**
     * Calls the class from the imported format that are unsupported by
     * proliferate descriptors. Handles only exit status, and creates proliferate
     * exit status according. Throws StopProliferationException to do not continue
     * proliferation.
     *
     * @param filename The filename of the exported zip file.
     * @param device   The deviceid where to fetch the file.
     * @return an exit status for proliferate.
     * @throws StopProliferationException if the import is successful, the proliferation
     *                                    process is stopped.
     */
    public static int importFromMixedMode(final String filename, final String device)
            throws ProliferateItem.StopProliferationException {

        try {
            Helper.DEBUG("Fetch " + filename + " from " + device);
            // The file is fetched from the given device to the same path, which the import then
            // reads.
            final FileResource.DeviceIdResolver resolver = new FileResource.DeviceIdResolver(device);
            final FileResource fileRes = new FileResource.AbsoluteFileResource(filename, resolver);
            RmiFileTransfer.fetchResource(fileRes, false);
            Helper.DEBUG("File fetched to " + filename);

            // The import runs the same way as "-f <filename> -u": update mode is on and no ids are
            // given.
            final String[] args = new String[3];
            args[0] = "-f";
            args[1] = filename;
            args[2] = "-u";

            final ImportUsers importUsers = new ImportUsers(args, 1);
            final int status = importUsers.getExitStatus();
            // Any non-zero exit status is logged and mapped to -1.
            if (status != 0) {
                Helper.ERRORLOG("Import exit status:" + status);
                return -1;
            }
        } catch (Exception e) {
            Helper.defaultCatch(e);
            return -1;
        }

        // When the method successfully finished, for the caller it will be
        // exception thrown as it was successful too
        throw new ProliferateItem.StopProliferationException();
    }
}
