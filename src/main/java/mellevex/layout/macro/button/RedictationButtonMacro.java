/*
 * Renders a redictate button for an addendum that is in TRANSCRIBED status when the session grants
 * approve rights. The button is a hidden POST form to /cases/redictate.jsp carrying the addendum's
 * sopiuid and typeid plus common hidden fields, and a link that submits that form. In batch
 * approving mode only the addendum whose intid matches the request's cIntID gets a button, and the
 * batch context is passed on escaped. getCounter gives every rendered form a distinct name so
 * several buttons on one page each submit their own form.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.jsputil.ReportToolbox;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.enumeration.IMTypeos;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

public class RedictationButtonMacro extends ButtonMacro {

	private static final FieldPointer SOPIUID = new FieldPointer("addendum", "sopiuid");
	private static final FieldPointer INTID = new FieldPointer("addendum", "intid");
	private static final FieldPointer TYPEID = new FieldPointer("addendum", "typeid");
	private static final FieldPointer STATID = new FieldPointer("addendum", "statid");

	public RedictationButtonMacro(LayoutPart parent) {
		super(parent);
	}

	/**
	 * Shared by all instances and never reset except on a Throwable during increment.
	 */
	private static int counter = 0;
	/**
	 * Pre-increments, so the first call returns 1.
	 */
	public static int getCounter() {
		try {
			counter++;
		}catch(Throwable th) {
			counter = 0;
		}
		return counter;
	}
	
	@Override
	public void checkProperties(JspSession js) throws IMException {
	}

	@Override
	public void init(JspSession js) throws IMException {
	}

	@Override
	public void check(JspSession js) throws IMException {
		// Placing this button inside an external type is rejected at check time.
		if(isInType("external")) {
			throw new IMException("Redictate button may not be added to externals!");
		}
	}

	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
		// A missing status counts as CREATED, which shows no button.
		String statusID = dataSource.getValue(STATID, "CREATED");
		String intid = dataSource.getValue(INTID);
		boolean bApproveRight = "true".equals(js.getSessionVariables().getProperty("bApproveRight"));
		// Show redictate link only if the intid matches the intid of the activeDocument (if there is one) 
		if("TRANSCRIBED".equals(statusID) && bApproveRight) {			
			if(BATCHAPPROVING.equalsStrict(operatingMode)) {
				String activeIntid = js.getRequestVal("cIntID");				
				// An empty or absent cIntID keeps the button; only a different non-empty value
				// hides it.
				if(activeIntid != null && activeIntid.length() > 0 && !activeIntid.equals(intid)) {
					// the intids dont match. Pretend that no button is required.
					return "";
				}
			}
			String sopiuid = dataSource.getValue(SOPIUID);
			String typeid  = dataSource.getValue(TYPEID);
	
			StringBuilder result = new StringBuilder();
			// With a counter value of 3 the form is named "redictateForm_3" and the link below
			// submits exactly that form.
			String count = "_" + getCounter();
			result.append(prefix + "<FORM action=\"/cases/redictate.jsp\" name=\"redictateForm" + count + "\" method=post style=\"display: none\">\n");
			prefix = indent(prefix);
			result.append(prefix + "<INPUT type=\"hidden\" name=\"int0_sopiuid\" value=\"" + sopiuid + "\">\n");
			result.append(prefix + "<INPUT type=\"hidden\" name=\"int0_typeid\" value=\"" + typeid + "\">\n");
			if(BATCHAPPROVING.equalsStrict(operatingMode)) {
				// The context comes from the request and goes into an attribute value, so it is
				// escaped first.
				result.append(prefix + "<INPUT type=\"hidden\" name=\"batch_approve_context\" value=\"" + escapeAttribute(js.getRequestVal("cContext")) + "\">\n");
			}
			result.append(ReportToolbox.getCommonHidden(js.m_session, js.getSessionVariables(), js.m_request, prefix) + "\n");
			prefix = unIndent(prefix);
			result.append(prefix + "</FORM>\n");
			result.append(prefix + "<A HREF=\"javascript:doSubmit(self.document.redictateForm" + count + ",'Redictate');\" ");
			result.append("onMouseOver=\"window.status='Redictate'; return true\">\n");		
			prefix = indent(prefix);
			if(getRoot().preferGraphicButtons())
				result.append(prefix + JSHelper.getJsButton(js.m_browserInfo, "/art/b/record.png", LocalizedMessage.getSimpleMessage("BUTTON_REDICTATE")));
			else
				result.append(prefix + JSHelper.getJsLocalizedButton("BUTTON_REDICTATE", "BUTTON_REDICTATE", false) + "\n");
			prefix = unIndent(prefix);
			result.append(prefix + "</a>\n");

			return result.toString();
		}
		return "";
	}
	
	/**
	 * Compares the status against IMTypeos.APPROVABLE_DICOM_STATUS_ID and ignores the batch intid
	 * match that getHtml applies.
	 */
	public boolean isVisible(JspSession js, OperatingMode operatingMode, LayoutDataSource dataSource){
		String statusID = dataSource.getValue(STATID, "CREATED");
		boolean bApproveRight = ("true".equals(js.getSessionVariables().getProperty("bApproveRight")));
		return IMTypeos.APPROVABLE_DICOM_STATUS_ID.equals(statusID) && bApproveRight;
	}
		

	@Override
	protected LayoutPart createCloneInstance(LayoutPart parent) {
		return new RedictationButtonMacro(parent);
	}

	/**
	 * Replaces the five HTML-sensitive characters with entities, so a"b becomes a&quot;b; a null
	 * value becomes the text "null".
	 */
	private static String escapeAttribute(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
