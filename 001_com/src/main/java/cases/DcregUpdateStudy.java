/*
 * Refreshes the registration data of one study through RegisterDicomFile, as a normal update, a
 * reindex or a post-delete update. parseArguments turns the -s, -r and -d options into the
 * properties "study", "reindex" and "delete". runCommand reads those properties inside a
 * RegistrationDBConnector scope, and cleanup removes the study's DCREGUPDATESTUDY activity from
 * Taskd.activeStudies. getDuplicateID keys tasks by study, and getCollapsedArguments decides which
 * of two argument sets survives: a reindex request wins first, then a delete request loses.
 */
package cases;

import com.calretro.pacs.store.ActiveStudyMgr;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.dicom.DcregNotifier;
import mellevex.dicom.McsNotifier;
import mellevex.dicom.RegisterDicomFile;
import mellevex.dicom.RegisterException;
import mellevex.dotcom.StudySynchronizer;
import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.Taskd;
import mellevex.util.BenchTimer;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DcregUpdateStudy extends mellevex.taskd.IMScript implements mellevex.taskd.Collapsible
{
    static private Syslog m_genLogger = new Syslog("dcregupdatestudy", 0, mellevex.imsession.IMEnvBase.getEnv("LOG_FACILITY"));

    @Override
    public TaskDuplicate getDuplicateID(Properties args)
    {
        // If no study was given, the key becomes "dcregupdatestudy_null", so every study-less task
        // shares one duplicate key.
        String study = args.getProperty("study");
        return new TaskDuplicate("dcregupdatestudy_" + study, 0);
    }

    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs)
    {
        if (null == argv)
        {
            return false;
        }

        boolean bReturn = true;

        try
        {
            // In the option string "s:rd", -s takes a value while -r and -d are flags. An unknown
            // option, a GetOpt error or any Throwable makes parsing return false instead of
            // throwing.
            GetOpt go = new GetOpt(argv, "s:rd");
            String opt = null;
            while (null != (opt = go.getNextOption()))
            {
                // Study
                if ("s".equals(opt))
                    prpArgs.setProperty("study", go.getArgument());

                // Reindex
                else if ("r".equals(opt))
                {
                    prpArgs.setProperty("reindex", "true");
                }
                else if ("d".equals(opt))
                {
                    prpArgs.setProperty("delete", "true");
                }
                else
                {
                    bReturn = false;
                }
            }
            if (0 != go.getError())
            {
                bReturn = false;
            }
        } catch (Throwable th)
        {
            bReturn = false;
        }
        return bReturn;
    }

    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
    {
        int returnCode = 0;

        Helper.DEBUG("DcregUpdateStudy started");

        String parStudy = prpArgs.getProperty("study");

        boolean isReindex = "true".equals(prpArgs.getProperty("reindex", "false"));
        // Reindex overrides delete: when both -r and -d are given, isDelete is false and the
        // reindex update runs.
        boolean isDelete = isReindex ? false : "true".equals(prpArgs.getProperty("delete", "false"));

        // The study is the only required argument; without it the task logs at level 3 and returns
        // -3 before any database connection is opened.
        if (parStudy == null)
        {
            m_genLogger.syslog(3, "Missing arguments: [" + parStudy + "]");
            return -3;
        }

        // try-with-resources closes the connector on every path, including the early return of the
        // delete branch.
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
        {
            if (isDelete)
            {
                // The delete path passes a null notifier and returns 0 immediately. As a result
                // StudySynchronizer is not started and the final result log line is not written.
                RegisterDicomFile.updateStudyOnObjectTable(rdbc, null, parStudy);
                Helper.INFOLOG("post delete DcregUpdateStudy finished for study " + parStudy);
                return 0;
            }
            DcregNotifier notifier = null;
            // The McsNotifier is created only when license 16384 is held; otherwise updateStudy
            // receives a null notifier.
            if (TabBean.hasLicense(16384))
            {
                notifier = new McsNotifier(context, parStudy);
            }
            RegisterDicomFile.updateStudy(rdbc, notifier, parStudy, isReindex, true, null, null, context);
            // Synchronization starts only when updateStudy returns normally. A RegisterException
            // or IMException skips it and yields return code 1, while any other exception
            // propagates to the caller.
            StudySynchronizer.startTask(context, parStudy, false, false);
        } catch (RegisterException e)
        {
            returnCode = 1;
            Helper.ERRORLOG("RegisterException:" + Helper.throwable2String(e));
        } catch (IMException e)
        {
            returnCode = 1;
            Helper.ERRORLOG("IMException:" + Helper.throwable2String(e));
        }

        Helper.INFOLOG("DcregUpdateStudy finished for study:" + parStudy + " result:" + returnCode);
        return returnCode;
    }

    @Override
    protected void cleanup(Properties args)
    {
        BenchTimer bt = new BenchTimer();
        String study = args.getProperty("study");
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
        {
            Taskd.activeStudies.removeActivity(study, ActiveStudyMgr.Activity.DCREGUPDATESTUDY);
            // This timing point is recorded only when removeActivity did not throw. Exceptions are
            // logged, not rethrown, so the timing log below is always written.
            bt.benchTime(1);
        } catch (Exception e)
        {
            Helper.ERRORLOG("EXCEPTION DcregUpdateStudy cleanup: " + e.toString());
        }
        Helper.INFOLOG("DcregUpdateStudy cleanup " + study + " times(nanosec): ;" + bt.getNumbers());
    }

    @Override
    protected String getDisplayName(Properties args)
    {
        return "Updates study table entry from object table data for a specific study";
    }

    @Override
    protected String toPrintString(Properties args)
    {
        String study = args.getProperty("study", "UNKNOWN_STUDY");
        return "Updating study table for study" + study;
    }

    @Override
    protected List<String> getResources(Properties args)
    {
        ArrayList<String> resources = new ArrayList<String>();
        resources.add("System.DB");
        return resources;
    }

    @Override
    public String[] getCollapsedArguments(String[] argRemains, String[] argDies)
    {
        // When one side is null, the other array is returned unchanged, even if it is null too.
        if (argRemains == null)
        {
            return argDies;
        }
        else if (argDies == null)
        {
            return argRemains;
        }

        // Records whether argRemains requested a delete. It is consulted only after both arrays
        // have been scanned for -r.
        boolean delR = false;

        // a reindex request wins over the others
        for (String arg : argRemains)
        {
            if ("-r".equals(arg))
            {
                Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argRemains));
                return argRemains;
            }
            else if ("-d".equals(arg))
            {
                delR = true;
            }
        }

        for (String arg : argDies)
        {
            if ("-r".equals(arg))
            {
                Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argDies));
                return argDies;
            }
        }

        // Example: with argRemains {-s,X,-d} and argDies {-s,X}, neither array has -r but delR is
        // true, so argDies is returned. The result is that the delete-flagged set gives way to the
        // plain update.
        if (delR)
        {
            Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argDies));
            return argDies;
        }

        Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argRemains));
        return argRemains;
    }

    @Override
    protected String getProperty(String property, Properties args)
    {
        if ("1PST".equals(property))
        {
            // Key "1PST" is answered with the study, or "Unknown study" when it is absent.
            return args.getProperty("study", "Unknown study");
        }
        else
        {
            return super.getProperty(property, args);
        }
    }
}
