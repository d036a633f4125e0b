/*
 * Builds lists of viewable attachments for a study or an order, and writes the HTML that shows
 * each one as a clickable thumbnail. createVA looks up the study row to decide whether the
 * identifier is treated as an order or as a source study. collectAttachments then gathers
 * scheduler attachments and PACS objects, checks the user's access per document type, and sorts
 * one view per PDF or per image frame into a visible list or a hidden list. PdfView and JpegView
 * share the View base, which writes the table-row wrapper, and each renders its own image tag with
 * click and hover handlers. rmiGetPdfTitle reads a PDF title locally or forwards the call to the
 * study's owner device.
 */
package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomParser;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager.ACCESS;
import mellevex.jsputil.AttachmentManager.Attachment;
import mellevex.jsputil.AttachmentManager.Frame;
import mellevex.jsputil.AttachmentManager.LOCATION;
import mellevex.jsputil.AttachmentManager.ObjectTableResult;
import mellevex.jsputil.AttachmentManager.PacsJpegFrame;
import mellevex.jsputil.AttachmentManager.PacsPdfFrame;
import mellevex.jsputil.AttachmentManager.STORAGE_TYPE;
import mellevex.jsputil.AttachmentManager.SchedulerAttachment;
import mellevex.jsputil.AttachmentManager.TYPE;
import mellevex.util.Helper;
import mellevex.util.StoreState;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

public class ViewAttachments
{
	/**
	 * Rendering contract for one attachment: writeThumbnailTR emits a whole table row to the JSP
	 * writer, while getThumbnailImage returns only the image tag as a string for the frame-based
	 * layout.
	 */
	public interface AttachmentView
	{
		/**
		 * Write code that displays the attachmentin a frame, as thumbnail
		 * @param frameID Identifier for the frame to be used when showing the attachment as a whole.
		 */
		String getThumbnailImage( String frameID ) throws IOException;
		void writeThumbnailTR( int cnt, boolean isHidden, JspWriter out, BrowserInfo browserInfo ) throws IOException;
		String getURL();
		String getSOPIUID();
	}

	/**
	 * Holds the data that both view kinds share and writes the opening and closing of a thumbnail
	 * row; writeTRBegin must run before writeTREnd because it sets the row id that writeTREnd
	 * reads.
	 */
	static class View
	{
		String m_name;
		STORAGE_TYPE m_storage;
		String m_docType;			// from the coded doc type
		String m_trId;				// in case of hidden = name of the Table Row

		View( STORAGE_TYPE storage, String name, String docType )
		{
			m_storage = storage;
			m_name = name;
			m_docType = docType;
			m_trId = null;
		}

		/**
		 * For a hidden row, gives the row the id "tr_" plus the cell id and hides it with an
		 * inline style; the cell itself carries the given id and a hover handler that shows name,
		 * doc type and storage.
		 */
		void writeTRBegin( String id, boolean isHidden, JspWriter out, BrowserInfo browserInfo ) throws IOException
		{
			out.print( "<TR" );
			if( isHidden )
			{
				String style = "display: none;";
				if( browserInfo.isMSIE() )
					style = "visibility: collapse;";
				m_trId = "tr_" + id;
				out.println( " id=\"" + m_trId + "\" style=\"" + style + "\"" );
			}

			String dispDocType = Helper.htmlEncode( AttachmentManager.getDoctypeDisplayNameFromID(m_docType) );
			out.print( "><TD class=\"thumbnail\" id=\"" + id + "\"" );
			// Name and display doc type are HTML-encoded before going into the JavaScript string
			// arguments; the storage enum is printed through its toString.
			out.print( " onMouseOver=\"showToolDiv( event, this, '" + Helper.htmlEncode( m_name ) + "', '" + dispDocType + "', '" + m_storage + "' );\"" );
			out.print( " onMouseOut=\"hideToolDiv();\"" );
			out.println( ">" );
		}

		void writeTREnd( JspWriter out ) throws IOException
		{
			Helper.deprecationWarning();
			out.println( "</TD></TR>" );

			// m_trId is set only by a hidden writeTRBegin and is never reset, so a view once
			// written hidden is pushed onto the page's hiddenAtts array on every later write too.
			if( null != m_trId )
				out.println( "<SCRIPT language=\"JavaScript\">hiddenAtts.push( getelementbyid('" + m_trId + "') )</SCRIPT>" );
		}

		public String getName() { return m_name; }
	}

	/**
	 * Shows a PDF as a fixed icon; m_url opens the document and m_title appears as a textual hover
	 * preview.
	 */
	public static class PdfView extends View implements AttachmentView
	{
		String m_url;
		String m_title;
		final public String m_sopiuid;

