/*
 * Renders a link that opens the web viewer for the current study, built from the URLMacro host, a
 * fixed page path and the unencoded SYUI value of part "study".
 */
package mellevex.layout.macro.url;

import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;

public class WebviewerURLMacro extends URLMacro {
	public WebviewerURLMacro(LayoutPart parent) {
		super(parent);
	}

	protected LayoutPart createCloneInstance(LayoutPart parent) {
		return new WebviewerURLMacro(parent);
	}

	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
		return getURLHost(js)+"/epws/openWebViewer.epw?Study="+dataSource.getValue(new FieldPointer("study","SYUI"));
	}
}
