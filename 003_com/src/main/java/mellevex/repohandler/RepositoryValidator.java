/*
 * Builds an HTML report that checks the disk repository setup of a server: a data, a processed and
 * a cache repository, whose base directories come from the environment, each with a repository.cfg
 * and one or more mounts, each with its own repositorypart.cfg. validateAll is the entry point. It
 * reads global limits, disk usage figures, the server role and lock files, then calls validateOne
 * for each repository in index order. validateOne parses repository limits into a RepoData,
 * reports the live status, checks the settings, and then inspects every mount through getMountData
 * and validateMount, which fall back on the limits the repository has already parsed. Shell
 * commands run through Helper give each mount's device and whether it is dedicated, and findings
 * come back as red ERROR and brown WARNING fragments.
 */
package mellevex.repohandler;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AutoPurge;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IMStringTokenizer;
import mellevex.util.MakeSpaceTask;
import mellevex.util.RunCommandResult;
import mellevex.util.VolumeChecker;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds state for one report run, filled in by validateAll and read by validateOne. Use a fresh
 * instance for each report, because validateOne appends mounts to per-repository lists and nothing
 * here ever clears them.
 */
public class RepositoryValidator {
    /**
     * Settings of one repository as parsed by validateOne. The limits are percentages of used
     * space. Each starts at -1 and stays at -1 when its configured value fails to parse.
     * getMountData copies these values as fallbacks for mounts whose repositorypart.cfg leaves a
     * limit out.
     */
    private class RepoData {
        public IMProperties m_cfgProps = null;
        public List<MountData> m_mountData = null;
        float m_remindLimit = -1, m_warn1Limit = -1, m_warn2Limit = -1,
                m_warn3Limit = -1, m_switchLimit = -1, m_fullLimit = -1,
                m_cleanLimit = -1, m_moveLimit = -1;
        /**
         * Set only when isClearable is exactly "true". It changes which defaults apply to the
         * full, clean and move limits, and which checks run.
         */
        boolean m_isClearable = false;
        float m_hardFullLimit = -1;
        /**
         * Repository-level countSize flag. Mounts inherit it when their own file does not set
         * countSize.
         */
        boolean m_hasCountSize = true;

        public RepoData() {
            m_cfgProps = new IMProperties();
            m_mountData = new ArrayList<MountData>();
        }
    }

    /**
     * Result of inspecting one mount directory: its resolved path, usage, device, parsed
     * repositorypart.cfg and the HTML collected while reading it. When m_exists is false, only the
     * paths and message were filled in.
     */
    private class MountData {
        public IMProperties m_cfgProps = null;
        /**
         * Mount-level limits. They start at -1, are inherited from the repository when the file is
         * empty or omits a key, and stay -1 when a value fails to parse.
         */
        float m_switchLimit = -1, m_fullLimit = -1, m_cleanLimit = -1,
                m_moveLimit = -1;
        /**
         * HTML text gathered by getMountData. validateOne appends it to the report before the
         * output of validateMount.
         */
        StringBuffer m_message = null;
        boolean m_exists = true;
        /**
         * Path relative to the repository base. It is either empty, meaning the whole base
         * directory is one mount, or a name with a leading "/" built from the mountPoints list.
         */
        String m_mountPath = "";
        /**
         * Base directory joined with m_mountPath. Every file check and shell command on this mount
         * uses this path.
         */
        String m_mountAbs = "";
        /**
         * Used space as a whole percentage, truncated by long division in getMountData.
         */
        float m_useperc = 0;
        /**
         * Device name from the first column of df output. It stays empty when that lookup fails,
         * and validateOne uses it to spot mounts that share a disk.
         */
        String m_disk = "";
        /**
         * True only when isMountDedicated succeeds in all of its commands and finds the mount
         * alone on its filesystem.
         */
        boolean m_isDedicated = false;
        float m_hardFullLimit = -1;
        boolean m_hasCountSize = true;

        public MountData() {
            m_cfgProps = new IMProperties();
            m_message = new StringBuffer();
        }
    }

    // DON'T CHANGE ORDER OF THE REPOSITORY ARRAYS!
    // if there will be 4th repo, append it directly to the end to keep this
    // order:
    // 0 DATA
    // 1 PROCESSED
    // 2 CACHE
    private static final String[] REPOSITORIES = new String[]{
            IMEnvBase.getEnv("REPOSITORY_DICOM_DATA"),
            IMEnvBase.getEnv("REPOSITORY_PROCESSED"),
            IMEnvBase.getEnv("REPOSITORY_CACHE")};
    /**
     * Environment variable names in the same order as REPOSITORIES. validateOne passes them to
     * Repository.forEnvName so the status check looks at the same repository.
     */
    private static final String[] envNames = new String[]{
            "REPOSITORY_DICOM_DATA", "REPOSITORY_PROCESSED", "REPOSITORY_CACHE"};
    /**
     * Headings for the report, indexed in parallel with REPOSITORIES.
     */
    private static final String[] DISPLAYREPO = new String[]{"Data",
            "Processed", "Cache"};
    /**
     * Indexes into REPOSITORIES, envNames, DISPLAYREPO and m_repoData. The role rules in
     * validateOne depend on these positions.
     */
    private static final int DATA = 0, PROCESSED = 1, CACHE = 2;

    /**
     * Property keys read from repository.cfg. Only some of them are parsed and checked here; the
     * rest are only listed with their values or defaults.
     */
    private static final String PROP_MOUNT = "mountPoints",
            PROP_LEGACY = "legacyDir", PROP_REMIND = "remindLimit",
            PROP_WARN1 = "warnLimit", PROP_WARN2 = "warn2Limit",
            PROP_WARN3 = "warn3Limit", PROP_SWITCH = "switchLimit",
            PROP_FULL = "fullLimit", PROP_CLEAN = "cleanLimit",
            PROP_MOVE = "moveLimit", PROP_NOMOVE = "nomoveTime";
    private static final String PROP_NOMOVESEC = "nomoveTimeSeconds",
            PROP_ISCLEARABLE = "isClearable", PROP_COUNTSIZE = "countSize",
            PROP_LEGACYCOUNTSIZE = "legacyCountSize",
            PROP_MOVEHERE = "moveHere",
            PROP_MOVEPARAMS = "moveParams";
    private static final String PROP_TYPE = "type",
            PROP_NIGHTMANAGE = "nightManagement",
            PROP_NIGHTMUL = "nightVolumemul",
            PROP_WARNMOVE = "warnmoveTime",
            PROP_WARNMOVESEC = "warnmoveTimeSeconds",
            PROP_RESOLVER = "resolver",
            PROP_HARDFULL = "hardFullLimit",
            PROP_MOVETIME = "moveTime",
            PROP_NIGHTLOWERPERC = "nightLowerPercent",
            PROP_NUMTHREADS = "numThreads",
            PROP_LOOKUPSTRATEGY = "lookupStrategy";
    /**
     * Keys accepted in repository.cfg, in the order the report lists them. PROPSDEFAULTS is
     * matched to it index by index, so both arrays must grow together. The night keys allowed for
     * mounts are not here, so repository.cfg reports them as unknown.
     */
    private static final String[] ALLPROPS = new String[]{PROP_MOUNT,
            PROP_LEGACY,
            PROP_REMIND, PROP_WARN1, PROP_WARN2, PROP_WARN3, PROP_SWITCH,
            PROP_FULL, PROP_CLEAN, PROP_MOVE, PROP_NOMOVE, PROP_NOMOVESEC,
            PROP_ISCLEARABLE, PROP_COUNTSIZE, PROP_LEGACYCOUNTSIZE,
            PROP_MOVEHERE, PROP_MOVEPARAMS, PROP_TYPE,
            PROP_WARNMOVE, PROP_WARNMOVESEC, PROP_RESOLVER, PROP_HARDFULL,
            PROP_MOVETIME, PROP_NUMTHREADS, PROP_LOOKUPSTRATEGY};

