/*
 * Walks a list of layout records for validator code. Its cursor starts before the first record, so
 * next must be called before reading or writing. An iterator may carry a parent iterator wrapping
 * the single parent record, and that parent also has to be advanced with next before use. A value
 * missing from a record is fetched through the validator's database lookup when the validator is a
 * DBValidator and the record is a DBLDSRecord.
 */
package mellevex.layout.validator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.DBLDSRecord;
import mellevex.layout.datasource.LDSRecord;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class RecordIterator extends IMIterator {

	private List<LDSRecord> m_recList;
	
	RecordIterator m_parentRec = null;
	
	private int m_index;
	
	private EntryValidator m_validator;
	
	/**
	 * rootRec must not be null, since its child list is read first; the parent iterator wraps
	 * rootRec.
	 */
	protected RecordIterator(EntryValidator validator, LDSRecord rootRec, String tableName) {
		m_recList = rootRec.getChildList(tableName);
		m_index = -1;
		m_validator = validator;
		m_parentRec = new RecordIterator(validator,null,Arrays.asList(new LDSRecord[] {rootRec}));
	}

	protected RecordIterator(EntryValidator validator, LDSRecord parentRec, List<LDSRecord> children) {
		m_recList = children;
		m_index = -1;
		m_validator = validator;
		if (parentRec == null) {
			// Without an explicit parent, the first child's parent is used. An empty or null list
			// simply leaves the iterator without a parent, because the exception is caught and
			// ignored.
			try { parentRec = (children.get(0)).getParent(); }
			catch (Throwable t) { };

		}
		if (parentRec != null) {
			m_parentRec = new RecordIterator(validator,null,Arrays.asList(new LDSRecord[] {parentRec}));
		}
	}
	
	public IMIterator getParent() { 
		return m_parentRec;
	}
	
	public boolean isEmpty(Session session) {
		return (m_recList == null || m_recList.size() == 0);
	}
	
	/**
	 * Advances the cursor and returns false once it passes the last record; with two records,
	 * successive calls return true, true, false.
	 */
	public boolean next(Session session) {
		if (isEmpty(session)) return false;
		m_index++;
		return (m_index < m_recList.size());
	}
	
	public String getValue(Session session, String colid) {
		if (m_index < 0 || m_index >= m_recList.size()) 
			throw new RuntimeException("Invalid getValue call in validator, colid: "+colid);
		LDSRecord rec = m_recList.get(m_index);
		String value = rec.getCurrentValue(colid,null);
		if (value == null && m_validator instanceof DBValidator && rec instanceof DBLDSRecord) {
			// An SQLException goes to the default handler and the value stays null.
			try { value = ((DBValidator)m_validator).getDBValue(session,(DBLDSRecord)rec,colid); }
			catch (SQLException exc) { Helper.defaultCatch(exc); }
		}
		return value;
	}
	
	public void setValue(String colid, String value) {
		if (m_index < 0 || m_index >= m_recList.size()) 
			throw new RuntimeException("Invalid setValue call in validator, colid: "+colid);
		LDSRecord rec = m_recList.get(m_index);
		// Writes with setValue, whereas EntryValidator.setValue writes the root record with
		// setNewValue.
		rec.setValue(colid,value);
	}
	
	/**
	 * Returns an iterator over the current record's children in tableName, whose parent wraps the
	 * current record.
	 */
	public RecordIterator getIterator(String tableName) {
		if (m_index < 0 || m_index >= m_recList.size()) 
			throw new RuntimeException("Invalid getIterator call in validator, table name: "+tableName);
		return new RecordIterator(m_validator, m_recList.get(m_index), tableName);
	}
	
	public String getTable() {
		if (m_index < 0 || m_index >= m_recList.size()) 
			throw new RuntimeException("Invalid getTable call in validator");
		return (m_recList.get(m_index)).m_stable;
	}
}
