/*
 * Renders a Save All link in editing mode that calls doSubmit on saveForm with 'SaveAll', so the
 * page script submits the edit form with that operation. In every other mode a non-breaking space
 * keeps the layout cell from collapsing.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.JSHelper;

public class SaveAllButtonMacro extends ButtonMacro {

	public SaveAllButtonMacro(LayoutPart parent) {
		super(parent);
	}

	public void init(JspSession js) throws IMException {
	}

	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
		if(operatingMode.equals(EDITING)) {
			StringBuffer result = new StringBuffer(1024);
			result.append(prefix + "<A HREF=\"javascript:doSubmit(self.document.saveForm,'SaveAll');\" ");
			result.append("onMouseOver=\"window.status='Save All'; return true\">");
			result.append( JSHelper.getJsLocalizedButton("BUTTON_SAVE_ALL", "BUTTON_NULL", false));
			result.append("</a>\n");
			return result.toString();
		} else {
			return "&nbsp;";
		}
	}

	public void checkProperties(JspSession js) throws IMException {
	}

	protected LayoutPart createCloneInstance(LayoutPart parent) {
		return new SaveAllButtonMacro(parent);
	}

}
