/*
 * Hands the preparation of one hub's share of a media over to that hub and recreates the media on
 * the receiving side. On the requesting side, performStep builds an RMIMedia with the media
 * settings and every content item sourced from the hub. It creates the DownloadFromHub progress
 * item and invokes PrepareMediaObjectsCall at the hub. rmiPrepareMediaObjects is the handler for
 * that call: it rebuilds the content list and creates a ChildMedia that names the requester as
 * master. getMedia returns a MediaTree, which the cast in performStep depends on. getProperty and
 * getResources key scheduling on the hub id.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.ChildMedia;
import com.calretro.pacs.mcs.creator.Compression;
import com.calretro.pacs.mcs.creator.ContentItem;
import com.calretro.pacs.mcs.creator.ContentItemType;
import com.calretro.pacs.mcs.creator.ContentList;
import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.MCSPendingException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.MediaTree;
import com.calretro.pacs.mcs.creator.MediaType;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.mcs.creator.TriBool;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.call.mcs.PrepareMediaObjectsCall;
import com.calretro.rmisubstitute.param.mcs.RMIContentItem;
import com.calretro.rmisubstitute.param.mcs.RMIMedia;

import mellevex.dotcom.DotcomConfig;
import mellevex.http.rmi.RMISubstitute;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GetFromHub extends TaskBase {
	static final String	TASK_PRIORITY_ID	= "MCS_GET_FROM_HUB";

	public static void startTask( Session session,
								  IMScriptContext context,
								  String mediaId,
								  String hub ) throws MCSException {
		try {
			LDSProgressItem lpi = new LDSProgressItem( session );
			lpi.setMediaId( mediaId );
			lpi.setStep( Step.GET_FROM_HUB );
			// The hub id is the step id, so each hub of a media gets its own progress item.
			lpi.setStepId( hub );
			lpi.setStatus( Status.SCHEDULED );
			lpi.setMaxScore( 1 );
			lpi.commit();

			final String piId = lpi.getRecordId();

			StringBuilder sbCmd = new StringBuilder( 256 );
			sbCmd.append( GetFromHub.class.getCanonicalName() );

			TaskOption.appendTo( sbCmd, MCSOption.MCSSTEP, piId );
			TaskOption.appendTo( sbCmd, MCSOption.MEDIA, mediaId );
			TaskOption.appendTo( sbCmd, MCSOption.DEVICE, hub );

			context.createChildTask( TASK_PRIORITY_ID, sbCmd.toString() );
		}
		catch ( MCSException mcsEx ) {
			throw mcsEx;
		}
		catch ( Throwable th ) {
			throw new MCSException( "Creating PrepareStudy task failed", th );
		}
	}

	@SuppressWarnings( "unused" )
	public GetFromHub() {
		super( Step.GET_FROM_HUB );
	}

	@Override
	void addOptions() {
		options.add( MCSOption.DEVICE );
	}

	@Override
	void setChildIDs( IMScriptContext context ) {
	}

	@Override
	Media getMedia( Session session, String mediaId ) throws MCSException {
		// Loads a MediaTree instead of the base media, because performStep casts the result to
		// MediaTree.
		return MediaTree.get( session, mediaId );
	}

	@Override
	int performStep( TaskAttributes attr ) throws MCSPendingException {
		String mediaId = attr.getMediaId();
		Session session = attr.getSession();

		String hub = attr.getArg( MCSOption.DEVICE.name() );

		try {
			if ( IMNetScript.isPeerDown( hub ) ) {
				logger.debug( "Hub " + hub + " is down" );
				// A hub that is down gives the same result, 1, as a thrown error, and nothing is
				// sent.
				return 1;
			}

			MediaTree media = (MediaTree)attr.getMedia();

			Compression compression = media.getCompression();
			// The hub is told ASIS instead of UNCOMPRESSED. Locally, FixupStudy compares the
			// media's own compression with UNCOMPRESSED to choose between per-object fixup and a
			// whole-directory move.
			if ( Compression.UNCOMPRESSED == compression ) compression = Compression.ASIS;

			RMIMedia rmiMedia = new RMIMedia();
			rmiMedia.setMediaId( mediaId );
			rmiMedia.setLabel( media.getLabel() );
			rmiMedia.setType( media.getType().toString() );
			rmiMedia.setCompression( compression.toString() );
			rmiMedia.setEffectiveUser( media.getEffectiveUser() );
			rmiMedia.setProfileUser( media.getProfileUser() );
			rmiMedia.setAddReport( media.isAddReport().toString() );
			rmiMedia.setAddViewer( media.isAddViewer() );

			if ( media.getCoercionRules() != null ) {
				// The coercion rules are sent as file text, read as UTF-8 by Files.readString,
				// because the receiving side sets them from that text.
				rmiMedia.setCoercion( Files.readString( media.getCoercionRules() ) );
			}

			for ( ContentItem ci : media.getMediaContent() ) {
				// Only items whose source equals this hub are sent; if none match, the call is
				// still made with empty content.
				if ( !hub.equals( ci.getSource() ) ) continue;

				logger.info(
							 "Prepare " + ci.getStudy() + "/" + ci.getType() + "/" + ci.getSubItemId() +
									" as " + ci.getDirId() + " at " + hub +
									"; compression: " + compression );

				// The directory id travels with each item, so the hub prepares objects under the
				// same study directory names used on this side.
				rmiMedia.addContent(
									 new RMIContentItem(
														 ci.getStudy(),
														 ci.getType().toString(),
														 ci.getSubItemId(),
														 ci.getDirId() ) );
			}

			// The download progress item exists before the remote call is made.
			DownloadFromHub.createProgressItem( session, mediaId, hub );

			attr.context.lookupRelativePriority();

			RMISubstitute.invoke(
								  session,
								  new PrepareMediaObjectsCall(
																 attr.context.toRmiSC(),
																 rmiMedia,
																 DotcomConfig.selfId(),
																 hub ) );

			// 0 means the hub accepted the call; the preparation itself runs at the hub.
			return 0;
		}
		catch ( Throwable th ) {
			logger.error( "Start preparing objects at HUB " + hub + "error:" );
			logger.catching( th );
			return 1;
		}
	}

	public static Boolean rmiPrepareMediaObjects( RMIContext context,
												  IMScriptContext taskContext,
												  RMIMedia media,
												  String master ) throws Exception {
		ContentList contentList = new ContentList();
		for ( RMIContentItem ci : media.getContent() ) {
			// Types are parsed back from the strings produced by toString on the sending side.
			ContentItem childCi = new ContentItem(
													ci.getStudy(),
													ContentItemType.fromString( ci.getType() ),
													ci.getSubItemId() );
			childCi.setDirId( ci.getDirId() );
			contentList.add( childCi );
		}

		String mediaId = media.getMediaId();

		// The master argument is the requester's id, which the sender fills with
		// DotcomConfig.selfId().
		ChildMedia childMedia = new ChildMedia(
												context.getSession(),
												taskContext,
												mediaId,
												master,
												contentList );

		childMedia.setType( MediaType.fromString( media.getType() ) );
		childMedia.setCompression( Compression.fromString( media.getCompression() ) );
		childMedia.setAddReport( TriBool.fromString( media.getAddReport() ) );
		childMedia.setAddViewer( media.isAddViewer() );
		childMedia.setCoercionRules( media.getCoercion() );
		childMedia.setLabel( media.getLabel() );
		childMedia.setProfileUser( media.getProfileUser() );
		childMedia.setEffectiveUser( media.getEffectiveUser() );

		// Any failure in create propagates to the caller; TRUE is returned only after creation
		// succeeded.
		childMedia.create();

		return Boolean.TRUE;
	}

	@Override
	@SuppressWarnings( "unchecked" )
	protected String getDisplayName( Properties args ) {
		return "Call a HUB to prepare remote studies for DICOM media creation";
	}

	@Override
	protected String getProperty( String property, Properties args ) {
		// For "1PPE" the hub id is the value; without a DEVICE argument the base class answers.
		if ( "1PPE".equals( property ) ) {
			final String hub = args.getProperty( MCSOption.DEVICE.name() );
			if ( hub != null ) return hub;
		}

		return super.getProperty( property, args );
	}

	@Override
	@SuppressWarnings( "unchecked" )
	protected List<String> getResources( Properties args ) {
		String hub = args.getProperty( MCSOption.DEVICE.name() );

		ArrayList<String> resources = new ArrayList<String>();

		// Resource names are per hub, e.g. hub "H2" gives "System.MCS.NET.QUICK.H2" and
		// "System.NET.H2"; a missing DEVICE gives names ending in "null".
		resources.add( "System.MCS.NET.QUICK." + hub );
		resources.add( "System.NET." + hub );

		return resources;
	}

}
