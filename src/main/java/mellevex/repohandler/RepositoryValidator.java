/*
 * Builds an HTML diagnostic report on the storage repositories. Its inputs are each repository's
 * repository.cfg and repository.10.factory.cfg, each mount's repositorypart.cfg, limit.conf, the
 * disk_info data, shell commands and database lock records. validateAll is the entry point: it
 * derives the global limits, checks partition totals and lock leftovers, then calls validateOne
 * for the six repositories in index order. validateOne parses the repository limits into its
 * RepoData, then builds and checks each mount through getMountData and validateMount. Mounts
 * inherit the repository limits just parsed, so validateOne must parse before building mounts.
 * Most problems become red ERROR or brown WARNING lines in the returned text rather than
 * exceptions.
 */
package mellevex.repohandler;

import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.pacs.store.LockDB;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AutoPurge;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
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

public class RepositoryValidator
{
	/**
	 * Holds the parsed state of one repository. Limits start at -1, so a limit whose text fails to
	 * parse stays -1 and is then compared as such by the ordering checks. m_mountData gains one
	 * entry per mount each time validateOne runs.
	 */
	private class RepoData
	{
		public IMProperties m_cfgProps = null; // remindLimit etc : pairs
		public List<MountData> m_mountData = null;

		float m_remindLimit = -1;
		float m_warn1Limit = -1;
		float m_warn2Limit = -1;
		float m_warn3Limit = -1;
		float m_switchLimit = -1;
		float m_fullLimit = -1;
		float m_cleanLimit = -1;
		float m_moveLimit = -1;
		boolean m_isClearable = false;
		boolean m_isClearableMove = false;
		float m_hardFullLimit = -1;
		boolean m_hasCountSize = true;

		public RepoData()
		{
			m_cfgProps = new IMProperties();
			m_mountData = new ArrayList<MountData>();
		}

	}

	/**
	 * Holds one mount's state: its own cfg, its limits (own or inherited from the repository), the
	 * HTML message built while reading it, its usage, device name and dedicated flag. When
	 * m_exists is false, only the paths and the message are filled.
	 */
	private class MountData
	{
		public IMProperties m_cfgProps = null; // switchLimit etc : pairs
		float m_switchLimit = -1;
		float m_fullLimit = -1;
		float m_cleanLimit = -1;
		float m_moveLimit = -1;
		StringBuffer m_message = null;
		boolean m_exists = true;
		String m_mountPath = "";
		String m_mountAbs = "";
		/**
		 * Whole-number percentage from long integer arithmetic in getMountData, stored as float.
		 */
		float m_useperc = 0;
		/**
		 * Device name from df column 1; stays "" when getPhysicalDisk fails.
		 */
		String m_disk = "";
		boolean m_isDedicated = false;
		float m_hardFullLimit = -1;
		boolean m_hasCountSize = true;

		public MountData()
		{
			m_cfgProps = new IMProperties();
			m_message = new StringBuffer();
		}

	}

	/**
	 * Base directories, resolved from the environment when the class loads. They are indexed by
	 * DATA..TEMPMETA and run parallel to envNames and DISPLAYREPO, so all three arrays must keep
	 * the same order.
	 */
	private static final String[] REPOSITORIES =
	{ IMEnvBase.getEnv("REPOSITORY_DICOM_DATA"), IMEnvBase.getEnv("REPOSITORY_PROCESSED"), IMEnvBase.getEnv("REPOSITORY_CACHE"),
			IMEnvBase.getEnv("REPOSITORY_LOCAL_CACHE"), IMEnvBase.getEnv("REPOSITORY_META"), IMEnvBase.getEnv("REPOSITORY_TEMPMETA") };

	private static final String[] envNames =
	{ "REPOSITORY_DICOM_DATA", "REPOSITORY_PROCESSED", "REPOSITORY_CACHE", "REPOSITORY_LOCAL_CACHE", "REPOSITORY_META", "REPOSITORY_TEMPMETA" };

	private static final String[] DISPLAYREPO = new String[]
	{ "Data", "Processed", "Cache", "Local Cache", "Meta", "Temp Meta" }; // human readable names, used for us in report

	private static final int DATA = 0;
	private static final int PROCESSED = 1;
	private static final int CACHE = 2;
	private static final int LOCALCACHE = 3;
	private static final int META = 4;
	private static final int TEMPMETA = 5;

	public static final String PROP_MOUNT = "mountPoints";
	private static final String PROP_LEGACY = "legacyDir";
	private static final String PROP_REMIND = "remindLimit";
	private static final String PROP_WARN1 = "warnLimit";
	private static final String PROP_WARN2 = "warn2Limit";
	private static final String PROP_WARN3 = "warn3Limit";
	private static final String PROP_SWITCH = "switchLimit";
	private static final String PROP_FULL = "fullLimit";
	private static final String PROP_CLEAN = "cleanLimit";
	private static final String PROP_MOVE = "moveLimit";
	private static final String PROP_NOMOVE = "nomoveTime";
	private static final String PROP_NOMOVESEC = "nomoveTimeSeconds";
	private static final String PROP_ISCLEARABLE = "isClearable";
	private static final String PROP_ISCLEARABLEMOVE = "isClearableMove";
	private static final String PROP_COUNTSIZE = "countSize";
	private static final String PROP_LEGACYCOUNTSIZE = "legacyCountSize";
	private static final String PROP_MOVEHERE = "moveHere";
	private static final String PROP_MOVEPARAMS = "moveParams";
	private static final String PROP_TYPE = "type";
	private static final String PROP_NIGHTMANAGE = "nightManagement";
	private static final String PROP_NIGHTMUL = "nightVolumemul";
	private static final String PROP_WARNMOVE = "warnmoveTime";
	private static final String PROP_WARNMOVESEC = "warnmoveTimeSeconds";
	private static final String PROP_RESOLVER = "resolver";
	private static final String PROP_CALLBACK = "callback";
	private static final String PROP_HARDFULL = "hardFullLimit";
	private static final String PROP_FORCEDEDICATED = "forceDedicated";
	private static final String PROP_ISSHARED = "isShared";
	private static final String PROP_GODMODE = "authoritativeMode";

	private static final String PROP_NIGHTLOWERPERC = "nightLowerPercent";
	
	private static final String PROP_NUMTHREADS = "numThreads";
	
	// below 10 minutes
	private static final int NOMOVESEC_LOWER_ADVISED = 600;

	/**
	 * The defaults rise remind < warn1 < warn2 < warn3 < switch < full < clean < move < hardFull.
	 * They therefore pass every ordering check in validateOne: full > switch, move >= clean,
	 * hardFull > full, and warn3 < full for DATA.
	 */
	private static final float REMIND_DEFAULT = 80.0f;
	private static final float WARN1_DEFAULT = 90.0f;
	private static final float WARN2_DEFAULT = 91.0f;
	private static final float WARN3_DEFAULT = 92.0f;
	private static final float SWITCH_DEFAULT = 93.0f;
	private static final float FULL_DEFAULT = 94.0f;
	private static final float CLEAN_DEFAULT = 98.0f;
	private static final float MOVE_DEFAULT = 99.0f;
	private static final float HARDFULL_DEFAULT = 99.9f;

	private static final String PROP_MOVETIME = "moveTime";

	private static final int MOVETIME_DEFAULT = 30;