    /**
     * Lower bound in seconds for nomoveTimeSeconds. Going below it only gives a warning, and only
     * when nomoveTime is not also set.
     */
    private static final int NOMOVESEC_LOWER_ADVISED = 600;

    /**
     * Default limits in percent of used space. Clearable repositories use their own full, clean
     * and move defaults (97, 94, 95), which keep clean below move and move below full.
     */
    private static final float REMIND_DEFAULT = 80, WARN1_DEFAULT = 90,
            WARN2_DEFAULT = 91, WARN3_DEFAULT = 92, SWITCH_DEFAULT = 93,
            FULL_DEFAULT = 94, CLEAN_DEFAULT = 98, MOVE_DEFAULT = 99,
            FULL_DEFAULT_CLEARABLE = 97, CLEAN_DEFAULT_CLEARABLE = 94,
            MOVE_DEFAULT_CLEARABLE = 95, HARDFULL_DEFAULT = (float) 99.9;
    private static final int MOVETIME_DEFAULT = 30;
    /**
     * Human-readable defaults shown in the report next to each key, matched by index to ALLPROPS.
     * Only the isClearable entry is ever read back, so the numeric defaults used for parsing come
     * from the constants above. Float constants print with a decimal, for example 80 shows as
     * "80.0".
     */
    private static final String[] PROPSDEFAULTS = new String[]{
            "empty, means whole repository is 1 mount",
            "no legacy",
            "" + REMIND_DEFAULT,
            "" + WARN1_DEFAULT,
            "" + WARN2_DEFAULT,
            "" + WARN3_DEFAULT,
            "" + SWITCH_DEFAULT,
            "" + FULL_DEFAULT,
            "" + CLEAN_DEFAULT,
            "" + MOVE_DEFAULT,
            "1 (day)",
            "empty, means nomoveTime applies", "false", "true", "true", "empty",
            "empty", "empty", "2 (days)",
            "empty, means warnmoveTime applies", "empty", "" + HARDFULL_DEFAULT,
            MOVETIME_DEFAULT + " (days)", "32", "1,3"};
    /**
     * Resolver names accepted for the resolver key. The constructor fills this static set, so it
     * is empty until the first instance exists.
     */
    private static Set<String> VALID_RESOLVERS = new HashSet<String>();

    /**
     * Length bound for the mountPoints value. Exceeding it only adds an error to the report, and
     * every listed mount is still inspected here.
     */
    private static final int MOUNTPOINTS_MAXSIZE = 4096;


    /**
     * One RepoData per repository, indexed like REPOSITORIES and created in the constructor.
     */
    private RepoData[] m_repoData = new RepoData[REPOSITORIES.length];

    /**
     * Lookup set built from ALLPROPS, used to flag misspelled keys in repository.cfg.
     */
    private Set<String> m_knownProps = new HashSet<String>();
    /**
     * Displayed defaults keyed by property name. validateOne reads the isClearable entry ("false")
     * as the fallback when the key is absent.
     */
    private IMProperties m_propDefs = new IMProperties();


    /**
     * Keys accepted in repositorypart.cfg. Any other key in a mount file gets a
     * possible-misspelling warning.
     */
    private Set<String> m_knownPropsMount = new HashSet<String>();

    /**
     * Global limits gathered by validateAll from the environment and limit.conf.
     */
    private IMProperties m_prpLimit = new IMProperties();
    /**
     * Safety, remind and minimal cache percentages from m_prpLimit, with fallbacks of 10, safety
     * plus 5, and 15.
     */
    private int m_safetyFreePercent = 0;
    private int m_remindFreePercent = 0;
    private int m_minimalCachePercent = 0;
    /**
     * True when the auto purge setting parses to FALSE. validateOne uses it to raise the countSize
     * error only on servers that can delete studies.
     */
    private boolean m_readOnly = false;
    /**
     * Set by validateAll before any validateOne call, so the check for non-empty data and
     * processed configuration sees it.
     */
    private boolean m_dbOnly = false;

    /**
     * Disk usage maps from MakeSpaceTask.parseDiskInfo, keyed first by "DATA" or "CACHE" and then
     * by partition. Each partition entry holds TOTAL, FREE and MYUSED values.
     */
    Map<String, HashMap<String, Properties>> m_partitionMaps = null;
    Map<String, Properties> m_dataPartMap = null, m_cachePartMap = null;

    /**
     * Device of the HOME directory, or null when it could not be found. validateOne compares mount
     * devices against it.
     */
    private String m_homeDisk = null;

    /**
     * Prepares one RepoData per repository, pairs each known key with its displayed default, and
     * fills the key sets used for spell checks.
     */
    public RepositoryValidator() {
        for (int i = 0; i < REPOSITORIES.length; i++) {
            m_repoData[i] = new RepoData();
        }
        // ALLPROPS and PROPSDEFAULTS are read with the same index, so they must stay equal in
        // length and order.
        for (int i = 0; i < ALLPROPS.length; i++) {
            m_knownProps.add(ALLPROPS[i]);
            m_propDefs.setProperty(ALLPROPS[i], PROPSDEFAULTS[i]);
        }

        // Mount files accept only this subset of keys, plus the night management keys that
        // repository.cfg does not accept.
        m_knownPropsMount.add(PROP_SWITCH);
        m_knownPropsMount.add(PROP_FULL);
        m_knownPropsMount.add(PROP_CLEAN);
        m_knownPropsMount.add(PROP_MOVE);
        m_knownPropsMount.add(PROP_COUNTSIZE);
        m_knownPropsMount.add(PROP_MOVEHERE);
        m_knownPropsMount.add(PROP_MOVEPARAMS);
        m_knownPropsMount.add(PROP_TYPE);
        m_knownPropsMount.add(PROP_NIGHTMANAGE);
        m_knownPropsMount.add(PROP_NIGHTMUL);
        m_knownPropsMount.add(PROP_HARDFULL);
        m_knownPropsMount.add(PROP_COUNTSIZE);
        m_knownPropsMount.add(PROP_NIGHTLOWERPERC);


        // Only this name passes the resolver check in validateOne. Any other configured resolver
        // gets an error that lists the accepted names.
        VALID_RESOLVERS.add("RepositoryDataResolver");

    }

    /**
     * Returns defVal on any failure, including a missing key (parseInt of null throws) or text
     * that is not a plain integer. For example "15" gives 15, while " 15" and "15%" both give the
     * default.
     */
    public static int getIntValue(Properties prp, String name, int defVal) {
        int value = defVal;
        try {
            value = Integer.parseInt(prp.getProperty(name));
        } catch (Throwable e) {
        }
        return value;
    }

