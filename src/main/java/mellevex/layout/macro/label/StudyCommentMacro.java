/*
 * Renders a single study value: getHtml delegates to the inherited getValue helper with source
 * "study" and field "SYUI", so prefix, operating mode and render id do not affect the output. No
 * properties are checked and init does nothing.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;

public class StudyCommentMacro extends LabelMacro {

    public StudyCommentMacro(LayoutPart parent) {
        super(parent);
    }

    @Override
    public void checkProperties(JspSession js) throws IMException {
    }

    @Override
    public void init(JspSession js) throws IMException {
    }

    @Override
    public String getHtml(JspSession js, String prefix,
            OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
        return getValue(js, "study", "SYUI", dataSource);
    }

    @Override
    protected LayoutPart createCloneInstance(LayoutPart parent) {
        return new StudyCommentMacro(parent);
    }
}
