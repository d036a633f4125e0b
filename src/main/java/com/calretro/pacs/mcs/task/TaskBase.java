/*
 * Provides the shared run cycle for media-creation step tasks. The constructor fixes the
 * command-line options a subclass accepts: MEDIA and MCSSTEP, plus whatever addOptions adds. After
 * parseArguments fills args, runCommand builds TaskAttributes and checks that the media, its
 * directory, the progress item and the repository are usable. It then calls start, performStep and
 * one of complete, fail or retry, and returns 1 to ask for a retry and 0 otherwise, including for
 * skipped runs. Helpers check whether dependency steps are DONE, run external commands and make
 * media IDs safe to use as names.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.MCSFailureException;
import com.calretro.pacs.mcs.creator.MCSPendingException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

abstract class TaskBase extends IMScript {

	protected Logger logger;
	
	protected Step step;
	protected EnumSet<MCSOption> options;
	protected String cmdOptionsString;
	
	/**
	 * addOptions runs inside this constructor, before subclass field initialisers run, so
	 * overrides should only touch options.
	 */
	TaskBase(Step step) { 
		this.step = step;
		logger = LogManager.getLogger(getClass());
		options = EnumSet.of(MCSOption.MEDIA, MCSOption.MCSSTEP); // required options
		addOptions(); // add the subclass options
		cmdOptionsString = TaskOption.getOptionsString(options);
	}
	
	//////////////// Get Necessary Required Data


	LDSProgressItem getProgressItem(Session session, Properties args) throws MCSFailureException, SQLException, ReflectiveOperationException {
		// A null step ID throws, and runCommand handles that by failing the media. A record that
		// no longer exists returns null, which means nothing to do. A record for a different step
		// type also throws.
		String mcsStep = getStepId(args);
		if (mcsStep == null)
			throw new MCSFailureException("Incorrect step: step ID is null");
		LDSProgressItem lpi = new LDSProgressItem(session, mcsStep);
		if (lpi.get() == null) {
			logger.error("Incorrect step: '" + mcsStep + "' does not exist - might be cancelled");
			return null;
		}
		if (lpi.get().getStepName() != step)
			throw new MCSFailureException("Incorrect step: '" + mcsStep + "' is not a " + step.name() + " step");
		return lpi;
	}

	Media getMedia(Session session, String mediaId) throws MCSException {
		return Media.get(session, mediaId);
	}
	
	String getMediaId(Properties args) {
		return args.getProperty(MCSOption.MEDIA.name());
	}
	
	String getStepId(Properties args) {
		return args.getProperty(MCSOption.MCSSTEP.name());
	}
			
	abstract void addOptions();
	
	abstract void setChildIDs(IMScriptContext context);
	
	protected boolean parseArguments(String[] argv, Properties args) {
		return TaskOption.parseArguments(MCSOption.class, cmdOptionsString, argv, args);
		
	}
	
	/////////////////////////// Step execution flow methods

	void start(TaskAttributes attr) throws Exception {
		attr.getLDSProgressItem().setStatus(Status.STARTED);
		attr.getLDSProgressItem().commit();
	}	
	
	void complete(TaskAttributes attr) throws Exception {
		attr.getLDSProgressItem().setStatus(Status.DONE);
		// The actual score is set to the max, so a finished step counts as fully done; for
		// example, a max of 2 gives 2.
		attr.getLDSProgressItem().setActualScore(attr.getProgressItem().getMaxScore());
		attr.getLDSProgressItem().commit();
	}	
	
	void fail(TaskAttributes attr) throws Exception {
		attr.getLDSProgressItem().setStatus(Status.ERROR);
		attr.getLDSProgressItem().commit();
		// Besides marking this step ERROR, the whole media is failed, so later steps for it skip
		// themselves through skipByStatus.
		attr.getMedia().fail(attr.getSession(), logger);
	}
	
	void retry(TaskAttributes attr) throws Exception {
		attr.getLDSProgressItem().setStatus(Status.RETRY);
		attr.getLDSProgressItem().commit();		
	}
	
	boolean skipByStatus(TaskAttributes attr) {
		return attr.getMedia().getStatus() == Status.ERROR;
	}
	
	/** returns 0 for success, -1 for failure and 1 for retry (error performing, but step maybe retried at a later time) */
	abstract int performStep(TaskAttributes attr) throws MCSPendingException;

	protected final int runCommand(Properties args, int retry, IMScriptContext context) {
		// The media ID is added to the log4j thread context for every log line of this run and
		// removed in finally.
		ThreadContext.put("mcsid", getMediaId(args));
		try {
			logger.debug("Run Task " + getClass().getName());
				// Log Task Running
	
			Session session;
			try {
				 session = getTaskdSession();
			} catch (Exception e) {
				logger.error("Error getting taskd session for " + args.toString());
				logger.catching(e);
				// Returning 1 asks for a later retry; returning 0 ends the task, whether it
				// succeeded or was skipped.
				return 1; // RETRY
			}
			TaskAttributes attr;
			try {
				attr = new TaskAttributes(session, context, args, this);
			} catch (MCSFailureException e) {
				logger.error(e.getMessage() + " for " + args.toString());
				// An MCSFailureException means the step record is unusable, so the media is failed
				// directly; errors while doing that are ignored.
				try { // check if has to fail the item
					getMedia(session, getMediaId(args)).fail(session, logger);
				} catch (Throwable thf) { }
				return 0; // SUCCESS - there is nothing to retry - fail is set (if progress step was missing)
			} catch (Throwable th) {
				logger.error("Error getting task attributes info for " + args.toString());
				logger.catching(th);
				return 1; // RETRY
			}
			// TaskAttributes leaves media null when the progress item is missing too, so this
			// check also catches that case.
			if (attr.getMedia() == null) { 
				logger.error("Media entry does not exist - skipping step " + args.toString());
				return 0; // SUCCESS - there is nothing to retry
			}
			if (attr.getMedia().getMediaDir() == null) { 
				logger.error("Media directory does not exist - skipping step " + args.toString());
				return 0; // SUCCESS - there is nothing to retry
			}
			if (attr.getLDSProgressItem() == null) {
				logger.error("Progress step info does not exist for " + args.toString());
				return 0; // SUCCESS - there is nothing to retry
			}
			if (skipByStatus(attr)) {
				logger.debug("Media creation already failed - skipping step " + args.toString());
				return 0; // SUCCESS - there is nothing to retry
			}

			// A failed repository check is treated as temporary, so the task is retried.
			if (!Media.checkRepository(logger))
				return 1;
		
			// Child IDs are set before the step runs, so that tasks created in complete use them.
			setChildIDs(context);		
			try {
				start(attr);
				// Follows the performStep contract: 0 completes, a negative value fails the media,
				// and a positive value marks RETRY and returns 1.
				int result = performStep(attr);
				if (result == 0) { // success
					complete(attr);
				} else if (result < 0) { //fail
					fail(attr);
				} else { // retry
					retry(attr);
					return 1;
				}
			} catch (MCSPendingException e) {
				logger.debug("Progress step " + args.toString() + " dependencies are not yet complete");
				return 0;
			} catch (Throwable th) {
				logger.error("Progress step " + args.toString() + " error");
				logger.catching(th);
				try {
					// Errors from retry itself are swallowed so that the run still returns 1.
					retry(attr);
				} catch (Throwable th1) {}
				return 1;
			}
		} finally {
			ThreadContext.remove("mcsid");
		}
		return 0;
	}
	
	//////// Check that all dependencies of this step are completed with status DONE
	
	boolean isReady(Media media, EnumSet<Step> dependencies) throws MCSException {
		
		// Builds ",'A','B'" and drops the leading comma with substring(1); for example {X, Y}
		// gives 'X','Y'. dependencies must not be empty, or substring(1) throws.
		StringBuilder inClause = new StringBuilder(256);
		for (Step step : dependencies) 
			inClause.append(",'").append(step.name()).append("'");
		StringBuilder sb = new StringBuilder(256);
		sb.append("SELECT MCSPROGID, STEPNAME from ").append(TableEnum.MCSPROGRESSTBL.getTableSQLName()).append(" WHERE STEPNAME IN (").append(inClause.substring(1))
			.append(") AND MCSMEDIAID=? AND PSTATUS<>?");
		// Step names go into the SQL text itself, while the media ID and DONE are bound
		// parameters. Any returned row is a listed step for this media that is not DONE.
		try (SmartPreparedStatement pst = EPDBConnector.getCachedSpsWithParams(sb.toString(), new Object[] { media.getMediaId(), Status.DONE.name() })) {
			logger.trace(pst.toString());
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					logger.debug("First incomplete dependency: " + rs.getString(1) + " / " + rs.getString(2));
					return false;
				}
				// Also returns true when this media has no rows at all for the listed steps.
				return true;
			}
		} catch (SQLException sqlEx) {
			throw new MCSException("Checking mkdicomdir dependencies for " + media.getMediaId() + " failed", sqlEx);
		}
	}
		
	///////////////////// Utility: execute system command
	
	static int execute(Logger  logger, Path workDir, String... command) throws IOException, InterruptedException {
		// With debug enabled, stderr is merged into stdout and each output line is logged;
		// otherwise both streams are discarded.
		ProcessBuilder pb = new ProcessBuilder(command);
		if (logger.isDebugEnabled()) {
			logger.debug("cmd: " + String.join(" ", command));
			pb.redirectErrorStream(true);
		} else {
			pb.redirectError(ProcessBuilder.Redirect.DISCARD);
			pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		}
		if (workDir != null)
			pb.directory(workDir.toFile());
		Process p = pb.start();
		if (logger.isDebugEnabled()) {
			try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				String line;
				while (null != (line = br.readLine()))
					logger.debug(line);
			}
		}
		// waitFor blocks until the process ends, and its exit code is returned.
		int exitCode = p.waitFor();
		p.destroy();
		return exitCode;
	}
	
    /**
     * Matches any single character that is not an ASCII letter or digit.
     */
    static Pattern SECURE_MEDIAID_PATTERN = Pattern.compile("[^\\p{Alnum}]");
    
    /**
     * Replaces each such character with an underscore, for example "a-b.1" gives "a_b_1"; null is
     * returned as null.
     */
    public static String secureMediaId(String mediaId) {
    	if (mediaId == null)
    		return null;
    	return SECURE_MEDIAID_PATTERN.matcher(mediaId).replaceAll("_");
    }
}
