/*
 * Renders a report-view link for the current study, with the same optional encoded cList_0 list
 * parameter as the open-link macro.
 */
package mellevex.layout.macro.url;

import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.NotifyDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.Helper;

public class ReportURLMacro  extends URLMacro {
	public ReportURLMacro(LayoutPart parent) {
		super(parent);
	}

	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
		String listPart="";
		if (dataSource instanceof NotifyDataSource) {
			listPart="&cList_0="+Helper.URLEncodeUTF8(((NotifyDataSource)dataSource).getList());
		}
		// getURLHost is called twice, so the host appears at the start and again inside the login
		// fragment before the report path; the study value is not encoded.
		return getURLHost(js)+"/Evo/#login:TARGET"+ getURLHost(js) +"/cases/reportview.jsp?cGr="+dataSource.getValue(new FieldPointer("study","SYUI"))+listPart;
	}

	protected LayoutPart createCloneInstance(LayoutPart parent) {
		return new ReportURLMacro(parent);
	}
}
