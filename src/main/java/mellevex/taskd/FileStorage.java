package mellevex.taskd;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;

/**
 * This class is responsible for access to the content and manipulation of the file queue.
 * <p>
 * The class allows getting a list of file names of all JavaClass and CommandLine type jobs as well as RunJava style jobs.
 * <p>
 * Interface is provided for deleting records, and raw access to the record contents.
 */
public class FileStorage
{
	/*
	 * Queue directories
	 */
	private static final String TASKDIR; // main directory
	/**
	 * All queue directories are hidden subdirectories of TASKDIR, so the file listing of TASKDIR
	 * never returns them as job names.
	 */
	private static final String SCHEDULEDDIR; // scheduled jobs
	private static final String RETRYDIR; // jobs retried
	private static final String FAILEDDIR; // failed jobs
	private static final String SUSPENDEDDIR; // suspended jobs
	private static final String DELAYDIR;
	private static final String FUTUREDIR;

	//Initialize the fileStorage's directories
	static
	{
		// If TASKD_GLOBALQUEUE is unset, every path below starts with whatever getEnv returns, for
		// example "null/.scheduled".
		TASKDIR = IMEnvBase.getEnv("TASKD_GLOBALQUEUE");
		SCHEDULEDDIR = TASKDIR + "/.scheduled";
		RETRYDIR = TASKDIR + "/.retry";
		FAILEDDIR = TASKDIR + "/.failed";
		SUSPENDEDDIR = TASKDIR + "/.suspended";
		DELAYDIR = TASKDIR + "/.delay";
		FUTUREDIR = TASKDIR + "/.future";
	}

	/**
	 * Constructor. Makes sure that all necessary directories exist.
	 */
	public FileStorage()
	{
		// Make sure directories exist
		new File(SCHEDULEDDIR).mkdirs();
		// The result of mkdirs is ignored; it returns false both when a directory already exists
		// and when it cannot be created.
		new File(RETRYDIR).mkdirs();
		new File(FAILEDDIR).mkdirs();
		new File(SUSPENDEDDIR).mkdirs();
		new File(DELAYDIR).mkdirs();
		new File(FUTUREDIR).mkdirs();
	}

	private String getQueuePath(Queue queue)
	{
		switch (queue)
		{
		case SCHEDULED:
			return SCHEDULEDDIR;
		case RETRY:
			return RETRYDIR;
		case FAILED:
			return FAILEDDIR;
		case SUSPENDED:
			return SUSPENDEDDIR;
		case DELAY:
			return DELAYDIR;
		case FUTURE:
			return FUTUREDIR;
		default:
			// Reached only when the Queue enum has a constant that is not handled above.
			throw new RuntimeException("Should not get here.");
		}
	}

	/**
	 * Method to get the list of job names in the global queue (file queue).
	 * <p>
	 * Note that this does not lock the records (no flock for read).
	 * 
	 * @param num
	 *            Number of max records to return.
	 * @return Array of file names.
	 */
	public String[] getUnscheduledTaskNames(int num)
	{
		// Only plain files directly in TASKDIR are listed, at most num of them; the queue
		// subdirectories are skipped.
		return Helper.getFileNamesNotDirectories(TASKDIR, num);
	}

	/**
	 * Method to read record from global queue (file queue).
	 * <p>
	 * Note that it does not lock the file (no flock shared).
	 * 
	 * @param taskName
	 *            Name of the record to read.
	 * @return content of the requested record.
	 */
	public String readUnscheduledTask(String taskName)
	{
		// The name is appended to the directory path without any checks, so a name containing "/"
		// reads from outside the main directory.
		return Helper.readTextFile(TASKDIR + "/" + taskName);
	}

	/**
	 * Method to delete record from global queue (file queue).
	 * <p>
	 * 
	 * @param taskName
	 *            Name of the record to delete.
	 * @return Whether record was actually deleted.
	 */
	public boolean deleteUnscheduledTask(String taskName)
	{
		File file = new File(TASKDIR + "/" + taskName);
		// A missing record gives false, the same as a record that exists but could not be deleted.
		if (file.exists())
			return file.delete();
		return false;
	}

	/**
	 * Method to get the list of job names in the specified directory.
	 * <p>
	 * Note that this does not lock the records (no flock for read). This is used for jobs that are not regular Taskd style jobs, but contain a RUNJAVA
	 * command line.
	 * 
	 * @param dir
	 *            Directory name of the job path.
	 * @param num
	 *            Number of max records to return.
	 * @return Array of file names.
	 */
	public static String[] getRunjavaTaskNames(String dir, int num)
	{
		return Helper.getFileNamesNotDirectories(dir, num);
	}

	/**
	 * Method to read record from the specified directory.
	 * <p>
	 * Note that it does not lock the file (no flock shared).
	 * <p>
	 * 
	 * @param dir
	 *            Directory name of the job path.
	 * @param taskName
	 *            Name of the record to read.
	 * @return content of the requested record.
	 */
	public static String readRunjavaTask(String dir, String taskName)
	{
		return Helper.readTextFile(dir + "/" + taskName);
	}

	/**
	 * Method to delete record from specified directory.
	 * <p>
	 * 
	 * @param dir
	 *            Directory name of the job path.
	 * @param taskName
	 *            Name of the record to delete.
	 * @return Whether record was actually deleted.
	 */
	public static boolean deleteRunjavaTask(String dir, String taskName)
	{
		File file = new File(dir + "/" + taskName);
		if (file.exists())
			return file.delete();
		return false;
	}
}
