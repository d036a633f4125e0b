/*
 * Layout data source for DICOM-backed entries: editability follows the table broker's modification
 * flag for each field, values come from the current record, and joined tables are added as child
 * DicomLayoutDataSources.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;

import java.util.Arrays;
import java.util.List;

public class DicomLayoutDataSource extends EntryLayoutDataSource {

    public DicomLayoutDataSource(DicomLayoutDataSource parent, String table, List<String> IDField, String layoutType) {
        super(parent, table, IDField, layoutType);
    }

    public boolean isEditable(Session session, FieldPointer field) {
        // A field marked non-editable is refused first; otherwise only a broker flag of "N" blocks
        // editing, so any other flag, or none, allows it.
        if (isNonEditable(session, field))
            return false;
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        return !"N".equals(tb.getModFlag(field.m_sfieldID));
    }

    public boolean isEditable(Session session, SourcePointer field) {
        // Source pointers are always reported editable.
        return true;
    }

    public String getValue_(Session session, FieldPointer field) {
        return m_currentRec.getCurrentValue(field.m_sfieldID, null);
    }

    protected void addJoinTableDirectly(Session session, String addedTable, String idField) {
        // A single ID field is wrapped into a one-element list; null stays null.
        addJoinTableDirectly(session, addedTable, idField == null ? null : Arrays.asList(idField));
    }

    protected void addJoinTableDirectly(Session session, String addedTable, List<String> idField) {
        // The child source takes this one as parent and inherits its layout type.
        super.addJoinTable(new DicomLayoutDataSource(this, addedTable, idField, getLayoutType()));
    }
}