	// property names and default values ************************************

	// 2 tables: if ALLPROPS[x] = ... then PROPDEFAULTS[x] = ...

	private static final String ALLPROPS[] =
	{ PROP_MOUNT, PROP_LEGACY, PROP_REMIND, PROP_WARN1, PROP_WARN2, PROP_WARN3, PROP_SWITCH, PROP_FULL, PROP_CLEAN, PROP_MOVE, PROP_NOMOVE, PROP_NOMOVESEC, PROP_COUNTSIZE, PROP_LEGACYCOUNTSIZE, PROP_MOVEHERE, PROP_MOVEPARAMS, PROP_TYPE, PROP_WARNMOVE, PROP_WARNMOVESEC, PROP_HARDFULL, PROP_FORCEDEDICATED, PROP_GODMODE, PROP_MOVETIME, PROP_NUMTHREADS };

	/**
	 * Keys expected in repository.10.factory.cfg; each absent one is reported as an error. They
	 * are not in m_knownProps, which is harmless because the unknown-key scan runs before the
	 * factory file is merged in.
	 */
	private static final String SYSPROPS[] =
	{ PROP_ISCLEARABLE, PROP_ISCLEARABLEMOVE, PROP_RESOLVER, PROP_CALLBACK, PROP_ISSHARED };

	/**
	 * Parallel to ALLPROPS: the constructor pairs ALLPROPS[i] with PROPSDEFAULTS[i], and
	 * validateOne prints PROPSDEFAULTS[i] for an unset ALLPROPS[i]. Both arrays hold 24 entries.
	 * Adding a key to one without the other either throws ArrayIndexOutOfBoundsException in the
	 * constructor or shifts every default shown after it.
	 */
	private static final String PROPSDEFAULTS[] =
	{ "empty, means whole repository is 1 mount", "no legacy", String.valueOf(REMIND_DEFAULT), String.valueOf(WARN1_DEFAULT), String.valueOf(WARN2_DEFAULT), String.valueOf(WARN3_DEFAULT), String.valueOf(SWITCH_DEFAULT), String.valueOf(FULL_DEFAULT), // 7
			String.valueOf(CLEAN_DEFAULT), String.valueOf(MOVE_DEFAULT),
			"1 (day)", "empty, means nomoveTime applies", "true", "true", "empty", "empty", "empty", "2 (days)", "empty, means warnmoveTime applies", String.valueOf(HARDFULL_DEFAULT), "false", "true",
			"30 (days)", "64" };

	/**
	 * Static, but filled in the constructor; each new instance adds the same names again, which
	 * the set ignores.
	 */
	private static Set<String> VALID_RESOLVERS = new HashSet<String>();
	private static Set<String> VALID_CALLBACKS = new HashSet<String>();

	/**
	 * A longer mountPoints value only draws an error here; the whole string is still tokenized.
	 */
	private static final int MOUNTPOINTS_MAXSIZE = 65536;

	/**
	 * One entry per repository, created in the constructor so validateOne can index it directly.
	 */
	private RepoData m_repoData[] = new RepoData[REPOSITORIES.length];

	private Set<String> m_knownProps = new HashSet<String>(); // in repository.cfg of repositories
	private IMProperties m_propDefs = new IMProperties(); // pairs of propname - propdefault

	/**
	 * Keys accepted in repositorypart.cfg; any other key there draws a misspelling warning.
	 */
	private Set<String> m_knownPropsMount = new HashSet<String>(); // legal ones in mount level

	/**
	 * Filled by validateAll from two environment values plus limit.conf. The percentages and
	 * m_readOnly derived from it are read later by validateOne, so validateAll must set them
	 * before looping over the repositories.
	 */
	private IMProperties m_prpLimit = new IMProperties();
	private int m_safetyFreePercent = 0;
	private int m_remindFreePercent = 0;
	private int m_minimalCachePercent = 0;
	private boolean m_readOnly = false;

	/**
	 * Set from disk_info in validateAll. They stay null if parsing throws IMException, and the
	 * later checks test for null before using them.
	 */
	Map<String, HashMap<String, Properties>> m_partitionMaps = null;
	Map<String, Properties> m_dataPartMap = null;
	Map<String, Properties> m_cachePartMap = null;
	/**
	 * Device of HOME from getPhysicalDisk, in the same form as MountData.m_disk so the two can be
	 * compared with equals.
	 */
	private String m_homeDisk = null;

	/**
	 * Registers the known repository and mount keys and the accepted resolver and callback names.
	 * The per-repository data is left with -1 limits until validateOne parses them.
	 */
	public RepositoryValidator()
	{

		for (int i = 0; i < REPOSITORIES.length; i++)
		{
			m_repoData[i] = new RepoData();
		}

		// known impacted public properties
		for (int i = 0; i < ALLPROPS.length; i++)
		{
			m_knownProps.add(ALLPROPS[i]);
			m_propDefs.setProperty(ALLPROPS[i], PROPSDEFAULTS[i]);
		}

		m_knownPropsMount.add(PROP_SWITCH);
		m_knownPropsMount.add(PROP_FULL);
		m_knownPropsMount.add(PROP_CLEAN);
		m_knownPropsMount.add(PROP_MOVE);
		m_knownPropsMount.add(PROP_MOVEHERE);
		m_knownPropsMount.add(PROP_MOVEPARAMS);
		m_knownPropsMount.add(PROP_TYPE);
		m_knownPropsMount.add(PROP_NIGHTMANAGE);
		m_knownPropsMount.add(PROP_NIGHTMUL);
		m_knownPropsMount.add(PROP_HARDFULL);
		m_knownPropsMount.add(PROP_FORCEDEDICATED);
		m_knownPropsMount.add(PROP_COUNTSIZE);
		m_knownPropsMount.add(PROP_NIGHTLOWERPERC);

		VALID_RESOLVERS.add("RepositoryDataResolver");

		VALID_CALLBACKS.add("RepositoryStudyCallback");

	}

	/**
	 * Any failure, including a missing key (parseInt(null) throws), yields defVal. For example
	 * "abc" with default 10 gives 10, and "12" gives 12.
	 */
	public static int getIntValue(Properties prp, String name, int defVal)
	{
		int value = defVal;

		try
		{
			value = Integer.parseInt(prp.getProperty(name));
		}
		catch (Throwable e)
		{
			// do nothing fallback to default
		}

		return value;
	}

	/**
	 * Unlike getIntValue, only a missing key yields defVal. A present but malformed value such as
	 * "9x" throws NumberFormatException, so callers catch it, warn, and leave their field
	 * unchanged.
	 */
	public static float getFloatValue(Properties prp, String name, float defVal) throws NumberFormatException
	{
		float value = defVal;

		if (prp.getProperty(name) == null)
			return value;

		value = Float.parseFloat(prp.getProperty(name));

		return value;
	}

	/**
	 * Wraps text as a red bold ERROR line for the HTML report.
	 */
	private static String error(String text)
	{

		return "<B><FONT color=red>ERROR: " + text + "<BR></FONT></B>";
	}

	/**
	 * Wraps text as a brown bold WARNING line for the HTML report.
	 */
	private static String warning(String text)
	{

		return "<B><FONT color=brown>WARNING: " + text + "<BR></FONT></B>";
	}

