package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.ResultDataSource;
import mellevex.util.JSHelper;

/**
 * This macro creates a retrieve button.
 * <P>
 * For retrieving it needs the study instance uid of the current study and a
 * reference to the device that has the study.
 */
public class RetrieveButtonMacro extends ButtonMacro {

	public RetrieveButtonMacro(LayoutPart parent) {
		super(parent);
	}

	public void init(JspSession js) throws IMException {
	}

	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
		// no retrieve button in PRINTFRIENDLY mode
		if(operatingMode.equals(PRINTFRIENDLY)) {
			return "&nbsp;";
		}
		if(!(dataSource instanceof ResultDataSource)) {
			return "<!--retrieveButton did not render, because of invalid dataSource: " + dataSource + "-->";
		}
		ResultDataSource rds = (ResultDataSource) dataSource;
		String study = rds.getValue(js.m_session, "SYUI");
		String src = rds.getValue(js.m_session, "RSRC");
		return "<A HREF=\"/archive/get.jsp?cDevStudy=" + src + "+" + study + "&cIntegrated=true\" return true\">" +
		JSHelper.getJsLocalizedButton("ACTIONS_RETRIEVE", "ACTIONS_RETRIEVE", false) + "</a>";
	}

	public void checkProperties(JspSession js) throws IMException {
	}

	protected LayoutPart createCloneInstance(LayoutPart parent) {
		return new RetrieveButtonMacro(parent);
	}

}
