/*
 * Layout data source with no record behind it: many accessors return null, false or a fixed
 * default and the setters other than setMacroProps ignore their input. Repeats count as one with
 * pointer zero, so each repeated section renders once. Field values come from getValueDef as a
 * line of underscores, sized from the underlineLength macro property set through setMacroProps or
 * else from the field's length known to the broker.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.util.Helper;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DummyLayoutDataSource extends DBLayoutDataSource {

    /**
     * Key in the macro properties whose integer value fixes the underline length for every field.
     */
    public static final String UNDERLINELENGTH = "underlineLength";

    /**
     * Stays null until setMacroProps is called, in which case lengths come from the field
     * definitions.
     */
    private Properties m_macroProps;

    public void setMacroProps(Properties macroProps) {
        m_macroProps = macroProps;
    }

    public Set<String> getAllTables() {
        return null;
    }

    public DBLDSEntry getEntry() {
        return null;
    }

    public String getMainTable() {
        return null;
    }

    public void setMainTable(String mt) {
    }

    public void setEntry(Session session, LDSEntry newEntry) {
    }

    public String getTableFor(String field) {
        // Answers with the first table name the broker lists for the field.
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        return (String) tb.getTableNames(field).iterator().next();
    }

    public void setRow(Session session, List<String> rowID, Properties data) {
    }

    public void setRowID(Session session, List<String> rowID) {
    }

    public String getParentOf(String tabName) {
        return null;
    }

    public Set<String> getJoinedTableNames() {
        return null;
    }

    public void addJoinTable(Session session, String presentTable, String addedTable, String idField) {
    }

    public String getTable() {
        return null;
    }

    public List<FieldPointer> getIDField() {
        return null;
    }

    public List<FieldPointer> getIDField(String table) {
        return null;
    }

    public List<String> getIDFieldVals(Session session) {
        return null;
    }

    public String getFormInputName(Session session, FieldPointer field) {
        return null;
    }

    public int getRepeatCount(Session session, SourcePointer repeatType) {
        // One repeat with pointer zero makes each repeated section appear once.
        return 1;
    }

    public int getRepeatPointer(SourcePointer repeatType) {
        return 0;
    }

    public void setRepeatPointer(Session session, SourcePointer repeatType, int pointer) {
    }

    public String getValue_(Session session, FieldPointer field) {
        return this.getValue(session, field, null);
    }

    /**
     * Ignores defValue and returns only a run of underscores.
     */
    public String getValueDef(FieldPointer field, String defValue) {
        //feste Laenge mittels getLength auslesen
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        int nLen = -1;

        //underlineLength 0 means no underline
        if (m_macroProps != null && m_macroProps.containsKey(UNDERLINELENGTH)) {

            try {
                // A non-numeric property is logged and leaves nLen at -1, as does an explicit -1,
                // so the field length is used instead.
                nLen = Integer.parseInt(m_macroProps.getProperty(UNDERLINELENGTH));
            } catch (Throwable e) {
                Helper.DEBUG("DummyLayoutDataSource.getValueDef", "Invalid underlineLength: \"" + m_macroProps.getProperty(UNDERLINELENGTH) + "\"");
            }

        }
        if (nLen == -1) {

            // Used when no usable property was given; an unparsable length leaves nLen at -1.
            String len = tb.getDefaultFieldManager().getLength(field.m_sfieldID);
            try {
                nLen = Integer.parseInt(len);
            } catch (Throwable e) {
            }
            Helper.DEBUG("DummyLayoutDataSource", "getValueDef, field: " + field + " len: " + len);
            //shorten to two thirds of the field length
            if (nLen > 3) {
                nLen = nLen * 2 / 3;
            }


        }
        // If both sources failed, nLen is still -1, the loop never runs and an empty string is
        // returned.
        final StringBuffer res = new StringBuffer(nLen + 1);

        for (int i = 0; i < nLen; i++) {
            res.append('_');
        }
        return res.toString();
    }

    public String[] getAllValues(Session session, FieldPointer field) {
        // Wraps the single value in a one-element array.
        return new String[]{getValue(session, field)};
    }

    public String[] getAllValues(Session session, String field) {
        return getAllValues(session, field);
    }

    public void setEditable(String table, boolean isEditable) {
    }

    public boolean isEditable(Session session, FieldPointer fldPointer) {
        // No field is editable in this source.
        return false;
    }

    public boolean existsRecord(String table, List<String> rowID) {
        return false;
    }

    public boolean deleteRecord(String table, List<String> rowID) {
        return false;
    }

    public boolean applyFormData(Map<String[], String[]> formData) {
        return false;
    }

    public List<String> getIDFieldVals(Session session, String tabName) {
        return null;
    }

}
