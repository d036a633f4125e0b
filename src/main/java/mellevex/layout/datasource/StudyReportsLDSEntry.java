/*
 * Entry combining study and report data for DCM editing layouts, built only from an existing row
 * through createEntryFromExisting.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.FieldInstancePointer;

import java.util.List;
import java.util.Set;

/**
 * Prepare combined study and Report datasource for usage in DCM editing Cases
 */
public class StudyReportsLDSEntry extends DcmLDSEntry {
	private static final long serialVersionUID = 1L;

	public StudyReportsLDSEntry(Session session, EntryLayoutDataSource dataSource) {
		super(session, dataSource);
	}

	/**
	 * Takes the layout's default data source, links it and the new entry to each other, and only
	 * then loads the rows for the given ID.
	 */
	public static StudyReportsLDSEntry createEntryFromExisting(Session session, String layoutType, List<String> rowID)
			throws Exception {
		EntryLayoutDataSource elds = EntryLayoutFactory.getDefaultEntryLDS(layoutType);
		StudyReportsLDSEntry result = new StudyReportsLDSEntry(session, elds);
		elds.setEntry(result);
		result.initFromExisting(rowID);
		return result;
	}

	@Override
	public Set<FieldInstancePointer> commit() throws Exception {
		throw new Exception("Not yet implemented");
	}

}