    /**
     * A missing key returns defVal, but a value that is present and unparsable throws
     * NumberFormatException to the caller, which reports it and leaves the limit unchanged. For
     * example "95.5" gives 95.5, while "95%" throws.
     */
    public static float getFloatValue(Properties prp, String name, float defVal)
            throws NumberFormatException {
        float value = defVal;
        if (prp.getProperty(name) == null) {
            return value;
        }
        value = Float.parseFloat(prp.getProperty(name));
        return value;
    }

    /**
     * Wraps the text as a bold red ERROR line. Each fragment ends in a line break, so the caller
     * can append fragments one after another.
     */
    private static String error(String text) {
        return "<B><FONT color=red>ERROR: " + text + "<BR></FONT></B>";
    }

    /**
     * Same as error but in brown with a WARNING prefix.
     */
    private static String warning(String text) {
        return "<B><FONT color=brown>WARNING: " + text + "<BR></FONT></B>";
    }

    /*
        A mount is dedicated if its resolved path is the root of its filesystem,
        or if the filesystem root contains only one entry (besides lost+found).
     */
    private boolean isMountDedicated(String mountAbs) {
        // The same sh -c array serves every step and only the command string in cmd[2] changes.
        // Any non-zero exit makes the method return false, so the mount counts as not dedicated.
        String[] cmd = new String[3];
        cmd[0] = "/bin/sh";
        cmd[1] = "-c";
        // readlink -f resolves every symlink to a canonical absolute path, and -n drops the
        // trailing newline so the output can be compared as a string.
        cmd[2] = "readlink -n -f " + mountAbs;
        Helper.DEBUG("dedicated command:" + Helper.toString(cmd));
        RunCommandResult res = Helper.runCommandEx(cmd, null);
        if (res.getExitCode() != 0) {
            Helper.ERRORLOG("dedicated command failed:" + Helper.toString(cmd));
            return false;
        }
        String realmntAbs = res.getOutput();
        Helper.DEBUG("realmntAbs:" + realmntAbs);

        // In df -P output the sixth column is the mount point of the filesystem that holds the
        // path. tail drops the header, and readlink canonicalises the result the same way as the
        // mount path.
        cmd[2] = "df -P -k " + mountAbs + " | tail -n +2 |awk '{print $6}'|xargs readlink -n -f";
        Helper.DEBUG("dedicated command:" + Helper.toString(cmd));
        res = Helper.runCommandEx(cmd, null);
        if (res.getExitCode() != 0) {
            Helper.ERRORLOG("dedicated command failed:" + Helper.toString(cmd));
            return false;
        }
        String fsAbs = res.getOutput();
        Helper.DEBUG("fsAbs:" + fsAbs);
        // Equal paths mean the mount path is itself the filesystem root. For example, a mount
        // resolving to /mnt/disk1 on a filesystem mounted at /mnt/disk1 returns true here.
        if (realmntAbs.equals(fsAbs)) { // mount root and device root
            return true;
        }

        // Takes the parent directory of the resolved mount path for the next comparison.
        cmd[2] = "dirname " + realmntAbs;
        Helper.DEBUG("dedicated command (2):" + Helper.toString(cmd));
        res = Helper.runCommandEx(cmd, null);
        if (res.getExitCode() != 0) {
            Helper.ERRORLOG("dedicated command failed:" + Helper.toString(cmd));
            return false;
        }
        String mntParent = res.getOutput();
        Helper.DEBUG("mntParent:" + mntParent);
        if (mntParent.equals("fsAbs")) {
            return false;
        }

        // Counts the top-level entries of the filesystem root, leaving out lost+found. The mount
        // counts as dedicated only when the output is exactly "1"; for example, a root holding the
        // repository directory and one other directory gives "2" and returns false.
        cmd[2] = "ls -1 " + fsAbs + "|grep -v \"^lost+found$\"|wc -l";
        Helper.DEBUG("dedicated command (3):" + Helper.toString(cmd));
        res = Helper.runCommandEx(cmd, null);
        if (res.getExitCode() != 0) {
            Helper.ERRORLOG("dedicated command failed:" + Helper.toString(cmd));
            return false;
        }
        String dirCnt = res.getOutput();
        Helper.DEBUG("dircnt:" + dirCnt);
        return "1".equals(dirCnt);
    }

