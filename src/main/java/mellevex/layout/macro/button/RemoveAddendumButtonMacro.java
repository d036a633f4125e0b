/*
 * Renders a link to /cases/deleteAddendum.jsp that deletes the last addendum, passing its sopiuid,
 * the URL-encoded study UID and, when present, the RefererHost. Only users with support or admin
 * rights see it, only when the session's bAccessible is not "false", and only in the last
 * repetition of the addendum source. isVisible applies the same rights and repetition test but not
 * the bAccessible check.
 */
package mellevex.layout.macro.button;

import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

/**
 * Presents a button to delete the last addendum.
 */
public class RemoveAddendumButtonMacro extends ButtonMacro {

	private static final FieldPointer SOPIUID = new FieldPointer("addendum", "sopiuid");
	private static final SourcePointer ADDENDUM = new SourcePointer("addendum");

	public RemoveAddendumButtonMacro(LayoutPart parent) {
		super(parent);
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
			throw new IMException("Unfinal button may not be added to externals!");
		}
	}

	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
		EffectiveRight userRights = js.m_session.getRights();
		boolean bAdminRight = userRights.hasSupportRight() || userRights.hasAdminRight();
		// A missing property defaults to "true", so only an explicit "false" hides the button.
		boolean isAccessible = !"false".equals(js.getSessionVariables().getProperty("bAccessible", "true"));
		if(isAccessible && bAdminRight){
			// are we in the appropriate repetition ?
			if(dataSource.getRepeatPointer(ADDENDUM) == dataSource.getRepeatCount(ADDENDUM) - 1) {
				String sopiuid = dataSource.getValue(SOPIUID);

				StringBuffer result = new StringBuffer(512);
				result.append(prefix + "<A HREF=\"/cases/deleteAddendum.jsp?cSOPIUID=" + sopiuid);
				// The study UID is read through the pointer defined on UnfinalButtonMacro.
				result.append("&cStudy=" + Helper.URLEncodeUTF8(dataSource.getValue(UnfinalButtonMacro.SYUI)));
				String refererHost = js.getRequestVal("RefererHost");
				// RefererHost is forwarded only when the request has a non-empty value.
				if(refererHost != null && refererHost.length() > 0) {
					result.append("&RefererHost=").append(Helper.URLEncodeUTF8(refererHost));
				}
				result.append("\" ");
				result.append("onMouseOver=\"window.status='Unfinal'\">\n");
				prefix = indent(prefix);
				// Root layout preference chooses between an image button and a localized text
				// button.
				if(getRoot().preferGraphicButtons())
					result.append(prefix + JSHelper.getJsButton(js.m_browserInfo, "/art/b/deleteButton.gif", LocalizedMessage.getSimpleMessage("DELETE_ADDENDUM_TITLE")));
				else
					result.append(prefix + JSHelper.getJsLocalizedButton("BUTTON_DELETE", "DELETE_ADDENDUM_TITLE", false) + "\n");
				prefix = unIndent(prefix);
				result.append(prefix + "</a>\n");

				return result.toString();
			}
		}
		return "";
	}

	public boolean isVisible(JspSession js, OperatingMode operatingMode, LayoutDataSource dataSource){
		EffectiveRight userRights = js.m_session.getRights();
		boolean bAdminRight = userRights.hasSupportRight() || userRights.hasAdminRight();
		return bAdminRight && dataSource.getRepeatPointer(ADDENDUM) == dataSource.getRepeatCount(ADDENDUM) - 1;
	}

	@Override
	protected LayoutPart createCloneInstance(LayoutPart parent) {
		return new RemoveAddendumButtonMacro(parent);
	}

}
