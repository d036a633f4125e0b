/*
 * Builds the button table of the report frame: a print-friendly cell, then an edit cell and a
 * dictate cell, followed by the canned report panel from an embedded CannedReportMacro. getHtml
 * gathers the mode, rights and session flags once and passes them to the private add methods,
 * which append to the shared StringBuilder. init must run before getHtml, because it reads the
 * singleline property and creates the canned report macro; without init the panel is left out. The
 * static getDictationUrl builds the URL that the dictate button opens.
 */
package mellevex.layout.macro.complex;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.datastructure.list.ViewerContext;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ListToolbox;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.macro.Macro;
import mellevex.layout.validator.Validator;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

/**
 * This Macro shows all Buttons of the report frame
 * Several property settings can be done in the Layout tag
 * The property List below shows all available
 * possible property entries are
 * 		singleline="true": prints Edit/Dictate button all in one sigle row
 *  	addCannedReports="false": prevents adding canned report dialog.<br>
 *   
 *
 *    {@code 
 *    <IM_MACRO NAME="ReportButtons">
 *		ReportButtonsMacro
 *  	<IM_PROPERTY NAME="singleline">true</IM_PROPERTY> - force buttons in one single line
 *		<IM_PROPERTY NAME="addCannedReports">false</IM_PROPERTY> - prevents adding canned report dialog
 *	  </IM_MACRO>
 *    }
 * 
 */
public class ReportButtonsMacro extends Macro 
{
	/**
	 * Controls the canned report panel: any value other than "true" turns it off, and a missing
	 * property counts as "true".
	 */
	private static final String ADDCRM = "addCannedReports";
	/**
	 * Created once by fillCRM with this macro as parent, and null when the panel is switched off
	 * or before init has run.
	 */
	private CannedReportMacro m_crm = null;
	
	/**
	 * The null check keeps repeated init calls from replacing an existing canned report macro.
	 */
	private void fillCRM()
	{
		if(m_crm == null && "true".equals(getProperty(ADDCRM, "true")))
			m_crm = new CannedReportMacro(this);
	}
	
	private static final String  SINGLE_LINE = "singleline";
	private boolean m_bSingleLine = false;
	public ReportButtonsMacro(LayoutPart parent)
	{
		super(parent);
	}

	@Override
	public void checkMandatory(JspSession js, Validator validator)
	{
	}

	@Override
	public void checkProperties(JspSession js) throws IMException
	{
	}

	@Override
	public void init(JspSession js) throws IMException
	{
		// Only the exact value "true" enables the single-line layout; a missing property leaves it
		// false.
		m_bSingleLine = "true".equals(getProperty(SINGLE_LINE));
		fillCRM();
	}

	public CannedReportMacro getCRM()
	{
		return m_crm;
	}

	public boolean isSingleLine()
	{
		return m_bSingleLine;
	}

	@Override
	protected LayoutPart createCloneInstance(LayoutPart parent)
	{
		return new ReportButtonsMacro(parent);
	}