		PdfView( STORAGE_TYPE storage, String name, String docType, String url, String title, String sopiuid)
		{
			super( storage, name, docType );
			m_url = url;
			m_title = title;
			m_sopiuid = sopiuid;
		}

		@Override public void writeThumbnailTR( int cnt, boolean isHidden, JspWriter out, BrowserInfo browserInfo ) throws IOException
		{
			// Ids have the form "thdoc3" for cnt 3, so they stay unique on a page only if each row
			// gets a different cnt.
			String thId = "thdoc" + cnt;
			writeTRBegin( thId, isHidden, out, browserInfo );
			out.print( " <IMG src=\"/cases/art/pdfDoc.gif\" width=24 height=32" );
			out.print( " onclick=\"showDoc( '" + thId + "', '" + m_url + "')\"" );
			out.print( " onmouseover=\"showPreviewDoc( this, '" + Helper.htmlEncode( m_title ) + "' );\"" );
			out.print( " onmouseout=\"hidePreviewDoc( this );\"" );
			out.println( ">" );
			writeTREnd( out );
		}

		/**
		 * Clicking loads m_url into the frame whose id is frameID.
		 */
		@Override public String getThumbnailImage( String frameID ) throws IOException
		{
			StringBuilder res = new StringBuilder(512);
			res.append( " <IMG src=\"/art/img/pdf_icon.png\" class='thumbimage'" );
			res.append( " onclick=\"loadImFrame( '" + frameID + "', '" + m_url + "')\"" );
			res.append( " onmouseover=\"showTextualPreview( this, '" + Helper.htmlEncode(m_title) + "' )\"" );
			res.append( " onmouseout=\"hideTextualPreview()\"" );
			res.append( ">\n" );
			return res.toString();
		}

		@Override public String getSOPIUID() { return m_sopiuid; }
		@Override public String getURL() { return m_url; }
	}

	/**
	 * One image frame: m_thumbnailUrl is the small picture, m_url the full image, and rows and
	 * cols decide how the preview is fitted.
	 */
	public static class JpegView extends View implements AttachmentView
	{
		final public String m_sopiuid;
		final public int m_frameNum;
		String m_url;
		String m_thumbnailUrl;
		int m_rows;
		int m_cols;

		JpegView( STORAGE_TYPE storage, String name, String docType, String url, String thumbnailUrl, int rows, int cols, String sopiuid, int frameNum )
		{
			super( storage, name, docType );
			m_url = url;
			m_thumbnailUrl = thumbnailUrl;
			m_rows = rows;
			m_cols = cols;
			m_sopiuid = sopiuid;
			m_frameNum = frameNum;
		}

		@Override public void writeThumbnailTR( int cnt, boolean isHidden, JspWriter out, BrowserInfo browserInfo ) throws IOException
		{
			String thId = "thimg" + cnt;
			// True when the image is at least as wide as tall, e.g. cols 512, rows 256 gives true;
			// scheduler views built with 0 and 0 also give true.
			boolean fixWidth = m_cols >= m_rows;

			writeTRBegin( thId, isHidden, out, browserInfo );
			out.print( " <IMG class=\"thumbimage\" src=\"" + m_thumbnailUrl + "\"" );
			// Scheduler views carry rows 0, since their size is not known here, so their thumbnail
			// is forced to 70 pixels wide.
			if (m_rows == 0)
				out.print("style=\"width: 70px;\"");
			out.print( " onclick=\"showImage( '" + thId + "', '" + m_url + "' );\"" );
			out.print( " onmouseover=\"showPreviewImage( this, '" + m_url + "', " + fixWidth + " );\" " );
			out.print( " onmouseout=\"hidePreviewImage( this ); \"" );
			out.println( ">" );
			writeTREnd( out );
		}

		@Override public String getThumbnailImage( String frameID ) throws IOException
		{
			boolean fixWidth = m_cols >= m_rows;
			StringBuilder res = new StringBuilder(512);
			res.append( " <IMG class=\"thumbimage\" src=\"" + m_thumbnailUrl + "\"" );
			// Unlike writeThumbnailTR, the click goes through attachmentImage.jsp, passing the
			// URL-encoded image URL and the frame id as query parameters.
			res.append( " onclick=\"loadImFrame( '" + frameID + "', '/cases/attachmentImage.jsp?imgName=" + Helper.URLEncodeUTF8(m_url) + "&iframeTD=" + frameID + "')\"" );
			res.append( " onmouseover=\"showPreviewImage( this, '" + m_url + "', " + fixWidth + " );\" " );
			res.append( " onmouseout=\"hidePreviewImage( this ); \"" );
			res.append( ">\n" );
			return res.toString();
		}

		@Override public String getSOPIUID() { return m_sopiuid; }
		@Override public String getURL() { return m_url; }
		public String getThumbnailUrl() { return m_thumbnailUrl; }
	}

