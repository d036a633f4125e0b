package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMContextException;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.util.Helper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Represents an entry that is backed up by a database record.
 * This class uses the <code>DBLayoutDataSource</code> class to
 * represent a data source.
 */
public class DBLDSEntry extends LDSEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public static DBLDSEntry readFile(Session session, String fileName, 
            DBLayoutDataSource dataSource) 
            throws FileNotFoundException, IOException, 
            ClassNotFoundException, IMContextException {
        // The cast holds only if the stored object was written as a DBLDSEntry; any other entry
        // type fails with ClassCastException.
        return (DBLDSEntry) LDSEntry.readFile(session, fileName, dataSource);
    }
    
    public static DBLDSEntry readFile(Session session, String fileName, 
            DBLayoutDataSource dataSource, boolean toKeepReferences) 
            throws FileNotFoundException, IOException, 
            ClassNotFoundException, IMContextException {
        return (DBLDSEntry) LDSEntry.readFile(session, fileName, dataSource, toKeepReferences);
    }    
    
    /**
     * Utility method that creates a <code>DBLDSEntry</code> object from a
     * database record that is determined by <code>rootTable</code> and 
     * <code>rowID</code>.
     * @param rootTable The layout type used to look up the default data source
     * @param rowID The row ID of the record that will be the root record
     * @return A new <code>DBLDSEntry</code> object 
     * @throws SQLException If the record cannot be read
     */
    public static DBLDSEntry createEntryFromDB(String rootTable, List<String> rowID) throws SQLException {
        DBLDSEntry result = new DBLDSEntry(EntryLayoutFactory.getDefaultDBLDS(rootTable));
        try {
            result.initFromExisting(rowID);
        } catch (Exception e) {
            // SQLException passes through unchanged so callers see database failures as declared;
            // any other checked exception is logged and rethrown unchecked, so this method never
            // returns a half-initialized entry.
            if (e instanceof SQLException) {
                throw (SQLException) e;
            }
            Helper.defaultCatch(e);
            throw new RuntimeException(e);
        }
        return result;
    }
    
    /**
     * Utility method that is equivalent to
     * <code>createEntryFromDB(rootName, Arrays.asList(new String[] {rowID}))</code>
     */
    public static DBLDSEntry createEntryFromDB(String rootName, String rowID) throws SQLException {
        // A single row ID is wrapped as a one-element list, the form the multi-column overload
        // expects.
        return createEntryFromDB(rootName, Arrays.asList(
                new String [] {rowID}));
    }
    
    
    public static DBLDSEntry createNewEntry(String rootTableName) {
        DBLDSEntry result = new DBLDSEntry(EntryLayoutFactory.getDefaultDBLDS(rootTableName));
        // A new entry starts with exactly one root record for the data source's table and no
        // parent; nothing is written to the database until commit.
        result.addRecord(result.m_dataSource.getTable(), null);
        return result;
    }
    
    public DBLDSEntry(DBLayoutDataSource defaultDBLDS) {
        super(defaultDBLDS);
    }
    
    public void setNonEditable(FieldInstancePointer fip) {
        m_dataSource.addToNonEditableFields(fip);
    }
    
    /**
     * Commits the root record and all its subrecords to the database 
     * (adding and deleting them as necessary).
     * @return The set returned by committing the root record
     * @throws SQLException
     */
    @Override
    public Set<FieldInstancePointer> commit() throws SQLException {
        // An entry that already exists in the database is first reduced to a diff against a fresh
        // read of the same root row, so the commit writes only changes; a new root record has no
        // row to compare and is committed whole.
        if (!m_rootRecord.isNew()) {
            m_rootRecord.transformToDiff(createEntryFromDB(this.m_layoutType, m_rootRecord.m_rowID));
        }
        try {
            // record the changes to the root record
            return m_rootRecord.commit(m_dataSource);
        } catch (Exception e) {
            // Same rule as createEntryFromDB: database errors keep their type, everything else
            // becomes unchecked.
            if (e instanceof SQLException) {
                throw (SQLException) e;
            }
            Helper.defaultCatch(e);
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public DBLDSRecord addRecord(String rootName, LDSRecord parent) {
        // Records built here belong to this entry and are attached under the given parent, which
        // is null for the root.
        DBLDSRecord result = new DBLDSRecord(rootName, this);
        addRecord(result, parent);
        return result;
    }
    
    @Override
    public String toString() {
        return m_rootRecord.toString("");
    }
    
    @Override
    public EntryLayoutDataSource getDataSource() {
        return m_dataSource;
    }
    
    public void setDataSource(DBLayoutDataSource dataSource) {
        m_dataSource = dataSource;
    }
}
