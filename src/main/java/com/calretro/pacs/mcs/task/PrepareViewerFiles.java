/*
 * Places the viewer program files, a start script, an autorun file and per-user viewer settings
 * into a media's content folder, then queues the next packaging task. startTask records a PENDING
 * progress item with a max score of 2 and schedules this class as a child task, passing that
 * item's ID and the media ID as options. The task framework later calls performStep, which copies
 * files only when the media asks for a viewer, and then complete, which marks the step DONE and
 * starts the ISO or ZIP task that matches the media's format. Files that already exist in the
 * target are left as they are.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.mcs.rmi.ViewerFiles;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.param.FileResource;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrepareViewerFiles extends TaskBase {
	
	final static String TASK_PRIORITY_ID = "MCS_VIEWER_FILES";

	/**
	 * Any failure other than MCSException is wrapped in one, so callers only ever see
	 * MCSException.
	 */
	public static void startTask(Session session, IMScriptContext context, String mediaId) throws MCSException {
		try {
			 // create progress item
			LDSProgressItem lpi = new LDSProgressItem(session);
			lpi.setMediaId(mediaId);
			lpi.setStep(Step.PREPARE_VIEWER);
			lpi.setStepId(mediaId);
			lpi.setStatus(Status.PENDING);
			lpi.setMaxScore(2);
			lpi.commit();
			// The record ID becomes the MCSSTEP option, which TaskBase.getProgressItem later uses
			// to reload this item and check that it is a PREPARE_VIEWER step.
			String piId = lpi.getRecordId();
			
			StringBuilder sbCmd = new StringBuilder(256);
			sbCmd.append(PrepareViewerFiles.class.getCanonicalName());
			TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
			TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
			context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
		} catch (MCSException mcsEx) {
			throw mcsEx;
		} catch (Throwable th) {
			throw new MCSException("Creating PrepareViewerFiles task failed", th);
		}
	}

	public PrepareViewerFiles() {
		super(Step.PREPARE_VIEWER); // set step type
	}

	@Override
	void addOptions() {
		// no additional options
	}

	@Override
	void setChildIDs(IMScriptContext context) {
		// These are the child IDs for the follow-on ISO and ZIP tasks; runCommand sets them before
		// the step starts, so they are in place when complete queues one of them.
		context.setChildID("MCS_CREATEISO", 1);
		context.setChildID("MCS_CREATEZIP", 2);
	}

	@Override
	int performStep(TaskAttributes attr) {
		Media media = attr.getMedia();
		try {
			// Returns 0 even when no viewer is wanted, so complete still runs and the packaging
			// task is still queued. Any exception gives 1, which runCommand treats as a retry, not
			// a failure.
			if (media.isAddViewer())
				addViewerFilesTo(attr.getSession(), media);
			return 0;
		} catch (Throwable th) {
			logger.catching(th);
		}
		return 1;
	}
	
	@Override
	void complete(TaskAttributes attr) throws Exception {
		super.complete(attr);
		// Formats other than ISO and ZIP get no follow-on task; super.complete has already marked
		// the step DONE.
		switch (attr.getMedia().getType().getMediaFormat()) { 
		case ISO:
			CreateISO.startTask(attr.getSession(), attr.getContext(), attr.getMediaId());
			break;
		case ZIP:
			CreateZIP.startTask(attr.getSession(), attr.getContext(), attr.getMediaId());
			break;
		default:
			break;
		}
	}
	
	protected String getDisplayName(Properties args) {
		return "Prepares CD viewer and its settings for a DICOM media";
	}

	protected List<String> getResources(Properties args) {
		ArrayList<String> resources = new ArrayList<>();
		resources.add("System.MCS.CDViewer");
		resources.add("System.DISK");
		return resources;
	}

	
	////// ********* Add files to burning folder 
	
    void addViewerFilesTo(Session session, Media media) throws Exception {
    	
    	String viewerHome = IMEnvBase.getEnv("VIEWER_HOME");
    	String mcsHome = IMEnvBase.getEnv("MCS_HOME");
    	// The executables, script and autorun file are copied only when VIEWER_HOME is set; the
    	// script and autorun file are read from MCS_HOME.
    	if (viewerHome != null) {
    		copy(Paths.get(viewerHome + "/epcdview.exe"), media.getContentPath("epcdview.exe"));
    		copy(Paths.get(viewerHome + "/epcdview.x64.exe"), media.getContentPath("epcdview.x64.exe"));
    		copy(Paths.get(mcsHome + "/resources/epcdstart.vbs"), media.getContentPath("epcdstart.vbs"));
    		// autorun.inf is not copied byte for byte: its ${NAME} placeholders are filled from
    		// the environment.
    		resolveEnvCopy(Paths.get(mcsHome + "/resources/autorun.inf"), media.getContentPath("autorun.inf"));
    	}
		// pacs stays null unless the sender is a configured device; any error from the lookup is
		// swallowed, which also leaves it null.
		String pacs = null;
		try {
			if (null != DotcomConfig.getConfig().getEradDevice(media.getReceivedFrom()))
				pacs = media.getReceivedFrom();
		} catch (Throwable e) { }
		// ViewerFiles is closed by try-with-resources after collect has run and the profile, ini
		// and language data have been read.
		try (ViewerFiles viewerFiles = new ViewerFiles(session, pacs, media.getProfileUser(), media.getEffectiveUser())) {
			viewerFiles.collect();
			String profileXml = viewerFiles.getProfileXml();
			if (profileXml != null) {
				Path targetProfile = media.getContentPath("profile.xml");
				if (!Files.isRegularFile(targetProfile, LinkOption.NOFOLLOW_LINKS)) {
					// An existing profile.xml is kept, because Files.copy without REPLACE_EXISTING
					// would throw. The string is turned into bytes with the platform default
					// charset.
					try (InputStream in = new ByteArrayInputStream(profileXml.getBytes())) {
						Files.copy(in, targetProfile);
					}
				}
			}
			FileResource userProfileIni = viewerFiles.getProfileIni();
			if (userProfileIni != null) {
				copy(userProfileIni.getAbsolute().toPath(), media.getContentPath("profile.ini"));
			}
			String language = viewerFiles.getLanguage();
			if (language != null) {
				// The path is built from the language code: for example "de" gives
				// VIEWERDEFAULTS_HOME/Viewerde.properties, which is copied as Viewer.properties.
				// If that file is missing, this step is skipped without an error.
				Path languageFile = Paths.get(IMEnvBase.getEnv("VIEWERDEFAULTS_HOME") + "/Viewer" + language + ".properties");
				if (Files.isRegularFile(languageFile)) {
					copy(languageFile, media.getContentPath("Viewer.properties"));
				}
			}
		}
    }
	
	
    /**
     * Copies a text file line by line, replacing each ${NAME} (uppercase letters and underscores)
     * with that environment value. A name with no value is dropped: "open=${APP}" gives "open=X"
     * when APP=X and "open=" when APP is unset. Every output line ends with \n, and unlike copy,
     * an existing target is overwritten.
     */
    void resolveEnvCopy(Path source, Path target) throws IOException {
    	Pattern pattern = Pattern.compile("(\\$\\{([A-Z_]+)\\})");
    	try (BufferedReader br = new BufferedReader(new FileReader(source.toFile()));
    		FileWriter fw = new FileWriter(target.toFile())) {
    		String line = null;
    		while (null != (line = br.readLine())) {
    			Matcher matcher = pattern.matcher(line);
    			int lastMatchPos = 0;
    			while (matcher.find()) {
    				// Writes the literal text between the end of the previous match and the start
    				// of this one.
    				fw.write(line, lastMatchPos, matcher.start() - lastMatchPos);
    				String envValue = IMEnvBase.getEnv(matcher.group(2));
    				if (envValue != null)
    					fw.write(envValue);
    				lastMatchPos = matcher.end();
    			}
				// Writes the rest of the line after the last match, or the whole line when nothing
				// matched.
				fw.write(line, lastMatchPos, line.length() - lastMatchPos);
				fw.write('\n');
    		}
    	}
    }
	
    /**
     * An existing regular file at the target is kept, so reruns do not stop on
     * FileAlreadyExistsException.
     */
    void copy(Path source, Path target) throws IOException {
		if (Files.isRegularFile(target, LinkOption.NOFOLLOW_LINKS)) {
			return;
		} else {
			Files.copy(source, target);
		}
    }
    

}
