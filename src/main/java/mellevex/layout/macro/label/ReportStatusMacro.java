/*
 * Produces a textual report status label. It reads a numeric status from the study source,
 * compares it with a border taken from IMTypeos ranges, and returns one of two displayed values,
 * or "Empty" when no addendum exists outside editing.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.types.enumeration.IMTypeos;

public class ReportStatusMacro extends LabelMacro {

    public ReportStatusMacro(LayoutPart parent) {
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
        // RPST is preferred and STAT is the fallback; with neither present, the status counts as
        // 0.
        String dbStatus = dataSource.getValue(new FieldPointer("study", "RPST"));

        if (null == dbStatus) {
            dbStatus = dataSource.getValue(new FieldPointer("study", "STAT"));
        }
        if (null == dbStatus) {
            dbStatus = "0";
        }

        int borderValue, lastEpRangesAssignValue;

        lastEpRangesAssignValue = IMTypeos.getLastEPRangesAssignValue();
        borderValue = lastEpRangesAssignValue;

        // When the range lookup returns exactly two values, the first one becomes the border;
        // otherwise the last assign value itself is the border.
        int[] lastEpRangeBorders = IMTypeos.getSuitableRangeMinRangeMaxBorders(String.valueOf(lastEpRangesAssignValue));

        if (lastEpRangeBorders != null && lastEpRangeBorders.length == 2) {
            borderValue = lastEpRangeBorders[0];
        }

        // Example: with a border of 50, a status of 30 yields the displayed value for the
        // approvable assign value, while 50 or more yields the one for the last assign value.
        String reportType = Integer.parseInt(dbStatus) < borderValue ?
                IMTypeos.getDisplayedValue(String.valueOf(IMTypeos.getApprovableEPRangesAssignValue())) :
                    IMTypeos.getDisplayedValue(String.valueOf(lastEpRangesAssignValue));

        // An addendum repeat count of -1 replaces the status with "Empty" in every mode except
        // EDITING.
        if (dataSource.getRepeatCount(new SourcePointer("addendum")) == -1 &&
                !operatingMode.equals(EDITING))
            reportType = "Empty";

        return reportType;
    }

    @Override
    protected LayoutPart createCloneInstance(LayoutPart parent) {
        return new ReportStatusMacro(parent);
    }
}
