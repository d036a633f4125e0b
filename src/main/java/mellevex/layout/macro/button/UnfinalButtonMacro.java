/*
 * Renders an Unfinal link for an approved addendum and otherwise returns an empty string. check
 * throws IMException when isInType reports the type external. getHtml decides from the data source
 * status, the session rights and the bAccessible session flag whether to emit the link. isVisible
 * applies a similar test through hasSupportRight and hasAdminRight but does not read that flag.
 * The link leads to the unfinal page with the addendum's SOP instance UID, the study value and a
 * back URL to the report view.
 */
package mellevex.layout.macro.button;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

public class UnfinalButtonMacro extends ButtonMacro
{
    /**
     * Pointers into the addendum record (SOP instance UID and status) and the study field SYUI,
     * read through the LayoutDataSource that getHtml and isVisible receive.
     */
    private static final FieldPointer SOPIUID = new FieldPointer("addendum", "sopiuid");
	private static final FieldPointer STATID = new FieldPointer("addendum", "statid");
	static final FieldPointer SYUI = new FieldPointer("study", "SYUI");
    
	public UnfinalButtonMacro(LayoutPart parent)
	{
		super(parent);
	}

	@Override
	public void checkProperties(JspSession js) throws IMException
	{
	}

	@Override
	public void init(JspSession js) throws IMException
	{
	}

	@Override
	public void check(JspSession js) throws IMException 
	{
		if (isInType("external")) 
			throw new IMException("Unfinal button may not be added to externals!");
	}

	@Override
	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) 
	{
		// A missing status is treated as CREATED, so an addendum without a status never gets the
		// button.
		String statusID = dataSource.getValue(STATID, "CREATED");

		boolean bAdminRight = js.m_session.getRights().hasRight( PacsRight.Support ) || js.m_session.getRights().hasRight( PacsRight.Admin );
        // are we in some special mode (e.g. showing a list) which should not allow for user actions like editing, browsing etc.
        boolean isAccessible = !"false".equals(js.getSessionVariables().getProperty("bAccessible", "true"));
                
        // All four conditions must hold: the session flag is not "false", the user has the Support
        // or Admin right, the status is exactly APPROVED and the mode is viewing; otherwise the
        // macro contributes nothing.
        if (isAccessible && bAdminRight && "APPROVED".equals(statusID) && LayoutPart.VIEWING.equals(operatingMode))
        {
        	String sopiuid = dataSource.getValue(SOPIUID);
        	StringBuilder url = new StringBuilder(256);
        	url.append("/cases/unfinal.jsp?cSOPIUID=").append(Helper.URLEncodeUTF8(sopiuid));
        	url.append("&cStudy=" + Helper.URLEncodeUTF8(dataSource.getValue(SYUI)));
        	// The request value ReferrerHost is forwarded as the RefererHost parameter, and only
        	// when it is present.
        	String referrerHost = js.getRequestVal("ReferrerHost");
        	if (referrerHost != null)
        		url.append("&RefererHost=").append(Helper.URLEncodeUTF8(referrerHost));	
        	String parIndex = js.getRequestVal("cIndex");
        	// The back URL is encoded as one value, so for SYUI 1.2 and cIndex 3 the string
        	// /cases/reportview.jsp?cGr=1.2&cIndex=3 becomes a single cBack parameter with its &
        	// escaped, not a separate cIndex parameter of the unfinal page.
        	url.append("&cBack=" 
        			+ Helper.URLEncodeUTF8("/cases/reportview.jsp?cGr=" + dataSource.getValue(SYUI)  
        					+ ((parIndex == null) ? "" : ("&cIndex=" + parIndex))));
        	
        	StringBuffer result = new StringBuffer (512);
			result.append(prefix).append("<A HREF=\"").append(url.toString()).append("\" ");
			result.append("onMouseOver=\"window.status='Unfinal'\">\n");
			
			prefix = indent(prefix);
			result.append(prefix);
			// The graphic or text form is chosen by the root layout's preference, and both forms
			// use the BUTTON_UNFINAL message.
			if (getRoot().preferGraphicButtons())
				result.append(JSHelper.getJsButton(js.m_browserInfo, "/art/b/unapprove.png", LocalizedMessage.getSimpleMessage("BUTTON_UNFINAL")));
			else 
                result.append(JSHelper.getJsLocalizedButton("BUTTON_UNFINAL", "BUTTON_UNFINAL", false) + "\n");
			unIndent(prefix);
			result.append(prefix + "</a>\n");
			return result.toString();
        }
        else return "";
	}

	@Override
	public boolean isVisible(JspSession js, OperatingMode operatingMode, LayoutDataSource dataSource) 
	{
		String statusID = dataSource.getValue(STATID, "CREATED");
		boolean bAdminRight = js.m_session.getRights().hasSupportRight() || js.m_session.getRights().hasAdminRight();
		
		return bAdminRight && "APPROVED".equals(statusID) && VIEWING.equals(operatingMode);
	}

	@Override
	protected LayoutPart createCloneInstance(LayoutPart parent) 
	{
		return new UnfinalButtonMacro(parent);
	}
}