	/**
	 * returns html code for using in JSP file
	 *
	 */	
	@Override
	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID)
	{
		// Print-friendly, batch-approving and viewer-editing modes show no buttons, only a
		// non-breaking space; the first mode is compared with equals and the other two with
		// equalsStrict.
		if ( operatingMode.equals( LayoutPart.PRINTFRIENDLY )
				|| operatingMode.equalsStrict( LayoutPart.BATCHAPPROVING )
				|| LayoutPart.VIEWEREDITING.equalsStrict( operatingMode )) {
			return prefix + "&nbsp;";
		}

		boolean useTextButtons = !getRoot().preferGraphicButtons();
		String getpbsUrlPrefix = null;
		
		// A non-empty RefererHost request value replaces the request host as the base of the pbs
		// URL.
		String rhost = js.getRequestVal("RefererHost");
		if ( rhost != null && rhost.length() > 0) 
			getpbsUrlPrefix = rhost;
		
        StringBuilder result = new StringBuilder ();

        boolean bEdit = operatingMode.equals(LayoutPart.EDITING);
        boolean bReportRight = js.hasRight(PacsRight.Transcribe);
        String urlName = js.m_request.getRequestURI();

        String study  = js.getSessionVariable("study");
        boolean bEditRight = js.hasRight(PacsRight.Edit) ;
        boolean bOpenRight = js.hasRight(PacsRight.Open) ;
        boolean bHasImages = "true".equals(js.getSessionVariable("HasImages", "false"));
        // are we in some special mode (e.g. showing a list) which should not allow for user actions like editing, browsing etc.
        boolean isAccessible = !"false".equals(js.getSessionVariable("bAccessible", "true"));

        
        String reqURI = js.m_requestInfo.getHttpxHost() + js.m_request.getRequestURI();
        String pbsUrl = null;
        if ( getpbsUrlPrefix != null )
            pbsUrl = getpbsUrlPrefix;
        else
            pbsUrl = js.m_requestInfo.getHttpxHost();
        pbsUrl = pbsUrl + "/GetPbs/" + System.currentTimeMillis() + ".pbs";

        // Without a query string, one is rebuilt from the session's study as cGr=<study>, with
        // &cOp=Edit added in editing mode; the result is URL-encoded once so it can sit inside
        // another URL.
        String qr = js.m_request.getQueryString();
        if (qr == null)
        {
            qr = "cGr=" + study;
            if (bEdit)
            	qr += "&cOp=Edit";
        }

        String queryString = Helper.URLEncodeUTF8(qr);

        // Writes the decision flags into an HTML comment, so their values can be read in the page
        // source.
        result.append(prefix + "<!-- bEdit=" + bEdit + ", bReportRight=" + bReportRight + ", bEditRight=" + bEditRight + ", bOpenRight=" + bOpenRight + ", bHasImages=" + bHasImages + " -->\n");
        result.append(prefix+"<TABLE border=0 cellpadding=0 cellspacing=0>\n");
		// Indents twice for the table contents; the pair of unIndent calls after the buttons
		// returns to the table's level before </Table> is written.
		prefix = indent(prefix);
		prefix = indent(prefix);

		addPrintFriendlyButton(js, prefix, dataSource, result, bEdit, urlName, study, useTextButtons);

		// All three branches append the edit cell and then the dictate cell; they differ only in
		// the prefix adjustments made before each cell.
		if (useTextButtons) 
		{
			prefix = unIndent(prefix);
			prefix = indent(prefix);

			
			addEditButton(js, prefix, dataSource, useTextButtons, result, bEdit, bReportRight, study, bEditRight, reqURI, pbsUrl, queryString, isAccessible);

			prefix = unIndent(prefix);
			prefix = indent(prefix);

			addDictateButton(js, prefix, dataSource, useTextButtons, result, bEdit, study, reqURI, pbsUrl, queryString, isAccessible);
		}
		else if(isSingleLine()) 
		{
			addEditButton(js, prefix, dataSource, useTextButtons, result, bEdit, bReportRight, study, bEditRight, reqURI, pbsUrl, queryString, isAccessible);
			addDictateButton(js, prefix, dataSource, useTextButtons, result, bEdit, study, reqURI, pbsUrl, queryString, isAccessible);
		}
		else 
		{
			prefix = unIndent(prefix);
			prefix = indent(prefix);

			addEditButton(js, prefix, dataSource, useTextButtons, result, bEdit, bReportRight, study, bEditRight, reqURI, pbsUrl, queryString, isAccessible);

			addDictateButton(js, prefix, dataSource, useTextButtons, result, bEdit, study, reqURI, pbsUrl, queryString, isAccessible);
		}
		
		prefix = unIndent(prefix);
		prefix = unIndent(prefix);
		result.append(prefix+"</Table>\n");
        // The panel follows the table only when init created it, and CannedReportMacro decides
        // whether to write its script or just a space.
        CannedReportMacro crm = getCRM();
        if ( crm != null )
        	result.append(crm.getHtml(js, prefix, operatingMode, dataSource, renderID));
        
		return result.toString();
	}

    /**
     * Opens a viewer context for dictation on the study. It then builds a URL on the eradx host
     * that carries the context id, the user id, the user's viewer version from the SettingsFacade
     * obtained through the connector, and the session id as authToken. cLang is added only when
     * the context has a language postfix, and the values are appended without URL encoding.
     */
    public static String getDictationUrl( Session sess, RequestInfo ri, String study )
    {
        final ViewerContext context = ListToolbox.createViewerOpenContextForDictate(sess, study);
        String userId = sess.getUser().getUserId();
        
		StringBuilder url = new StringBuilder(ri.getEradxHost());
		url.append("?cBack=dummy&cDictate=true");
		url.append("&cViewerContextId="+context.contextId);
		url.append("&cUser="+userId);
		url.append("&cVersion=" +
				((SettingsFacade)Connector.getInstance().get(SettingsFacade.Caller)).getViewerVersion(sess, userId, sess.getUser().getPrimaryGroupId(), false)
				);
		url.append("&authToken="+sess.getSessionId());
		if ( context.languagePostfix != null )
			url.append("&cLang="+context.languagePostfix);

		return url.toString();
    }

    private void addDictateButton(JspSession js, String prefix, LayoutDataSource dataSource,
			boolean useTextButtons, StringBuilder result, boolean bEdit, String study, String reqURI, String pbsUrl, String queryString, boolean isAccessible) 
	{
    	result.append(prefix + "<TD align=center>\n");
    	prefix = indent(prefix);
        
        // Dictation is offered only outside editing, on an accessible page and with the Dictate
        // right; otherwise a button with the disabled title is drawn.
        if ( isAccessible && !bEdit && js.hasRight( PacsRight.Dictate) )
        {
        	// The dictation URL is placed in a JavaScript string literal inside a small script
        	// that defines dictateButton_click; the link's onclick calls that function, which
        	// opens the URL in a hidden frame.
        	result.append(prefix+"<SCRIPT>" +
        			"function dictateButton_click() { openInHiddenFrame(\"" + getDictationUrl(js.m_session, js.m_requestInfo, study) + "\"); }" +
        			"</SCRIPT><A ");
			result.append(" onclick=\"dictateButton_click()\" onMouseOver=\"window.status='Dictate'; return true\">");
            if (useTextButtons) 
            	result.append(JSHelper.getJsLocalizedButton("BUTTON_DICTATE", "BUTTON_DICTATE_TITLE", false));
            else 
            	result.append(JSHelper.getImageButton("RADIO_STAR", "BUTTON_DICTATE_TITLE", false, null));
            
			result.append("</a>\n");
        } 
        else 
        {
        	if (useTextButtons)
        		result.append(prefix + JSHelper.getJsLocalizedButton("BUTTON_DICTATE", "BUTTON_DICTATE_DISABLED_TITLE", true));
        	else result.append(JSHelper.getImageButton("RADIO_STAR", "BUTTON_DICTATE_DISABLED_TITLE", true, null));
        }
        prefix = unIndent(prefix);
        result.append(prefix + "</TD>\n");
	}
	
	/**
	 * Four cases decide the cell. An inaccessible page gives a disabled text button, or nothing
	 * for graphic buttons. The Transcribe right outside editing gives a link that submits editForm
	 * with 'Edit'. Any other case outside editing gives a disabled button, and editing mode
	 * without an earlier match gives no button.
	 */
	private void addEditButton(JspSession js, String prefix, LayoutDataSource dataSource,
			boolean useTextButtons, StringBuilder result, boolean bEdit, boolean bReportRight, String study, boolean bEditRight, String reqURI, String pbsUrl, String queryString, boolean isAccessible) 
	{
		result.append(prefix + "<TD align=center>\n");
		prefix = indent(prefix);
		if ( !isAccessible ) {
            if (useTextButtons) {
                if (useTextButtons)  
                    result.append(prefix + JSHelper.getJsLocalizedButton("BUTTON_EDIT_REPORT", "BUTTON_EDIT_REPORT_DISABLED_TITLE", true));
                else result.append( JSHelper.getJsButton(js.m_browserInfo, "/art/b/edit.d.png", LocalizedMessage.getSimpleMessage("BUTTON_EDIT_REPORT_DISABLED_TITLE")) );
            }
        }
        else if(bReportRight && !bEdit) 
        {
        	String buttonTitleID = "";
        	
			result.append(prefix + "<A HREF=\"javascript:doSubmit(self.document.editForm,'Edit');\" ");
			result.append("onMouseOver=\"window.status='Edit Report'; return true\">");
			buttonTitleID = "BUTTON_EDIT_REPORT";
            if (useTextButtons)
            	result.append(JSHelper.getJsLocalizedButton("BUTTON_EDIT", buttonTitleID, false));
            else 
            	result.append(JSHelper.getImageButton("EDIT", "BUTTON_EDIT", false, null));
		}
		else if ((!bEdit || !bEditRight) && (!bEdit || bEditRight))
		{
            if (useTextButtons) 
            	result.append(prefix + JSHelper.getJsLocalizedButton("BUTTON_EDIT_REPORT", "BUTTON_EDIT_REPORT_DISABLED_TITLE", true));
            else 
            	result.append(JSHelper.getJsButton(js.m_browserInfo, "/art/b/edit.d.png", LocalizedMessage.getSimpleMessage("BUTTON_EDIT_REPORT_DISABLED_TITLE")));
		}
		
		result.append("</a>\n");
		prefix = unIndent(prefix);
		result.append(prefix + "</TD>\n");
	}

	/**
	 * The link is enabled only with the Open right, outside editing and when the HasImages session
	 * flag is "true"; it points to the pbs URL with the study and a cLoginBack value that leads
	 * back to the current page. Otherwise a disabled button is drawn.
	 */
	private void addOpenButton(JspSession js, String prefix, LayoutDataSource dataSource,
			boolean useTextButtons, StringBuilder result, boolean bEdit, String study, boolean bOpenRight, boolean bHasImages, String reqURI, String pbsUrl, String queryString) 
	{
		result.append(prefix + "<TD align=center>\n");
		prefix = indent(prefix);
		if (bOpenRight && !bEdit && bHasImages) {
			result.append(prefix + "<A HREF=\"" + pbsUrl + "?cGr=" + study);
			result.append("&cLoginBack=" + reqURI + "?" + queryString + "\" ");
			result.append("onMouseOver=\"window.status='Open Study'; return true\">");

			if (useTextButtons)
			{
				result.append(JSHelper.getJsLocalizedButton("BUTTON_OPEN", "BUTTON_OPEN_TITLE", false));
			}
			else 
			{
				result.append(JSHelper.getJsButton(js.m_browserInfo, "/art/b/openButton.gif", LocalizedMessage.getSimpleMessage("BUTTON_OPEN_TITLE")));
			}
			result.append("</a>\n");
		}
		else {
			result.append(prefix);
			if (useTextButtons)
			{ 
				result.append(JSHelper.getJsLocalizedButton("BUTTON_OPEN", "BUTTON_OPEN_DISABLED", true));
			}
			else
			{ 
				result.append(JSHelper.getJsButton(js.m_browserInfo, "/art/b/openButton.d.gif", LocalizedMessage.getSimpleMessage("BUTTON_OPEN_DISABLED")));
			}
		}
		prefix = unIndent(prefix);
		result.append(prefix + "</TD>\n");
	}

	/**
	 * In editing mode this draws a disabled back button with no link; otherwise it draws a link to
	 * the given back URL.
	 */
	private void addBackButton(JspSession js, String prefix, LayoutDataSource dataSource,
			boolean useTextButtons, StringBuilder result, boolean bEdit, String back) 
	{
		result.append(prefix + "<TD align=center>\n");
		prefix = indent(prefix);
		result.append(prefix);
		if (bEdit)
		{
			if (useTextButtons) 
			{
				result.append(JSHelper.getJsLocalizedButton("BUTTON_BACK_TO_LIST", "BUTTON_BACK_TITLE", true) + "\n");
			}
			else 
			{
				result.append(JSHelper.getJsButton(js.m_browserInfo, "/art/b/backButton.d.gif", LocalizedMessage.getSimpleMessage("BUTTON_BACK_TITLE")));
			}
		}
		else
		{
			result.append("<A href=\"" + back + "\">");
			if (useTextButtons) 
			{
				result.append(JSHelper.getJsLocalizedButton("BUTTON_BACK_TO_LIST", "BUTTON_BACK_TITLE", false) + "\n");
			}
			else
			{
				result.append(JSHelper.getJsButton(js.m_browserInfo, "/art/b/backButton.gif", LocalizedMessage.getSimpleMessage("BUTTON_BACK_TITLE")));
			}
			result.append("</a>\n");
		}
		prefix = unIndent(prefix);
		result.append(prefix + "</TD>\n");
	}
	
	/**
	 * Disabled in editing mode. Otherwise the link calls openPrintFriendly with the current page
	 * path, the study, an optional URL-encoded cKey request parameter, cPrintFriendly=true, and
	 * the optional imageSize and showDose session values.
	 */
	private void addPrintFriendlyButton(JspSession js, String prefix, 
			LayoutDataSource dataSource, StringBuilder result, boolean bEdit, String urlName, String study, boolean useTextButtons) 
	{
		result.append(prefix+"<TD align=center>\n");
		prefix = indent(prefix);
		if (bEdit)
        {
            if (useTextButtons)
            {
            	result.append(JSHelper.getJsLocalizedButton("BUTTON_PRINT_FRIENDLY", "BUTTON_PRINT_FRIENDLY", true));
            }
            else
            { 
            	result.append(JSHelper.getJsButton(js.m_browserInfo, "/art/b/printWorkstation.d.gif", LocalizedMessage.getSimpleMessage("BUTTON_PRINT_FRIENDLY")));
            }
        }
        else
        {
            String imgSize = js.getSessionVariable("imageSize");
            String showDose = js.getSessionVariable("showDose");
            result.append(prefix+"<A HREF=\"javascript:openPrintFriendly('" + urlName + "?cGr=" + study);
            String cKey = js.m_request.getParameter("cKey");
            if (cKey != null)
	            result.append("&cKey=" + Helper.URLEncodeUTF8(cKey));
            // With urlName /r.jsp, study S, imageSize 2 and no showDose, the call becomes
            // openPrintFriendly('/r.jsp?cGr=S&cPrintFriendly=true&cSize=2').
            result.append("&cPrintFriendly=true" + (imgSize == null ? "" : "&cSize=" + imgSize) + (showDose == null ? "" : "&cDose=" + showDose) + "')\" ");
            result.append("onMouseOver=\"window.status='Print Friendly'; return true\">");

            if (useTextButtons)
            	result.append(JSHelper.getJsLocalizedButton("BUTTON_PRINT_FRIENDLY", "BUTTON_PRINT_FRIENDLY", false));
            else 
            	result.append(JSHelper.getImageButton("PRINT_FRIENDLY", "BUTTON_PRINT_FRIENDLY", false, null));
            result.append("</a>\n");
        }
        prefix = unIndent(prefix);
        result.append(prefix+"</TD>\n");
	}
}
