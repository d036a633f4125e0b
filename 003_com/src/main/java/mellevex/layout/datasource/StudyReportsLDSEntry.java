/*
 * Entry type for study-with-reports layouts, built from an existing row through the default entry
 * data source of a layout type.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.FieldInstancePointer;

import java.util.List;
import java.util.Set;

public class StudyReportsLDSEntry extends DcmLDSEntry {
    private static final long serialVersionUID = 1L;

    public StudyReportsLDSEntry(EntryLayoutDataSource dataSource) {
      super(dataSource);
    }

    /**
     * The data source is bound to the entry before initFromExisting so that loading can reach it.
     */
    public static StudyReportsLDSEntry createEntryFromExisting(Session session, String layoutType, List<String> rowID) throws Exception {
      EntryLayoutDataSource elds = EntryLayoutFactory.getDefaultEntryLDS(layoutType);
      StudyReportsLDSEntry result = new StudyReportsLDSEntry(elds);
      elds.setEntry(session,result);
      result.initFromExisting(session, rowID);
      return result;
    }

    @Override
    public Set<FieldInstancePointer> commit(Session session) throws Exception {
      throw new Exception("Not yet implemented");
    }

}
