package mellevex.taskd;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Extension of IMScript that supports "peer down" detection.
 * <p>
 * The purpose of this class is to retrieve peer information, and if that peer is detected down, the job will not be executed. Since it extends IMScript,
 * all major features are supported.
 * <p>
 * Also, we define a "peer file" on a filesystem that allow marking a peer down for the next N minutes.
 * <p>
 * This class provides the 1PPE property through {@link #getPeer(Properties)}.
 */
public abstract class IMNetScript extends IMScript
{
	/**
	 * This constant is never referenced in this class.
	 */
	private static final String FARMADDITION = "Farm";

	/**
	 * Check if the designated peer is currently down (down-file exists).
	 * 
	 * @param peer
	 *            Peer name to check.
	 * @return Whether peer is down.
	 */
	public static boolean isPeerDown(String peer)
	{
		return isPeerDown(peer, false);
	}

	private static File getDownFile(String peer, boolean farm)
	{
		// save to a shared disk for farm jobs
		if (farm)
		{
			// Farm down files sit on the shared disk and use a different suffix, so the local and
			// farm down states are separate.
			return new File(IMEnvBase.getEnv("SHARED_VAR") + "/" + peer + ".downFarm");

		}
		return new File(IMEnvBase.getEnv("VAR") + "/" + peer + ".down");
	}

	/**
	 * Check if the designated peer is currently down (down-file exists and has not expired).
	 * <p>
	 * The down file holds the down time in minutes; if it cannot be read or is 0, a default of 2880 minutes is used. An expired down file is deleted.
	 * 
	 * @param peer
	 *            Peer name to check.
	 * @param farm
	 *            Whether the farm down file is used.
	 * @return Whether peer is down.
	 */
	public static boolean isPeerDown(String peer, boolean farm)
	{
		File downFile = getDownFile(peer, farm);

		if (!downFile.exists())
		{
			// File does not exist, not down
			return false;
		}

		long timeout = 0;
		try
		{
			// A file that is empty or holds text that is not a number leaves timeout at 0, and the
			// default is used.
			String strTimeout = Helper.readTextFile(downFile.getAbsolutePath()).trim();
			timeout = Long.parseLong(strTimeout);
		}
		catch (Throwable th)
		{
			IMEnv.debugLog("isPeerDown() Exception caught: " + th.toString());
		}
		// The default is 2880 minutes, which is 48 hours. detachPeer with 0 writes "0", so it
		// selects this default.
		if (timeout == 0)
			timeout = 2880;

		long lastModified = downFile.lastModified();
		long currentTime = System.currentTimeMillis();
		// The file's modification time is the start of the down state. Example: written at T with
		// "30" in it, the peer is down until T + 30 × 60000 ms.
		long expireTime = lastModified + timeout * 60000;

		boolean isDown = (expireTime > currentTime);

		if (isDown == false)
		{
			// An expired file is deleted here as a side effect of checking it, so later checks
			// return false without reading it.
			downFile.delete();
		}

		return isDown;
	}

	/**
	 * Get the time when the down state of a peer expires.
	 * 
	 * @param peer
	 *            Peer name to check.
	 * @return Expire time in milliseconds. 0 indicates that there is no down file.
	 */
	public static long getPeerDownExpireTime(String peer)
	{
		return getPeerDownExpireTime(peer, false);
	}

	/**
	 * Get the time when the down state of a peer expires.
	 * 
	 * @param peer
	 *            Peer name to check.
	 * @param farm
	 *            Whether the farm down file is used.
	 * @return Expire time in milliseconds. 0 indicates that there is no down file.
	 */
	public static long getPeerDownExpireTime(String peer, boolean farm)
	{
		File downFile = getDownFile(peer, farm);

		if (!downFile.exists())
		{
			// File does not exist, not down
			return 0;
		}

		long timeout = 0;
		try
		{
			String strTimeout = Helper.readTextFile(downFile.getAbsolutePath()).trim();
			IMEnv.debugLog(strTimeout);
			timeout = Long.parseLong(strTimeout);
		}
		catch (Throwable th)
		{
			IMEnv.debugLog("getPeerDownExpireTime() Exception caught: " + th.toString());
		}
		// This applies the same defaulting as isPeerDown, so both methods agree on the expiry.
		// Unlike isPeerDown, an expired file is not deleted here.
		if (timeout == 0)
			timeout = 2880;

		long lastModified = downFile.lastModified();
		long expireTime = lastModified + timeout * 60000;

		return expireTime;
	}

	/**
	 * Attach the designated peer.
	 * 
	 * @param peer
	 *            Peer name to attach.
	 * @return Whether peer was attached.
	 */
	public static boolean attachPeer(String peer)
	{
		return attachPeer(peer, false);
	}

	/**
	 * Attach the designated peer.
	 * 
	 * @param peer
	 *            Peer name to attach.
	 * @param farm
	 *            Whether the farm down file is used.
	 * @return Whether peer was attached.
	 */
	public static boolean attachPeer(String peer, boolean farm)
	{
		File downFile = getDownFile(peer, farm);
		// This returns false when there was no down file, and also when the delete fails.
		return downFile.delete();
	}

	/**
	 * Mark the designated peer down for N minutes.
	 * 
	 * @param peer
	 *            Peer name to detach.
	 * @param downMinutes
	 *            Minutes peer should remain in the down state. 0 for default.
	 */
	public static void detachPeer(String peer, long downMinutes)
	{
		detachPeer(peer, downMinutes, false);
	}

	/**
	 * Mark the designated peer down for N minutes.
	 * 
	 * @param peer
	 *            Peer name to detach.
	 * @param downMinutes
	 *            Minutes peer should remain in the down state. 0 for default.
	 * @param farm
	 *            Whether the farm down file is used.
	 */
	public static void detachPeer(String peer, long downMinutes, boolean farm)
	{
		try
		{
			File downFile = getDownFile(peer, farm);
			// Rewriting the file also resets its modification time, which starts a new down
			// period.
			Helper.writeTextFile(downFile.getAbsolutePath(), ((Long) downMinutes).toString());
		}
		catch (Throwable th)
		{
			IMEnv.debugLog("detachPeer() Exception caught: " + th.toString());
		}
	}

	/**
	 * Method to get the peer name for this job.
	 * <p>
	 * To be implemented by the subclasses.
	 * 
	 * @param args
	 *            Arguments passed to the script.
	 * @return Peer name.
	 */
	abstract protected String getPeer(Properties args);

	/**
	 * get property Underlying method, normally just looks for properties in the argument property table.
	 * <p>
	 * This class adds property 1PPE, determined through method {@link #getPeer(Properties)}.
	 * 
	 * @param property
	 *            Property to get
	 * @param args
	 *            Properties passed to the script
	 * @return Value of the property (getPeer() in this case)
	 */
	@Override
	protected String getProperty(String property, Properties args)
	{
		// 1PPE resolves to the peer name. If getPeer returns null, lookup falls through to the
		// normal argument properties.
		if ("1PPE".equals(property))
		{
			String peer = getPeer(args);
			if (peer != null)
				return peer;
		}
		return super.getProperty(property, args);
	}

	/**
	 * Run this script with peer detection.
	 * 
	 * @param argv
	 *            Command arguments specified as name=value parameters
	 * @param retry
	 *            Retry count (zero-based)
	 * @param jobID
	 *            Job ID
	 * @param subJobID
	 *            Subjob ID
	 * @param jobProperties
	 *            Additional properties
	 * @return -1 if arguments cannot be parsed, 1 if a peer is down, otherwise the result of runCommand
	 */
	@Override
	public int run(String[] argv, int retry, String jobID, String subJobID, Properties jobProperties)
	{
		Properties args = new Properties();
		if (parseArguments(argv, args) == false)
		{
			// Unparseable arguments return -1 without checking peers or running the command.
			return -1;
		}

		String peer = getPeer(args);

		if (peer != null)
		{
			// peer could be a set of peers
			// check that all peers are up
			StringTokenizer st = new StringTokenizer(peer);
			// Tokens are split on whitespace. If any one of them is down, the job is skipped with
			// result 1. Only the local down file is checked, not the farm file.
			while (st.hasMoreTokens())
			{
				if (isPeerDown(st.nextToken()))
					return 1;
			}
		}

		return runCommand(args, retry, new IMScriptContext(jobID, subJobID, jobProperties));
	}
}