	// quotes a value so that the shell takes it as one literal word
	private static String shellQuote(String value)
	{
		// Each embedded quote becomes '\'' (close, escaped quote, reopen), so a'b becomes
		// 'a'\''b'. A path can then go into /bin/sh -c text without splitting or expanding.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	// checks on operating system level whether a folder is a dedicated mount point
	// or something below it
	private boolean isMountDedicated(String mountAbs)
	{
		// Returns true in two cases. Either the resolved folder is itself the root of its
		// filesystem, or it is a direct child of that root and the root holds nothing else besides
		// lost+found. Any failing command yields false. The cmd array is reused, with only the
		// third element replaced for each step.
		String cmd[] = new String[3];
		cmd[0] = "/bin/sh";
		cmd[1] = "-c";
		// readlink -f resolves symbolic links, so the later comparisons use real paths on both
		// sides.
		cmd[2] = "readlink -n -f " + shellQuote(mountAbs);

		Helper.DEBUG("dedicated command:" + Helper.toString(cmd));

		RunCommandResult res = Helper.runCommandEx(cmd, null);

		if (res.getExitCode() != 0)
		{
			Helper.ERRORLOG("dedicated command failed:" + Helper.toString(cmd));
			return false;
		}

		String realmntAbs = res.getOutput().trim();

		Helper.DEBUG("realmntAbs:" + realmntAbs);

		// check whether realmntAbs is the direct child of some mount's very root

		cmd[2] = "df -P -k " + shellQuote(mountAbs) + " | tail -n +2 |awk '{print $6}'|xargs readlink -n -f";

		Helper.DEBUG("dedicated command:" + Helper.toString(cmd));

		// df -P prints a header plus one line; tail drops the header and awk keeps column 6, the
		// mount point of the filesystem holding the folder. That mount point is also resolved, so
		// fsAbs is the real root of that filesystem.
		res = Helper.runCommandEx(cmd, null);

		if (res.getExitCode() != 0)
		{
			Helper.ERRORLOG("dedicated command failed:" + Helper.toString(cmd));
			return false;
		}

		String fsAbs = res.getOutput().trim();

		Helper.DEBUG("fsAbs:" + fsAbs);

		// For example, a folder /mnt/d1 that is itself mounted gives the same path from both
		// commands.
		if (realmntAbs.equals(fsAbs))
		{ // it is just at very root
			return true;
		}

		cmd[2] = "dirname " + shellQuote(realmntAbs);

		Helper.DEBUG("dedicated command (2):" + Helper.toString(cmd));

		res = Helper.runCommandEx(cmd, null);

		if (res.getExitCode() != 0)
		{
			Helper.ERRORLOG("dedicated command failed:" + Helper.toString(cmd));
			return false;
		}

		String mntParent = res.getOutput().trim();

		Helper.DEBUG("mntParent:" + mntParent);

		// For example, with fsAbs /mnt/d1 and realmntAbs /mnt/d1/repo, dirname gives /mnt/d1 and
		// the check goes on. /mnt/d1/a/repo would stop here with false.
		if (!(mntParent.equals(fsAbs)))
		{
			return false; // neither first nor second level
		}

		// first level: check whether it is empty

		cmd[2] = "ls -1 " + shellQuote(fsAbs) + "|grep -v \"^lost+found$\"|wc -l";

		Helper.DEBUG("dedicated command (3):" + Helper.toString(cmd));

		// Counts root entries other than lost+found. For a root holding only repo and lost+found,
		// the count is 1.
		res = Helper.runCommandEx(cmd, null);

		if (res.getExitCode() != 0)
		{
			Helper.ERRORLOG("dedicated command failed:" + Helper.toString(cmd));
			return false;
		}

		String dirCnt = res.getOutput().trim();

		Helper.DEBUG("dircnt:" + dirCnt);

		// A count other than 1 means the filesystem root is shared with other entries, so the
		// mount is not dedicated.
		return "1".equals(dirCnt);
	}

	/**
	 * Builds one mount's record and its report text. Inherited limits come from
	 * m_repoData[repoNum], so that repository's limits must already be parsed. A missing folder
	 * returns early with m_exists false and no usage, disk or cfg data.
	 */
	private MountData getMountData(int repoNum, String mountPath)
	{
		MountData mountData = new MountData();

		mountData.m_mountPath = mountPath;
		// mountPath is either "" (the repository itself) or "/name" from the mountPoints
		// tokenizer, so the repository /repo with mount /a gives /repo/a.
		mountData.m_mountAbs = REPOSITORIES[repoNum] + mountPath;
		mountData.m_message.append("<BR><B><FONT size=4>Mount: " + mountData.m_mountAbs + "</FONT></B><BR><BR>");

		if (!(new File(mountData.m_mountAbs).exists()))
		{
			mountData.m_message.append(error("the folder of this mount doesn't exist!"));
			mountData.m_exists = false;
			return mountData;
		}

		File f = new File(mountData.m_mountAbs);
		long tot = f.getTotalSpace();
		// Integer arithmetic on longs truncates. For a total of 1000 and 333 usable, (667 * 100) /
		// 1000 gives 66, not 66.7.
		mountData.m_useperc = (tot - f.getUsableSpace()) * 100 / tot;

		String disk = getPhysicalDisk(mountData.m_mountAbs);

		if (disk == null)
		{
			mountData.m_message.append(error("Disk of the mount cannot be detected!"));
		}
		else
		{
			mountData.m_disk = disk;
			mountData.m_message.append("Mounted on: " + mountData.m_disk + "<BR><BR>");
		}

		String repoPart = mountData.m_mountAbs + "/repositorypart.cfg";

		if (!(new File(repoPart).exists()))
		{
			mountData.m_message.append(error("repositorypart.cfg not found!"));
		}
		else
		{
			// The read goes straight into the mount's own properties, which are separate from the
			// repository's.
			mountData.m_cfgProps.recRead(repoPart, 2);

			if (mountData.m_cfgProps.isEmpty())
			{
				mountData.m_message.append("Found empty repositorypart.cfg<BR>");

				// An empty repositorypart.cfg copies every limit and countSize from the
				// repository. The dedicated flag then comes only from the operating system check,
				// since forceDedicated cannot be set.
				mountData.m_switchLimit = m_repoData[repoNum].m_switchLimit;
				mountData.m_fullLimit = m_repoData[repoNum].m_fullLimit;
				mountData.m_moveLimit = m_repoData[repoNum].m_moveLimit;
				mountData.m_cleanLimit = m_repoData[repoNum].m_cleanLimit;
				mountData.m_hardFullLimit = m_repoData[repoNum].m_hardFullLimit;
				mountData.m_hasCountSize = m_repoData[repoNum].m_hasCountSize;

				mountData.m_isDedicated = isMountDedicated(mountData.m_mountAbs);
			}
			else
			{
				mountData.m_message.append("Found repositorypart.cfg:<BR>");

				// general output and check of legal properties

				for (Enumeration<?> e = mountData.m_cfgProps.keys(); e.hasMoreElements();)
				{
					String prop = (String) e.nextElement();
					mountData.m_message.append("&nbsp;&nbsp;&nbsp;" + prop + " = " + mountData.m_cfgProps.getProperty(prop, "") + "<BR>");
					if (!m_knownPropsMount.contains(prop))
					{
						mountData.m_message.append(warning(" unknown property in repositorypart.cfg (may be misspelling!):'" + prop + "'"));
					}
				}

				// setting up limits

				try
				{
					// Each limit falls back to the repository's value when its key is absent. A
					// malformed value keeps the -1 set when the record was created and adds a
					// warning.
					mountData.m_switchLimit = getFloatValue(mountData.m_cfgProps, PROP_SWITCH, m_repoData[repoNum].m_switchLimit);
				}
				catch (NumberFormatException e)
				{
					mountData.m_message.append(warning("couldn't parse value for " + PROP_SWITCH + " :" + mountData.m_cfgProps.getProperty(PROP_SWITCH)));
				}

				try
				{
					mountData.m_fullLimit = getFloatValue(mountData.m_cfgProps, PROP_FULL, m_repoData[repoNum].m_fullLimit);
				}
				catch (NumberFormatException e)
				{
					mountData.m_message.append(warning("couldn't parse value for " + PROP_FULL + " :" + mountData.m_cfgProps.getProperty(PROP_FULL)));
				}

				try
				{
					mountData.m_moveLimit = getFloatValue(mountData.m_cfgProps, PROP_MOVE, m_repoData[repoNum].m_moveLimit);
				}
				catch (NumberFormatException e)
				{
					mountData.m_message.append(warning("couldn't parse value for " + PROP_MOVE + " :" + mountData.m_cfgProps.getProperty(PROP_MOVE)));
				}

				try
				{
					mountData.m_cleanLimit = getFloatValue(mountData.m_cfgProps, PROP_CLEAN, m_repoData[repoNum].m_cleanLimit);
				}
				catch (NumberFormatException e)
				{
					mountData.m_message.append(warning("couldn't parse value for " + PROP_CLEAN + " :" + mountData.m_cfgProps.getProperty(PROP_CLEAN)));
				}

				try
				{
					mountData.m_hardFullLimit = getFloatValue(mountData.m_cfgProps, PROP_HARDFULL, m_repoData[repoNum].m_hardFullLimit);
				}
				catch (NumberFormatException e)
				{
					mountData.m_message.append(warning("couldn't parse value for " + PROP_HARDFULL + " :" + mountData.m_cfgProps.getProperty(PROP_HARDFULL)));
				}

				// forceDedicated=true skips the shell checks entirely; any other value runs them.
				mountData.m_isDedicated = "true".equals(mountData.m_cfgProps.getProperty(PROP_FORCEDEDICATED, "false")) || isMountDedicated(mountData.m_mountAbs);

				if (mountData.m_cfgProps.getProperty(PROP_COUNTSIZE) != null)
				{
					// At mount level any value except exactly "false" counts as true, so "yes"
					// gives true. At repository level only "true" does.
					mountData.m_hasCountSize = !("false".equals(mountData.m_cfgProps.getProperty(PROP_COUNTSIZE)));
				}
				else
				{
					mountData.m_hasCountSize = m_repoData[repoNum].m_hasCountSize;
				}

			}
		}

		return mountData;
	}

	private static String getPhysicalDisk(String mount)
	{
		// Returns the device column (df column 1) for the filesystem holding mount, or null when
		// the command fails. The output is returned without trimming.
		Vector<String> cmd = new Vector<String>();
		cmd.add("/bin/sh");
		cmd.add("-c");
		cmd.add("df -P -k " + shellQuote(mount) + " | tail -n +2 |awk '{print $1}'");

		Helper.DEBUG("disk command:" + Helper.toString(cmd));

		RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[0]), null);

