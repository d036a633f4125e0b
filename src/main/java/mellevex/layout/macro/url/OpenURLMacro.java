/*
 * Renders a link that opens a study by its SYUI value. When the source is a NotifyDataSource, the
 * link also carries the list name, URL-encoded, as cList_0.
 */
package mellevex.layout.macro.url;

import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.NotifyDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.Helper;

public class OpenURLMacro  extends URLMacro {
	public OpenURLMacro(LayoutPart parent) {
		super(parent);
	}

	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
		String listPart="";
		// Other source types leave listPart empty, so the link carries only cOpen.
		if (dataSource instanceof NotifyDataSource) {
			listPart="&cList_0="+Helper.URLEncodeUTF8(((NotifyDataSource)dataSource).getList());
		}
		// The study value comes from field SYUI of part "study" and is appended without encoding.
		return getURLHost(js)+"/cases/index.jsp?cOpen="+dataSource.getValue(new FieldPointer("study","SYUI"))+listPart;
	}

	protected LayoutPart createCloneInstance(LayoutPart parent) {
		return new OpenURLMacro(parent);
	}
}
