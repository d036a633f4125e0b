package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.FieldInstancePointer;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DcmLDSEntry extends LDSEntry {

    /** For serialization **/
    private static final long serialVersionUID = 1L;
    
    // the session the report is associated with
    protected final Session m_session;

    /**
     * Creates the entry LDS
     * 
     * @param session the session user is associated with
     * @param dataSource the entry data source
     */
    public DcmLDSEntry(Session session, EntryLayoutDataSource dataSource) {
        super(dataSource);
        m_session = session;
    }

    /**
     * updates to the DB
     */
    @Override
    public Set<FieldInstancePointer> commit() throws Exception {
        if (!m_rootRecord.isNew()) {
            m_rootRecord.transformToDiff(createEntryFromExisting(
                m_layoutType, m_rootRecord.m_rowID, m_session));  
        }
        return m_rootRecord.commit(m_dataSource);
    }

    //*********************************************************************//
    //                        Table specific functions                     //
    //*********************************************************************//

    public SrLDSRecord addReportRecord(LDSRecord parent) {
        SrLDSRecord result = new SrLDSRecord(m_session, new HashMap<String,String[]>(), this);
        addRecord(result, parent);
        return result;
    }

    public StudyLDSRecord addStudyRecord(LDSRecord parent) {
        StudyLDSRecord result = new StudyLDSRecord(m_session, new HashMap<String,String[]>(), this);
        addRecord(result, parent);
        return result;
    }

    @Override
    public LDSRecord addRecord(String table, LDSRecord parent) {
        if ("ReportEdit".equals(table)) {
            return addReportRecord(parent);
        } else if ("StudyEdit".equals(table)) {
            return addStudyRecord(parent);
        }
        return null;
    }

    /**
     * Creates a DcmLDSEntry from a path containing the ID fields
     * 
     * @param layoutType the layout type
     * @param rowID the actual value for ID field
     * @param session the user session
     * @return the initialized entry
     * @throws Exception
     */
    public static DcmLDSEntry createEntryFromExisting(
            String layoutType,
            List<String> rowID,
            Session session) throws Exception {
        EntryLayoutDataSource elds = EntryLayoutFactory.getDefaultEntryLDS(layoutType, session);
        DcmLDSEntry result = new DcmLDSEntry(session, elds);
        elds.setEntry(result);
        
        result.initFromExisting(rowID);
        
        return result;
    }

}
