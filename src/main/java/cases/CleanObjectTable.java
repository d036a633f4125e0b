/*
 * Removes object references and object table rows study by study once the server runs without an
 * object table, working in chained batches. runCommand does nothing unless the local device
 * reports no object table. It then asks the study table for a batch of studies after the given
 * date and study and cleans each through cleanStudy. Next it queues another CLEAN_OBJECT_TABLE
 * task whose -s and -d options are the last study and date of the batch. The chain stops at the
 * first empty batch or the first exception; main only queues the first task, with no options.
 */
package cases;

import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class CleanObjectTable extends IMScript
{
    /**
     * Batch size passed to enumerateStudies by every task in the chain.
     */
    final static int CHUNK = 50;

    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs)
    {
        // A null argv is accepted, so a task queued without options, as main does, starts with
        // date and study both unset.
        if (argv == null)
            return true;
        boolean bReturn = true;
        try
        {
            GetOpt go = new GetOpt(argv, "d:s:");
            String opt = null;
            while (null != (opt = go.getNextOption()))
            {
                if ("d".equals(opt))
                {
                    prpArgs.setProperty("date", go.getArgument());
                }
                else if ("s".equals(opt))
                {
                    prpArgs.setProperty("study", go.getArgument());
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
        }
        catch(Throwable th)
        {
            bReturn = false;
        }

        return (bReturn);
    }

    /**
     * Only studies whose stored ProcessMode is exactly "Database" and that have an owner device
     * are touched; the rest are logged and skipped without error. References are removed before
     * object table rows. If the batch removal fails, the IMException leaves the rows in place and
     * runCommand stops the chain with 1.
     */
    void cleanStudy(RegistrationDBConnector rdbc, Syslog logger, String study) throws IMException, SQLException
    {
        logger.syslog(6, "Cleaning " + study);
        StoreState storestate = new StoreState(study);
        storestate.load();
        String processMode = storestate.getAttribute("ProcessMode");
        if (!"Database".equals(processMode))
        {
            logger.syslog(6, "ProcessMode is '" + processMode + "' for study " + study + "; skipping");
            return;
        }
        String owner = storestate.getOwnerDevice();
        if (owner == null)
        {
            logger.syslog(3, "No study owner set for study " + study + "; skipping");
            return;
        }

        // collect the owner's object references
        ReferenceCounter rc = new ReferenceCounter("STUDYDIR", study);
        rc.load();
        Vector<String> refs = new Vector<String>(100);
        Enumeration<String> e = rc.referrers();
        while (e.hasMoreElements())
        {
            String ref = e.nextElement();
            // Keeps only referrers written for the owner device, e.g. owner D1 keeps D1_FNAME_x
            // and ignores D2_FNAME_x.
            if (ref.startsWith(owner + "_FNAME_"))
            {
                refs.add(ref);
            }
        }

        // remove references
        if (!refs.isEmpty())
        {
            int numRefs = refs.size();
            // Removes all collected referrers from this study's STUDYDIR key in one batch call on
            // the native database handle; a false result aborts the study.
            if (!ReferenceCounter.batch(rdbc.nativeDB(), "STUDYDIR", study, null, null, refs, null,
                    2))
            {
                logger.syslog(3, "No study owner set for study " + study + "; skipping");
                throw new IMException("Some references could not be removed " + refs.toString());
            }
            else
            {
                logger.syslog(6, numRefs + " references were deleted for study " + study);
            }
        }

        // remove object table entries
        int deletedRows = rdbc.oDB().removeAllFromDB(study);
        logger.syslog(6, deletedRows + " object table entries were deleted for study " + study);
    }

    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
    {
        Syslog logger = new Syslog("CleanObjectTable", 0, IMEnvBase.getEnv("LOG_FACILITY"));
        try
        {
            // On a server that still has an object table, the job ends with 0 and changes nothing.
            // A failure reading the configuration returns 1.
            if (!DotcomConfig.selfDevice().isNoObjectTable())
            {
                logger.syslog(3, "CleanObjectTable() is called on a non-objectless server. Exiting without any cleanup");
                return 0;
            }
        }
        catch (IMException imEx)
        {
            logger.syslog(3, "Exception: " + imEx.getMessage() + " [" + imEx.toString() + "]");
            return 1;
        }

        String parDate = prpArgs.getProperty("date");
        String parStudy = prpArgs.getProperty("study");

        String lastStudy = null, lastDate = null;
        boolean hasRows = false;
        String curStudy = "";
        // Out-parameter that enumerateStudies fills with the last study at index 0 and its date at
        // index 1. These become the starting point of the next task.
        String[] lastStudyAndDate = new String[2];
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
        {
            List<String> studies = rdbc.sDB().enumerateStudies(parDate, parStudy, CHUNK, lastStudyAndDate);
            lastStudy = lastStudyAndDate[0];
            lastDate = lastStudyAndDate[1];

            for (String study : studies)
            {
                // Remembered so the error log below can name the study that failed.
                curStudy = study;
                hasRows = true;
                cleanStudy(rdbc, logger, study);
            }
        }
        catch (Exception ex)
        {
            logger.syslog(7, "An exception caught while cleaning "+ curStudy +": " + Helper.throwable2String(ex));
            return 1;
        }

        // hasRows is true only if the batch held at least one study, so an empty batch ends the
        // chain instead of queueing another task.
        if (hasRows)
        {
            logger.syslog(6, "Start task for next chunk ('" + lastDate + "', '" + lastStudy + "')");

            StringBuilder cmd = new StringBuilder(256);
            cmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))).append(".CleanObjectTable ");
            // Example: last study S9 and date D append -s "S9" -d "D" after the class path.
            cmd.append("-s \"").append(lastStudy).append("\"").append(" -d \"").append(lastDate).append("\"");

            IMScriptContext newContext = new IMScriptContext(new IMScriptContext.JobInfo("system",
                "Cleaning object table on objectless CWL server"));

            newContext.createChildTask("CLEAN_OBJECT_TABLE", cmd.toString());
        }
        else
        {
            logger.syslog(6, "END cleaning object table");
        }

        return 0;
    }

    @Override
    protected String getDisplayName(Properties args)
    {
        return "Remove object table entries and object references after converting a CWL server to an object-less CWL server";
    }

    /**
     * Queues the first CLEAN_OBJECT_TABLE task without options under a system job context;
     * runCommand itself queues every later batch.
     */
    public static void main(String[] args)
    {
        Helper.INFOLOG("Start cleaning object table on objectless CWL server");
        StringBuilder cmd = new StringBuilder(256);
        cmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))).append(".CleanObjectTable");

        IMScriptContext context = new IMScriptContext(new IMScriptContext.JobInfo("system",
            "Cleaning object table on objectless CWL server"));

        context.createChildTask("CLEAN_OBJECT_TABLE", cmd.toString());
    }
}
