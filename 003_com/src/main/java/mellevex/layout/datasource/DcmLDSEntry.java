/*
 * Holds an entry built from report and study records. Committing a stored root first turns it into
 * a diff against a freshly loaded copy, then saves through the root record.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.FieldInstancePointer;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DcmLDSEntry extends LDSEntry {
	private static final long serialVersionUID = 1L;

	public DcmLDSEntry(EntryLayoutDataSource dataSource) {
		super(dataSource);
	}

	/**
	 * For a stored root, a second entry is loaded from the same layout type and row ID, and the
	 * root is reduced to its differences from it before commit.
	 */
	@Override
	public Set<FieldInstancePointer> commit(Session session) throws Exception{
		if (!m_rootRecord.isNew()) {
			DcmLDSEntry srcEntry = createEntryFromExisting(session, m_layoutType, m_rootRecord.m_rowID);
			m_rootRecord.transformToDiff(session, srcEntry);
		}
		return m_rootRecord.commit(session, m_dataSource);
	}
	
	public SrLDSRecord addReportRecord(LDSRecord parent) {
		SrLDSRecord result = new SrLDSRecord(new HashMap<String, String[]>(), this);
		addRecord(result, parent);
		return result;
	}
	
	public StudyLDSRecord addStudyRecord(LDSRecord parent) {
		StudyLDSRecord result = new StudyLDSRecord(new HashMap<String, String[]>(), this);
		addRecord(result, parent);
		return result;
	}
	
	/**
	 * Only ReportEdit and StudyEdit create records; any other table name returns null and adds
	 * nothing.
	 */
	@Override
	public LDSRecord addRecord(String table, LDSRecord parent) {
		if("ReportEdit".equals(table)) {
			return addReportRecord(parent);
		} else if("StudyEdit".equals(table)) {
			return addStudyRecord(parent);
		}
		return null;
	}

	/**
	 * The new entry is registered with its data source through setEntry before its rows are loaded
	 * from rowID.
	 */
	public static DcmLDSEntry createEntryFromExisting(Session session, final String layoutType, final List<String> rowID)throws Exception{
		EntryLayoutDataSource elds = EntryLayoutFactory.getDefaultEntryLDS(layoutType, session);
		DcmLDSEntry result = new DcmLDSEntry(elds);
		elds.setEntry(session, result);
		result.initFromExisting(session, rowID);
		return result;
	}
}
