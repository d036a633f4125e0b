/*
 * Gathers the attachments of a study or an order into view objects that render thumbnail HTML with
 * JavaScript handlers. createVA looks the identifier up in the study table to decide whether it
 * names a study or an order. collectAttachments then lists scheduler attachments and, for studies,
 * PACS objects, checks the user's access per document type, and puts each view in the visible or
 * the hidden vector. PdfView and JpegView write their markup through View's row helpers, and
 * names, titles and URLs placed in quoted JavaScript strings go through jsStringContent.
 */
package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dicom.DicomCache;
import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomParser;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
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
	 * Common face of the document and image views, so the collected vectors can hold both kinds
	 * and pages can render either.
	 */
	public interface AttachmentView
	{	
		public  void writeThumbnailTR( int cnt, boolean isHidden, JspWriter out, BrowserInfo browserInfo ) throws IOException;
		
		/** returns an IMG element with jsp code (no scriptlets) wrapped into it. */
		public String getThumbnailImage( String frameID ) throws IOException;
		public String getURL();
           
                public String getSOPIUID();
	}
	
	/**
	 * Shared data and row markup for one attachment. m_trId is set only when a hidden row is begun
	 * and is read by writeTREnd, so writeTRBegin must run before writeTREnd on the same view.
	 */
	static class View
	{
		String m_name;
		AttachmentManager.STORAGE_TYPE m_storage;
		String m_docType;
		String m_trId;
	
		View( AttachmentManager.STORAGE_TYPE storage, String name, String docType )
		{
			m_storage = storage;
			m_name = name;
			m_docType = docType;
			m_trId = null;
		}
	
		void writeTRBegin( String id, boolean isHidden, JspWriter out, BrowserInfo browserInfo ) throws IOException
		{
			out.print( "<TR" );
			// Hidden rows get an id and an inline style; when isMSIE() is true the style is
			// visibility: collapse instead of display: none.
			if( isHidden )
			{	
				String style = "display: none;";
				if( browserInfo.isMSIE() )
				{	style = "visibility: collapse;";
				}
		
				m_trId = "tr_" + id;
				out.println( " id=\"" + m_trId + "\" style=\"" + style + "\"" );
			}
		
			// The doc type is shown by its display name; it and the name are escaped because they
			// sit in single-quoted JavaScript arguments.
			String dispDocType = jsStringContent(AttachmentManager.getDoctypeDisplayNameFromID(m_docType));
			out.print( "><TD class=\"thumbnail\" id=\"" + id + "\"" );
			out.print( " onMouseOver=\"showToolDiv( event, this, '" + jsStringContent( m_name ) + "', '" + dispDocType + "', '" + m_storage + "' );\"" );
			out.print( " onMouseOut=\"hideToolDiv();\"" );
			out.println( ">" );
		}
	
		void writeTREnd( JspWriter out ) throws IOException
		{   
			Helper.deprecationWarning();
			out.println( "</TD></TR>" );
			// Hidden rows are also pushed onto the page-side hiddenAtts list, by the id set in
			// writeTRBegin.
			if( null != m_trId )
			{ out.println( "<SCRIPT language=\"JavaScript\">hiddenAtts.push( getelementbyid('" + m_trId + "') )</SCRIPT>" );
			}
		}

		public String getName()
		{	return m_name;
		}
		
	
	}
	
	/**
	 * One document attachment: clicking the icon opens m_url, and hovering shows m_title as text.
	 */
	public static class PdfView extends View implements AttachmentView
	{
		String m_url;
		String m_title;
                public final String m_sopiuid;
		
		PdfView( AttachmentManager.STORAGE_TYPE storage, String name, String docType, String url, String title, String sopiuid )
		{	super( storage, name, docType );
			m_url = url;
			m_title = title;
                        m_sopiuid=sopiuid;
		}
		
		@Override
		public void writeThumbnailTR( int cnt, boolean isHidden, JspWriter out, BrowserInfo browserInfo ) throws IOException
		{
			// cnt keeps the cell id unique among rows, e.g. cnt 3 gives thdoc3.
			String thId = "thdoc" + cnt;
			writeTRBegin( thId, isHidden, out, browserInfo );
			
			out.print( " <IMG src=\"/cases/art/pdfDoc.gif\" width=24 height=32" );
			out.print( " onclick=\"showDoc( '" + thId + "', '" + jsStringContent( m_url ) + "')\"" );
			out.print( " onmouseover=\"showPreviewDoc( this, '" + jsStringContent( m_title ) + "' );\"" );
			out.print( " onmouseout=\"hidePreviewDoc( this );\"" );
			out.println( ">" );
			
			writeTREnd( out );
		}

		/**
		 * Returns markup that loads the document into the frame named frameID, instead of writing
		 * a table row.
		 */
		@Override
		public String getThumbnailImage( String frameID ) throws IOException
		{  StringBuilder res = new StringBuilder( 512 );
			
			res.append( " <IMG src=\"/art/img/pdf_icon.png\"" );
			res.append( " class='" + "thumbimage" + "'" );
			res.append( " onclick=\"loadImFrame( '" + jsStringContent( frameID ) + "', '" + jsStringContent( m_url ) + "')\"" );
			res.append( " onmouseover=\"showTextualPreview( this, '" + jsStringContent( m_title ) + "' )\"" );
			res.append( " onmouseout=\"hideTextualPreview()\"" );
			res.append( ">\n" );	
			
			return res.toString();	
		}

                @Override
                public  String getSOPIUID()
                {   return m_sopiuid;
                }
                
                public String getURL()
                {	return m_url;
                }

		
	}
	
	/**
	 * One image frame. m_rows and m_cols hold the rows and cols values of the PACS object and are
	 * 0 for scheduler images.
	 */
	public static class JpegView extends View implements AttachmentView
	{     public final String m_sopiuid;
                public final int m_frameNum;

		String m_url;
		String m_thumbnailUrl;
		int m_rows;
		int m_cols;
		
		JpegView( AttachmentManager.STORAGE_TYPE storage, String name, String docType,
				  String url, String thumbnailUrl, int rows, int cols, String sopiuid, int frameNum )
		{	super( storage, name, docType );
			m_url = url;
			m_thumbnailUrl = thumbnailUrl;
			m_rows = rows;
			m_cols = cols;
                        m_sopiuid=sopiuid;
                        m_frameNum=frameNum;
		}
		
		@Override
		public void writeThumbnailTR( int cnt, boolean isHidden, JspWriter out, BrowserInfo browserInfo ) throws IOException
		{
			String thId = "thimg" + cnt;
			// True when cols is at least rows, e.g. cols 640 and rows 480; scheduler images with 0
			// and 0 also give true.
			boolean fixWidth = ( m_cols >= m_rows );

			writeTRBegin( thId, isHidden, out, browserInfo );

			out.print( " <IMG class=\"thumbimage\" src=\"" + Helper.htmlEncode( m_thumbnailUrl ) + "\"" );
			// Scheduler images, created with rows 0, get a fixed 70px width.
			if( m_rows == 0 )
			{	out.print( "style=\"width: 70px;\"" );
			}
			out.print( " onclick=\"showImage( '" + thId + "', '" + jsStringContent( m_url ) + "' );\"" );
			out.print( " onmouseover=\"showPreviewImage( this, '" + jsStringContent( m_url ) + "', " + fixWidth + " );\" " );
			out.print( " onmouseout=\"hidePreviewImage( this ); \"" );
			out.println( ">" );
			
			writeTREnd( out );
		}
		
		@Override
		public String getThumbnailImage( String frameID ) throws IOException
		{	boolean fixWidth = ( m_cols >= m_rows );
		
			StringBuilder res = new StringBuilder( 512 );
			res.append( " <IMG class=\"thumbimage\" src=\"" + Helper.htmlEncode( m_thumbnailUrl ) + "\"" );
			// The click loads attachmentImage.jsp with the image URL UTF-8 URL-encoded into
			// imgName and the frame id in iframeTD; the whole URL is then escaped for the
			// JavaScript string.
			res.append( " onclick=\"loadImFrame( '" + jsStringContent( frameID ) + "', '" + jsStringContent( "/cases/attachmentImage.jsp?imgName=" + Helper.URLEncodeUTF8(m_url) + "&iframeTD="+frameID ) + "')\"" );
			res.append( " onmouseover=\"showPreviewImage( this, '" + jsStringContent( m_url ) + "', " + fixWidth + " );\" " );
			res.append( " onmouseout=\"hidePreviewImage( this ); \"" );
			res.append( ">\n" );
			
			return res.toString();
		}

                @Override
                public String getSOPIUID()
                {   return m_sopiuid;
                }

                public String getURL()
                {	return m_url;
                }

                public String getThumbnailUrl()
                {   return m_thumbnailUrl;
                }
	}
		
	/**
	 * m_study and m_id name the study or order being viewed; for a study, createVA sets both to
	 * the source study. m_isOrder selects the scheduler order listing and skips PACS objects.
	 */
	String m_study;
	String m_id;    				
	boolean m_isOrder;
	boolean m_isUID;
		
	/**
	 * collectAttachments appends to these vectors without clearing them, so repeated calls add to
	 * earlier results.
	 */
	Vector<AttachmentView> m_visible;
	Vector<AttachmentView> m_hidden;
		
        public ViewAttachments( String study, String id, boolean isOrder, boolean isUID )
        {	m_study = study;
		m_id = id;
                m_isOrder = isOrder;
		m_isUID = isUID;
		m_visible = new Vector<AttachmentView>();
		m_hidden = new Vector<AttachmentView>();
	}

	public Vector<AttachmentView> getVisibleViews()
	{	return m_visible;
	}
		
	public Vector<AttachmentView> getHiddenViews()
	{	return m_hidden;
	}

	/**
	 * Counts only attachments reached through RMI, and returns 0 when includePACS is false; a null
	 * count from either call adds nothing.
	 */
	public  int getAttachmentCount( Session session, AttachmentManager.LOCATION location, boolean includePACS ) throws SQLException, IMException, IOException, ClassNotFoundException, RMIException
	{
		int attCount = 0;

		if( includePACS )
		{
			if( m_isOrder )
			{	
				Integer count = AttachmentManager.rmiGetSchedulerAttachmentCount( null, m_study, m_id, m_isOrder, session.getUser().getUserId(), location, Boolean.TRUE, Boolean.FALSE );
				if( count != null )
				{	attCount += count.intValue();
				}
			}
			else
			{	
				Integer count = AttachmentManager.rmiGetStudyAttachmentCount( null, m_study, session.getUser().getUserId(), location );
				if( count != null )
				{	attCount += count.intValue();
				}	
			}
		}
		
		return attCount;	
	}

	@SuppressWarnings("deprecation")
	public boolean collectAttachments( Session session, AttachmentManager.LOCATION location ) throws SQLException, IMException, IOException, ClassNotFoundException, RMIException
	{
		
		Vector<AttachmentManager.SchedulerAttachment> schedulerAttachments = null;

		// Orders list their scheduler attachments by id; studies do so only when this device has a
		// scheduler.
		if( m_isOrder )
		{ 	schedulerAttachments = AttachmentManager.listAttachments( m_id );
		}
		else if ( DotcomConfig.selfDevice().hasScheduler())
                {   schedulerAttachments = AttachmentManager.listAttachmentsForStudy( m_id  );
                }
		
		if( schedulerAttachments != null )
		{
			for( AttachmentManager.Attachment info : schedulerAttachments )
			{
				AttachmentManager.ACCESS access = AttachmentManager.getAccess( info.getDocType(), session.getUser().getUserId(), location);
				// Doc types with no access are skipped; HIDDEN access sends views to m_hidden, and
				// any other access sends them to m_visible.
				if(access == AttachmentManager.ACCESS.NO) continue;			
				AttachmentView view = null; 
										
				Vector<AttachmentManager.Frame> frames = info.getFrames();
				// Each frame of a scheduler attachment becomes its own view. Documents use the
				// attachment name as title; images use the frame URL as both image and thumbnail,
				// with rows and cols 0.
				for( AttachmentManager.Frame frame : frames )
				{
					if( info.getType() == AttachmentManager.TYPE.PDF )
					{	view = new PdfView( AttachmentManager.STORAGE_TYPE.SCHEDULER, info.getName(), info.getDocType(), frame.getUrl(session), info.getName(), null );
					}
					else
					{	view = new JpegView( AttachmentManager.STORAGE_TYPE.SCHEDULER, info.getName(), info.getDocType(), frame.getUrl(session), frame.getUrl(session), 0, 0, null, 0 );
					}
					
					if(access == AttachmentManager.ACCESS.HIDDEN) m_hidden.add( view );
					else m_visible.add( view );
					
				}
			}
		}
		
		// PACS objects are read only for studies, from the object table for m_id.
		if( !m_isOrder )
		{	
			Vector<AttachmentManager.ObjectTableResult> results = AttachmentManager.rmiGetObjectTableResult( null, m_id, "");
			for(int j=0; j<results.size(); j++) {
				AttachmentManager.ObjectTableResult entry = results.get(j);
				String fname = entry.m_fname;
                                String sopiuid = entry.m_sopiuid;
				String docType = entry.m_docType;				
				AttachmentManager.ACCESS access = AttachmentManager.getAccess( docType, session.getUser().getUserId(), location );
					
				if( (access == AttachmentManager.ACCESS.NO) ) continue;
					
				int frames = entry.m_frames;
				int cols = entry.m_cols;
				int rows = entry.m_rows;

				// Objects with zero frames become document views. Others get one JpegView per
				// frame, numbered from 1, each with a 64 by 64 thumbnail; e.g. 3 frames give views
				// for frames 1, 2 and 3.
				if( frames == 0 )
				{
					String sopcluid = entry.m_sopcluid;
					String title = "Unrecognized Document Type";

					// Only objects whose m_sopcluid equals this value get a title lookup; any
					// exception keeps the default title.
					if(sopcluid.equals("1.2.840.10008.5.1.4.1.1.104.1")){
						try{	
							title = rmiGetPdfTitle(null, m_id, fname);
						}
						catch(Throwable e){
							//if can't get a title, fall back to Unrecognized
						}
					}

					AttachmentManager.PacsPdfFrame pdfFrame = new AttachmentManager.PacsPdfFrame(m_id, fname, sopiuid);
					AttachmentView view = new PdfView( AttachmentManager.STORAGE_TYPE.PACS, fname, docType, pdfFrame.getUrl(session), title, pdfFrame.m_sopiuid );
					
					if(access == AttachmentManager.ACCESS.HIDDEN) m_hidden.add( view );
					else m_visible.add( view );
				}
				else
				{
					for( int i=1; i<=frames; i++ )
					{
						AttachmentManager.PacsJpegFrame jpFrame = new AttachmentManager.PacsJpegFrame(i, m_id, fname, sopiuid);
						AttachmentView view = new JpegView( AttachmentManager.STORAGE_TYPE.PACS, fname, docType,
								jpFrame.getUrl(session), jpFrame.getThumbnailUrl(session, 64, 64),
								rows, cols, jpFrame.m_sopiuid , jpFrame.m_frameNum);
						
						if(access == AttachmentManager.ACCESS.HIDDEN) m_hidden.add( view );
						else m_visible.add( view );
						
					}
				}
			}
		}
		// True when at least one view, visible or hidden, is held.
		return !m_visible.isEmpty() || !m_hidden.isEmpty();
	}

	public static ViewAttachments createAndCollectVA(Session session, String study, AttachmentManager.LOCATION location)
			throws SQLException, IMException, IOException, ClassNotFoundException, RMIException
	{	
		ViewAttachments viewAttachments = createVA(study);
		viewAttachments.collectAttachments(session, location);
		return viewAttachments;
	}

	/**
	 * Decides between order and study by whether the study table has a row for the given
	 * identifier.
	 */
	public static ViewAttachments createVA(String study) throws SQLException, IMException
	{
		String sourceStudy=study;
		int    mainStatus=-1;
		try ( SmartPreparedStatement sps=EPDBConnector.getCachedSpsWithParams("SELECT MAINST, SRCSTUDY from "+IMEnvBase.getEnv("STUDYTBL")+" where STYIUID=?",study);
		      ResultSet rs=sps.executeQuery() )
                {   if( rs.next() ) 
                    {
	           sourceStudy=rs.getString("SRCSTUDY");
	           mainStatus=rs.getInt("MAINST");
                    }
		}
		// A row whose SRCSTUDY is null falls back to the StudyToolbox lookup; with no row,
		// sourceStudy stays the given id.
		if( sourceStudy == null )
		{	sourceStudy = StudyToolbox.getSourceStudyDB(study);
		}
			
		// mainStatus stays below 0 when no row was found or MAINST is negative. The id is then
		// treated as an order, keyed by the given value rather than a source study.
		if( mainStatus < 0 )
		{	// we have no such study, probably, so this is an order.
			String orderId = study;
			boolean isUID = true;			
			return new ViewAttachments( study, orderId, true, isUID );
		}
		else
		{
			// we have the study.
                    
			return new ViewAttachments( sourceStudy, sourceStudy, false, true );
                        
		}
			
	}

	/** escapes a value for use inside a single-quoted JavaScript string within an HTML attribute. */
	private static String jsStringContent( String s )
	{	if( s == null )
		{	return "";
		}
		StringBuilder sb = new StringBuilder( s.length() + 16 );
		for( int i = 0; i < s.length(); i++ )
		{	char c = s.charAt( i );
			if( Character.isLetterOrDigit( c ) || c == ' ' || c == '.' || c == '_' || c == '-' || c == '/' || c == ',' || c == ':' )
			{	sb.append( c );
			}
			else
			{	sb.append( String.format( "\\u%04x", (int) c ) );
			}
		}
		return sb.toString();
	}

	public static String rmiGetPdfTitle(RMIContext rmiContext, String study, String fname) throws IMException, SQLException, IOException, ClassNotFoundException, RMIException {
		// On a database-only device, the call is forwarded by RMI to the study's owner device,
		// which runs this same method; an unknown owner throws IMException.
		if(DotcomConfig.selfDevice().isDbOnly()) {
			StoreState storestate=new StoreState(study);
			storestate.load();
			String ownerDevice=storestate.getOwnerDevice();
			if(null==ownerDevice) {
				throw new IMException("Ownerdevice could not be detected for study "+study);
			}		
			return (String)RMISubstitute.invokeThere(rmiContext,ownerDevice,ViewAttachments.class, "rmiGetPdfTitle", new Object[]{ study, fname });
		}
		// When the study is mounted more than once, the path carried by IMMultipleMountException
		// is used.
		String studyDir = null;
		try {
			studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
		} catch (IMMultipleMountException e) {
			studyDir = e.getPath();
		}
		// Returns element (0x42,0x10) of the file's dataset, or null on any failure. A null title
		// reaches the view, where jsStringContent renders it empty.
		try {
			DicomParser dp = DicomCache.getDicomDump(studyDir+"/"+fname);
			DicomItem item = dp.getDataset();
			return item.getElementValue(0x42, 0x10);
		} catch (Throwable t) {
			return null;
		}
	}
}
