/*
 * Placeholder data source that holds no rows, tables or entry: most getters return null and the
 * setters do nothing. It reports one repetition at pointer 0, marks every field non-editable, and
 * getValueDef turns a field into a run of underscores sized from a macro property or the field's
 * default length.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.util.Helper;

import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * A dummy implementation of the dblds
 * 
 */
public class DummyLayoutDataSource extends DBLayoutDataSource {

    /**
     * Macro property key whose integer value overrides the underline length computed in
     * getValueDef.
     */
    public final static String UNDERLINELENGTH="underlineLength";
    private Properties m_macroProps;

    public void setMacroProps(Properties macroProps) {
        m_macroProps=macroProps;
    }

    @Override
    public Set<String> getAllTables() {
        return null;
    }

    @Override
    public DBLDSEntry getEntry() {
        return null;
    }

    @Override
    public String getMainTable() {
        return null;
    }

    @Override
    public void setMainTable(String mainTable) {
    }

    @Override
    public void setEntry(LDSEntry entry) {
    }

    /**
     * Returns the first table the broker lists for the field; if it lists none, Iterator.next
     * throws NoSuchElementException.
     */
    @Override
    public String getTableFor(String field) {
        TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        return tb.getTableNames(field).iterator().next();
    }

    @Override
    public void setRow(List<String> rowID, Properties data) {
    }

    @Override
    public void setRowID(List<String> rowID) {
    }

    @Override
    public String getParentOf(String tabName) {
        return null;
    }

    @Override
    public Set<String> getJoinedTableNames() {
        return null;
    }

    @Override
    public void addJoinTable(String presentTable, String addedTable,
            String idField) {
    }

    @Override
    public String getTable() {
        return null;
    }

    @Override
    public List<FieldPointer> getIDField() {
        return null;
    }

    @Override
    public List<FieldPointer> getIDField(String table) {
        return null;
    }

    @Override
    public List<String> getIDFieldVals() {
        return null;
    }

    @Override
    public String getFormInputName(Session session,
            FieldPointer field) {
        return null;
    }

    /**
     * The source holds no repeated data, so every repeat group counts as a single occurrence at
     * pointer 0 and setRepeatPointer ignores its arguments.
     */
    @Override
    public int getRepeatCount(SourcePointer repeatType) {
        return 1;
    }

    @Override
    public int getRepeatPointer(SourcePointer repeatType) {
        return 0;
    }

    @Override
    public void setRepeatPointer(SourcePointer repeatType, int pointer) {
    }

    @Override
    public String getValue_(FieldPointer field) {
        return getValue(field, null);
    }

    /**
     * An explicit macro length is used as given, so underlineLength=10 yields 10 underscores. An
     * unparsable macro value falls back to the field's default length from the broker. In that
     * branch, lengths above 3 are cut to two thirds by integer division: 30 gives 20 and 10 gives
     * 6, while 3 stays 3. An unparsable default length leaves -1, so the loop never runs and the
     * result is empty.
     */
    public String getValueDef(FieldPointer field, String defValue) {
        TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

        int nLen=-1;
        if (m_macroProps!=null && m_macroProps.containsKey(UNDERLINELENGTH)) {
            // if Layout macro defines expicitely
            try {
                nLen = Integer.parseInt(m_macroProps.getProperty(UNDERLINELENGTH));
            }catch(Throwable th){
                Helper.DEBUG("DummyLayoutDataSource.getValueDef", "Invalid " +
                        UNDERLINELENGTH+": \""+m_macroProps.getProperty(UNDERLINELENGTH)+"\"");
            }
        }
        if (nLen==-1) {
            // otherwise, use the field's default length
            String len=tb.getDefaultFieldManager().getLength(field.m_sfieldID);
            try {
                nLen = Integer.parseInt(len);
            }catch (Throwable ignore) {
                // unparsable length: keep -1, no underline
            }
            Helper.DEBUG("DummyLayoutDataSource","getValueDef, field: "+field+" len: "+len);

            // use only two thirds of the length for longer fields
            if (nLen>3)
                nLen=(nLen*2/3);
        }

        StringBuffer res = new StringBuffer(nLen+1);
        for (int i=0; i<nLen; i++)
            res.append('_');

        return res.toString();
    }

    /**
     * Wraps the single value of the field in a one-element array.
     */
    @Override
    public String[] getAllValues(Session session, FieldPointer field) {
        return new String[] { getValue(field) };
    }

    @Override
    public String[] getAllValues(Session session, String field) {
        return getAllValues(session, field);
    }

    @Override
    public void setEditable(String table, boolean isEditable) {
    }

    /**
     * Every field is non-editable here, whatever the session.
     */
    @Override
    public boolean isEditable(Session session, FieldPointer field) {
        return false;
    }

    @Override
    public List<String> getIDFieldVals(String tabName) {
        return null;
    }

}
