/*
 * Converts users' lists and actions into the database one batch per run, then queues a new run of
 * itself until the work table yields no more user ids. Each run takes the next batch of ids from
 * MoveListsActionsToolbox, converts users who have no list in the database yet, deletes the
 * handled ids from the work table and schedules the follow-up task. An empty batch instead drops
 * the work table and ends the chain. Progress and errors go both to the conversion log file and to
 * the general log.
 */
package cases;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.toolbox.CataLog;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.MoveListsActionsToolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.CreateTaskFile;
import mellevex.util.Helper;

import java.io.File;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class MoveListsActionsDBTask extends IMScript {
    /**
     * No arguments are read, so any argument vector is accepted.
     */
    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        return true;
    }

    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext taskContext) {
        // The conversion log is created empty when it is absent, before any line is appended to
        // it.
        File f = new File(IMEnvBase.getConversionLogFileName());
        if (!f.exists()) {
            Helper.writeTextFile(IMEnvBase.getConversionLogFileName(), "");
        }

        Date start = new Date();
        List<String> doneUserIds = new ArrayList<>();
        // An empty batch marks the end of the conversion: the work table is dropped and no
        // follow-up task is created.
        List<String> userIds = MoveListsActionsToolbox.getNextUserIds();
        if (userIds.size() == 0) {
            MoveListsActionsToolbox.dropWorkTable();
            Helper.appendTextFile(IMEnvBase.getConversionLogFileName(),
                    LocalDateTime.now().format(CataLog.dateTimeformatter) + ": Move lists and actions to DB finished");
            Helper.INFOLOG("Move lists and actions to DB finished");
            return 0;
        }

        int converted = 0;
        // Only conversions that report a change raise converted. A user whose conversion throws is
        // left out of doneUserIds, so that user's id stays in the work table.
        for (String userId : userIds) {
            try {
                if (!ListDbToolbox.hasUserList(userId)) {
                    boolean changed = MoveListsActionsToolbox.moveListsActions(userId, true);
                    if (changed) {
                        converted++;
                    }
                }

                doneUserIds.add(userId); //UserList got from DB or successfully converted both add to delete
            } catch (EPException | OwnXMLParseException | SQLException ex) {
                Helper.ERRORLOG("User " + userId + " not converted. " + ex.getLocalizedMessage());
                Helper.EXCEPTIONLOG(ex);
                Helper.appendTextFile(IMEnvBase.getConversionLogFileName(),
                        LocalDateTime.now().format(CataLog.dateTimeformatter) + ": User " + userId + " not converted. " + ex.getLocalizedMessage());
                Helper.appendTextFile(IMEnvBase.getConversionLogFileName(),
                        LocalDateTime.now().format(CataLog.dateTimeformatter) + ": " + Helper.throwable2String(ex));
            }
        }

        // Returning here, before CreateTaskFile is reached, ends the chain of self-scheduled runs.
        if (!MoveListsActionsToolbox.deleteUserIds(doneUserIds)) {
            Helper.ERRORLOG("Cannot delete converted users from the work table. Aborting task.");
            Helper.appendTextFile(IMEnvBase.getConversionLogFileName(),
                    LocalDateTime.now().format(CataLog.dateTimeformatter) + ": Cannot delete converted users from the work table. Aborting task.");
            // do not create new task!
            return 0;
        }

        // The run time is computed separately for each log line, so the two values can differ
        // slightly.
        Helper.INFOLOG(
                "MoveListsActionsDBTask finished. Batch size: " + MoveListsActionsToolbox.TASK_WORK_LIMIT + " Converted: " + converted + " Run time: " + (new Date().getTime()
                        - start.getTime()) + " msec");
        Helper.appendTextFile(IMEnvBase.getConversionLogFileName(),
                LocalDateTime.now().format(CataLog.dateTimeformatter) + ": MoveListsActionsDBTask finished. Batch size: " + MoveListsActionsToolbox.TASK_WORK_LIMIT
                        + " Converted: " + converted + " Run time: " + (new Date().getTime() - start.getTime()) + " msec");

        // The task command is the last path segment of CASES_HOME followed by the class name; for
        // example, "/opt/app/cases" gives "cases.MoveListsActionsDBTask". The new task keeps this
        // run's job id.
        String casesName = IMEnvBase.getEnv("CASES_HOME");
        int pos = casesName.lastIndexOf('/');
        if (pos != -1) {
            casesName = casesName.substring(pos + 1);
        }
        String command = casesName + ".MoveListsActionsDBTask";
        CreateTaskFile.createTask("MOVE_LISTS_ACTIONS_DB", command, TaskType.JavaClass, new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal,
                taskContext.getJobId());
        return 0;
    }

    /**
     * The task declares both the database and disk resources, since it reads user data and writes
     * the conversion log.
     */
    @Override
    protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<>();
        resources.add("System.DB");
        resources.add("System.DISK");
        return resources;
    }

    @Override
    protected String getDisplayName(Properties args) {
        return "Moves user data (lists and actions) from config.xml to the database";
    }

}
