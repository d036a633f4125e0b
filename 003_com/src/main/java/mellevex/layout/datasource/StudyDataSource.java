/*
 * Describes a study data source: flags for order, order-edit, order-creation and shortcut modes,
 * extra parameters, and field lookup by pointer within a session.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.FieldPointer;

import java.util.Properties;

public interface StudyDataSource {
    public boolean isOrder();
    public boolean isOrderEdit();
    public boolean isOrderCreation();
    public boolean isShortcut();
    public boolean isSanitizedShortcut();
    public Properties getExtraPars();
    public String getValue(Session session,FieldPointer fPointer);
}
