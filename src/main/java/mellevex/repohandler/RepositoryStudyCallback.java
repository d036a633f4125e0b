/*
 * Handles a resource being moved within a repository, and answers queries about where a resource
 * is. parseArguments turns the command-line flags into properties, and both runCommand and getInfo
 * read them. runCommand resets the preparing status for cache or processed repositories when no
 * new path is given, then records the new mount through StudyRepositoryWrapper. For the DICOM
 * repository on an Origin server, it also queues a wormhole command for each configured replica.
 * getInfo either creates a directory or looks up the current location, and always returns a
 * string.
 */
package mellevex.repohandler;

import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.wormhole.queue.ReplicaDeviceList;
import com.calretro.pacs.wormhole.queue.RepohandlerCallbackCommand;

import mellevex.exception.IMDBLockException;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnv;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.types.enumeration.IMTypeps;
import mellevex.util.GetOpt;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class RepositoryStudyCallback extends IMScript {

    /**
     * Flags r, t, p and f take an argument and store it as resource, to, repo and from. Flags c, d
     * and s set create, dotouch and shouldlock to "true". Returns false if an option is unknown,
     * GetOpt reports an error, or anything is thrown; properties parsed before the failure stay in
     * prpArgs.
     */
    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        boolean bReturn = true;
        
        try {
            // A colon after a letter marks an option that takes an argument, which matches the
            // getArgument calls below.
            GetOpt go = new GetOpt(argv, "r:t:p:f:cds");
            String opt = null;
            while( null != (opt = go.getNextOption()) ) {
                if( "r".equals(opt) ) {
                    prpArgs.setProperty("resource", go.getArgument());
                } else if( "t".equals(opt )) {
                    prpArgs.setProperty("to", go.getArgument());
                } else if( "p".equals(opt )) {
                    prpArgs.setProperty("repo", go.getArgument());
                } else if( "f".equals(opt )) {
                    prpArgs.setProperty("from", go.getArgument());
                } else if( "c".equals(opt )) {
                    prpArgs.setProperty("create", "true");
                } else if( "d".equals(opt )) {
                    prpArgs.setProperty("dotouch", "true");
                } else if( "s".equals(opt )) {
                    prpArgs.setProperty("shouldlock", "true");
                } else {
                    Helper.ERRORLOG("Invalid option:" + opt);
                    bReturn = false;
                }
            }

            // A non-zero getError value fails the parse even when every option seen was
            // recognised.
            if( 0 != go.getError() ) {
                bReturn = false;
            }
        } catch (Throwable th) {
            Helper.defaultCatch(th);
            bReturn = false;
        }
        
        return bReturn;
    }

    @Override
    protected String getDisplayName(Properties args) {
        return "Repository Handler callback for resource location change";
    }

    /**
     * Returns the single name System whatever the arguments are.
     */
    @Override
    protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<String> ();
        resources.add("System");
        return resources;
    }

    /**
     * Returns 0 on success and 1 when the repository path is not recognised, a replica could not
     * be queued, or an SQL, lock or device-settings exception escapes. An IMException while
     * resetting the status is only logged and does not change the result.
     */
    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        int retval = 0;
        String study = prpArgs.getProperty("resource");
        String to = prpArgs.getProperty("to");//new resource path
        String repopath = prpArgs.getProperty("repo");
        String from = prpArgs.getProperty("from");
        Helper.DEBUG("RepositoryStudyCallback runs, study: " + study + " , from: " + from + " , to: " + to + " , repo: " + repopath);
        try {
            Repository repo = Repository.forPath(repopath);
            if( null != repo ) {
                //with no new path, cache and processed resources get their preparing status reset
                if( null == to
                 && ( Repository.CACHE == repo || Repository.PROCESSED == repo ) ) {
                    // The connector is closed by try-with-resources. Cache resources are marked
                    // COLD and processed ones FROZEN.
                    try(RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
                        rdbc.sDB().setPreparingStatus(study, (Repository.CACHE==repo) ? IMTypeps.PsValue.COLD : IMTypeps.PsValue.FROZEN);
                    } catch(IMException ime) {
                        Helper.ERRORLOG("RepositoryStudyCallback", "Failed to set processing status for study " + study + " repo:" + repo.getID() );
                        ime.printStackTrace();
                    }
                }
                // Each mount stays null when its path argument is absent, so setActualMount gets
                // null for a missing -t or -f.
                String newMount = null;
                if( null != to ) {
                    newMount = StudyRepositoryWrapper.getMountFromPath(repo, to);
                }
                String oldMount = null;
                if( null != from ) {
                    oldMount = StudyRepositoryWrapper.getMountFromPath(repo, from);
                }
                // set new location only after the status changes above
                StudyRepositoryWrapper.setActualMount(repo, study, newMount, 0, oldMount);
                // Replicas are notified only for the DICOM repository, and only when the Origin
                // config property reads "yes" (the default is "no").
                if( Repository.DICOM == repo && "yes".equals(IMEnv.getConfigProperty(IMEnv.SELF_REC, "Origin", "no")) ) {
                    List<ReplicaDevice> replicas = ReplicaDeviceList.get().getReplicaDevices();
                    if( null != replicas ) {
                        Helper.DEBUG("Replica servers found, num:" + replicas.size());
                        // One command, carrying the study and its new mount (null if -t was not
                        // given), is reused for every replica. A failed queueFor sets the result
                        // to 1, but the loop still tries the remaining devices.
                        RepohandlerCallbackCommand cmd = new RepohandlerCallbackCommand(study, newMount);
                        for( ReplicaDevice rdev : replicas ) {
                            String devID = rdev.getId();
                            Helper.DEBUG("RepositoryStudyCallback tries to send wormhole message, device: " + devID + " study: " + study + " , mount: " + newMount);
                            if( !cmd.queueFor(devID) ) {
                                Helper.ERRORLOG("Wormhole command couldn't be executed for device: " + devID);
                                retval = 1;
                            }
                        }
                    } else {
                        Helper.DEBUG("This is an Origin server, but no configured Replica found");
                    }
                }
            } else {
                Helper.ERRORLOG("This repository couldn't be identified: " + repopath + " , so callback does nothing");
                retval = 1;
            }
        } catch (SQLException | IMDBLockException | DeviceSettingException e) {
            Helper.defaultCatch(e);
            retval = 1;
        }
        return retval;
    }
    
    /**
     * Reads the same flags as runCommand but ignores the result of parseArguments. shouldlock
     * defaults to "true" here, so locking is on whether or not -s is given; create and dotouch
     * default to false.
     */
    @Override
    public String getInfo(String[] argv) {
        Properties args = new Properties();
        parseArguments(argv, args);
        String study = args.getProperty("resource");
        String repopath = args.getProperty("repo");
        boolean createDir = "true".equals(args.getProperty("create", "false"));
        boolean doTouch = "true".equals(args.getProperty("dotouch", "false"));
        boolean shouldLock = "true".equals(args.getProperty("shouldlock", "true"));
        Helper.DEBUG("RepositoryStudyCallback getInfo runs, study: " + study + " , repo: " + repopath + " , createdir: " + createDir + " , dotouch: " + doTouch + " , shouldLock: " + shouldLock );
        // If -p or -r is missing, an error is logged and an empty string is returned.
        if( null != repopath && null != study ) {
            String res;
            try {
                if( createDir ) {
                    // With -c, the PrerunStatus value filled in by createDirectory is put in front
                    // of the path. For example, status 0 and path /x give "0 /x".
                    PrerunStatus prestat = new PrerunStatus(0);
                    res = StudyRepositoryWrapper.createDirectory(Repository.forPath(repopath), study, false, shouldLock, prestat );
                    res = prestat.getIntVal() + " " + res;
                } else {
                    res = StudyRepositoryWrapper.getLocation(Repository.forPath(repopath), study, shouldLock, doTouch);
                }
            } catch(IMMultipleMountException e) {
                Helper.DEBUG("RepositoryStudyCallback IMMultipleMountException");
                res = e.getPath();
            }
            Helper.DEBUG("BUU RepositoryStudyCallback returning: " + ((null == res) ? "" : res));
            return ((null == res) ? "" : res);//never return null
        } else {
            Helper.ERRORLOG("Something is null in RepositoryStudyCallback getInfo, study: " + study + " , repo: " + repopath );
        }
        return "";
    }

}
