/*
 * Maps a stored document to an icon and a text label by its SOP class UID, falling back to an "SR"
 * file name prefix, and renders it as HTML. print writes an IMG tag, wrapped in a link to
 * FullWindow_ when the dump right is held, or in a span that shows a delete tool when the document
 * may be deleted. get applies the same matching to build a DocumentIcon object, with partly
 * different icon names. Each print call records whether it ended with a BR tag, which
 * hasTrailingBr reports afterwards.
 */
package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.DocumentIcon;

import mellevex.imsession.IMEnvBase;

import java.io.IOException;
import java.io.Writer;

public class QuickViewIconPrinter {
	
	/**
	 * Passed to FullWindow_ as its first argument in the generated link.
	 */
	String m_redirectHost;
	Writer m_out;
	boolean m_hasDumpRight;
	boolean m_hasDeleteRight;
	/**
	 * Holds the result of the most recent print call only; it is false before the first call.
	 */
	boolean m_hasTrailingBr;
	
	public QuickViewIconPrinter( Writer out, String redirectHost, boolean hasDumpRight, boolean hasDeleteRight ) {
		m_out = out;
		m_redirectHost = redirectHost;
		m_hasDumpRight = hasDumpRight;
		m_hasDeleteRight = hasDeleteRight;
		m_hasTrailingBr = false;
	}
	
	/**
	 * Writes to the Writer given at construction.
	 */
	public String print( String study, String fname, String sopClassUID, String imnumber, boolean isInSeries ) throws IOException {
		return print( m_out, study, fname, sopClassUID, imnumber, isInSeries );
	}
	
	public String print( Writer out, String study, String fname, String sopClassUID, String imnumber, boolean isInSeries ) throws IOException {
		// Dots become underscores, so "IM.1.2" gives "IM_1_2", passed to the JavaScript calls as
		// the window name.
		String wname = fname.replace('.', '_');
		String icon = "unknownDoc.gif";
		String info = "unrecognized file";
		// A line break follows the icon unless it is part of a series; SRt files also suppress it
		// below.
		boolean isPrintBR = ! isInSeries;
		boolean isDeletable = m_hasDeleteRight;
		
		// The UID checks come first, so the file name prefix is consulted only when no UID
		// matches. sopClassUID must be non-null, since equals is called on it.
		if ( sopClassUID.equals(IMEnvBase.getEnv("PBREPORT_SOPCLASS")) ) {
			info = "study info file";
			icon = "prb_doc";
			isDeletable = false;
		} else if ( sopClassUID.equals(IMEnvBase.getEnv("PBDICTATION_SOPCLASS")) ) {
			info = "dictation file";
			icon = "dict.gif";
			isDeletable = false;
		} else if ( sopClassUID.equals("1.2.840.10008.5.1.4.1.1.66") ) {
			info = "RAW data";
			icon = "doc";
		} else if ( sopClassUID.equals("1.2.840.10008.5.1.4.1.1.104.1") ) {
			info = "PDF document";
			icon = "pdf_doc";
		} else if ( sopClassUID.equals("1.2.840.10008.5.1.4.1.1.11.1") ) {
			info = "Presentation state object";
			icon = "psg_doc";
		} else if ( sopClassUID.equals("1.2.840.10008.5.1.4.1.1.88.50") ) {
			info = "Mammography CAD SR object";
			icon = "srCAD.gif";
		} else if ( fname.startsWith("SR") ) {
			info = "structured report file";
			if ( fname.startsWith("SRt") ) {
				icon = "srt_doc";
				isPrintBR = false;
				isDeletable = false;
			} else
				icon = "srExt.gif";
			// Only structured report labels get the image number, for example "structured report
			// file #3".
			if ( imnumber != null )
				info += " #" + imnumber;
		}
		
		// Every value placed inside the generated JavaScript is encoded, so quotes in a study or
		// file name cannot end the string or the attribute.
		String jsHost = jsString( m_redirectHost );
		String jsStudy = jsString( study );
		String jsFname = jsString( fname );
		String jsWname = jsString( wname );
		
		if ( m_hasDumpRight ) {
			out.write( "<A href=\"JavaScript:FullWindow_( '"+jsHost+"', '"+jsStudy+"', '"+jsFname+"', '0', '"+jsWname+"', '0', '0' );\" " );
			out.write( "onMouseOver=\"window.status='"+jsString( info )+"';" );
			// The delete tool is attached to the hover handler only for deletable documents;
			// report and dictation files and SRt files are never deletable.
			if ( isDeletable )
				out.write( " showToolDiv( 'icon', event, this, '"+jsStudy+"', '"+jsFname+"', '0', '0', '0', '"+jsWname+"' );" );
			out.write( "return true;\" " );
			if ( isDeletable )
				out.write( "onMouseOut=\"hideToolDiv( 'icon' );\"" );
			out.write( ">" );
		} else if ( isDeletable ) {
			out.write( "<SPAN style=\"cursor: pointer;\" " );
			out.write( "onMouseOver=\"showToolDiv( 'icon', event, this, '"+jsStudy+"', '"+jsFname+"', '0', '0', '0', '"+jsWname+"' );\" " );
			out.write( "onMouseOut=\"hideToolDiv( 'icon' );\">" );
		}
		
		// The label is HTML-encoded for the alt attribute, not JavaScript-encoded.
		out.write( "<IMG src=\"art/"+icon+"\" width=24 height=32 alt=\""+htmlAttr( info )+"\" border=0>" );
		if ( m_hasDumpRight )
			out.write( "</A>" );
		else if ( isDeletable )
			out.write( "</SPAN>" );
		out.write( "\n" );
		
		if ( isPrintBR )
			out.write( "<BR>\n" );
		
		m_hasTrailingBr = isPrintBR;
		
		return info;
	}
	
