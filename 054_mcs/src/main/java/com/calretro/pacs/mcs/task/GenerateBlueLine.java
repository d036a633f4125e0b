/*
 * Generates the blue-line structured report for one study on a media and stores it in that study's
 * content directory. startTask records a scheduled progress item with a maximum score of 5, using
 * the study as its step id. It then queues this class as a child task carrying the media, the
 * progress item and the study directory id. performStep gathers an optional object list, an
 * optional PBR file and the media's coercion rules, and lets StudyToolbox write a temporary file.
 * The external convert tool turns that file into the final one, with a plain copy when the tool
 * fails. complete then schedules WaitForPrepare.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

public class GenerateBlueLine extends TaskBase {
	static final String	TASK_PRIORITY_ID	= "MCS_BLUE_LINE";

	/**
	 * Output file name inside the study directory, e.g. study dir id "S1" gives content path
	 * "S1/B0000001".
	 */
	static final String	BLUE_LINE_SR_NAME	= "B0000001";

	public static void startTask( Session session,
								  IMScriptContext context,
								  String mediaId,
								  String study,
								  String studyDirId ) throws MCSException {
		try {
			LDSProgressItem lpi = new LDSProgressItem( session );
			lpi.setMediaId( mediaId );
			lpi.setStep( Step.GENERATE_BLUE_LINE );
			lpi.setStepId( study );
			lpi.setStatus( Status.SCHEDULED );
			lpi.setMaxScore( 5 );
			lpi.commit();

			final String piId = lpi.getRecordId();

			StringBuilder sbCmd = new StringBuilder( 256 );
			sbCmd.append( GenerateBlueLine.class.getCanonicalName() );

			TaskOption.appendTo( sbCmd, MCSOption.MEDIA, mediaId );
			TaskOption.appendTo( sbCmd, MCSOption.MCSSTEP, piId );
			TaskOption.appendTo( sbCmd, MCSOption.STUDY_DIR_ID, studyDirId );

			context.createChildTask( TASK_PRIORITY_ID, sbCmd.toString() );
		}
		catch ( MCSException mcsEx ) {
			// Rethrown as is so an MCSException is not wrapped a second time by the catch-all
			// below.
			throw mcsEx;
		}
		catch ( Throwable th ) {
			throw new MCSException( "Creating GenerateBlueLine task failed", th );
		}
	}

	@SuppressWarnings( "unused" )
	public GenerateBlueLine() {
		super( Step.GENERATE_BLUE_LINE );
	}

	@Override
	void addOptions() {
		options.add( MCSOption.PBR );
		options.add( MCSOption.STUDY_DIR_ID );
	}

	@Override
	void setChildIDs( IMScriptContext context ) {
		context.setChildID( "MCS_WAITPREPARE", 1 );
	}

	@Override
	int performStep( TaskAttributes attr ) {
		final String pbr = attr.getArg( MCSOption.PBR.name() );
		final String studyDirId = attr.getArg( MCSOption.STUDY_DIR_ID.name() );
		// The study comes from the progress item's step id, which startTask sets to the study, not
		// from a task option.
		final String study = attr.getProgressItem().getStepId();
		final Media media = attr.getMedia();

		try {
			// The study's location in the DICOM repository is the base for resolving a relative
			// PBR name.
			Path studyDir = Paths.get( StudyRepositoryWrapper.getLocation( Repository.DICOM, study ) );

			Path blueLineList = media.getMediaDir().resolve( studyDirId + ".objlist" );
			// Stays null when there is no "<studyDirId>.objlist" file in the media directory, and
			// is passed to the generator as null.
			TreeSet<String> objects = null;
			if ( Files.isRegularFile( blueLineList ) ) {
				objects = new TreeSet<>();

				try (
					// default JVM charset
						BufferedReader br = new BufferedReader( new FileReader( blueLineList.toFile() ) );
				) {
					String line = null;
					// Each line of the list is one entry; the TreeSet sorts them and drops
					// duplicate lines.
					while ( null != ( line = br.readLine() ) ) {
						objects.add( line );
					}
				}
			}

			File pbrFile = null;
			// Path.resolve returns the PBR path itself if it is absolute, otherwise it is taken
			// relative to the study directory.
			if ( pbr != null ) pbrFile = studyDir.resolve( pbr ).toFile();

			File coercionFile = null;
			if ( media.getCoercionRules() != null )
				coercionFile = media.getCoercionRules().toFile();

			Path blueLineSR = media.getContentPath( studyDirId + "/" + BLUE_LINE_SR_NAME );

			// Temporary output lives in the media directory, next to the object list, as
			// "<studyDirId>.blueline".
			Path blueLineTemp = media.getMediaDir().resolve( studyDirId + ".blueline" );
			try {
				StudyToolbox.generateBlueLineSRs(
												  study,
												  objects,
												  blueLineTemp.toFile(),
												  pbrFile,
												  coercionFile );

				Vector<String> convertCmd = new Vector<>();
				convertCmd.add( IMEnvBase.getEnv( "UTILS_HOME" ) + "/bin/convert" );
				// Options are added only for inputs that exist, so the tool is called with just
				// the two file paths when neither file is set.
				if ( pbrFile != null ) {
					convertCmd.add( "--pbr-file" );
					convertCmd.add( pbrFile.getAbsolutePath() );
				}
				if ( coercionFile != null ) {
					convertCmd.add( "--coerce" );
					convertCmd.add( coercionFile.getAbsolutePath() );
				}
				convertCmd.add( blueLineTemp.toString() );
				convertCmd.add( blueLineSR.toString() );

				logger.debug( "cmd: " + String.join( " ", convertCmd ) );

				RunCommandResult res = Helper.runCommandEx( convertCmd.toArray( new String[convertCmd.size()] ), null );
				// Exit code 0 ends the step with success, and the finally block still removes the
				// temporary file.
				if ( res.getExitCode() == 0 ) return 0;
				logger.error( "Could not convert Study Open Information file; copying" );
				try {
					// Without a replace option, copy throws FileAlreadyExistsException (an
					// IOException) if the target already exists, which also ends here with -1.
					Files.copy( blueLineTemp, blueLineSR );
					return 0;
				}
				catch ( IOException ioEx ) {
					logger.error( "Could not copy Study Open Information file; deleting" );
					return -1;
				}
			}
			finally {
				// Runs on every return and exception path, so the temporary file never outlives
				// the step.
				Files.deleteIfExists( blueLineTemp );
			}
		}
		catch ( Throwable th ) {
			logger.error( "Preparing Study Open Information file failed" );
			logger.catching( th );
			// Any other failure, including generator or path errors, yields 1 rather than the -1
			// of a failed copy.
			return 1;
		}
	}

	@Override
	void complete( TaskAttributes attr ) throws Exception {
		super.complete( attr );
		// The base completion runs first, then the next stage is queued for the same media.
		WaitForPrepare.startTask( attr.getSession(), attr.getContext(), attr.getMediaId() );
	}

	@Override
	@SuppressWarnings( "unchecked" )
	protected String getDisplayName( Properties args ) {
		return "Generate blue line SR for the CD viewer";
	}

	@Override
	@SuppressWarnings( "unchecked" )
	protected List<String> getResources( Properties args ) {
		ArrayList<String> resources = new ArrayList<String>();
		resources.add( "System.MCS.BlueLine" );
		resources.add( "System.CPU" );
		resources.add( "System.DISK" );
		return resources;
	}
}
