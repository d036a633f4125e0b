/*
 * Renders a report-view link for the study's SYUI value, appending cList_0 with the URL-encoded
 * list name when the data source is a notify data source.
 */
package mellevex.layout.macro.url;

import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.NotifyDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.Helper;

public class ReportURLMacro
	extends URLMacro
{
	
	public ReportURLMacro(LayoutPart parent)
	{
		super(parent);
	}

	@Override
	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource,String renderID)
	{
		String listPart="";
		if (dataSource instanceof NotifyDataSource)
			listPart="&cList_0="+ Helper.URLEncodeUTF8(((NotifyDataSource)dataSource).getList());
		// The host appears twice: once as the base of the /Evo/ address and again inside the
		// fragment after #login:TARGET, so the fragment holds a full reportview.jsp URL.
		return(getURLHost(js)+"/Evo/" + "#login:TARGET" + getURLHost(js) + "/cases/reportview.jsp?cGr=" + dataSource.getValue(js, new FieldPointer("study", "SYUI")) + listPart);
	}


	@Override
	protected LayoutPart createCloneInstance(LayoutPart parent)
	{
		return(new ReportURLMacro(parent));
	}

}
