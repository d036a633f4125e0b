/*
 * Forwards one or more studies to a peer identified by a host id, through StudyForwarder.
 * parseArguments collects options into properties, joining repeated -r values with spaces.
 * runCommand splits the whitespace-separated study list and calls forwardStudies when there is
 * more than one study, or forwardStudy with the optional rules otherwise. It returns 0 on success
 * and 1 otherwise. cleanup releases a "forward_<hostid>" reference for each study in the STUDYDB
 * reference counter.
 */
package cases;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.dcprocessing.StudyForwarder;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.Syslog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class Forward extends mellevex.taskd.IMScript
{
    static Syslog operLogger = new Syslog("Forward",
            0,
            mellevex.imsession.IMEnvBase.getEnv("LOG_OPER_FACILITY"));

    protected boolean parseArguments(String[] argv, Properties prpArgs)
    {
        if (null == argv)
        {
            return false;
        }

        boolean bReturn = true;

        try
        {
            // H, t, u, s and r take values; k and g are flags. An unknown option, a GetOpt error
            // or any Throwable makes parsing return false.
            GetOpt go = new GetOpt(argv, "H:t:u:s:r:kg");
            String opt = null;
            while (null != (opt = go.getNextOption()))
            {
                // Studies
                if ("s".equals(opt))
                {
                    prpArgs.setProperty("studies", go.getArgument());
                    continue;
                }

                // hostid
                if ("H".equals(opt))
                {
                    prpArgs.setProperty("hostid", go.getArgument());
                    continue;
                }

                // Log time
                if ("t".equals(opt))
                {
                    prpArgs.setProperty("logTime", go.getArgument());
                    continue;
                }

                // Partial forward rule
                if ("r".equals(opt))
                {
                    // -r may be repeated and its values accumulate space-separated, so -r A -r B
                    // gives "A B". runCommand later splits this back into tokens.
                    String curRules = prpArgs.getProperty("rules");
                    if (curRules == null)
                    {
                        prpArgs.setProperty("rules", go.getArgument());
                        continue;
                    }
                    prpArgs.setProperty("rules", curRules + " " + go.getArgument());
                    continue;
                }

                // user
                if ("u".equals(opt))
                {
                    prpArgs.setProperty("user", go.getArgument());
                    continue;
                }

                // Study updates
                if ("k".equals(opt))
                {
                    prpArgs.setProperty("sendUpdates", "true");
                    continue;
                }
                
                // Forward from cloud
                if ("g".equals(opt))
                {
                    prpArgs.setProperty("isForwardFromCloud", "true");
                    continue;
                }

                bReturn = false;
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
        String studies = prpArgs.getProperty("studies");
        String hostid = prpArgs.getProperty("hostid");
        String user = prpArgs.getProperty("user");
        String rules = prpArgs.getProperty("rules");
        boolean keepSendingUpdates = "true".equals(prpArgs.getProperty("sendUpdates"));
        boolean isForwardFromCloud = "true".equals(prpArgs.getProperty("isForwardFromCloud"));
        
        Helper.DEBUG("Forward task, rules:" + rules);

        Vector<String> vStudies = new Vector<String>();

        // Requires the studies property. Splitting on whitespace turns a list such as "A B" into
        // two entries.
        StringTokenizer st = new StringTokenizer(studies);
        while (st.hasMoreTokens())
        {
            vStudies.add(st.nextToken());
        }

        boolean bResult = false;
        // The multi-study call passes null as its first argument and no rules, so -r only affects
        // the single-study path. For example, -s "A B" -r R forwards both studies without R.
        if (vStudies.size() > 1)
        {
            bResult = StudyForwarder.forwardStudies(null, context, vStudies, hostid, user, keepSendingUpdates,
                    false, false, isForwardFromCloud);
        } else
        {
            // vRules stays null when no -r was given; otherwise it holds one entry per whitespace
            // token.
            Vector<String> vRules = null;
            if (rules != null)
            {
                vRules = new Vector<String>();
                StringTokenizer stRules = new StringTokenizer(rules);
                while (stRules.hasMoreTokens())
                {
                    vRules.add(stRules.nextToken());
                }
            }
            try
            {
                // This branch is also taken for zero tokens, and it passes the raw studies string
                // rather than the tokenized entry.
                bResult = StudyForwarder.forwardStudy(getTaskdSession(), context, studies, hostid, user, keepSendingUpdates,
                        vRules, false, isForwardFromCloud);
            } catch (InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException
                    | CertificateException | UnrecoverableEntryException | SignatureException | IOException e)
            {
                // The listed checked exceptions go to defaultCatch, which leaves bResult false and
                // the return code 1.
                Helper.defaultCatch(e);
            }
        }
        return (bResult == true) ? 0 : 1;
    }

    @Override
    protected void cleanup(Properties args)
    {
        String studies = args.getProperty("studies");
        String hostid = args.getProperty("hostid");
        // Each study releases one reference keyed by host. For example, hostid PEER1 and studies
        // "A B" remove forward_PEER1 from A and then from B, and the connector is closed
        // afterwards.
        StringTokenizer st = new StringTokenizer(studies);
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
        {
            while (st.hasMoreTokens())
            {
                String study = st.nextToken();
                ReferenceCounter.removeReference(rdbc.nativeDB(), "STUDYDB", study, "forward_" + hostid);
            }
        }
    }

    protected String getDisplayName(Properties args)
    {
        return "Forwards study to DICOM device";
    }

    protected String getProperty(String property, Properties args)
    {
        // "1PST" returns the whole studies string, and "1PPE" returns the host id; both have
        // fallbacks when the property is absent.
        if ("1PST".equals(property))
        {
            return args.getProperty("studies", "Unknown study");
        }
        else if ("1PPE".equals(property))
        {
            return args.getProperty("hostid", "Unknown peer");
        }
        else
        {
            return super.getProperty(property, args);
        }
    }

    protected List<String> getResources(Properties args)
    {
        ArrayList<String> resources = new ArrayList<String>();
        resources.add("System.CPU");
        resources.add("System.DISK");
        return resources;
    }

    @Override
    protected String toPrintString(Properties args)
    {
        String studies = args.getProperty("studies");
        String hostid = args.getProperty("hostid");
        String rules = args.getProperty("rules");
        // The "Partial forward" label appears whenever any -r was given, regardless of how many
        // studies are listed.
        String strFwd = (rules == null) ? "Forward" : "Partial forward";
        return strFwd + " " + studies + " to " + hostid;
    }
}
