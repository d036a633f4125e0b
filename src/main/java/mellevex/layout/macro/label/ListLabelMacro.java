/*
 * Renders a label whose text is the list display string of a notify data source. The macro has no
 * properties to check and no setup step, so its output depends only on the data source passed to
 * getHtml.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.NotifyDataSource;

public class ListLabelMacro extends LabelMacro {
    public ListLabelMacro(LayoutPart parent) {
        super(parent);
    }

    @Override
    public void checkProperties(JspSession js) throws IMException {
    }

    @Override
    public String getHtml(JspSession js, final String prefix,
            OperatingMode operatingMode, LayoutDataSource dataSource, final String renderID) {
        // Any other kind of data source throws at render time rather than producing empty output,
        // so misuse outside a notify layout surfaces immediately.
        if (dataSource instanceof NotifyDataSource) {
            return ((NotifyDataSource) dataSource).getListDisp();
        }
        else {
            throw new RuntimeException("ListLabelMacro should be used in NotifyLayout only.");
        }
    }

    @Override
    public void init(JspSession js) throws IMException {
    }

    @Override
    protected LayoutPart createCloneInstance(LayoutPart parent) {
        return new ListLabelMacro(parent);
    }

}
