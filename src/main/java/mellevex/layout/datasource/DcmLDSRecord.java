/*
 * Base for layout records backed by DICOM data, holding the user session and a request parameter
 * map for subclasses. The static helpers load a study's DICOM datasets, passing the call on to the
 * owning device when needed, and run a worklist query for a study. setIDPart copies an ID value to
 * the parent and child records whose tables also hold that field. writeModEntries compares old and
 * new values in m_content and writes a modification command for each changed, editable field
 * through the table broker's default field manager.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dicom.DicomElement;
import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomTag;
import mellevex.dicom.RegisterDicomFile;
import mellevex.dicom.RegisterException;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.EditToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;
import mellevex.util.IssueList;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class DcmLDSRecord extends LDSRecord {

    /**
     * Named after the package rather than this class, so it shares its log configuration with the
     * other classes of this package.
     */
    private static final Logger logger = LogManager.getLogger(DcmLDSEntry.class.getPackage().getName());

    protected HashMap<String, String[]> parameters;

    protected final Session m_session;

    /** to support serialization **/
    private static final long serialVersionUID = 1L;

    /**
     * Ordered set of datasets searched front to back, so the first item holding a field or tag
     * wins; staticGetDicomData fixes that order through its query's ORDER BY.
     */
    public static class MultiDicomItem implements Serializable {
        private static final long serialVersionUID = 1L;
        final DicomItem m_items[];
        
        public MultiDicomItem(DicomItem[] items) {
            m_items = items;
        }

        /**
         * Returns the first non-null value EditToolbox.getValue finds for the column across the
         * items, or null when none has it or the array is empty.
         */
        public String getValueForColid(String fld) {
            for (DicomItem di : m_items) {
                String val = EditToolbox.getValue(di, fld);
                if (val!=null) {
                    return val;
                }
            }
            return null;
        }

        public DicomElement getElement(DicomTag dicomTag) {
            for (DicomItem di : m_items) {
                DicomElement elem = di.getElement(dicomTag);
                if (elem!=null) {
                    return elem;
                }
            }
            return null;
        }
    }

    /**
     * On a database-only device, a study owned by another device is loaded there through an
     * RMI-style redirect. A study with no owner is read locally only if it is an order; otherwise
     * the method throws. It then reads the report-class objects and the minimum-SOP object of the
     * study and of any linked study.
     */
    public static MultiDicomItem staticGetDicomData(RMIContext context, String study) throws SQLException, IOException, InterruptedException, IMException, ClassNotFoundException, RMIException {
        StoreState storestate = new StoreState(study);
        storestate.load();
        if (DotcomConfig.selfDevice().isDbOnly()) {
            String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");
            if (!"NULL".equals(ownerDevice)) { // redirect the call to the owner device
                return (MultiDicomItem) RMISubstitute.redirectCall(context, ownerDevice, new Object[] {study});
            } else if (!StudyToolbox.isOrder(study)) {
                throw new IMException("Ownerdevice could not be detected for study " + study);
            }
            // else: orders are read locally
        }
        // The study's object table is mapped before ObjectDB.MAPPEDOBJTABLE is used in the query
        // below.
        ObjectDB.mapObjectTable(study);
        // For a linked study the data lives in the source study, so both are mapped and the query
        // covers both UIDs; otherwise srcStudy is the study itself and linkStudy stays null.
        String srcStudy = storestate.getSourceStudy(false);
        String linkStudy=null;
        if (srcStudy==null) {
            srcStudy=study;
        } else {
            ObjectDB.mapObjectTable(srcStudy);
            linkStudy=study;
        }
        String minSOPIUID;
        // The object cache is touched before the minimum SOP instance UID is computed, and the
        // connector is closed when the block ends.
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
            rdbc.oDB().touchObjCache(srcStudy);
            minSOPIUID=RegisterDicomFile.calcMinSOPIUIDfromObjectDB(rdbc, srcStudy, false);
        }
        String pbrSopclass = IMEnvBase.getEnv("PBREPORT_SOPCLASS");
        StringBuilder query = new StringBuilder("select STYIUID, SOPCLUID, FNAME from "+ObjectDB.MAPPEDOBJTABLE+" where STYIUID in ('"+srcStudy+"'");
        if (linkStudy!=null) {
            query.append(", '"+linkStudy+"'");
        }
        // Ascending boolean sort puts false first, so rows of the linked study come before those
        // of the source study, and within each study the report-class objects come before the
        // minimum-SOP object. For example, with link L and source S the order is L report, S
        // report, S minimum object.
        query.append(") and ( SOPCLUID='" + pbrSopclass + "' OR SOPIUID='" + minSOPIUID + "' ) order by STYIUID='"+srcStudy+"', SOPCLUID!='"+pbrSopclass+"'");
        Vector<DicomItem> v = new Vector<>();
        try (SmartPreparedStatement sps=EPDBConnector.getNonCachedSps(query.toString());ResultSet rs = sps.executeQuery()) {
            while(rs.next()) {
                try{
                    // Any file that fails to register stops the whole load with an IMException
                    // naming the file and study, so no partial result is returned.
                    v.add(RegisterDicomFile.readDicomFile(rs.getString("FNAME"), rs.getString("STYIUID")).getDicomParser().getDataset());
                }catch(RegisterException e){
                    throw new IMException("Failed to read dicom file " + rs.getString("FNAME") + " for study " + rs.getString("STYIUID"));
                }
            }
        }
        // With no matching rows the wrapper holds an empty array, and both lookups return null.
        return new MultiDicomItem(v.toArray(new DicomItem[v.size()]));
    }

    /**
     * Builds a worklist query from the profile user's table parameters, requesting the
     * EditToolbox.DBFIELDSET fields. A study filter on SYUI is added only when study is non-null;
     * otherwise the default filters are kept. The result is marked global before it is returned.
     */
    public static WorklistResult staticGetWLR(Session session, String study) {
        TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        TableDescriptor tdesc = tb.getTableDescriptor();
        WorklistTableParams tparams= tb.getWorklistTableParams(session.getProfileUser().getUserId());
        tparams.setDefaultFields(EditToolbox.DBFIELDSET.toArray(new String[0]));
        if (study!=null) {
            Properties filters = new Properties();
            filters.setProperty("SYUI", study);
            tparams.setDefaultFilters(filters);
        }
        tdesc.setTableParams(tparams);
        WorklistResult result=tb.getWorklistResult(session, tdesc);
        result.setGlobal(true);
        return result;
    }

    public DcmLDSRecord(Session session, HashMap<String,String[]> parameters, String table, LDSEntry container) {
        super(table, container);
        m_session = session;
        this.parameters = parameters;

    }



    /**
     * Stores the ID value at position pos in this record. It then walks every table the broker
     * lists for that ID field, skipping this record's own table. The parent gets the value if its
     * table matches, and so does every child record under that table. For example, if the field
     * exists in tables A (own), B (parent) and C, the parent and all C children receive it.
     */
    @Override
    protected void setIDPart(int pos, String idVal) {
        TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        String idField = m_IDfields.get(pos).m_sfieldID;
        setValue(idField, idVal);
        for (Iterator<String> tables = tb.getTableNames(idField).iterator(); tables.hasNext();) { // try to propagate idfield to any other rec with same table
            String table = tables.next();
            if (table.equals(m_stable)) {
                continue;
            }
            if (m_parent != null && table.equals(m_parent.m_stable)) {
                m_parent.setValue(idField, idVal);
            }
            // loop through children
            List<LDSRecord> children = getChildList(table);
            if (children!=null) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).setValue(idField, idVal);
                }
            }
        }
    }

    /**
     * init the DcmLDSRecord from an existing record
     */
    @Override
    public void initFromExisting(List<String> rowID) throws Exception {
        // With no container, the overload is told not to update one.
        initFromExisting(rowID, m_container != null);
    }

    /**
     * init the DcmLDSRecord from an existing record
     */
    public void initFromExisting(List<String> rowID,
            boolean updateContainer) throws Exception {
        throw new RuntimeException("DcmLDSRecord.initFromExisting does not yet handle the table "+m_stable);
    }

    /**
     * Compares values after the column type's canonization, so two spellings of the same value
     * count as unchanged; no display formatting is applied.
     */
    protected static boolean equalsCanonized(String colid, String val1, String val2) {
        // safe canonizing for comparison. This does NOT format values as in EditToolbox.getValue()
        IMType type = IMType.getTypeForColid(colid);
        return type.canonize(val1).equals(type.canonize(val2));
    }

    /**
     * creates the update to the DB
     */
    @Override
    public Set<FieldInstancePointer> commit(EntryLayoutDataSource dblds) throws Exception {
        throw new RuntimeException("DcmLDSRecord.commit does not yet handle the table "+m_stable);
    }


    /**
     * write the modification commands to the given writer
     * 
     * @param session the session the user is associated with
     * @throws IOException
     */
    public void writeModEntries(Session session, Writer out,
            EntryLayoutDataSource dblds, IssueList issues) throws IOException {

        // Each m_content entry holds the old value at index 0 and the new value at index 1. Only
        // differing pairs produce output, which is wrapped in BEGIN and END comment lines naming
        // the table.
        TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

        out.write("# DcmLDSRecord.writeModEntries() BEGIN "+m_stable+"\n");
        try {
            for (String colid : m_content.keySet()) {
                String[] values = m_content.get(colid);
                logger.debug("writeModEntries for "+colid);
                if (values==null) {
                    logger.debug("   NULL values for "+colid);
                } else {
                    logger.debug(colid+" old value: '"+values[0]+"'");
                    logger.debug(colid+" new value: '"+values[1]+"'");
                }
                if (!equalsCanonized(colid, values[0],values[1])) {
                    // A changed field the data source rejects as non-editable is skipped, so the
                    // remaining fields are still written.
                    if (!dblds.isEditable(session, new FieldPointer(m_stable, colid))) {
                        // skip non-editable fields without failing, only warn about them
                        if (!reCasted) {
                            issues.addWarning("Ignoring non-editable field "+colid);
                        }
                        continue;
                    }
                    tb.getDefaultFieldManager().writeDSModEntry(out, colid, values[1], this);
                }
            }
        } catch(IOException ioEx) {
            // IOException and RuntimeException are logged and rethrown, which leaves the END
            // marker unwritten. Any other Throwable is logged and swallowed, so the END line
            // follows.
            logger.catching(Level.DEBUG, ioEx);
            throw ioEx;
        } catch(RuntimeException rEx) {
            logger.catching(Level.DEBUG, rEx);
            throw rEx;
        } catch(Throwable th) {
            logger.catching(Level.DEBUG, th);
        }
        out.write("# DcmLDSRecord.writeModEntries() END\n");
    }


}
