package com.calretro.pacs.viewer.xml.migrate;

import com.calretro.pacs.toolbox.CataLog;
import com.calretro.pacs.toolbox.CataLogActionEnum;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Syslog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This class contains common methods for all migration tasks.
 */
public class XMLMigrateToolbox {
    /** Current migration action for catalog log message */
    protected static final CataLogActionEnum LOG_ACTION = CataLogActionEnum.Startup;

    protected static final String PATH_GUIFORMAT = "serverConfig/guiformat";
    protected static final String NAME_LISTS = "lists";
    protected static final String OLD_WORKLIST_NAME = "worklists";
    protected static final String NEW_WORKLIST_NAME = "worklist";
    protected static final String OLD_DESCRIPTION_NAME = "worklistdescription";
    protected static final String NEW_DESCRIPTION_NAME = "listdescription";
    protected static final String FOLDERS_NAME = "folders";
    protected static final String OLD_FOLDER_NAME = "folder";
    protected static final String NEW_FOLDER_NAME = "folderlist";
    protected static final String TAG_NAME = "name";
    protected static final String UNNAMED = "Unnamed";
    protected static final String FILTER = "filter";
    protected static final String COLID = "colid";
    protected static final String CONDITION = "condition";
    protected static final String FILTERTYPE = "filtertype";
    protected static final String ADDITIONAL = "additional";

    /**
     * Writes user info to cataLog system log
     * @param user the given user id
     */
    protected static void printUserHeader(String user) {
        CataLog.log(LOG_ACTION, "- " + user + ":", 2);
    }

    /**
     * Writes action info about the given event to cataLog system log
     * @param text the information about the action
     */
    protected static void printUserDetail(String text) {
        CataLog.log(LOG_ACTION, text, 6);
    }

    /**
     * Logs error messages to syslog with the given userId that has stack trace of the given exception.
     * @param userId If userId is null inform user about error in the system log, if no than inform user that error was occured at the given user
     * @param action string is added to log if action is not null
     * @param t a throwable object with stack trace
     */
    protected static void logException(String userId, String action, Throwable t) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        final String sStackTrace = sw.toString();
        String errorMessage = "";
        if (userId != null) {
            printUserDetail("Error at " + userId + " user. See the system log!");
            errorMessage = "Error during config.xml migration of user " + userId + "!";
        } else {
            printUserDetail("Error has occured! See the system log!");
            errorMessage = "Error during config.xml migration!";
        }
        if (action != null) {
            errorMessage += " Action: " + action + "\n";
        }
        // Writes to syslog under the name "xml_migrate" at priority 3 using the facility from
        // LOG_FACILITY.
        Syslog slog = new Syslog("xml_migrate", 0 , IMEnvBase.getEnv("LOG_FACILITY"));
        slog.syslog(3, errorMessage + sStackTrace);            
    }   
}