	String m_study;
	String m_id;
	/**
	 * When true, m_id is an order ID and only scheduler attachments are collected; when false,
	 * m_id is a study and its PACS objects are added.
	 */
	boolean m_isOrder;
	boolean m_isUID;
	/**
	 * Filled by collectAttachments and never cleared, so a second call appends the same views
	 * again.
	 */
	Vector<AttachmentView> m_visible;
	Vector<AttachmentView> m_hidden;

	/** attachmentID is an Order ID if isOrder == true */
	public ViewAttachments( String study, String attachmentID, boolean isOrder, boolean isUID )
	{
		m_study = study;
		m_id = attachmentID;
		m_isOrder = isOrder;
		m_isUID = isUID;
		m_visible = new Vector<>();
		m_hidden = new Vector<>();
	}

	/**
	 * Both getters return the live vectors, so a caller that changes them changes this object's
	 * lists.
	 */
	public Vector<AttachmentView> getVisibleViews() { return m_visible; }
	public Vector<AttachmentView> getHiddenViews() { return m_hidden; }

	/**
	 * Returns 0 when includePACS is false; otherwise asks for the scheduler count for an order or
	 * the study count otherwise, with a null RMI context, and treats a null count as 0.
	 */
	public int getAttachmentCount( Session session, LOCATION location, boolean includePACS ) throws SQLException, IMException, IOException, ClassNotFoundException, RMIException
	{
		int attCount = 0;

		if( includePACS )
		{
			if( m_isOrder )
			{
				Integer count = AttachmentManager.rmiGetSchedulerAttachmentCount( null, m_study, m_id, m_isOrder, session.getUser().getUserId(), location, true, false );
				if( null != count )
					attCount += count;
			}
			else
			{
				Integer count = AttachmentManager.rmiGetStudyAttachmentCount( null, m_study, session.getUser().getUserId(), location );
				if( null != count )
					attCount += count;
			}
		}

		return attCount;
	}

	/** Collect all the attachments form the study and/or scheduler and puts them into Lists. */
	public boolean collectAttachments( Session session, LOCATION location ) throws SQLException, IMException, IOException, ClassNotFoundException, RMIException
	{
		// Scheduler attachments come from the order itself, or for a study only when this device
		// has a scheduler; otherwise the list stays null and that block is skipped.
		Vector<SchedulerAttachment> schedulerAttachments = null;
		if( m_isOrder )
			schedulerAttachments = AttachmentManager.listAttachments( m_id );
		else if( DotcomConfig.selfDevice().hasScheduler() )
			schedulerAttachments = AttachmentManager.listAttachmentsForStudy( m_id );

		// do the scheduler attachments
		if( schedulerAttachments != null )
		{
			for( Attachment info : schedulerAttachments )
			{
				ACCESS access = AttachmentManager.getAccess( info.getDocType(), session.getUser().getUserId(), location );
				if( access == ACCESS.NO )
					continue;

				AttachmentView view = null;
				Vector<Frame> frames = info.getFrames();
				// Each frame becomes its own view under the attachment's name and doc type;
				// non-PDF frames use the frame URL as both image and thumbnail, with rows and cols
				// 0 and no SOP instance UID.
				for( Frame frame : frames )
				{
					if( info.getType() == TYPE.PDF )
						view = new PdfView( STORAGE_TYPE.SCHEDULER, info.getName(), info.getDocType(), frame.getUrl( session ), info.getName(), null );
					else 
						view = new JpegView( STORAGE_TYPE.SCHEDULER, info.getName(), info.getDocType(), frame.getUrl( session ), frame.getUrl( session ), 0, 0, null, 0 );
					if( access == ACCESS.HIDDEN )
						m_hidden.add( view );
					else
						m_visible.add( view );
				}
			}
		}

		// now collect the study attachments
		if( !m_isOrder )
		{
			// PACS objects are read only for studies.
			Vector<ObjectTableResult> results = AttachmentManager.rmiGetObjectTableResult( null, m_id, "" );
			for( int j = 0; j < results.size(); j++ )
			{
				ObjectTableResult entry = results.get( j );
				String fname = entry.m_fname;
				String sopiuid = entry.m_sopiuid;
				String docType = entry.m_docType;
				ACCESS access = AttachmentManager.getAccess( docType, session.getUser().getUserId(), location );
				if( access == ACCESS.NO )
					continue;

				int frames = entry.m_frames;
				int cols = entry.m_cols;
				int rows = entry.m_rows;

				// An entry with zero frames is shown as a document; its title is read only for the
				// one SOP class UID checked here, any failure keeps the placeholder title, and a
				// null return from rmiGetPdfTitle sets the title to null.
				if( frames == 0 ) // is this a pdf?
				{
					String sopcluid = entry.m_sopcluid;

					String title = "Unrecognized Document Type";
					if( sopcluid.equals( "1.2.840.10008.5.1.4.1.1.104.1" ) )
					{
						try { title = rmiGetPdfTitle( null, m_id, fname ); }
						catch( Throwable e ){ }
					}
					PacsPdfFrame pdfFrame = new PacsPdfFrame( m_id, fname, sopiuid );
					AttachmentView view = new PdfView( STORAGE_TYPE.PACS, fname, docType, pdfFrame.getUrl( session ), title, pdfFrame.m_sopiuid );
					if( access == ACCESS.HIDDEN )
						m_hidden.add( view );
					else
						m_visible.add( view );
				}
				else
				{
					// collect all frames
					for( int i = 1; i <= frames; i++ )
					{
						// Frame numbers run from 1 up to frames inclusive, so frames 3 yields
						// three views for frames 1, 2 and 3, each with a 64 by 64 thumbnail URL.
						PacsJpegFrame jpFrame = new PacsJpegFrame( i, m_id, fname, sopiuid );
						AttachmentView view = new JpegView( STORAGE_TYPE.PACS, fname, docType, jpFrame.getUrl( session ), jpFrame.getThumbnailUrl( session, 64, 64 ), rows, cols, jpFrame.m_sopiuid, jpFrame.m_frameNum );
						if( access == ACCESS.HIDDEN )
							m_hidden.add( view );
						else
							m_visible.add( view );
					}
				}
			}
		}

		// True when either list holds a view, including views left from an earlier call.
		return (!m_visible.isEmpty() || !m_hidden.isEmpty());
	}