	public DocumentIcon get( String fname, String sopClassUID, String imnumber, boolean isInSeries ) {
		return get( fname, sopClassUID, imnumber, isInSeries, m_hasDeleteRight );
	}

	/**
	 * Static so the icon data can be built without a printer instance; unlike print it writes
	 * nothing and has no line-break handling.
	 */
	public static DocumentIcon get( String fname, String sopClassUID, String imnumber, boolean isInSeries, boolean hasDeleteRight ) {
		String icon = "unknown_doc";
		String info = "unrecognized file";
		boolean isDeletable = hasDeleteRight;

		if ( sopClassUID.equals(IMEnvBase.getEnv("PBREPORT_SOPCLASS")) ) {
			info = "study info file";
			icon = "prb_doc";
			isDeletable = false;
		} else if ( sopClassUID.equals(IMEnvBase.getEnv("PBDICTATION_SOPCLASS")) ) {
			info = "dictation file";
			icon = "imageinf";
			isDeletable = false;
		} else if ( sopClassUID.equals("1.2.840.10008.5.1.4.1.1.66") ) {
			info = "RAW data";
			icon = "imageinf";
		} else if ( sopClassUID.equals("1.2.840.10008.5.1.4.1.1.104.1") ) {
			info = "PDF document";
			icon = "pdf_doc";
		} else if ( sopClassUID.equals("1.2.840.10008.5.1.4.1.1.11.1") ) {
			info = "Presentation state object";
			icon = "psg_doc";
		} else if ( sopClassUID.equals("1.2.840.10008.5.1.4.1.1.88.50") ) {
			info = "Mammography CAD SR object";
			icon = "imageinf";
		} else if ( fname.startsWith("SR") ) {
			info = "structured report file";
			if ( fname.startsWith("SRt") ) {
				icon = "srt_doc";
				isDeletable = false;
			} else
				icon = "srExt.gif";
			if ( imnumber != null )
				info += " #" + imnumber;
		}

		return new DocumentIcon( icon, info, isDeletable );
	}
	
	public boolean hasTrailingBr() {
		return m_hasTrailingBr;
	}
	
	// Encodes a value for a single-quoted JavaScript string inside a double-quoted HTML attribute
	private static String jsString( String value ) {
		String s = String.valueOf( value );
		StringBuilder sb = new StringBuilder();
		for ( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			if ( c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029 )
				sb.append( String.format( "\\u%04x", (int) c ) );
			else
				sb.append( c );
		}
		return sb.toString();
	}
	
	// Encodes a value for a double-quoted HTML attribute
	private static String htmlAttr( String value ) {
		String s = String.valueOf( value );
		StringBuilder sb = new StringBuilder();
		for ( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			// For example a<b"c becomes a&lt;b&quot;c; single quotes are encoded too.
			switch ( c ) {
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&#39;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}
}
