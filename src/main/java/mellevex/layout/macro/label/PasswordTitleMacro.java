/*
 * Extends the generic title rendering by appending a non-breaking space and the password info
 * mouse-over markup from PasswordToolbox after the inherited title HTML, so the marker always
 * follows the title text.
 */
package mellevex.layout.macro.label;

import mellevex.jsputil.JspSession;
import mellevex.jsputil.PasswordToolbox;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;

public class PasswordTitleMacro extends GenericTitleMacro {

    public PasswordTitleMacro(LayoutPart parent) {
        super(parent);
    }

    @Override
    public String getHtml(JspSession js, final String prefix,
            OperatingMode operatingMode, LayoutDataSource dataSource, final String renderID) {
        return super.getHtml(js, prefix, operatingMode, dataSource, renderID) +
            "&nbsp;" + PasswordToolbox.getInfoMouseOver();
    }
}
