/*
 * Renders a strip of clickable entries for one study, choosing attachments, reports or notes by
 * the elementType property. check requires an iframe property that names an Iframe in the layout
 * tree, and a non-empty elementType. getNonXmlEditingHtml reads the study UID from the data source
 * and emits one anchor or div per element, each with an id from a running counter. It ends with a
 * script that fills textPreviewContent and calls initSei. The property map and order list built in
 * the static block drive the properties form, and XML reading and writing use the
 * studyElementIterator tag.
 */
package mellevex.layout;

import com.calretro.rmisubstitute.call.singlestudy.ParseReportCall;

import mellevex.dcprocessing.StudyNotes;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.JspSession;
import mellevex.jsputil.ViewAttachments;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.ValTokenizer;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class StudyElementIterator extends ChildlessLayoutPart {

	public static final String TAG = "studyElementIterator";

	private static final String ELEMENTTYPE = "elementType";
		private static final String REPORTELEMENT = "reports";
		private static final String ATTACHMENTELEMENT = "attachments";
		private static final String NOTEELEMENT = "notes";
	public static final String IFRAME = "iframe";	

	/**
	 * elementType maps to the list of its three accepted values; every other property maps to an
	 * empty string.
	 */
	private static final Map<String,Object> VALIDPROPS;
	/**
	 * Order in which properties are listed in the properties form; each static step adds to this
	 * list and to VALIDPROPS together, so they stay in step.
	 */
	private static final List<String> PROPSLIST = new ArrayList<String>();
	static {
		VALIDPROPS = new HashMap<String,Object>();

		List<String> types = new Vector<String>();
		types.add( ATTACHMENTELEMENT );
		types.add( NOTEELEMENT );
		types.add( REPORTELEMENT );
		VALIDPROPS.put( ELEMENTTYPE, types );
		PROPSLIST.add( ELEMENTTYPE );

		VALIDPROPS.put( IFRAME, "" );
		PROPSLIST.add( IFRAME );

   	VALIDPROPS.put( "styleClass", "" );
		PROPSLIST.add( "styleClass" );   
 
		VALIDPROPS.put( "id", "" );
		PROPSLIST.add( "id" );
	}

	/**
	 * True only when elementType is notes; the same test picks the notesPanel class and the flag
	 * passed to initSei in the rendered HTML.
	 */
	public boolean isVertical() {
		return NOTEELEMENT.equals(getProperty( ELEMENTTYPE, "" ));
	}

	/**
	 * Runs the inherited checks first, then requires iframe to be non-empty and to name a
	 * descendant of the layout root that is an Iframe, then requires elementType. A missing id and
	 * an id naming some other part type fail with the same message. An unknown elementType is not
	 * rejected here and later renders only a placeholder line.
	 */
	public void check (JspSession js) throws IMException {
		super.check( js );
		String iframeID = getProperty( IFRAME, "" );
		if ("".equals( iframeID )) {
			throw new IMException( "A required property is not filled: " + IFRAME );
		}
		LayoutPart iframe = getRoot().getDescendant( iframeID );
		if (iframe == null || !(iframe instanceof Iframe) ) {
			throw new IMException( "Invalid Iframe reference: " + iframeID );
		}
		if ("".equals( getProperty( ELEMENTTYPE, "" ))) {
			throw new IMException( "A required property is not filled: " + ELEMENTTYPE );
		}
	}

	public StudyElementIterator( LayoutPart parent ) {
		super( parent, VALIDPROPS );
	}

	/**
	 * Builds the whole fragment in one pass: a wrapper table and panel div, the elements of the
	 * configured type, then a script block. Each type branch catches any Throwable and writes an
	 * error line with the exception text inside an HTML comment. A failing lookup therefore still
	 * yields a closed table and the trailing script.
	 */
	public String getNonXmlEditingHtml (JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
		StringBuilder result = new StringBuilder();
		String elementType = getProperty( ELEMENTTYPE, "" );
		boolean isNote = NOTEELEMENT.equals( elementType );

		String stylePart = getProperty( "styleClass" );
		// A non-empty styleClass gets a leading space so it can follow the base class; e.g. wide
		// yields class 'iteratorPanel wide'.
		if (stylePart != null && stylePart.length() > 0) stylePart = " " + stylePart;
		else stylePart = "";

		result.append( "<table cellspacing=0 cellpadding=0 class='iteratorWrapperTable'><tr><td>" );
		result.append( "<div class='" + (isNote ? "notesPanel" : "iteratorPanel")+stylePart + "' id='" + getID() + "_contentPanel'>" );
		// When the SYUI value is null, studyParam and studyScript are null too, and concatenation
		// writes the text null into URLs and script calls.
		String study = dataSource.getValue( new FieldPointer( EntryLayoutFactory.studyTable, "SYUI" ) );
		String studyParam = study == null ? null : Helper.URLEncodeUTF8( study );
		String studyScript = study == null ? null : Helper.htmlEncode( study, false, true );
		String iframeID = getProperty( IFRAME, "" );
		// Maps element ids to full texts for hover previews; the report and note branches fill it,
		// attachments add nothing, and it is written to textPreviewContent at the end.
		Map<String,String> previewTexts = new HashMap<String, String>();
		// Absolute link prefix for dragging: scheme erad, or erads on secure requests, followed by
		// the HTTP host with its first seven characters removed.
		String hrefPref = "erad" + (js.m_requestInfo.isSecure() ? "s":"" ) + "://" + js.m_requestInfo.getHttpHost().substring( 7 );

		// Counter shared by whichever branch runs, giving ids of the form <id>_elementN; e.g. the
		// third element of part p gets p_element2.
		int elementPointer = 0;
		if (ATTACHMENTELEMENT.equals( elementType )) {
			try {
				ViewAttachments viewAttachments = ViewAttachments.createAndCollectVA( js.m_session, study, AttachmentManager.LOCATION.PATIENTFOLDER );
				Vector<ViewAttachments.AttachmentView> allViews = viewAttachments.getVisibleViews();
				// Hidden views are appended after the visible ones, so the strip shows both kinds,
				// visible first.
				allViews.addAll (viewAttachments.getHiddenViews());
				if (allViews.size() == 0) 
					result.append( "\tThere are no attachments for this study.\n" );
				else {
					for (ViewAttachments.AttachmentView av : allViews) {
						String sopiuid = av.getSOPIUID( );
						String url = "";
						// The link target depends on the view: without a SOP instance UID it is a
						// scheduler attachment, a JpegView also carries its frame number, and any
						// other view with a UID goes to the PDF endpoint.
						if (sopiuid == null) 
							url = "/schedulerAttachment?cStudy=" + studyParam + "&url=" + Helper.URLEncodeUTF8( av.getURL( ) );
						else if (av instanceof ViewAttachments.JpegView) {
							url = "/pacsImageAttachment?cStudy=" + studyParam + "&cSopiuid=" + Helper.URLEncodeUTF8( av.getSOPIUID( ) )
								+ "&cFrameNum=" + ((ViewAttachments.JpegView)av).m_frameNum
								+ "&url=" + Helper.URLEncodeUTF8( av.getURL( ) );
						} else 
							url = "/pacsPdfAttachment?cStudy=" + studyParam + "&cSopiuid=" + Helper.URLEncodeUTF8( av.getSOPIUID( ) )
									+ "&url=" + Helper.URLEncodeUTF8( av.getURL( ) );
						// Returning false from onclick stops a click from following the link. The
						// URL is exposed for dragging: through dataTransfer in Internet Explorer,
						// through the href elsewhere.
						result.append( "<a onclick=\"return false;\" id='" + getID() + "_element" + elementPointer++ + "' " );
						if (js.m_browserInfo.isMSIE()) result.append( "href=\"#\" ondragstart=\"event.dataTransfer.setData('Text', '" + hrefPref + url + "' )\">" );
						else result.append( "href=\"" + hrefPref + url + "\" )\">" );
						result.append( av.getThumbnailImage( iframeID ) );
						result.append( " </a>\n" );
					}
				}
			} catch ( Throwable th ) {
					result.append( "\tAn error occured while collecting attachments." );
					result.append( "\n<!--" + Helper.toString( th ) + "-->\n" );
			}
		} else if (REPORTELEMENT.equals( elementType )) {
			try {
				// Reports are read for the session variable sourceStudy, a separate value from the
				// data-source study used in the links' cStudy parameter.
				String sourceStudy = js.getSessionVariable( "sourceStudy" );
				String sourceStudyScript = sourceStudy == null ? null : Helper.htmlEncode( sourceStudy, false, true );
				// The result holds two lists, interpretations and externals, whose entries are
				// read as Properties below.
				ParseReportCall.Result drp = RMISubstitute.invoke( js.m_session, 
							new ParseReportCall( ParseReportCall.Mode.PROCESSED, sourceStudy, false ) );
				// The no-report text appears only when both lists are empty.
				if (drp.getInterpretations().size() == 0 && drp.getExternals().size() == 0) {
					result.append( "\tThere is no report for this study.\n" );
				} else {
					for (int i=0; i<drp.getInterpretations().size(); i++) {
						Properties interpretation = (Properties)drp.getInterpretations().get( i );

						String intid = interpretation.getProperty( "intid" );
						String text = interpretation.getProperty( "text" );
						// Interpretation preview keys use the intid property, while externals are
						// keyed by their position.
						String id = "srtDoc_Icon_" + intid;
						previewTexts.put( id, text );

						// Interpretations are addressed by their non-negative index i, and
						// externals by negative indexes below, so one endpoint serves both.
						String url = "/reportInterpretation?cStudy=" + studyParam + "&cIndex=" + i;
						result.append( "<a onclick=\"return false;\" id='" + getID() + "_element" + elementPointer++ + "' " );
						if (js.m_browserInfo.isMSIE())
							result.append( "href=\"#\" ondragstart=\"event.dataTransfer.setData('Text', '" + hrefPref + url + "' )\">" );
						else 
							result.append( "href=\"" + hrefPref + url + "\" )\">" );

						// The figure value is split on newlines, and any line starting with ID
						// marks a key image, switching the icon to locked_report_icon.png; the
						// scan stops at the first match.
						boolean hasKeyImage = false;
						String figure = interpretation.getProperty( "figure" );
						if (figure != null) {
							ValTokenizer images = new ValTokenizer( figure, '\n' );
							while (images.hasMoreTokens()) {
								String line = images.nextToken();
								if (line.startsWith( "ID" )) {
									hasKeyImage = true;
									break;
								}
							}
						}

						result.append( " <IMG src=\"/art/img/" + (hasKeyImage ? "locked_" : "") + "report_icon.png\" class='thumbimage2' id=\"" + id + "\"" );
						// showSrt receives the encoded source study, the same index i used in the
						// URL, and the iframe id.
						result.append( " onclick=\"showSrt( '" + sourceStudyScript + "', '" + i + "', '" + iframeID + "')\"" );
						result.append( " onmouseover=\"showTextualPreview( this )\"" );
						result.append( " onmouseout=\"hideTextualPreview()\"" );
						result.append( "></a>\n" );
					}
					for (int i=0; i<drp.getExternals().size(); i++) {
						Properties external = (Properties)drp.getExternals().get( i );

						String text = external.getProperty( "text" );
						String id = "srExt_Icon_" + i;
						previewTexts.put( id, text );

						// External i maps to index -(i+1), so the first external is -1 and the
						// second -2, never colliding with interpretation indexes 0 and up.
						String url = "/reportInterpretation?cStudy=" + studyParam + "&cIndex=" + -(i+1);
						result.append( "<a onclick=\"return false;\" id='" + getID() + "_element" + elementPointer++ + "' " );
						if (js.m_browserInfo.isMSIE()) result.append( "href=\"#\" ondragstart=\"event.dataTransfer.setData('Text', '" + hrefPref + url + "' )\">" );
						else result.append( "href=\"" + hrefPref + url + "\" )\">" );
						result.append( " <IMG src=\"/cases/art/srExt.gif\" class='thumbimage' id=\"" + id + "\"" );
						// -1*i-1 equals -(i+1), matching the URL index above.
						result.append( " onclick=\"showSrt( '" + sourceStudyScript + "', '" + (-1*i-1) + "', '" + iframeID + "')\"" );
						result.append( " onmouseover=\"showTextualPreview( this )\"" );
						result.append( " onmouseout=\"hideTextualPreview()\"" );
						result.append( "></a>\n" );
					}
				}
			} catch ( Throwable th ) {
					result.append( "\tAn error occured while reading report." );
					result.append( "\n<!--" + Helper.toString( th ) + "-->\n" );
			}
		} 
		else if (isNote) {
			try {
				// Notes are looked up by the data-source study UID, not by sourceStudy.
				Vector<StudyNotes.Note> notes = StudyNotes.getNotes( study );
				for (int i=notes.size() - 1; i >= 0; i--) { // most recent first
					StudyNotes.Note note = notes.get( i );
					String text = note.getText();
					// The element id serves as both the div id and the preview key, so hovering
					// shows the full note text while the div shows a shortened line.
					String id = getID() + "_element" + elementPointer++;
					previewTexts.put( id, text );

					// The timestamp's milliseconds are split into date and time parts and
					// formatted by the DA_TM type's display method for this session.
					String dtDisp = ((IMTypeDA_TM) IMType.getTypeFor( "DA_TM" )).displayTextFromTypes( js.m_session, 
						Helper.longToDate( note.getTimestamp().getTime() ), Helper.longToTime( note.getTimestamp().getTime() ) );
					String name = IMTypePN.displayOrdinaryText( js.m_session, note.getUserName() );
					if (name.length() == 0) name = "[" + note.getUserId() + "]"; 

					//just the first line
					int p = text.indexOf( '\n' );
					if (p>-1) text = text.substring( 0, p-1 );
					// A line over 50 characters is cut to 50 and gets an ellipsis; e.g. a
					// 60-character line shows its first 50 plus "...".
					if (text.length() > 50) 
						text = text.substring( 0, 50 ) + "...";

					result.append( "<Div id=\"" + id + "\" class=note" );
					// showNote receives the encoded study, the HTML-encoded note id and the iframe
					// id.
					result.append( " onclick=\"showNote( '" + studyScript + "', '" + Helper.htmlEncode( String.valueOf( note.getId() ), false, true ) + "', '" + iframeID + "')\"" );
					result.append( " onmouseover=\"showTextualPreview( this )\"" );
					result.append( " onmouseout=\"hideTextualPreview()\"" );
					result.append( "><span class='date'>" + dtDisp + " " + Helper.htmlEncode( String.valueOf( note.getUserId() ) ) + "</span><br>" + Helper.htmlEncode( text ) + "</div>" );

				}
			} catch ( Throwable th ) {
					result.append( "\tAn error occured while gathering notes." );
					result.append( "\n<!--" + Helper.toString( th ) + "-->\n" );
			}
		} else {
			// Any other elementType value only produces a placeholder line.
			result.append( "\tStudyElements of type \"" + getProperty(ELEMENTTYPE) + "\" will be here.\n" );
		}
		result.append( "</div></td></tr></table>\n" );

		//output the previewTexts
		result.append( "<SCRIPT language=\"JavaScript\">\n" );
		// Each preview text is HTML-encoded with the same flags as the script arguments, then
		// assigned into the page-level textPreviewContent map under its element id.
		if (previewTexts.size() > 0) {
			for (String id : previewTexts.keySet()) {
				result.append( "textPreviewContent[ '" + id + "' ] = '" + Helper.htmlEncode( previewTexts.get( id ), false, true ) + "';\n" );
			}
		}

		// The initSei call comes after the panel markup in document order and passes the part id
		// with isNote written as true or false.
		result.append( "initSei('" + getID() + "', " + isNote + ");" );
		result.append( "</SCRIPT>\n\n" );
		return result.toString();	
	}

	public String generateXML (String prefix) {
		return generateXML( prefix, TAG );
	}
	
	public String getPropertiesForm (JspSession js, String prefix) {
		return getPropertiesForm ( js, prefix, VALIDPROPS, PROPSLIST, null );
	}
	
	public void parseXML (JspSession js, String firstLine, BufferedReader input) throws IMException {
		parseXML ( js, firstLine, input, TAG );
	}	

	protected StudyElementIterator createCloneInstance( LayoutPart parent ) {
		return new StudyElementIterator( parent );
	}
}
