/*
 * Renders a fixed worklist link for the list named by a notification data source, after the host
 * that URLMacro chooses by scheme.
 */
package mellevex.layout.macro.url;

import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.NotifyDataSource;

public class ListURLMacro  extends URLMacro {
	public ListURLMacro(LayoutPart parent) {
		super(parent);
	}

	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
		// Any other source type fails rendering, because only NotifyDataSource supplies a list
		// name.
		if (!(dataSource instanceof NotifyDataSource)) {
			throw new RuntimeException("ListURLMacro must be used with NotifyDataSource.");
		}

		String newS="/Evo/#login:TARGET#list:worklist";
		// The list name is inserted between the fixed separators without URL encoding.
		newS+="||DEFAULT||"+((NotifyDataSource)dataSource).getList()+"||||";
		return getURLHost(js)+newS;
	}

	protected LayoutPart createCloneInstance(LayoutPart parent) {
		return new ListURLMacro(parent);
	}
}