    /**
     * Builds the MountData for one mount. It records the path, usage, device and limits, and
     * writes what it found into the mount's own message. It reads m_repoData[repoNum] for fallback
     * limits, so validateOne must parse the repository limits before calling it.
     */
    private MountData getMountData(int repoNum, String mountPath) {
        MountData mountData = new MountData();
        mountData.m_mountPath = mountPath;
        // An empty mountPath makes the absolute path equal to the repository base directory. A
        // path of "/m1" gives the base followed by "/m1".
        mountData.m_mountAbs = REPOSITORIES[repoNum] + mountPath;
        mountData.m_message.append("<BR><B><FONT size=4>Mount: " +
                mountData.m_mountAbs + "</FONT></B><BR><BR>");
        // A missing folder stops here with m_exists false, and callers then skip validateMount and
        // all disk statistics for it.
        if (!(new File(mountData.m_mountAbs).exists())) {
            mountData.m_message
                    .append(error("the folder of this mount doesn't exist!"));
            mountData.m_exists = false;
            return mountData;
        }

        File f = new File(mountData.m_mountAbs);
        long tot = f.getTotalSpace();
        // Computes the used share in long arithmetic, which truncates. For example, 1000 total and
        // 255 usable gives 745*100/1000 = 74.
        mountData.m_useperc = (tot - f.getUsableSpace()) * 100 / tot;
        // If the device cannot be found, m_disk stays empty and only an error is reported, so
        // inspection of the mount continues.
        String disk = getPhysicalDisk(mountData.m_mountAbs);
        if (disk == null) {
            mountData.m_message
                    .append(error("Disk of the mount cannot be detected!"));
        } else {
            mountData.m_disk = disk;
            mountData.m_message.append("Mounted on: " + mountData.m_disk +
                    "<BR><BR>");
        }

        // Without a repositorypart.cfg the limits stay -1 and m_cfgProps stays empty, so
        // validateMount skips all of its ordering checks for this mount.
        String repoPart = mountData.m_mountAbs + "/repositorypart.cfg";
        if (!(new File(repoPart)).exists()) {
            mountData.m_message
                    .append(error("repositorypart.cfg not found!"));
        } else {
            mountData.m_cfgProps.recRead(repoPart, 2);
            // An empty file makes the mount inherit every limit and the countSize flag from the
            // repository, which validateOne has already checked.
            if (mountData.m_cfgProps.isEmpty()) {
                mountData.m_message.append("Found empty repositorypart.cfg<BR>");
                mountData.m_switchLimit = m_repoData[repoNum].m_switchLimit;
                mountData.m_fullLimit = m_repoData[repoNum].m_fullLimit;
                mountData.m_moveLimit = m_repoData[repoNum].m_moveLimit;
                mountData.m_cleanLimit = m_repoData[repoNum].m_cleanLimit;
                mountData.m_hardFullLimit = m_repoData[repoNum].m_hardFullLimit;
                mountData.m_hasCountSize = m_repoData[repoNum].m_hasCountSize;
                mountData.m_isDedicated = isMountDedicated(mountData.m_mountAbs);
            } else {
                mountData.m_message.append("Found repositorypart.cfg:<BR>");
                // Lists every key with its value so the report shows the mount's full
                // configuration, and flags any key outside m_knownPropsMount.
                Enumeration<?> e = mountData.m_cfgProps.keys();
                while (e.hasMoreElements()) {
                    String prop = (String) e.nextElement();
                    mountData.m_message.append(
                            "&nbsp;&nbsp;&nbsp;" + prop + " = " +
                                    mountData.m_cfgProps.getProperty(prop, "") +
                                    "<BR>");
                    if (!m_knownPropsMount.contains(prop)) {
                        mountData.m_message
                                .append(warning(
                                        " unknown property in repositorypart.cfg (may be misspelling!):'" +
                                                prop + "'"));
                    }
                }
                // For each limit, a missing key falls back to the repository value. An unparsable
                // value adds a warning and leaves the field at -1, which can then trigger ordering
                // errors in validateMount.
                try {
                    mountData.m_switchLimit =
                            getFloatValue(mountData.m_cfgProps, PROP_SWITCH,
                                    m_repoData[repoNum].m_switchLimit);
                } catch (NumberFormatException e1) {
                    mountData.m_message.append(
                            warning("couldn't parse value for " + PROP_SWITCH +
                                    " :" +
                                    mountData.m_cfgProps.getProperty(
                                            PROP_SWITCH)));
                }
                try {
                    mountData.m_fullLimit =
                            getFloatValue(mountData.m_cfgProps, PROP_FULL,
                                    m_repoData[repoNum].m_fullLimit);
                } catch (NumberFormatException e1) {
                    mountData.m_message.append(
                            warning("couldn't parse value for " + PROP_FULL +
                                    " :" +
                                    mountData.m_cfgProps.getProperty(
                                            PROP_FULL)));
                }
                try {
                    mountData.m_moveLimit =
                            getFloatValue(mountData.m_cfgProps, PROP_MOVE,
                                    m_repoData[repoNum].m_moveLimit);
                } catch (NumberFormatException e1) {
                    mountData.m_message.append(
                            warning("couldn't parse value for " + PROP_MOVE +
                                    " :" +
                                    mountData.m_cfgProps.getProperty(
                                            PROP_MOVE)));
                }
                try {
                    mountData.m_cleanLimit =
                            getFloatValue(mountData.m_cfgProps, PROP_CLEAN,
                                    m_repoData[repoNum].m_cleanLimit);
                } catch (NumberFormatException e1) {
                    mountData.m_message.append(
                            warning("couldn't parse value for " + PROP_CLEAN +
                                    " :" +
                                    mountData.m_cfgProps.getProperty(
                                            PROP_CLEAN)));
                }
                try {
                    mountData.m_hardFullLimit =
                            getFloatValue(mountData.m_cfgProps, PROP_HARDFULL,
                                    m_repoData[repoNum].m_hardFullLimit);
                } catch (NumberFormatException e1) {
                    mountData.m_message.append(
                            warning("couldn't parse value for " + PROP_HARDFULL +
                                    " :" +
                                    mountData.m_cfgProps.getProperty(
                                            PROP_HARDFULL)));
                }
                mountData.m_isDedicated = isMountDedicated(mountData.m_mountAbs);
                // Any countSize value other than exactly "false" enables counting, so "False" or
                // "no" still count as true. An absent key takes the repository setting.
                if (mountData.m_cfgProps.getProperty(PROP_COUNTSIZE) != null)
                    mountData.m_hasCountSize =
                            !("false".equals(mountData.m_cfgProps.getProperty(
                                    PROP_COUNTSIZE)));
                else
                    mountData.m_hasCountSize = m_repoData[repoNum].m_hasCountSize;


            }

        }

        return mountData;
    }

