/*
 * Renders a link in editing mode that calls doSubmit on saveForm with 'SaveAndCreateClone'. The
 * button is left out when the current or original request operation is NewCorrection, and in that
 * case, as in non-editing modes, a space placeholder is returned instead.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.JSHelper;

public class SaveAndCreateCloneButtonMacro extends ButtonMacro {

	public SaveAndCreateCloneButtonMacro(LayoutPart parent) {
		super(parent);
	}

	public void init(JspSession js) throws IMException {
	}

	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
		if(operatingMode.equals(EDITING)) {
			// Both cOp and cOpOrig are checked, so a request still counts as a correction after
			// its operation has been replaced.
			if(!"NewCorrection".equals(js.getRequestVal("cOp"))
					&& !"NewCorrection".equals(js.getRequestVal("cOpOrig"))) {
				StringBuffer result = new StringBuffer(1024);
				result.append(prefix + "<A HREF=\"javascript:doSubmit(self.document.saveForm,'SaveAndCreateClone');\" ");
				result.append("onMouseOver=\"window.status='Save and create clone'; return true\">");
				result.append( JSHelper.getJsLocalizedButton("BUTTON_SAVE_CLONE", "BUTTON_NULL", false));
				result.append("</a>\n");
				return result.toString();
			} else {
				return "&nbsp";
			}
		} else {
			return "&nbsp;";
		}
	}

	public void checkProperties(JspSession js) throws IMException {
	}

	protected LayoutPart createCloneInstance(LayoutPart parent) {
		return new SaveAndCreateCloneButtonMacro(parent);
	}

}
