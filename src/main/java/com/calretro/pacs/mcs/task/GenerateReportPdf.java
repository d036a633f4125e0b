/*
 * Produces "_REPORT.PDF" in a study's content directory by running the printrepTask.sh script from
 * CASES_HOME. The script is given the output path, a user and the study. startTask stores the
 * study as the progress item's step id, and performStep reads it back from there. An exit code of
 * 0 gives 0. A non-zero exit is logged with the tool's error text and gives -1, and a thrown error
 * gives 1. complete then schedules WaitForPrepare.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.service.internal.UserToolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GenerateReportPdf extends TaskBase {
	static final String	TASK_PRIORITY_ID	= "MCS_REPORT_PDF";

	/**
	 * The leading underscore makes FixupStudy move this file directly instead of starting a
	 * FixupObject task for it.
	 */
	public static final String	REPORT_PDF_NAME	= "_REPORT.PDF";

	public static void startTask( Session session,
								  IMScriptContext context,
								  String mediaId,
								  String study,
								  String studyDirId ) throws MCSException {
		try {
			LDSProgressItem lpi = new LDSProgressItem( session );
			lpi.setMediaId( mediaId );
			lpi.setStep( Step.GENERATE_REPORT_PDF );
			lpi.setStepId( study );
			lpi.setStatus( Status.SCHEDULED );
			lpi.setMaxScore( 1 );
			lpi.commit();

			final String piId = lpi.getRecordId();

			StringBuilder sbCmd = new StringBuilder( 256 );
			sbCmd.append( GenerateReportPdf.class.getCanonicalName() );

			TaskOption.appendTo( sbCmd, MCSOption.MEDIA, mediaId );
			TaskOption.appendTo( sbCmd, MCSOption.MCSSTEP, piId );
			TaskOption.appendTo( sbCmd, MCSOption.STUDY_DIR_ID, studyDirId );

			context.createChildTask( TASK_PRIORITY_ID, sbCmd.toString() );
		}
		catch ( MCSException mcsEx ) {
			throw mcsEx;
		}
		catch ( Throwable th ) {
			throw new MCSException( "Creating GenerateReportPdf task failed", th );
		}
	}

	@SuppressWarnings( "unused" )
	public GenerateReportPdf() {
		super( Step.GENERATE_REPORT_PDF );
	}

	@Override
	void addOptions() {
		options.add( MCSOption.STUDY_DIR_ID );
	}

	@Override
	void setChildIDs( IMScriptContext context ) {
		context.setChildID( "MCS_WAITPREPARE", 1 );
	}

	@Override
	int performStep( TaskAttributes attr ) {
		final String studyDirId = attr.getArg( MCSOption.STUDY_DIR_ID.name() );
		final String study = attr.getProgressItem().getStepId();
		final Media media = attr.getMedia();

		try {
			Path reportPdf = media.getContentPath( studyDirId + "/" + REPORT_PDF_NAME );

			String user = media.getEffectiveUser();
			// An unknown effective user becomes an empty string, but "-u" is still passed,
			// followed by that empty argument.
			if ( !UserToolbox.isUserExists( user ) ) user = "";

			// Argument order is script, "-d", output path, "-u", user, then the study as the last
			// argument.
			String cmd[] = { IMEnvBase.getEnv( "CASES_HOME" ) + "/printrepTask.sh", "-d",
					reportPdf.toString(), "-u", user, study, };

			logger.debug( "cmd: " + String.join( " ", cmd ) );

			RunCommandResult rcr = Helper.runCommandEx( cmd );
			if ( rcr.getExitCode() == 0 ) return 0;

			logger.error( "Generating " + REPORT_PDF_NAME + " for " + study + " failed. Command returned "
					+ rcr.getExitCode() );
			// Newlines become "<LF>" so the whole error text stays on one log line, e.g. "a\nb" is
			// logged as "a<LF>b".
			if ( rcr.getError() != null ) logger.error( rcr.getError().replaceAll( "\n", "<LF>" ) );

			return -1;
		}
		catch ( Throwable th ) {
			// The error goes through Helper.ERRORLOG under the "PrepareObject" tag, not through
			// this task's logger.
			Helper.ERRORLOG( "PrepareObject", "Preparing object failed: " + Helper.throwable2String( th ) );
			return 1;
		}
	}

	@Override
	void complete( TaskAttributes attr ) throws Exception {
		super.complete( attr );
		WaitForPrepare.startTask( attr.getSession(), attr.getContext(), attr.getMediaId() );
	}

	@Override
	@SuppressWarnings( "unchecked" )
	protected String getDisplayName( Properties args ) {
		return "Generates a PDF file from the study report(s) for a DICOM media";
	}

	@Override
	@SuppressWarnings( "unchecked" )
	protected List<String> getResources( Properties args ) {
		ArrayList<String> resources = new ArrayList<String>();
		resources.add( "System.MCS.ReportPdf" );
		return resources;
	}
}