    /**
     * Returns the first column of df -P for the path, which is the filesystem device, or null on a
     * non-zero exit. It serves both the mounts and the HOME directory, so their values can be
     * compared directly.
     */
    private static String getPhysicalDisk(String mount) {
        Vector<String> cmd = new Vector<>();
        cmd.add("/bin/sh");
        cmd.add("-c");
        cmd.add("df -P -k " + mount + " | tail -n +2 |awk '{print $1}'");
        Helper.DEBUG("disk command:" + Helper.toString(cmd));

        RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[0]), null);
        if (res.getExitCode() != 0) {
            return null;
        } else {
            Helper.DEBUG("disk output:" + res.getOutput());
            return res.getOutput();
        }
    }

    /**
     * Checks the ordering of one mount's limits and returns HTML that begins with its used
     * percentage. The checks run only when the mount has its own non-empty configuration, because
     * inherited limits were already checked at repository level. For example, switchLimit 93 with
     * fullLimit 93 gives an error, since full must be strictly greater.
     */
    private String validateMount(MountData mountData, int repoNum) {
        StringBuffer res = new StringBuffer();
        res.append("<BR>Used percentage: " + mountData.m_useperc + "<BR>");
        if (!mountData.m_cfgProps.isEmpty()) {
            if (mountData.m_fullLimit <= mountData.m_switchLimit) {
                res.append(
                        error(PROP_FULL + " is not greater than " + PROP_SWITCH +
                                " which is incorrect"));
            }
            if (mountData.m_moveLimit < mountData.m_cleanLimit) {
                res.append(error(PROP_MOVE + " is less than " + PROP_CLEAN +
                        " which is incorrect"));
            }
            if (m_repoData[repoNum].m_isClearable) {
                if (mountData.m_moveLimit > mountData.m_fullLimit) {
                    res.append(warning(PROP_MOVE +
                            " is bigger than " + PROP_FULL + ", that's strange " +
                            "for a clearable repository's mount!"));
                }
            }
            if (mountData.m_hardFullLimit <= mountData.m_fullLimit) {
                res.append(error(PROP_HARDFULL + " is not greater than " +
                        PROP_FULL + " which is incorrect"));
            }
        }
        return res.toString();
    }

    /**
     * Reports on one repository. It reads repository.cfg, shows the handler status, lists every
     * key, parses the limits into m_repoData, checks their ordering and the timing, resolver and
     * lookup keys, and then inspects each mount. It relies on m_dbOnly, m_readOnly, m_homeDisk and
     * m_safetyFreePercent having been set by validateAll.
     */
    private String validateOne(int repoNum) throws IOException {
        StringBuffer res = new StringBuffer();
        RepoData repoData = m_repoData[repoNum];
        res.append("<BR><B><FONT size=6>" + DISPLAYREPO[repoNum] +
                " repository</FONT></B><BR><BR>");
        res.append("Base directory: " + REPOSITORIES[repoNum] + "<BR>");

        // props is the same object as repoData.m_cfgProps, so once readUniversal fills it, every
        // later props lookup sees the file's values.
        IMProperties props = repoData.m_cfgProps;
        String cfgName = REPOSITORIES[repoNum] + "/repository.cfg";
        // A missing file only gives a warning. The properties stay empty, every default applies,
        // and the whole base directory is then treated as one mount.
        if (!(new File(cfgName)).exists()) {
            res.append(warning("repository.cfg file doesn't exist"));
        } else {
            repoData.m_cfgProps.readUniversal(cfgName);
            res.append(
                    "Found " + (repoData.m_cfgProps.isEmpty() ? "empty " : "") +
                            "repository.cfg:<BR>");
        }
        // Must be decided before the defaults listing and the full, clean and move parsing below,
        // because both pick clearable-specific defaults from it.
        repoData.m_isClearable =
                ("true".equals(props.getProperty(PROP_ISCLEARABLE,
                        m_propDefs.getProperty(PROP_ISCLEARABLE))));
        // The status is a bit set. The else-if chain reports only the most severe flag set, in
        // this order: missing, hard full, full, cannot move, switch, warn 3, warn 2, warn 1.
        RepositoryHandler repo = new RepositoryHandler(
                        Repository.forEnvName(envNames[repoNum]));
        int status = repo.getRepositoryStatus();
        String pre = "Repository status: ";
        if (RepositoryStatus.MISSING.isSetIn(status)) {
            res.append(error(pre + "Missing"));
        } else if (RepositoryStatus.HARDFULL.isSetIn(status)) {
            String message = "Very Full (above Hard Full Limit)";
            if (RepositoryStatus.INCOMPLETE.isSetIn(status)) message +=
                    " and incomplete";
            res.append(error(pre + message));
        } else if (RepositoryStatus.FULL.isSetIn(status)) {
            String message = "Full";
            if (RepositoryStatus.INCOMPLETE.isSetIn(status)) message +=
                    " and incomplete";
            res.append(error(pre + message));
        } else if (!(repoData.m_isClearable) &&
                RepositoryStatus.CANNOTMOVE.isSetIn(status)) {
            res.append(warning(pre +
                    "Cannot move (there is no mount to move data to)"));
        } else if (RepositoryStatus.SWITCH.isSetIn(status)) {
            res.append(
                    warning(pre + "Switch (every mount is above switch limit)"));
        } else if (RepositoryStatus.WARN3.isSetIn(status)) {
            String message = "Warn 3";
            if (repoNum == DATA) message += " (causing DISK_FULL)";
            res.append(warning(pre + message));
        } else if (RepositoryStatus.WARN2.isSetIn(status)) {
            res.append(warning(pre + "Warn 2"));
        } else if (RepositoryStatus.WARN.isSetIn(status)) {
            res.append(warning(pre + "Warn 1"));
        } else {
            res.append(pre + "OK<BR>");
        }
        // Shows the configured value for each known key or its default. For clearable repositories
        // the full, move and clean defaults shown are the clearable ones, matching the values
        // parsed below.
        for (int i = 0; i < ALLPROPS.length; i++) {
            String actProp = ALLPROPS[i];
            String def = PROPSDEFAULTS[i];
            if (repoData.m_isClearable) {
                if (PROP_FULL.equals(actProp)) {
                    def = "" + FULL_DEFAULT_CLEARABLE;
                } else if (PROP_MOVE.equals(actProp)) {
                    def = "" + MOVE_DEFAULT_CLEARABLE;
                }
                if (PROP_CLEAN.equals(actProp)) {
                    def = "" + CLEAN_DEFAULT_CLEARABLE;
                }
            }
            res.append("&nbsp;&nbsp;&nbsp;" + actProp + " = " +
                    props.getProperty(actProp, "(default): " + def) + "<BR>");
        }

        // Each limit takes its configured value or its default. A value that fails to parse adds a
        // warning and leaves the field at -1, so the later ordering checks may also report it.
        try {
            repoData.m_remindLimit =
                    getFloatValue(repoData.m_cfgProps, PROP_REMIND,
                            REMIND_DEFAULT);
        } catch (NumberFormatException e) {
            res.append(warning("couldn't parse value for " + PROP_REMIND +
                    " :" + repoData.m_cfgProps.getProperty(PROP_REMIND)));
        }
        try {
            repoData.m_warn1Limit =
                    getFloatValue(repoData.m_cfgProps, PROP_WARN1, WARN1_DEFAULT);
        } catch (NumberFormatException e) {
            res.append(warning("couldn't parse value for " + PROP_WARN1 +
                    " :" + repoData.m_cfgProps.getProperty(PROP_WARN1)));
        }
        try {
            repoData.m_warn2Limit =
                    getFloatValue(repoData.m_cfgProps, PROP_WARN2, WARN2_DEFAULT);
        } catch (NumberFormatException e) {
            res.append(warning("couldn't parse value for " + PROP_WARN2 +
                    " :" + repoData.m_cfgProps.getProperty(PROP_WARN2)));
        }
        try {
            repoData.m_warn3Limit =
                    getFloatValue(repoData.m_cfgProps, PROP_WARN3, WARN3_DEFAULT);
        } catch (NumberFormatException e) {
            res.append(warning("couldn't parse value for " + PROP_WARN3 +
                    " :" + repoData.m_cfgProps.getProperty(PROP_WARN3)));
        }
        try {
            repoData.m_switchLimit =
                    getFloatValue(repoData.m_cfgProps, PROP_SWITCH,
                            SWITCH_DEFAULT);
        } catch (NumberFormatException e) {
            res.append(warning("couldn't parse value for " + PROP_SWITCH +
                    " :" + repoData.m_cfgProps.getProperty(PROP_SWITCH)));
        }
        try {
            float def =
                    repoData.m_isClearable ? FULL_DEFAULT_CLEARABLE :
                            FULL_DEFAULT;
            repoData.m_fullLimit =
                    getFloatValue(repoData.m_cfgProps, PROP_FULL, def);
        } catch (NumberFormatException e) {
            res.append(warning("couldn't parse value for " + PROP_FULL +
                    " :" + repoData.m_cfgProps.getProperty(PROP_FULL)));
        }
        try {
            float def =
                    repoData.m_isClearable ? CLEAN_DEFAULT_CLEARABLE :
                            CLEAN_DEFAULT;
            repoData.m_cleanLimit =
                    getFloatValue(repoData.m_cfgProps, PROP_CLEAN, def);
        } catch (NumberFormatException e) {
            res.append(warning("couldn't parse value for " + PROP_CLEAN +
                    " :" + repoData.m_cfgProps.getProperty(PROP_CLEAN)));
        }
        try {
            float def =
                    repoData.m_isClearable ? MOVE_DEFAULT_CLEARABLE :
                            MOVE_DEFAULT;
            repoData.m_moveLimit =
                    getFloatValue(repoData.m_cfgProps, PROP_MOVE, def);
        } catch (NumberFormatException e) {
            res.append(warning("couldn't parse value for " + PROP_MOVE +
                    " :" + repoData.m_cfgProps.getProperty(PROP_MOVE)));
        }
        try {
            repoData.m_hardFullLimit =
                    getFloatValue(repoData.m_cfgProps, PROP_HARDFULL,
                            HARDFULL_DEFAULT);
        } catch (NumberFormatException e) {
            res.append(warning("couldn't parse value for " + PROP_HARDFULL +
                    " :" + repoData.m_cfgProps.getProperty(PROP_HARDFULL)));
        }
        // Unlike the mount-level rule, here only the exact value "true" enables counting. An
        // absent key counts as "true", while "yes" or "TRUE" disable it.
        repoData.m_hasCountSize =
                ("true".equals(repoData.m_cfgProps.getProperty(PROP_COUNTSIZE,
                        "true")));
        // On a database-only server only the cache repository may have settings. A non-empty
        // repository.cfg for data or processed gets a warning.
        if (m_dbOnly && repoNum != CACHE && !repoData.m_cfgProps.isEmpty()) {
            res.append(warning(DISPLAYREPO[repoNum] +
                    " repository is not empty for a Database Only server"));
        }

        // check for unknown properties
        Enumeration<?> e = props.keys();
        while (e.hasMoreElements()) {
            String prop = (String) e.nextElement();
            if (!m_knownProps.contains(prop)) {
                res.append(warning(
                        " unknown property in repository.cfg (may be misspelling!):'" +
                                prop + "'"));
            }
        }
        // The limits must rise in order: switch below full, clean at or below move, and full below
        // hardFull. With the defaults this holds: 93 < 94, 98 ≤ 99 and 94 < 99.9.
        if (repoData.m_fullLimit <= repoData.m_switchLimit) {
            res.append(error(PROP_FULL + " is not greater than " +
                    PROP_SWITCH + " which is incorrect"));
        }
        if (repoData.m_moveLimit < repoData.m_cleanLimit) {
            res.append(error(PROP_MOVE + " is less than " + PROP_CLEAN +
                    " which is incorrect"));
        }
        if (repoData.m_hardFullLimit <= repoData.m_fullLimit) {
            res.append(error(PROP_HARDFULL + " is not greater than " +
                    PROP_FULL + " which is incorrect"));
        }
        // For the data repository, warn3 must stay below full. With the defaults, 92 against 94
        // passes.
        if (repoNum == DATA && repoData.m_warn3Limit >= repoData.m_fullLimit) {
            res.append(error(PROP_FULL + " is not greater than " +
                    PROP_WARN3 + " (this creates DISK_FULL flag) which is incorrect"));
        }
        // Role rules by index: a clearable data repository is an error, a clearable processed
        // repository is a warning, and a non-clearable cache repository is a warning.
        if (m_repoData[repoNum].m_isClearable) {
            if (repoNum == DATA) {
                res.append(error(DISPLAYREPO[repoNum] +
                        " repository must not be clearable"));
            } else if (repoNum == PROCESSED) {
                res.append(warning(DISPLAYREPO[repoNum] +
                        " repository should not be clearable"));
            }
        } else {
            if (repoNum == CACHE) {
                res.append(warning(DISPLAYREPO[repoNum] +
                        " repository should be clearable"));
            }
        }

        if (repoData.m_isClearable) {
            if (repoData.m_moveLimit > repoData.m_fullLimit) {
                res.append(warning(PROP_MOVE +
                        " is bigger than " + PROP_FULL + ", that's strange " +
                        "for a clearable repository!"));
            }
        }

        // nomoveTime is counted in days. It takes effect only when it is a non-negative integer;
        // negative or non-numeric values are reported and leave nomoveFound false.
        int nomove = 0;
        boolean nomoveFound = false;
        String nomoveStr = props.getProperty(PROP_NOMOVE);
        if (nomoveStr != null) {
            try {
                nomove = Integer.parseInt(nomoveStr);
                if (nomove < 0) {
                    res.append(error(PROP_NOMOVE +
                            " is a negative number, and will be ignored! ('" +
                            nomoveStr + "') "));
                } else {
                    nomoveFound = true;
                }
            } catch (Throwable th) {
                res.append(
                        error(PROP_NOMOVE + " is not an integer number, and " +
                                "will be ignored! ('" +
                                nomoveStr + "') "));
            }
        }
        // nomoveTimeSeconds matters only when nomoveTime is not valid. Then a value below 600 gets
        // a warning, while a valid nomoveTime makes it a warning that it is ignored.
        int nomoveSec = 0;
        String nomoveSecStr = props.getProperty(PROP_NOMOVESEC);
        if (nomoveSecStr != null) {
            try {
                nomoveSec = Integer.parseInt(nomoveSecStr);
                if (nomoveSec < 0) {
                    res.append(
                            error(PROP_NOMOVESEC + " is a negative number, " +
                                    "and will be ignored! ('" +
                                    nomoveSecStr + "') "));
                } else {
                    if (nomoveFound) {
                        res.append(warning(PROP_NOMOVESEC +
                                " will NOT be used, as custom " + PROP_NOMOVE +
                                " overrides it!"));
                    } else {
                        if (nomoveSec < NOMOVESEC_LOWER_ADVISED) {
                            res.append(warning(PROP_NOMOVESEC + " (" + nomoveSecStr +
                                    ") is below " + NOMOVESEC_LOWER_ADVISED +
                                    " which is not safe, please consider to use a greater number"));
                        }
                    }
                }
            } catch (Throwable th) {
                res.append(error(PROP_NOMOVESEC +
                        " is not an integer number, and will be ignored! ('" +
                        nomoveSecStr + "') "));
            }
        }

        // moveTime is in days with a default of 30. A non-numeric value is reported and the
        // default is kept for the comparison below.
        int moveTime = MOVETIME_DEFAULT;
        String moveTimeStr = props.getProperty(PROP_MOVETIME);
        if (moveTimeStr != null) {
            try {
                moveTime = Integer.parseInt(moveTimeStr);
            } catch (Throwable th) {
                res.append(error(PROP_MOVETIME +
                        " is not an integer number, and will be ignored! ('" +
                        moveTimeStr + "') "));
            }
        }
        // Compares moveTime with the no-move period in whole days. For example, nomoveTimeSeconds
        // 172800 gives 2 days, so a moveTime of 1 is reported, while 3599 seconds gives 0 days and
        // never triggers this check.
        if ((nomoveFound && (moveTime < nomove)) ||
                (!nomoveFound && (moveTime < (nomoveSec / 86400)))) {
            res.append(error(
                    PROP_MOVETIME + " is lower than " + PROP_NOMOVE + " or " +
                            "nomoveTimeSec, that will be " +
                            "ignored and rounded up to " + PROP_NOMOVE + "!"));
        }

        String resolver = props.getProperty(PROP_RESOLVER);
        if (resolver != null) {
            if (!VALID_RESOLVERS.contains(resolver)) {
                // Builds the list of accepted names with a leading ", " and drops only its first
                // character. For example, one name A gives " A", so the message reads "valid
                // resolvers are: A".
                String valids = "";
                for (String r : VALID_RESOLVERS) {
                    valids += ", " + r;
                }
                if (valids.length() > 0) {
                    valids = valids.substring(1);
                }


                res.append(error("The resolver " + resolver +
                        " is not a valid one, valid resolvers are:" + valids));
            }
        }


        // A lookup strategy must be a comma-separated list of positive numbers. An empty part is
        // allowed only as the last one: "1,3," passes, while "1,,3", "0,2" and "1,x" are rejected.
        // A blank value is accepted.
        String lookup = props.getProperty(PROP_LOOKUPSTRATEGY);
        if (lookup != null) {
            boolean valid = true;
            lookup = lookup.trim();
            if (!lookup.isEmpty()) {
                IMStringTokenizer st = new IMStringTokenizer(lookup, ',');
                while (st.hasMoreTokens()) {
                    String part = st.nextToken();
                    part = part.trim();
                    if (part.isEmpty()) {
                        valid = !(st.hasMoreTokens()); // this is valid in case of last, sign for 'rest'
                        break;
                    }
                    try {
                        Float partF = Float.parseFloat(part);
                        if (partF <= 0) {
                            valid = false;
                            break;
                        }
                    } catch (NumberFormatException e1) {
                        valid = false;
                        break;
                    }
                }
            }
            if (!valid) {
                res.append(warning("This lookup strategy: '" + lookup + "' is incorrect, " +
                        "using the default '1,3' instead"));
            }
        }


        // An empty mountPoints value means one mount at the base directory itself. Otherwise each
        // backslash-separated name becomes a mount below the base directory.
        String mounts = props.getProperty(PROP_MOUNT, "").trim();
        Helper.DEBUG("mounts:'" + mounts + "'");
        if ("".equals(mounts)) {
            MountData act = getMountData(repoNum, mounts);
            repoData.m_mountData.add(act);
            res.append(act.m_message);
            if (act.m_exists) {
                res.append(validateMount(act, repoNum));
            }
        } else {

            if (mounts.length() > MOUNTPOINTS_MAXSIZE) {
                res.append(error("The length of mountPoint is more than " +
                        MOUNTPOINTS_MAXSIZE + ", it will be truncated, " +
                        "so it must be changed!"));
            }
            // firstFast is the index of the first mount typed "fast". notFull is the index of the
            // last existing mount below its full limit, and fullNum counts existing mounts at or
            // above it.
            int firstFast = -1;
            int i = 0, notFull = -1, fullNum = 0;
            IMProperties volumes = new IMProperties();
            // StringTokenizer skips empty tokens, so repeated or trailing backslashes add no
            // mounts. For example "m1\m2" gives "/m1" and "/m2".
            StringTokenizer st = new StringTokenizer(mounts, "\\");
            while (st.hasMoreTokens()) {
                String mount = "/" + st.nextToken();
                MountData act = getMountData(repoNum, mount);
                repoData.m_mountData.add(act);
                res.append(act.m_message);
                if (act.m_exists) {
                    res.append(validateMount(act, repoNum));
                    if (firstFast == -1 && "fast".equals(act.m_cfgProps.getProperty(PROP_TYPE))) {
                        firstFast = i;
                    }
                    if (act.m_useperc < act.m_fullLimit) {
                        notFull = i;
                    } else {
                        fullNum++;
                    }
                    // Maps each device to the first mount found on it. A later mount on the same
                    // device gets a warning naming both paths.
                    if (volumes.getProperty(act.m_disk) != null) {
                        res.append(warning(
                                "These mounts are on the same disk, which " +
                                        "doesn't make too much sense: " +
                                        volumes.getProperty(act.m_disk) +
                                        " and " + act.m_mountAbs));
                    } else {
                        volumes.setProperty(act.m_disk, act.m_mountAbs);
                    }
                    // The warning for a non-dedicated mount differs between the first mount and
                    // the later ones.
                    if ( ! act.m_isDedicated) {
                        if (i>=1) {
                            res.append(warning("This mount: " + act.m_mountAbs +
                                    " is not dedicated (means: there are other " +
                                    "things on its disk). It's recommended that 2nd, 3rd, etc. mounts are dedicated."));
                        } else {
                            res.append(warning("This mount: " + act.m_mountAbs +
                                    " is not dedicated (means: there are other " +
                                    "things on its disk). Please consider to make " +
                                    "it a dedicated mount."));
                        }
                        // On a server that can delete studies, a data mount that shares its disk
                        // and has countSize off is an error, because the used space cannot be
                        // attributed to the repository.
                        if ((repoNum == DATA) && ( ! m_readOnly ) && ( ! act.m_hasCountSize)) {
                            res.append(error("This mount: " + act.m_mountAbs +
                                    " is not dedicated AND server can delete studies " +
                                    "AND " + PROP_COUNTSIZE + " is set to false. " +
                                    "This is a problem as system cannot know how many space is " +
                                    "left to delete/not delete old studies." ));
                        }
                    }
                }
                // i counts every listed mount, missing ones included, so the saved indexes line up
                // with repoData.m_mountData.
                i++;
            }
            // Mounts are checked in their listed order, so a fast mount placed after the first
            // position gets a warning.
            if (firstFast>=1) {
                res.append(warning("There's a 'fast' mount (" + repoData.m_mountData.get(firstFast).m_mountAbs + ")" +
                        " and it's not the first one of the " + PROP_MOUNT + " in the repository.cfg. " +
                        "It's recommended to put into 1st place, because " +
                        "studies' location is checked in the order of " + PROP_MOUNT + "." ));
            }
            // Warns when exactly one mount is below its full limit and it is not at index 0.
            // fullNum counts only existing mounts while the size counts all listed mounts, so any
            // missing mount keeps this from firing.
            if ( ( repoData.m_mountData.size() > 1 ) && (notFull > 0) &&
                    ( fullNum == ( repoData.m_mountData.size() - 1 ) ) ) {
                res.append(warning("There's only 1 mount (" + repoData.m_mountData.get(notFull).m_mountAbs + ")" +
                        " which is not full, and it's not the first one of the " + PROP_MOUNT + " in the repository.cfg. " +
                        "It's recommended to put into 1st place, because " +
                        "studies' location is checked in the order of " + PROP_MOUNT + "." ));
            }
            // checking for home disk and moveLimit
            if ( repoData.m_mountData.size() > 1 ) {
                // With several mounts, a mount on the home device should have a move limit at or
                // below 100 minus half the safety limit. Integer division applies, so a safety
                // limit of 10 gives 95 and 15 gives 93.
                for (int j = 0;j< repoData.m_mountData.size(); j++) {
                    MountData md = repoData.m_mountData.get(j);
                    if ( ( m_homeDisk!=null ) && ( m_homeDisk.equals(md.m_disk) ) &&
                            ( md.m_moveLimit > (100-m_safetyFreePercent/2) ) ) {
                        res.append(warning(
                                "The mount " + md.m_mountAbs + " is on the home partition, " +
                                    "while the repo has multiple mounts, and the mount's " +
                                    PROP_MOVE + " is greater than ( 100 - Safety free limit / 2 ), " +
                                    "which doesn't make sense as disk full will occur before " +
                                    "move/clean could intervene."));
                    }
                }
            }
        }

        return res.toString();
    }

    /**
     * Produces the whole report. The order matters: global limits, the read-only flag, the home
     * device and the database-only flag must be set before validateOne runs. The cache sizing
     * check waits until the cache repository has been validated, because it needs that
     * repository's parsed full limit.
     */
    @SuppressWarnings("deprecation")
	public String validateAll() throws IOException, IMException {
        StringBuffer res = new StringBuffer();

        boolean hasInternalArchive = false;


        res.append("<BR><B><FONT size=6>General information</FONT></B><BR><BR>");
        // Seeds the limits from the environment. Any failure is ignored, and if the first
        // setProperty throws, the second is skipped too, leaving getIntValue to fall back to its
        // defaults.
        try {
            m_prpLimit.setProperty("SAFETY_FREE_LIMIT",
                    IMEnvBase.getEnv("SAFETY_FREE_LIMIT"));
            m_prpLimit.setProperty("MINIMAL_CACHE_SIZE",
                    IMEnvBase.getEnv("MINIMAL_CACHE_SIZE"));
        } catch (Throwable e) {
        }
        m_prpLimit.recRead(IMEnvBase.getEnv("CONF") + "/limit.conf");
        // The server is read only when the auto purge value, or its default text, parses to FALSE.
        m_readOnly = AutoPurge.FALSE.equals(
                AutoPurge.stringToValue(m_prpLimit.getProperty(
                        AutoPurge.code(), AutoPurge.defaultText())));
        m_safetyFreePercent =
                getIntValue(m_prpLimit, "SAFETY_FREE_LIMIT", 10);
        m_minimalCachePercent =
                getIntValue(m_prpLimit, "MINIMAL_CACHE_SIZE", 15);
        // The remind limit defaults to the safety limit plus 5, for example 10 gives 15.
        m_remindFreePercent =
                getIntValue(m_prpLimit, "REMIND_FREE_LIMIT",
                        m_safetyFreePercent + 5);

        if (m_readOnly) {
            res.append("This is a 'read only' (a.k.a. NO AUTO_PURGE) server" +
                    "<BR>");
            // The archive flag is read only on read-only servers, where an enabled archive gets a
            // warning.
            hasInternalArchive = "yes".equals(
                    IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") +
                            "/archive.cfg", "Archive"));
            if (hasInternalArchive) {
                res.append(warning("AUTO_PURGE=false is set for this server, " +
                        "though it has internal archive."));
            }
        }
        res.append("Safety free limit: " + m_safetyFreePercent + "%<BR>");
        res.append("Remind free limit: " + m_remindFreePercent + "%<BR>");
        res.append("Minimal cache size: " + m_minimalCachePercent + "%<BR>");

        // detecting home disk
        m_homeDisk= getPhysicalDisk(IMEnvBase.getEnv("HOME"));
        // A null home device gives an error and disables the home-partition check in validateOne.
        Helper.DEBUG("home partition is:" + m_homeDisk);
        if ( m_homeDisk == null ) {
            res.append(error("Home partition couldn't be detected!"));
        }

        // Running totals over the data partitions from the disk info file. MYUSED values of "NA"
        // are left out of the cache figure.
        long data_total = 0, data_free = 0, cache_in_data = 0, cache_total = 0;
        try {
            // If parsing throws IMException, an error is reported and the maps that were not yet
            // assigned stay null, which skips the checks guarded by null tests below.
            m_partitionMaps = MakeSpaceTask.parseDiskInfo();
            m_dataPartMap = m_partitionMaps.get("DATA");
            m_cachePartMap = m_partitionMaps.get("CACHE");

            Iterator<String> dataParts = m_dataPartMap.keySet().iterator();
            while (dataParts.hasNext()) {
                String dataPartition = dataParts.next();
                Properties partProps = m_dataPartMap.get(dataPartition);
                data_total += Long.parseLong(partProps.getProperty("TOTAL"));
                data_free += Long.parseLong(partProps.getProperty("FREE"));
                if (m_cachePartMap.containsKey(dataPartition)) {
                    partProps = m_cachePartMap.get(dataPartition);
                    if (!("NA".equals(partProps.getProperty("MYUSED")))) {
                        cache_in_data +=
                                Long.parseLong(partProps.getProperty("MYUSED"));
                    }
                }
            }
        } catch (IMException ime) {
            res.append(error("Couldn't parse disk_info file:" + ime.getMessage()));
        }
        // Only servers that can delete studies check whether the daily cleanup target covers the
        // predicted daily volume.
        if (!m_readOnly && m_dataPartMap != null) {
            VolumeChecker vc = new VolumeChecker();
            double dailyNeed = vc.predictAnnualVolume() / 373760.0; //in KBytes
            // The cleanup target is data_total divided by 100 in long arithmetic, then times the
            // safety and minimal cache percentages. For example, 1,000,000 KB with 10 and 15 gives
            // 10,000 × 25 = 250,000 KB.
            double neededFreeKBytes = (data_total / 100) *
                    (m_safetyFreePercent + m_minimalCachePercent);
            if (((int) neededFreeKBytes) < ((int) dailyNeed)) {
                res.append(
                        warning("the space the daily cleanup process tries to create is " +
                                ((int) neededFreeKBytes) + " Kbytes, is less then " +
                                "the predicted daily study volume, which is " +
                                ((int) dailyNeed) + " Kbytes"));
            }
        }

        // m_dbOnly must be set here, before the repository loop, because validateOne reads it.
        DotcomDevice selfDevice = DotcomConfig.selfDevice();
        if ( selfDevice == null ) { res.append("selfdevice null<BR>"); }
        if ((selfDevice != null) && selfDevice.isDbOnly()) {
            res.append("This is a Database Only server<BR>");
            m_dbOnly = true;
        }

        if ((new File(IMEnvBase.getEnv("DISK_FULL_FLAG_FILE"))).exists()) {
            res.append(warning("The DISK_FULL flag is actually on on this server!"));
        }

        // Lock files matching the repository handler pattern are checked by modification time, and
        // any older than one day gets a warning. A null stream means nothing is checked, and
        // try-with-resources closes the stream otherwise.
        try (DirectoryStream<Path> ds = Helper.getDirectoryStream(IMEnvBase.getEnv("LOCK_VAR"),
                                                                  "semaphore_IMRepositoryHandler-*")) {
            if (ds != null) {
                for (Path path : ds) {
                    long pathLastModified = Files.getLastModifiedTime(path).toMillis();
                    // 86400000 milliseconds is one day
                    if (pathLastModified < System.currentTimeMillis() - 86400000) {
                        res.append(warning("possibly stuck repository lock file found (older than 1 day) :"
                                           + path.toAbsolutePath().toString()));
                    }
                }
            }
        }

        // Validates the repositories in index order. Only after the cache repository is validated
        // does m_repoData[CACHE].m_fullLimit hold its parsed value, which the cache sizing check
        // needs.
        for (int i = 0; i < REPOSITORIES.length; i++) {
            res.append(validateOne(i));
            if (i == CACHE && m_cachePartMap != null) {
                Iterator<String> cacheParts = m_cachePartMap.keySet().iterator();
                while (cacheParts.hasNext()) {
                    String cachePartition = cacheParts.next();
                    Properties partProps = m_cachePartMap.get(cachePartition);
                    cache_total += Long.parseLong(partProps.getProperty("TOTAL"));
                }
                // Compares the required cache with the usable cache. For example, data_total
                // 1,000,000 KB at 15% needs 150,000 KB, and cache_total 200,000 KB with full limit
                // 97 offers 2,000 × 97 = 194,000 KB, so no warning is given.
                int neededCacheKBytes =
                        (int) ((data_total / 100) * m_minimalCachePercent);
                int presentCacheKBytes =
                        (int) (((cache_total / 100) * m_repoData[CACHE].m_fullLimit));
                if (neededCacheKBytes > presentCacheKBytes) {

                    res.append(warning("The needed cache size (total space on DATA mounts * " +
                            "Minimal cache size percent) is: " + neededCacheKBytes +
                            " Kbytes and this is more than the cache size " +
                            "available (total space on Cache mounts * cache " +
                            PROP_FULL + " percent): " + presentCacheKBytes + " Kbytes"));
                }
            }
        }
        // Returns the general section followed by one section per repository, in index order.
        return res.toString();
    }

}
