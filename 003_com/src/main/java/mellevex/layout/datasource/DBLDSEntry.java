/*
 * Database-backed entry built on LDSEntry. The static readers cast what LDSEntry reads back to
 * this type, and createEntryFromDB builds an entry for a row from the layout type's default data
 * source. commit diffs an existing root record against a freshly loaded copy from the database
 * before committing it through the data source, and records added to the entry are DBLDSRecord
 * instances.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMContextException;
import mellevex.layout.datasource.pointer.FieldInstancePointer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class DBLDSEntry extends LDSEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static DBLDSEntry readFile(Session is, String entryName,
		DBLayoutDataSource dataSource) throws FileNotFoundException, IOException,
		ClassNotFoundException, IMContextException
	{
		// A stored entry of another LDSEntry type makes this cast throw ClassCastException.
		return(DBLDSEntry)LDSEntry.readFile(is, entryName, dataSource);
	}

	public static DBLDSEntry readFile(Session is, String entryName,
		DBLayoutDataSource dataSource, boolean keepFile) throws FileNotFoundException,
		IOException, ClassNotFoundException, IMContextException
	{
		return(DBLDSEntry)LDSEntry.readFile(is, entryName, dataSource, keepFile);
	}

	public static DBLDSEntry createEntryFromDB(Session session, String layoutType,
		List<String> rowID) throws Exception
	{
		DBLDSEntry result = new DBLDSEntry(
			EntryLayoutFactory.getDefaultDBLDS(layoutType));
		result.initFromExisting(session, rowID);
		return result;
	}

	public DBLDSEntry(DBLayoutDataSource defaultDBLDS)
	{
		super(defaultDBLDS);
	}
	
	public void setNonEditable(FieldInstancePointer fip)
	{
		m_dataSource.addToNonEditableFields(fip);
	}
	
	public Set<FieldInstancePointer> commit(Session session) throws Exception
	{
		// A new root record is committed whole; an existing one is first turned into a diff
		// against the current database state for its row ID.
		if(!m_rootRecord.isNew())
		{
			m_rootRecord.transformToDiff(session,
				createEntryFromDB(session, m_layoutType, m_rootRecord.m_rowID));
		}
		return m_rootRecord.commit(session, m_dataSource);
	}
	
	/**
	 * Each record is created as a DBLDSRecord owned by this entry and then linked under the
	 * parent.
	 */
	public LDSRecord addRecord(String table, LDSRecord parent)
	{
		DBLDSRecord result = new DBLDSRecord(table, this);
		addRecord(result, parent);
		return result;
	}
	
	public String toString()
	{
		return m_rootRecord.toString("");
	}
	
	public EntryLayoutDataSource getDataSource()
	{
		return m_dataSource;
	}
    public void setDataSource(DBLayoutDataSource m_dataSource) {
        this.m_dataSource = m_dataSource;
    }
}