	/**
	 * The boolean from collectAttachments is dropped; callers read the visible and hidden lists
	 * instead.
	 */
	public static ViewAttachments createAndCollectVA( Session session, String study, LOCATION location ) throws SQLException, IMException, IOException, ClassNotFoundException, RMIException
	{
		ViewAttachments viewAttachments = createVA( study );
		viewAttachments.collectAttachments( session, location );
		return viewAttachments;
	}

	/**
	 * Reads MAINST and SRCSTUDY for the study UID from the table named by the STUDYTBL setting;
	 * e.g. a row with MAINST 0 and SRCSTUDY "S1" yields a study view over "S1" with isOrder false.
	 */
	public static ViewAttachments createVA( String study ) throws SQLException, IMException
	{
		String sourceStudy = study;
		int mainStatus = -1;

		try( SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams( "SELECT MAINST, SRCSTUDY from " + IMEnvBase.getEnv( "STUDYTBL" ) + " where STYIUID=?", study ); ResultSet rs = sps.executeQuery() )
		{
			if( rs.next() )
			{
				sourceStudy = rs.getString( "SRCSTUDY" );
				mainStatus = rs.getInt( "MAINST" );
			}
		}

		// sourceStudy is null only when a row was found with an empty SRCSTUDY column, and only
		// then is the source study looked up elsewhere.
		if( sourceStudy == null )
			sourceStudy = StudyToolbox.getSourceStudyDB( study );
		// mainStatus stays -1 when no row matches (or is negative if the stored value is), and the
		// given identifier is then handled as an order ID.
		if( mainStatus < 0 )
		{
			String orderId = study;
			boolean isUID = true;
			return new ViewAttachments( study, orderId, true, isUID );
		} else
			return new ViewAttachments( sourceStudy, sourceStudy, false, true );
	}

	/**
	 * On a DB-only device, the owner device is loaded from the store state and the same method is
	 * invoked there by name with study and fname, so its name and parameters must keep matching
	 * that call; an unknown owner throws IMException.
	 */
	public static String rmiGetPdfTitle( RMIContext rmiContext, String study, String fname ) throws IMException, SQLException, IOException, ClassNotFoundException, RMIException
	{
		if( DotcomConfig.selfDevice().isDbOnly() )
		{
			StoreState storestate = new StoreState( study );
			storestate.load();
			String ownerDevice = storestate.getOwnerDevice();
			if( null == ownerDevice )
				throw new IMException( "Ownerdevice could not be detected for study " + study );

			return (String) RMISubstitute.invokeThere( rmiContext, ownerDevice, ViewAttachments.class, "rmiGetPdfTitle", new Object[] { study, fname } );
		}
		else 
		{
			// parse
			try
			{
				DicomParser dp = new DicomParser( study, fname );
				// Returns null when the parse reports failure; any exception while parsing or
				// reading also yields null.
				if( !dp.parse( false, "" ) )
					return null;
				DicomItem item = dp.getDataset();
				// The title is taken from the dataset element at group 0x0042, element 0x0010.
				return item.getElementValue( 0x0042, 0x0010 );
			}
			catch( Throwable e )
			{
				return null;
			}
		}
	}
}
