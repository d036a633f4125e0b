/*
 * Declares what a study data source answers: which order or shortcut mode applies, extra
 * parameters, and field values by pointer.
 */
package mellevex.layout.datasource;

import mellevex.layout.datasource.pointer.FieldPointer;

import java.util.Properties;

public interface StudyDataSource {
    public boolean isOrder();
    public boolean isOrderEdit();
    public boolean isOrderCreation();
    public boolean isShortcut();
    public boolean isSanitizedShortcut();
    public Properties getExtraPars();
    public String getValue(FieldPointer fieldPointer);
}
