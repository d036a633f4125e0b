/*
 * Runs a list of command arguments on devices in a parallel traversal, first shifting the
 * command's time window by a per-device clock correction. On non-root devices, doJob first runs
 * viewlog.sh for "timestamp" entries in a short window ending now. It parses the FNAM property of
 * the first output line as an integer correction, which then shifts the values after "-s" and
 * "-e". The result is the command output prefixed by DEVICE and STARTTIME lines, or null if either
 * command exits non-zero. Children come from DotcomConfig.selfChildren, and a device with none, or
 * with a failed lookup, is a leaf.
 */
package mellevex.dotcom;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.scheduler.SchedulerInterface;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Collects all logs specified between given start and end times.
 */

public class GetLogsTraversal extends DotcomTraversal
{
    /**
     * Arguments joined by "\n"; doJob splits on "\n" to rebuild the argument array, so an argument
     * that itself contains a newline becomes two arguments.
     */
    private String m_command;

    protected GetLogsTraversal()
    {
            m_command = "";
    }

    /**
    * Class default Constructor.
    * @param cmd the command to execute during doJob.
    */

    public GetLogsTraversal(List<String> cmd)
    {

            setParallel();

            m_command = "";
            // Example: ["viewlog", "-s", "x"] builds "\nviewlog\n-s\nx", and dropping the first
            // character gives "viewlog\n-s\nx"; an empty list leaves "".
            for (int i = 0; i < cmd.size(); i++)
            {
                m_command += "\n" + cmd.get(i);
            }
            if (m_command.length() > 0)
            {
                m_command = m_command.substring(1);
            }
    }

    /**
    * Indicate is device is a leaf.
    * @return true is device is a leaf.
    */

    @Override
    protected boolean amILeaf()
    {
        // getChildren re-reads the configuration on each call, and a null from a failed lookup
        // also counts as a leaf.
        return (getChildren() == null) || (getChildren().length == 0);
    }

    /**
    * Execute assigned assignment.
    * @param session session object.
    * @param isLeaf  indicate if the current device is a leaf.
    * @param isRoot  indicate if the current device is the dotcom root.
    * @return the assignment result, or null when the command failed.
    */

