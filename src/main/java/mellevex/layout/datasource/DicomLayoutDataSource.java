/*
 * Entry layout data source for DICOM tables: it reads field values from the current record and
 * asks the table broker's modification flag whether a field may be edited. Joined tables are
 * created as further instances of this class with this one as their parent, sharing the session
 * and layout type.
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

    public DicomLayoutDataSource(Session session, DicomLayoutDataSource parent, String table, List<String> IDField, String layoutType) {
        super(session, parent, table,IDField, layoutType);
    }

    /**
     * A field is editable unless the base non-editable check rejects it or the broker's
     * modification flag for it is exactly "N"; any other flag, null included, allows editing.
     */
    @Override
    public boolean isEditable(Session session, FieldPointer field) {
        if (isNonEditable(session, field)) {
            return false;
        }
        TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        return !"N".equals(tb.getModFlag(field.m_sfieldID));
    }

    /**
     * Source pointers are always treated as editable.
     */
    @Override
    public boolean isEditable(SourcePointer field) {
        return true;
    }

    @Override
    public String getValue_(FieldPointer field) {
        // Reads the field's current value from m_currentRec, passing null as the second argument.
        return m_currentRec.getCurrentValue(field.m_sfieldID, null);
    }

    /**
     * Wraps a single ID field in a one-element list; a null field stays null and is not turned
     * into an empty list.
     */
    @Override
    protected void addJoinTableDirectly(String addedTable, String idField) {
        addJoinTableDirectly(addedTable, (idField==null) ? null : Arrays.asList(idField));
    }

    @Override
    protected void addJoinTableDirectly(String addedTable, List<String> idField) {
        super.addJoinTable(new DicomLayoutDataSource(m_session, this, addedTable, idField, getLayoutType()));
    }
}
