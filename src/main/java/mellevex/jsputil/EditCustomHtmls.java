package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.session.BrowserInfo;

import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

public class EditCustomHtmls {
    
    // Defines the max area for editing HTML text
    private static final int MAX_COL_NUMBER = 120;
    private static final int MAX_ROW_NUMBER = 25;
    
    // The HTML form ID for the customized HTML
    public static final String EDIT_FORM_ID = "editForm";
    
    /**
     * Builds an edit HTML form so the HTML code can be edited and previewed before saving.
     * 
     * @param strHtmlText HTML text to be customized ( or edited )
     * 
     * @return An HTML code with a form for editing the HTML template. 
     */
    public static String getCustomizedHtmlForm( BrowserInfo bi, String strHtmlText ) {
    	if ( null == strHtmlText ) {
    		strHtmlText = "";
    	}
    	
        StringBuffer result = new StringBuffer( "<CENTER>&nbsp;<H3>" + LocalizedMessage.getSimpleMessage( "MELLEVEX_JSPUTIL_EDITCUSTOMHTMLS_EDITHTML_TITLE" ) + "</H3>\n" );
        result.append( "<TEXTAREA id=\"taHtml\" name=\"taHtml\" cols=" + MAX_COL_NUMBER + " rows=" + MAX_ROW_NUMBER + ">" + Helper.htmlEncode( strHtmlText ) + "</TEXTAREA>\n" );
        
        // append buttons Save, Preview and Reset
        result.append( "<BR />" );
        result.append( "<BR />" );
        result.append( JSHelper.getJsInputLocalizedButton( bi, "BUTTON_SAVE", "op", "Save" ) );
        result.append( "<a href=\"JavaScript:previewHtml()\">" + JSHelper.getJsLocalizedButton( "BUTTON_PREVIEW", "BUTTON_NULL", false ) + "</a>" );
        result.append( "<a href=\"#\" onclick=\"resetForm( 'editForm' );\">" + JSHelper.getJsLocalizedButton( "BUTTON_RESET", "BUTTON_NULL", false ) + "</a>" );
        
        result.append( "</CENTER>\n" );
        result.append( "<BR />" );
        result.append( "<BR />" );
        
        return result.toString();
    }
    
    /**
     * Builds the necessary Java Scripts for displaying a preview HTML text.
     * 
     * @return Java Scripts for displaying a preview HTML text.
     */
    public static String getScripts() {
		StringBuilder sb = new StringBuilder();

		sb.append( "<SCRIPT Language=\"JavaScript\">\n\n" );
		sb.append( "function hideHtmlPreview() {\n" );
		sb.append( "\tvar prevDiv = getelementbyid( 'previewHtmlDiv' );\n" );
		sb.append( "\tvar transparentDiv = getelementbyid( 'transparency' );\n" );
		sb.append( "\ttransparentDiv.style.display = \"none\";\n" );
		sb.append( "\tprevDiv.style.visibility = \"hidden\";\n" );
		sb.append( "}\n\n" );
		
		sb.append( "// Previews selected object in a pop-up window\n" );
		sb.append( "function previewHtml(){\n" );
		sb.append( "\tvar previewDiv = getelementbyid( 'previewHtmlDiv' );\n" );
		sb.append( "\tvar previewFrame = getelementbyid( 'previewFrame' );\n" );
		sb.append( "\tvar transparentDiv = getelementbyid( 'transparency' );\n" );
		sb.append( "\tvar textAreaHtml = getelementbyid( '" + "taHtml" + "' );\n" );
		sb.append( "\ttransparentDiv.style.display = \"block\";\n" );
		sb.append( "\tpreviewDiv.style.visibility = \"visible\";\n" );
		sb.append( "\tpreviewDiv.style.zIndex = 9999;\n\n" );

		sb.append( "\tvar wleft = (document.all)?document.body.scrollLeft:window.pageXOffset;\n" );
		sb.append( "\tvar wtop = (document.all)?document.body.scrollTop:window.pageYOffset;\n" );
		sb.append( "\tvar winWidth = document.body.clientWidth;\n" );
		sb.append( "\tvar winHeight = document.body.clientHeight;\n" );
		sb.append( "\tif ( typeof( window.innerWidth ) == 'number' ) {\n" );
		sb.append( "\t\twinWidth = window.innerWidth;\n" );
		sb.append( "\t\twinHeight = window.innerHeight;}\n" );
		sb.append( "\tvar centerX = wleft + (winWidth / 2);\n" );
		sb.append( "\tvar centerY = wtop + (winHeight / 2);\n" );
		sb.append( "\tpreviewDiv.style.left = (centerX - 250);\n" );
		sb.append( "\tpreviewDiv.style.top = (centerY - 175);\n" );
		
		sb.append( "\tpreviewFrame.innerHTML = textAreaHtml.value;}\n\n" );
		
		sb.append( "function resetForm( id ){\n" );
		sb.append( "\tvar frm = getelementbyid( id );\n" );
		sb.append( "\tfrm.reset();}\n" );
		sb.append( "</SCRIPT>" );

		return sb.toString();
    }
    
    /**
     * Builds the necessary HTML code for displaying a preview HTML text.
     * 
     * @return HTML codes for displaying a preview HTML text.
     */
    public static String getHtmlCodes() {
    	StringBuilder sb = new StringBuilder();
    	
		sb.append( "<div id=\"previewHtmlDiv\" style=\"visibility: hidden; overflow: auto; position: absolute; left: 386px; top: 264px; border: 1px outset gray; width: 640px; height: 480px; background-color: rgb(224, 224, 224); z-index: 9999;\">" );
		sb.append( "<div id=\"previewFrame\" name=\"previewFrame\" frameborder=\"0\" height=\"100%\" width=\"100%\"></div>" );
		sb.append( "<BR /><BR /><div style=\"text-align:right\"><a href=\"javascript:hideHtmlPreview();\" >" + JSHelper.getJsLocalizedButton( "BUTTON_HIDE", "BUTTON_NULL", false ) + "</a></div><BR /></div>" );
        sb.append( "\n<div id=\"transparency\" style=\"display:none; position:absolute; left:0; top:0; width:3000px; height:5000px; background:#2e2e2e; filter:alpha(opacity=80); opacity:0.8; z-index:20;\">&nbsp;</div>" );
        
        return sb.toString();
    }
}