    @Override
    protected String doJob(Session session, boolean isLeaf, boolean isRoot)
    {
        // Stays 0 on the root device, when the timestamp query prints nothing, or when its value
        // does not parse; in all these cases the -s and -e values are left untouched.
        int corrigSeconds = 0;
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

        Helper.DEBUG("GetLogsTraversal.doJob", "Command: '" + m_command + "'");

        String[] cmd = m_command.split("\n");
        Helper.DEBUG("GetLogsTraversal.doJob", "Command Split: '" + Helper.array2String(cmd) + "'");

        if (!isRoot)
        {
            // query the recent timestamp entry of this device to find its clock correction
            List<String> precmd = new ArrayList<>();
            precmd.add(IMEnvBase.getEnv("LOG_HOME") + "/viewlog.sh");
            precmd.add("-a");
            precmd.add("timestamp");
            String now = Helper.calcDayTimeStr(new GregorianCalendar());
            // The timestamp query window runs from now shifted by -330 via addToDateTime up to
            // now.
            String before = SchedulerInterface.addToDateTime(now, -330);
            precmd.add("-s");
            // On failure the error is logged and no value is added, so "-s" is followed directly
            // by the next flag in the pre command.
            try
            {
                precmd.add(tb.tailorDTString(before));
            }
            catch (IMException ex)
            {
                Helper.ERRORLOG("GetLogsTraversal.doJob", "Exception in pre command start time: " + Helper.throwable2String(ex));
            }
            precmd.add("-e");
            try
            {
                precmd.add(tb.tailorDTString(now));
            }
            catch (IMException ex)
            {
                Helper.ERRORLOG("GetLogsTraversal.doJob", "Exception in pre command end time: " + Helper.throwable2String(ex));
            }
            Helper.DEBUG("GetLogsTraversal.doJob", "Pre Command: " + Helper.array2String(precmd.toArray()));
            // A non-zero exit aborts the whole job with null, so the main command never runs on
            // this device.
            RunCommandResult prercr = Helper.runCommandEx(precmd.toArray(new String[0]));
            if (prercr.getExitCode() != 0)
            {
                Helper.DEBUG("GetLogsTraversal.doJob", "Pre command returned " + prercr);
                return null;
            }
            Helper.DEBUG("pre command result:" + prercr.getOutput());
            StringTokenizer lines = new StringTokenizer(prercr.getOutput(), "\n");
            // Only the first output line is used; any further lines are ignored.
            if (lines.hasMoreTokens())
            {
                String line = lines.nextToken();
                Properties linePrp = tb.parseIMLogsLine(session, line);
                String corrigSecondsStr = linePrp.getProperty("FNAM");
                try
                {
                    // parseInt throws NumberFormatException on null or non-numeric text; it is
                    // caught here, leaving the correction at 0.
                    corrigSeconds = Integer.parseInt(corrigSecondsStr);
                }
                catch (Exception ex)
                {
                    Helper.DEBUG("Couldnt parse corrig seconds: " + corrigSecondsStr);
                }
                Helper.DEBUG("CorrigSeconds: " + corrigSeconds);
            }
        }

        // shift the requested time frame by the clock correction
        String realStartTime = "";
        // Example with a correction of 5: "-s T" becomes "-s T'", where T' is T untailored,
        // shifted by 5 with addToDateTime and tailored again. realStartTime is T' shifted by 330,
        // and is computed even when the correction is 0. It stays "" if the command has no "-s".
        for (int i = 0; i < cmd.length; i++)
        {
            if ("-s".equals(cmd[i]))
            {
                try
                {
                    String startTime = tb.unTailorDTString(cmd[i + 1]);
                    if (corrigSeconds != 0)
                    {
                        startTime = SchedulerInterface.addToDateTime(startTime, corrigSeconds);
                        cmd[i + 1] = tb.tailorDTString(startTime);
                    }
                    realStartTime = SchedulerInterface.addToDateTime(startTime, 330);
                }
                catch (IMException ex)
                {
                    Helper.ERRORLOG("GetLogsTraversal.doJob", "Exception in corrig start time: " + Helper.throwable2String(ex));
                }
            }
            else if (corrigSeconds != 0 && "-e".equals(cmd[i]))
            {
                try
                {
                    String endTime = tb.unTailorDTString(cmd[i + 1]);
                    endTime = SchedulerInterface.addToDateTime(endTime, corrigSeconds);
                    cmd[i + 1] = tb.tailorDTString(endTime);
                }
                catch (IMException ex)
                {
                    Helper.ERRORLOG("GetLogsTraversal.doJob", "Exception in corrig end time: " + Helper.throwable2String(ex));
                }
            }
        }
        // Rebuilds m_command from the corrected array the same way the constructor joins it, so
        // the failure message below shows the arguments that actually ran.
        if (corrigSeconds != 0)
        {
            m_command = "";
            for (int i = 0; i < cmd.length; i++)
            {
                m_command += "\n" + cmd[i];
            }
            if (m_command.length() > 0)
            {
                m_command = m_command.substring(1);
            }
        }
        Helper.DEBUG("GetLogsTraversal.doJob", "Command After correction: '" + Helper.array2String(cmd) + "'");
        RunCommandResult rcr = Helper.runCommandEx(cmd);
        if (rcr.getExitCode() != 0)
        {
            Helper.DEBUG("GetLogsTraversal.doJob", "The command " + m_command + " returned " + rcr);
            return null;
        }
        String self = DotcomConfig.selfId();
        // Output format: a DEVICE line with this device's id, then a STARTTIME line, then the raw
        // command output.
        String res = "DEVICE=" + self + "\n";
        res += "STARTTIME=" + realStartTime + "\n";
        return res + rcr.getOutput();
    }

    /**
    * List all children of this device.
    * @return the children, or null on error.
    */

    @Override
    protected String[] getChildren()
    {
        // Errors are logged and turned into null, which amILeaf treats as having no children.
        try {return DotcomConfig.selfChildren();
        } catch (IMException ex) {
            Helper.ERRORLOG("GetLogsTraversal.getAllChilds", "EXCEPTION: " + Helper.throwable2String(ex));
            return null;
        }
    }

    /**
     * Reads nothing; this traversal takes no extra parameters.
     */
    @Override
    public void readParams(Session session) throws IOException
    {
    }

    @Override
    protected void addParams(Session session)
    {
    }

}