		if (res.getExitCode() != 0)
		{
			return null;
		}

		Helper.DEBUG("disk output:" + res.getOutput());

		return res.getOutput();
	}

	/**
	 * Returns extra HTML checks for an existing mount. The limit ordering checks run only when the
	 * mount has its own non-empty cfg; otherwise its limits are the repository's, which
	 * validateOne already checks.
	 */
	private String validateMount(MountData mountData, int repoNum)
	{

		StringBuffer res = new StringBuffer();

		res.append("<BR>Used percentage: " + mountData.m_useperc + "<BR>");

		if (!mountData.m_cfgProps.isEmpty())
		{ // if it's empty, no meaningful check
			// These mirror the repository-level checks in validateOne: full must exceed switch,
			// move must not be below clean, and hardFull must exceed full.
			if (mountData.m_fullLimit <= mountData.m_switchLimit)
			{
				res.append(error("fullLimit is not greater than switchLimit which is incorrect"));
			}

			if (mountData.m_moveLimit < mountData.m_cleanLimit)
			{
				res.append(error("moveLimit is less than cleanLimit which is incorrect"));
			}

			if (mountData.m_hardFullLimit <= mountData.m_fullLimit)
			{
				res.append(error("hardFullLimit is not greater than fullLimit which is incorrect"));
			}
		}

		// only when clearable

		if (m_repoData[repoNum].m_isClearable)
		{

			// moveLimit makes a bit more sense for clearable ones, but it is maybe a bit
			// odd
			// if moveLimit > fullLimit, for clearable it is also useful to see.

			if (mountData.m_moveLimit > mountData.m_fullLimit)
			{
				res.append(warning("moveLimit is bigger than fullLimit, that's strange for a clearable repository's mount!"));
			}

			// there is no possibility to check correctly whether switchlimit is correctly
			// set in a not clearmove repository for instance turn all available mounts into
			// NOMOVE.
			// note that better no check of switchLimit than a wrong one.
			// here we only check the most problematic case

			if (!(m_repoData[repoNum].m_isClearableMove) && mountData.m_switchLimit > 0)
			{
				// Reached only in a clearable repository that is not clearable-move and whose
				// mount has a positive switchLimit.
				res.append(warning("Using isClearable=true and isClearableMove=false when switchLimit is not 0 " + "may result in purging data that is much newer than the oldest data "
						+ "repowide."));
			}
		}

		return res.toString();
	}

	/**
	 * Checks one repository and returns its HTML section. It reads repository.cfg, reports the
	 * status, parses limits, merges the factory file, checks property combinations and timing
	 * values, and then builds and checks every mount. m_readOnly, m_safetyFreePercent and
	 * m_homeDisk must already be set by validateAll.
	 */
	private String validateOne(int repoNum) throws IOException
	{
		StringBuffer res = new StringBuffer();

		RepoData repoData = m_repoData[repoNum];

		// the local cache is only validated where a local role needs it

		if (repoNum == LOCALCACHE)
		{
			boolean amILocalCache;

			// Single-server mode always needs the local cache. Otherwise it is needed only when
			// the local roles are known and need one; in any other case the repository is reported
			// as skipped and nothing else is checked.
			if (ServerRole.isSingleServerMode()) {
				amILocalCache = true;
			}
			else  {
			
				// now check for standard roles
				amILocalCache = false;
				Set<Role> localRoles = ServerRole.getLocalRoles();
				if ( localRoles != null && Role.needLocalCache(localRoles) )
				{
					amILocalCache = true;
				}

			}

			if (!amILocalCache)
			{
				res.append("<BR><B><FONT size=6>" + DISPLAYREPO[repoNum] + " repository is not needed here, " + "skipping</FONT></B><BR><BR>");
				return res.toString();
			}
		}

		res.append("<BR><B><FONT size=6>" + DISPLAYREPO[repoNum] + " repository</FONT></B><BR><BR>");

		// repository basics

		res.append("Base directory: " + REPOSITORIES[repoNum] + "<BR>");

		// props and repoData.m_cfgProps are the same object, so whatever is read into one is
		// visible through the other.
		IMProperties props = repoData.m_cfgProps;

		String cfgName = REPOSITORIES[repoNum] + "/repository.cfg";

		if (!(new File(cfgName).exists()))
		{
			res.append(warning("repository.cfg file doesn't exist"));
		}
		else
		{
			repoData.m_cfgProps.readUniversal(cfgName);
			res.append("Found " + ((repoData.m_cfgProps.isEmpty()) ? "empty " : "") + "repository.cfg:<BR>");
		}

		int status;
		if (repoNum == META || repoNum == TEMPMETA)
		{
			// META and TEMPMETA take their status from a native call, given the registration
			// database handle or 0 when no connector instance is available. The other repositories
			// go through RepositoryHandler.
			RegistrationDBConnector rdbc = RegistrationDBConnector.instance(false);
			status = RepositoryHandlerBase.getRepositoryStatusNative(REPOSITORIES[repoNum], rdbc == null? 0 : rdbc.nativeDB().getNative());
		}
		else
		{
			RepositoryHandler repo = new RepositoryHandler(Repository.forEnvName(envNames[repoNum]));
			status = repo.getRepositoryStatus();
		}

		String pre = "Repository status: ";

		// Status bits are tested from most to least severe, and only the first one set is
		// reported. For example, HARDFULL together with WARN2 shows only "Very Full".
		if (RepositoryStatus.MISSING.isSetIn(status))
		{
			res.append(error(pre + "Missing"));
		}
		else if (RepositoryStatus.HARDFULL.isSetIn(status))
		{
			String message = "Very Full (above Hard Full Limit)";
			if (RepositoryStatus.INCOMPLETE.isSetIn(status))
			{
				message += " and incomplete";
			}
			res.append(error(pre + message));
		}
		else if (RepositoryStatus.FULL.isSetIn(status))
		{
			String message = "Full";
			if (RepositoryStatus.INCOMPLETE.isSetIn(status))
			{
				message += " and incomplete";
			}
			res.append(error(pre + message));
		}
		else if (RepositoryStatus.SWITCH.isSetIn(status))
		{
			res.append(warning(pre + "Switch (every mount is above switch limit)"));
		}
		else if (RepositoryStatus.WARN3.isSetIn(status))
		{
			String message = "Warn 3";
			if (repoNum == RepositoryValidator.DATA)
			{
				message += " (causing DISK_FULL)";
			}
			res.append(warning(pre + message));
		}
		else if (RepositoryStatus.WARN2.isSetIn(status))
		{
			res.append(warning(pre + "Warn 2"));
		}
		else if (RepositoryStatus.WARN.isSetIn(status))
		{
			res.append(warning(pre + "Warn 1"));
		}
		else
		{
			res.append(pre + "OK<BR>");
		}

		// general output

		for (int i = 0; i < ALLPROPS.length; i++)
		{
			String actProp = ALLPROPS[i];
			// Shows every public key, marking unset ones with their default text from
			// PROPSDEFAULTS.
			res.append("&nbsp;&nbsp;&nbsp;" + actProp + " = " + props.getProperty(actProp, "(default): " + PROPSDEFAULTS[i]) + "<BR>");
		}

		// setting up limits

		try
		{
			// Limits are parsed before the factory file is merged, so they come from
			// repository.cfg or the built-in defaults only.
			repoData.m_remindLimit = getFloatValue(repoData.m_cfgProps, PROP_REMIND, REMIND_DEFAULT);
		}
		catch (NumberFormatException e)
		{
			res.append(warning("couldn't parse value for " + PROP_REMIND + " :" + repoData.m_cfgProps.getProperty(PROP_REMIND)));
		}

		try
		{
			repoData.m_warn1Limit = getFloatValue(repoData.m_cfgProps, PROP_WARN1, WARN1_DEFAULT);
		}
		catch (NumberFormatException e)
		{
			res.append(warning("couldn't parse value for " + PROP_WARN1 + " :" + repoData.m_cfgProps.getProperty(PROP_WARN1)));
		}

		try
		{
			repoData.m_warn2Limit = getFloatValue(repoData.m_cfgProps, PROP_WARN2, WARN2_DEFAULT);
		}
		catch (NumberFormatException e)
		{
			res.append(warning("couldn't parse value for " + PROP_WARN2 + " :" + repoData.m_cfgProps.getProperty(PROP_WARN2)));
		}

		try
		{
			repoData.m_warn3Limit = getFloatValue(repoData.m_cfgProps, PROP_WARN3, WARN3_DEFAULT);
		}
		catch (NumberFormatException e)
		{
			res.append(warning("couldn't parse value for " + PROP_WARN3 + " :" + repoData.m_cfgProps.getProperty(PROP_WARN3)));
		}

		try
		{
			repoData.m_switchLimit = getFloatValue(repoData.m_cfgProps, PROP_SWITCH, SWITCH_DEFAULT);
		}
		catch (NumberFormatException e)
		{
			res.append(warning("couldn't parse value for " + PROP_SWITCH + " :" + repoData.m_cfgProps.getProperty(PROP_SWITCH)));
		}

		try
		{
			repoData.m_fullLimit = getFloatValue(repoData.m_cfgProps, PROP_FULL, FULL_DEFAULT);
		}
		catch (NumberFormatException e)
		{
			res.append(warning("couldn't parse value for " + PROP_FULL + " :" + repoData.m_cfgProps.getProperty(PROP_FULL)));
		}

		try
		{
			repoData.m_cleanLimit = getFloatValue(repoData.m_cfgProps, PROP_CLEAN, CLEAN_DEFAULT);
		}
		catch (NumberFormatException e)
		{
			res.append(warning("couldn't parse value for " + PROP_CLEAN + " :" + repoData.m_cfgProps.getProperty(PROP_CLEAN)));
		}

		try
		{
			repoData.m_moveLimit = getFloatValue(repoData.m_cfgProps, PROP_MOVE, MOVE_DEFAULT);
		}
		catch (NumberFormatException e)
		{
			res.append(warning("couldn't parse value for " + PROP_MOVE + " :" + repoData.m_cfgProps.getProperty(PROP_MOVE)));
		}

		try
		{
			repoData.m_hardFullLimit = getFloatValue(repoData.m_cfgProps, PROP_HARDFULL, HARDFULL_DEFAULT);
		}
		catch (NumberFormatException e)
		{
			res.append(warning("couldn't parse value for " + PROP_HARDFULL + " :" + repoData.m_cfgProps.getProperty(PROP_HARDFULL)));
		}

		// At repository level only an exact "true", or an absent key, counts as true.
		repoData.m_hasCountSize = "true".equals(repoData.m_cfgProps.getProperty(PROP_COUNTSIZE, "true"));

		// property validation

		for (Enumeration<?> e = props.keys(); e.hasMoreElements();)
		{
			// Runs before the factory merge, so factory-only keys such as isClearable are never
			// reported as unknown here.
			String prop = (String) e.nextElement();

			if (!m_knownProps.contains(prop))
			{
				res.append(warning(" unknown property in repository.cfg (may be misspelling!):'" + prop + "'"));
			}
		}

		// factory.cfg mandatory properties check

		String cfgSys = REPOSITORIES[repoNum] + "/repository.10.factory.cfg";

		if (!(new File(cfgSys).exists()))
		{
			res.append(error("repository.10.factory.cfg file doesn't exist"));
		}
		else
		{
			// Merges the factory file into the same properties object, so the SYSPROPS and
			// isClearable lookups below see its values.
			repoData.m_cfgProps.readUniversal(cfgSys);
			res.append("<BR>Also found repository.10.factory.cfg:<BR>");

			for (int i = 0; i < SYSPROPS.length; i++)
			{
				String actProp = SYSPROPS[i];

				String val = props.getProperty(actProp);

				if (val == null)
				{
					res.append(error("The system property " + actProp + " is not present in the repository.10" + ".factory.cfg"));
				}
				else
				{
					res.append("&nbsp;&nbsp;&nbsp;" + actProp + " = " + ((val.isEmpty()) ? "empty" : val) + "<BR>");
				}
			}

		}

		// check for some invalid property correspondences setting level

		repoData.m_isClearable = "true".equals(props.getProperty(PROP_ISCLEARABLE, m_propDefs.getProperty(PROP_ISCLEARABLE)));
		// m_propDefs is filled only from ALLPROPS, which holds neither isClearable nor
		// isClearableMove. An absent key therefore leaves the flag false unless that lookup yields
		// "true".
		repoData.m_isClearableMove = "true".equals(props.getProperty(PROP_ISCLEARABLEMOVE, m_propDefs.getProperty(PROP_ISCLEARABLEMOVE)));

		// a full not clearable repository cannot be dealt with by a repowide move,
		// as there is no mount to move TO

		if (!(repoData.m_isClearable) && RepositoryStatus.CANNOTMOVE.isSetIn(status))
		{
			// Uses the status bits read earlier; this warning appears only for repositories that
			// are not clearable.
			res.append(warning(pre + "Cannot move (there is no mount to move data to)"));
		}

		if (repoData.m_fullLimit <= repoData.m_switchLimit)
		{
			res.append(error("fullLimit is not greater than switchLimit which is incorrect"));
		}

		if (repoData.m_moveLimit < repoData.m_cleanLimit)
		{
			res.append(error("moveLimit is less than cleanLimit which is incorrect"));
		}

		if (repoData.m_hardFullLimit <= repoData.m_fullLimit)
		{
			res.append(error("hardFullLimit is not greater than fullLimit which is incorrect"));
		}
		
		// For DATA, warn3 at or above full is an error; the status report links Warn 3 on DATA to
		// DISK_FULL.
		if (repoNum == RepositoryValidator.DATA && repoData.m_warn3Limit >= repoData.m_fullLimit)
		{
			res.append(error("fullLimit is not greater than warn3Limit (this creates DISK_FULL flag) which is incorrect"));
		}

		if (!(m_repoData[repoNum].m_isClearable) && m_repoData[repoNum].m_isClearableMove)
		{
			res.append(warning("isClearableMove 'true' makes no sense in case of not clearable repositories"));
		}

		// DATA and META must not be clearable, and PROCESSED should not be. CACHE, LOCALCACHE and
		// TEMPMETA should be clearable.
		if (m_repoData[repoNum].m_isClearable)
		{
			if (repoNum == DATA || repoNum == META)
			{
				res.append(error(DISPLAYREPO[repoNum] + " repository must not be clearable"));
			}
			else if (repoNum == PROCESSED)
			{
				res.append(warning(DISPLAYREPO[repoNum] + " repository should not be clearable"));
			}
		}
		else
		// not clearable
		{
			if (repoNum == CACHE || repoNum == LOCALCACHE || repoNum == TEMPMETA)
			{
				res.append(warning(DISPLAYREPO[repoNum] + " repository should be clearable"));
			}
		}

		// only when clearable

		if (repoData.m_isClearable)
		{

			// moveLimit makes a bit more sense for clearable ones, but it is maybe a bit
			// odd
			// if moveLimit > fullLimit, for clearable it is also useful to see.

			if (repoData.m_moveLimit > repoData.m_fullLimit)
			{
				res.append(warning("moveLimit is bigger than fullLimit, that's strange for a clearable repository!"));
			}
		}

		// nomoveTime, in days, takes precedence over nomoveTimeSeconds when it parses to a
		// non-negative value; nomoveFound records that.
		int nomove = 0; // nomoveTime in days
		
		boolean nomoveFound = false;

		String nomoveStr = props.getProperty(PROP_NOMOVE);

		if (nomoveStr != null)
		{
			try
			{
				nomove = Integer.parseInt(nomoveStr);

				if (nomove < 0)
				{
					res.append(error(PROP_NOMOVE + " is a negative number, and will be ignored! ('" + nomoveStr + "') "));
				}
				else
				{
					nomoveFound = true;
				}
			}
			catch (Throwable th)
			{
				res.append(error(PROP_NOMOVE + " is not an integer number, and will be ignored! ('" + nomoveStr + "') "));
			}
		}

		int nomoveSec = 0;

		String nomoveSecStr = props.getProperty(PROP_NOMOVESEC);

		if (nomoveSecStr != null)
		{
			try
			{
				nomoveSec = Integer.parseInt(nomoveSecStr);

				if (nomoveSec < 0)
				{
					res.append(error(PROP_NOMOVESEC + " is a negative number, and will be ignored! ('" + nomoveSecStr + "') "));
				}
				else
				{
					// When both keys are valid, only the precedence warning is given, and the
					// 600-second advice is skipped.
					if (nomoveFound)
					{
						res.append(warning(PROP_NOMOVESEC + " will NOT be used, as custom " + PROP_NOMOVE + " overrides it!"));
					}
					else
					{
						if (nomoveSec < NOMOVESEC_LOWER_ADVISED)
						{
							res.append(warning(PROP_NOMOVESEC + " (" + nomoveSecStr + ") is below " + NOMOVESEC_LOWER_ADVISED + " which is not safe, "
									+ "please consider to use a greater number"));
						}
					}
				}
			}
			catch (Throwable th)
			{
				res.append(error(PROP_NOMOVESEC + " is not an integer number, and will be ignored! ('" + nomoveSecStr + "') "));
			}
		}

		// Stays 30 when moveTime is absent or malformed, because parseInt throws before
		// assignment.
		int moveTime = MOVETIME_DEFAULT;
		String moveTimeStr = props.getProperty(PROP_MOVETIME);

		if (moveTimeStr != null)
		{

			try
			{
				moveTime = Integer.parseInt(moveTimeStr);
			}
			catch (Throwable th)
			{
				res.append(error(PROP_MOVETIME + " is not an integer number, and will be ignored! ('" + moveTimeStr + "') "));
			}
		}

		// Seconds convert to whole days by integer division. For example, nomoveTimeSeconds 200000
		// gives 2 days, so moveTime 1 is reported; with nomoveTime 3, moveTime 2 is reported.
		if ((nomoveFound && moveTime < nomove) || (!nomoveFound && moveTime < (nomoveSec / 86400)))
		{
			res.append(error(PROP_MOVETIME + " is lower than " + PROP_NOMOVE + " or nomoveTimeSec, that will be ignored and rounded up to " + PROP_NOMOVE + "!"));
		}

		String resolver = props.getProperty(PROP_RESOLVER);

		if (resolver != null && resolver.length() > 0 && !(VALID_RESOLVERS.contains(resolver)))
		{
			// Builds ", A, B" and then drops only the first character, so the list prints as " A,
			// B" after "are:".
			String valids = "";

			for (String r : VALID_RESOLVERS)
			{
				valids += ", " + r;
			}

			if (valids.length() > 0)
			{
				valids = valids.substring(1);
			}

			res.append(error("The resolver " + resolver + " is not a valid one, valid resolvers " + "are:" + valids));

		}

		String callback = props.getProperty(PROP_CALLBACK);

		if (callback != null && callback.length() > 0 && !(VALID_CALLBACKS.contains(callback)))
		{
			String valids = "";

			for (String r : VALID_CALLBACKS)
			{
				valids += ", " + r;
			}

			if (valids.length() > 0)
			{
				valids = valids.substring(1);
			}

			res.append(error("The callback " + callback + " is not a valid one, valid callbacks " + "are:" + valids));

		}

		// mountpoints

		String mounts = props.getProperty("mountPoints", "").trim();

		Helper.DEBUG("mounts:'" + mounts + "'");

		// An empty mountPoints makes the repository base itself the only mount, with mount path
		// "".
		if ("".equals(mounts))
		{
			MountData act = getMountData(repoNum, mounts);
			repoData.m_mountData.add(act);
			res.append(act.m_message);
			if (act.m_exists)
				res.append(validateMount(act, repoNum));
		}
		else
		{
			if (mounts.length() > MOUNTPOINTS_MAXSIZE)
			{
				res.append(error("The length of mountPoint is more than " + MOUNTPOINTS_MAXSIZE + ", it" + " will be truncated, so it must be changed!"));
			}

			int firstFast = -1; // -1 if there is no fast, so it is not used
			int i = 0;

			int notFull = -1; // -1 if there is no such
			int fullNum = 0;

			IMProperties volumes = new IMProperties(); // for detecting which one is on the same disk...

			// mountPoints is split on backslashes, and each part gets a leading slash. For
			// example, "d1\d2" gives /d1 and /d2 under the base directory.
			StringTokenizer st = new StringTokenizer(mounts, "\\");

			while (st.hasMoreTokens())
			{
				String mount = "/" + st.nextToken();

				MountData act = getMountData(repoNum, mount);

				repoData.m_mountData.add(act);
				res.append(act.m_message);

				if (act.m_exists)
				{
					res.append(validateMount(act, repoNum));

					// i counts every token, including missing folders, so indexes match positions
					// in m_mountData.
					if (firstFast == -1 && "fast".equals(act.m_cfgProps.getProperty(PROP_TYPE)))
						firstFast = i;

					// notFull ends as the last mount below its fullLimit; fullNum counts only
					// existing mounts at or above it.
					if (act.m_useperc < act.m_fullLimit)
						notFull = i;
					else
						fullNum++;

					// Maps each device name to the first mount seen on it, so a later mount on the
					// same device warns and names both.
					if (volumes.getProperty(act.m_disk) != null)
					{
						res.append(warning("These mounts are on the same disk, which doesn't make too much " + "sense: " + volumes.getProperty(act.m_disk)
								+ " and " + act.m_mountAbs));
					}
					else
					{
						volumes.setProperty(act.m_disk, act.m_mountAbs);
					}

					if (!act.m_isDedicated)
					{
						// The first mount (i == 0) gets a milder wording than later ones.
						if (i >= 1)
						{
							res.append(warning("This mount: " + act.m_mountAbs + " is not dedicated (means: there are "
									+ "other things on its disk). It's recommended that 2nd, 3rd, " + "etc. mounts are dedicated."));
						}
						else
						{
							res.append(warning("This mount: " + act.m_mountAbs + " is not dedicated (means: there are "
									+ "other things on its disk). Please consider to make it a " + "dedicated mount."));
						}

						// Applies only to DATA on a server that may purge (not read-only) whose
						// mount has countSize false.
						if (repoNum == DATA && !m_readOnly && !act.m_hasCountSize)
						{
							res.append(error("This mount: " + act.m_mountAbs + " is not dedicated AND " + "server can delete studies AND countSize is " + "set to false. This is a problem as system cannot "
									+ "know how many space is left to delete/not delete old studies."));
						}
					}
				}

				i++; // for the next one
			}

			// firstFast >= 1 means a fast mount exists but some other mount is listed before it.
			if (firstFast >= 1)
			{
				res.append(warning("There's a 'fast' mount (" + repoData.m_mountData.get(firstFast).m_mountAbs + ") and it's not the first one of the mountPoints in the "
						+ "repository.cfg. It's recommended to put into 1st place, because " + "studies' location is checked in the order of mountPoints."));
			}

			// For example, three mounts at 95, 96 and 40 percent with fullLimit 94 give notFull 2
			// and fullNum 2, which equals 3 - 1, so the lone free mount is not first and draws the
			// warning.
			if (repoData.m_mountData.size() > 1 && notFull > 0 && fullNum == repoData.m_mountData.size() - 1)
			{
				res.append(warning("There's only 1 mount (" + repoData.m_mountData.get(notFull).m_mountAbs + ") which is not full, and it's not the " + "first one of the mountPoints in the "
						+ "repository.cfg. It's recommended to put into 1st place, because " + "studies' location is checked in the order of mountPoints."));
			}
			
			// now check for mounts on the home partition
			if ( repoData.m_mountData.size() > 1 )
			{
				for ( int j = 0; j < repoData.m_mountData.size(); j++ )
				{
					MountData md = repoData.m_mountData.get(j);
					
					// Uses integer division of the safety percent. Safety 10 gives a threshold of
					// 95, so a home-partition mount with moveLimit 99 warns; safety 15 gives 93.
					if ( m_homeDisk != null && m_homeDisk.equals( md.m_disk ) && md.m_moveLimit > ( 100 - m_safetyFreePercent/2 ) )
					{
						res.append(warning("The mount " + md.m_mountAbs + " is on the home partition, while the repo has " +
								"multiple mounts, and the mount's moveLimit is greater than " +
								"( 100 - Safety free limit / 2 ), which doesn't make " +
								"sense as disk full will occur before move/clean could intervene."));
					}
				}
			}
		}

		return res.toString();
	}

	/**
	 * Entry point that returns the whole report. It sets the global limits, home device and
	 * partition totals, checks locks, then validates each repository in index order and adds the
	 * cache-size check right after CACHE.
	 */
	public String validateAll() throws IOException, IMException
	{
		StringBuffer res = new StringBuffer();
		res.append("<BR><B><FONT size=6>General information BUU</FONT></B><BR><BR>");

		// check limit.conf AUTO_PURGE etc
		try {
			// Environment values are stored first, so the limit.conf read afterwards can replace
			// them; any failure here is ignored.
			m_prpLimit.setProperty("SAFETY_FREE_LIMIT", IMEnvBase.getEnv("SAFETY_FREE_LIMIT"));
			m_prpLimit.setProperty("MINIMAL_CACHE_SIZE", IMEnvBase.getEnv("MINIMAL_CACHE_SIZE"));
		} catch (Throwable th) {}
		
		m_prpLimit.recRead(IMEnvBase.getEnv("CONF") + "/limit.conf");

		// Reads the AUTO_PURGE setting, using its default text when absent; only the FALSE value
		// marks the server read-only.
		m_readOnly = AutoPurge.FALSE.equals(AutoPurge.stringToValue(m_prpLimit.getProperty(AutoPurge.code(), AutoPurge.defaultText())));

		// Defaults are 10 percent safety and 15 percent minimal cache. Remind defaults to safety
		// plus 5, so 15 when safety is 10.
		m_safetyFreePercent = getIntValue(m_prpLimit, "SAFETY_FREE_LIMIT", 10);
		m_minimalCachePercent = getIntValue(m_prpLimit, "MINIMAL_CACHE_SIZE", 15);

		m_remindFreePercent = getIntValue(m_prpLimit, "REMIND_FREE_LIMIT", m_safetyFreePercent + 5);

		if (m_readOnly)
		{
			res.append("This is a 'read only' (a.k.a. NO AUTO_PURGE) server<BR>");

			// Internal archive is considered present only when the Archive property in archive.cfg
			// is exactly "yes".
			boolean hasInternalArchive = "yes".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "Archive"));

			if (hasInternalArchive)
			{
				res.append(warning("AUTO_PURGE=false is set for this server, though it has " + "internal archive."));
			}
		}

		res.append("Safety free limit: " + m_safetyFreePercent + "%<BR>");
		res.append("Remind free limit: " + m_remindFreePercent + "%<BR>");
		res.append("Minimal cache size: " + m_minimalCachePercent + "%<BR>");
		
		m_homeDisk = getPhysicalDisk(IMEnvBase.getEnv("HOME"));
		
		Helper.DEBUG("home partition is:"+m_homeDisk);
		
		if ( m_homeDisk == null )
		{
			res.append(error("Home partition couldn't be detected!"));
		}
		
		/*
		 * check disk_info
		 */

		long data_total = 0;
		long data_free = 0;
		long cache_in_data = 0;
		long cache_total = 0;

		try
		{
			// globals
			m_partitionMaps = MakeSpaceTask.parseDiskInfo();
			// Sums TOTAL and FREE over the DATA partitions. For partitions also listed under
			// CACHE, it adds their MYUSED value unless it is "NA".
			m_dataPartMap = m_partitionMaps.get("DATA");
			m_cachePartMap = m_partitionMaps.get("CACHE");

			Iterator<String> dataParts = m_dataPartMap.keySet().iterator();

			while (dataParts.hasNext())
			{
				String dataPartition = dataParts.next();

				Properties partProps = m_dataPartMap.get(dataPartition);

				data_total += Long.parseLong(partProps.getProperty("TOTAL"));
				data_free += Long.parseLong(partProps.getProperty("FREE"));

				if (m_cachePartMap.containsKey(dataPartition))
				{
					partProps = m_cachePartMap.get(dataPartition);

					if (!"NA".equals(partProps.getProperty("MYUSED")))
					{
						// space inside the data repository that is the part originally defined for cache
						cache_in_data += Long.parseLong(partProps.getProperty("MYUSED"));
					}
				}
			}
			
		}
		catch (IMException ime)
		{
			res.append(error("Couldn't parse disk_info file:" + ime.getMessage()));
		}

		/*
		 *  check whether the space the daily cleanup creates on the data
		 *  partitions is less than the predicted daily data volume
		 */

		if (!(m_readOnly) && m_dataPartMap != null)
		{
			VolumeChecker vc = new VolumeChecker();

			// here the next free limit:
			// free limit % + minimal cache size %

			double dailyNeed = vc.predictAnnualVolume() / (373760.0);

			// data_total / 100 uses long division before multiplying. For example, 1,000,000 KB
			// with 10 + 15 percent gives 10,000 * 25 = 250,000 KB.
			double neededFreeKBytes = (data_total / 100) * (m_safetyFreePercent + m_minimalCachePercent);

			// Both values are cast to int before comparing, dropping fractions.
			if ((int) neededFreeKBytes < (int) dailyNeed)
			{
				res.append(warning("the space the daily cleanup process tries to create is " + (int) neededFreeKBytes + " Kbytes, is less then the predicted daily study volume, which is "
						+ (int) dailyNeed + " Kbytes"));
			}
		}

		DotcomDevice self_device = DotcomConfig.selfDevice();

		if (null == self_device)
		{
			res.append("selfdevice null<BR>");
		}

		// check for disk full flag

		if (new File(IMEnvBase.getEnv("DISK_FULL_FLAG_FILE")).exists())
		{
			res.append(warning("The DISK_FULL flag is actually on on this server!"));
		}

		// check semaphores
		try (DirectoryStream<Path> ds = Helper.getDirectoryStream(IMEnvBase.getEnv("LOCK_VAR"), "semaphore_IMRepositoryHandler-*"))
		{
			if ( ds != null )
			{
				for (Path path : ds)
				{
					
					long pathLastModified = Files.getLastModifiedTime(path).toMillis();
	
					// 86400 * 1000 is one day in milliseconds, and fits in an int. Only a file
					// whose modification time is older than that is reported.
					if (pathLastModified < (System.currentTimeMillis() - 86400 * 1000))
					{
						// older than 1 day is probably a leftover
	
						res.append(warning("possibly stuck repository lock file found (older than 1 day) :" + path.toAbsolutePath().toString()));
					}
				}
			} 
		}

		// check repositorydb 
		
		int oneday = 86400;
		
		
		// The try-with-resources block closes the connector after the query. Each lock record
		// returned for the IMRepositoryHandler pattern is reported.
		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
			
			List<LockDB.LockInfo> lis = rdbc.lDB().getLockInfoForIDLike("%IMRepositoryHandler-%", oneday );
			
			if ( lis!= null )
			{
			
				for ( LockDB.LockInfo li : lis )
				{
					res.append(warning("possibly stuck repository database lock found (older than 1 day) :" + li.id));
				}
			}
		}
			
		
		// for all repos:

		for (int i = 0; i < REPOSITORIES.length; i++)
		{
			// The cache check needs m_repoData[CACHE].m_fullLimit, which validateOne(CACHE) sets
			// in this same iteration, so the check must follow that call.
			res.append(validateOne(i));
			
			// Validate for Cache Repo
			if ( i == CACHE && m_cachePartMap != null )
			{
				Iterator<String> cacheParts = m_cachePartMap.keySet().iterator();

				while (cacheParts.hasNext())
				{
					String cachePartition = cacheParts.next();

					Properties partProps = m_cachePartMap.get(cachePartition);

					cache_total += Long.parseLong(partProps.getProperty("TOTAL"));
				}

				// For example, data_total 2,000,000 KB and 15 percent gives 300,000 KB needed.
				// cache_total 400,000 KB with fullLimit 94 gives 376,000 KB present, so there is
				// no warning.
				int neededCacheKBytes = (int) ((data_total / 100) * (m_minimalCachePercent));
				int presentCacheKBytes = (int) ((cache_total / 100) * (m_repoData[CACHE].m_fullLimit));

				if (neededCacheKBytes > presentCacheKBytes)
				{
					res.append(warning("The needed cache size (total space on DATA mounts * Minimal cache " + "size percent) is: " + neededCacheKBytes + " Kbytes and this is more than the cache size " + "available (total space on Cache mounts * cache fullLimit percent): "
							+ presentCacheKBytes + " Kbytes"));
				}

			}
		}

		return res.toString();
	}
}
