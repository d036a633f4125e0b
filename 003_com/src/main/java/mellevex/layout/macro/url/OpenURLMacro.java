/*
 * Renders a link to the cases page that opens the study whose SYUI value the data source returns,
 * adding the URL-encoded list name as cList_0 when the data source is a notify data source.
 */
package mellevex.layout.macro.url;

import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.NotifyDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.Helper;

public class OpenURLMacro
	extends URLMacro
{

	public OpenURLMacro(LayoutPart parent)
	{
		super(parent);
	}

	@Override
	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource,String renderID)
	{
		String listPart="";
		// Other data sources get no list parameter, so the URL ends after the cOpen value.
		if (dataSource instanceof NotifyDataSource)
			listPart="&cList_0="+ Helper.URLEncodeUTF8(((NotifyDataSource)dataSource).getList());
		
		return(getURLHost(js) + "/cases/index.jsp?cOpen=" + dataSource.getValue(js, new FieldPointer("study", "SYUI")) + listPart);
	}

	@Override
	protected LayoutPart createCloneInstance(LayoutPart parent)
	{
		return(new OpenURLMacro(parent));
	}

}
