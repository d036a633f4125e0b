/*
 * Moves a study directory that a remote hub prepared into the local media content area. startTask
 * records a progress item keyed by the study directory id and queues this class with the hub and
 * directory id. For media that are not UNCOMPRESSED, performStep renames the whole source
 * directory in one move. Otherwise it creates the target directory and moves files whose names
 * begin with "_" directly. It queues one FixupObject child task for each other regular file.
 * complete then schedules WaitForFixup.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.Compression;
import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FixupStudy extends TaskBase {
	static final String	TASK_PRIORITY_ID	= "MCS_FIXUP_STUDY";

	public static void startTask( Session session,
								  IMScriptContext context,
								  String mediaId,
								  String hub,
								  String studyDirId ) throws MCSException {
		try {
			LDSProgressItem lpi = new LDSProgressItem( session );
			lpi.setMediaId( mediaId );
			lpi.setStep( Step.FIXUP_STUDY );
			lpi.setStepId( studyDirId );
			lpi.setStatus( Status.SCHEDULED );
			lpi.setMaxScore( 1 );
			lpi.commit();

			final String piId = lpi.getRecordId();

			StringBuilder sbCmd = new StringBuilder( 256 );
			sbCmd.append( FixupStudy.class.getCanonicalName() );

			TaskOption.appendTo( sbCmd, MCSOption.MCSSTEP, piId );
			TaskOption.appendTo( sbCmd, MCSOption.MEDIA, mediaId );
			TaskOption.appendTo( sbCmd, MCSOption.DEVICE, hub );
			TaskOption.appendTo( sbCmd, MCSOption.STUDY_DIR_ID, studyDirId );

			context.createChildTask( TASK_PRIORITY_ID, sbCmd.toString() );
		}
		catch ( MCSException mcsEx ) {
			throw mcsEx;
		}
		catch ( Throwable th ) {
			throw new MCSException( "Scheduling FixupStudy task failed", th );
		}
	}

	@SuppressWarnings( "unused" )
	public FixupStudy() {
		super( Step.FIXUP_STUDY );
	}

	@Override
	void addOptions() {
		options.add( MCSOption.DEVICE );
		options.add( MCSOption.STUDY_DIR_ID );
	}

	@Override
	void setChildIDs( IMScriptContext context ) {
		context.setChildID( "MCS_FIXUP_OBJECT", 1 );
		context.setChildID( "MCS_DICOMDIR", 2 );
	}

	@Override
	int performStep( TaskAttributes attr ) {
		String hub = attr.getArg( MCSOption.DEVICE.name() );
		String studyDirId = attr.getArg( MCSOption.STUDY_DIR_ID.name() );
		String mediaId = attr.getMediaId();

		IMScriptContext context = attr.getContext();
		// Child ids are set here before any FixupObject task is created below; two are set,
		// "MCS_FIXUP_OBJECT" as 1 and "MCS_DICOMDIR" as 2.
		setChildIDs( context );

		try {
			Media media = attr.getMedia();

			// Source layout is <hub remote content path>/<Media.CONTENT_PATH>/<studyDirId>.
			Path sourceStudyDir = media.getRemoteContentPath( hub ).resolve( Media.CONTENT_PATH ).resolve( studyDirId );
			if ( !Files.isDirectory( sourceStudyDir ) ) {
				logger.error( sourceStudyDir.toString() + " is not a directory" );
				return -1;
			}

			Path targetStudyDir = media.getContentPath( studyDirId );

			// Whole-directory rename applies to every compression except UNCOMPRESSED; Files.move
			// without options fails if the target exists, and that lands in the catch with 1.
			if ( Compression.UNCOMPRESSED != media.getCompression() ) {
				logger.info( "Rename " + sourceStudyDir + " to " + targetStudyDir );
				Files.move( sourceStudyDir, targetStudyDir );
				return 0;
			}

			try (
					DirectoryStream<Path> ds = Files.newDirectoryStream( sourceStudyDir );
			) {
				// create a target study directory
				Files.createDirectories( targetStudyDir );

				for ( Path path : ds ) {
					// Subdirectories and other non-regular entries are logged and left in the
					// source directory.
					if ( !Files.isRegularFile( path ) ) {
						logger.error( "Skipping non-regular file " + path );
						continue;
					}

					String fname = path.getFileName().toString();
					// A leading underscore marks files such as "_REPORT.PDF" from
					// GenerateReportPdf, which are moved as they are instead of being processed.
					if ( fname.startsWith( "_" ) ) {
						logger.info( "Move non-DICOM file " + fname + " to target directory" );
						Files.move( path, targetStudyDir.resolve( fname ) );
					}
					else {
						// Only the file name is passed; the child rebuilds the source path from
						// the hub and study directory id.
						FixupObject.startTask(
											   attr.getSession(),
											   attr.getContext(),
											   mediaId,
											   hub,
											   studyDirId,
											   path.getFileName().toString() );
					}
				}
			}

			// Success here means every child was scheduled, not that the objects are fixed up yet.
			return 0;
		}
		catch ( Throwable th ) {
			logger.error( "Fixing up study" + studyDirId + " error:" );
			logger.catching( th );
			return 1;
		}
	}

	@Override
	void complete( TaskAttributes attr ) throws Exception {
		super.complete( attr );
		WaitForFixup.startTask(
								attr.getSession(),
								attr.getContext(),
								attr.getMediaId() );
	}

	@Override
	@SuppressWarnings( "unchecked" )
	protected String getDisplayName( Properties args ) {
		return "Fixes up studies prepared by remote server";
	}

	@Override
	@SuppressWarnings( "unchecked" )
	protected List<String> getResources( Properties args ) {
		ArrayList<String> resources = new ArrayList<String>();
		resources.add( "System.MCS.FixupStudy" );
		return resources;
	}
}
