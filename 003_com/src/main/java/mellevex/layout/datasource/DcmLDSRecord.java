/*
 * Loads and edits study records whose values come from DICOM objects and the worklist broker.
 * staticGetDicomData gathers the DICOM datasets of a study, redirecting to the owning device on
 * DB-only installations, and wraps them in a MultiDicomItem that answers each lookup from the
 * first dataset holding a value; staticGetWLR fetches the matching worklist row. An instance keeps
 * its ID values in step with its parent and child records through setIDPart. writeModEntries turns
 * each changed, editable field of m_content into a modification entry through the broker's default
 * field manager.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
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
import mellevex.imsession.IMEnv;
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
import java.sql.PreparedStatement;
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

public class DcmLDSRecord extends LDSRecord {
    private static final Logger logger = LogManager.getLogger("mellevex.layout.datasource");
    protected HashMap<String, String[]> parameters;
    private static final long serialVersionUID = 1;

    //holds a set of DicomItems and returns the first value found among them
    //use staticGetDicomData(context, study) to prime this, so it can be serialized
    public static class MultiDicomItem implements Serializable {
        private static final long serialVersionUID = 1;
        /**
         * Searched in array order, so an earlier dataset's value shadows a later one's for the
         * same field or tag.
         */
        final DicomItem[] m_items;

        public MultiDicomItem(DicomItem[] items) {
            m_items = items;
        }

        /**
         * Returns the first non-null value EditToolbox finds for the column id, or null when no
         * item has one or the array is empty.
         */
        public String getValueForColid(String fld) {
            for (DicomItem di : m_items) {
                String val = EditToolbox.getValue(di, fld);
                if (val != null)
                    return val;
            }
            return null;
        }

        /**
         * Same first-match rule as getValueForColid, but by DICOM tag, returning the element
         * itself.
         */
        public DicomElement getElement(DicomTag dicomTag) {
            for (DicomItem di : m_items) {
                DicomElement elem = di.getElement(dicomTag);
                if (elem != null)
                    return elem;
            }
            return null;
        }
    }

    /**
     * Builds the MultiDicomItem from the object table: the report-class objects and the object
     * with the minimal SOP instance UID, taken from the source study and, for a linked study, from
     * the link as well. Any unreadable file aborts the whole load with an IMException.
     */
    public static MultiDicomItem staticGetDicomData(RMIContext context, String study) throws SQLException, IOException, InterruptedException, IMException, ClassNotFoundException, RMIException {
        //on a DB-only device, redirect the call to the owner device of the study
        StoreState storestate = new StoreState(study);
        storestate.load();
        if (DotcomConfig.selfDevice().isDbOnly()) {
            // The default "NULL" stands for no recorded owner device.
            String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");
            if (!"NULL".equals(ownerDevice))
                return (MultiDicomItem) RMISubstitute.redirectCall(context, ownerDevice, new Object[]{study});
            // Without an owner only orders fall through to the local query; any other study fails
            // here.
            if (!StudyToolbox.isOrder(study))
                throw new IMException("Ownerdevice could not be detected for study " + study);
        }
        // When the stored state names a source study, the requested study is a link to it: both
        // are queried, and the source study's objects decide the minimal SOP instance UID.
        String srcStudy = storestate.getSourceStudy(false);
        String linkStudy = null;
        if (srcStudy == null)
            srcStudy = study;
        else
            linkStudy = study;
        String minSOPIUID = RegisterDicomFile.calcMinSOPIUIDfromObjectDB(srcStudy, false);
        String pbrSopclass = IMEnvBase.getEnv("PBREPORT_SOPCLASS");
        // The ORDER BY sorts on two comparisons; where false sorts before true, rows of the linked
        // study come before those of the source study and, within each, report-class objects come
        // first, which decides who wins in MultiDicomItem's first-match lookup.
        StringBuilder query = new StringBuilder("select STYIUID, SOPCLUID, FNAME from " + IMEnvBase.getEnv("OBJECTTBL") +
                " where STYIUID in (?");
        if (linkStudy != null)
            query.append(", ?");
        query.append(") " +
                "and ( SOPCLUID=? OR SOPIUID=? ) " +
                "order by STYIUID=?, SOPCLUID!=?");
        Vector<DicomItem> v = new Vector<>();
        try (PreparedStatement ps = IMEnv.getDB().prepareStatement(query.toString())) {
            // Values are bound in placeholder order: source study, optional link study, report
            // class, minimal SOP instance UID, then source study and report class again for the
            // ORDER BY; adding a placeholder shifts all later indexes.
            int idx = 1;
            ps.setString(idx++, srcStudy);
            if (linkStudy != null)
                ps.setString(idx++, linkStudy);
            ps.setString(idx++, pbrSopclass);
            ps.setString(idx++, minSOPIUID);
            ps.setString(idx++, srcStudy);
            ps.setString(idx, pbrSopclass);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    try {
                        // Each row's file is parsed from disk and only its dataset is kept.
                        v.add(RegisterDicomFile.readDicomFile(rs.getString("FNAME"), rs.getString("STYIUID")).getDicomParser().getDataset());
                    } catch (RegisterException re) {
                        throw new IMException("Failed to read dicom file " + rs.getString("FNAME") + " for study " + rs.getString("STYIUID"));
                    }
                }
            }
        }
        // An empty result gives a MultiDicomItem with no items, whose lookups all return null.
        return new MultiDicomItem(v.toArray(new DicomItem[v.size()]));
    }

    /**
     * Asks the table broker for a worklist result for the session's user with the EditToolbox
     * database field set as columns; a non-null study adds a SYUI filter so only that study is
     * requested, while null keeps the filters from getWorklistTableParams. The result is marked
     * global before it is returned.
     */
    public static WorklistResult staticGetWLR(Session session, String study) {

        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        TableDescriptor tdesc = tb.getTableDescriptor();
        WorklistTableParams tparams = tb.getWorklistTableParams(session.getProfileUser().getUserId());
        tparams.setDefaultFields(EditToolbox.DBFIELDSET.toArray(new String[0]));
        if (study != null) {
            Properties filters = new Properties();
            filters.setProperty("SYUI", study);
            tparams.setDefaultFilters(filters);
        }
        tdesc.setTableParams(tparams);

        WorklistResult result = tb.getWorklistResult(session, tdesc);
        result.setGlobal(true);
        return result;
    }

    public DcmLDSRecord(HashMap<String, String[]> parameters, String table, LDSEntry container) {
        super(table, container);
        this.parameters = parameters;
    }

    //allows overwriting of certain IDValues
    protected void setIDPart(int pos, String idVal) {
        // Sets the ID field at position pos here, then copies the value into the parent when the
        // parent's table holds the field and into every child record of each other table the
        // broker lists for it, so joined records keep matching IDs. Example: a field listed for
        // this table and two child tables is written here and into all children of both.
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        String idField = m_IDfields.get(pos).m_sfieldID;
        setValue(idField, idVal);
        Iterator<String> tables = tb.getTableNames(idField).iterator();
        while (tables.hasNext()) {
            String table = tables.next();
            // This record's own table was already set by setValue above.
            if (table.equals(this.m_stable))
                continue;
            if (this.m_parent != null && table.equals(m_parent.m_stable)) {
                m_parent.setValue(idField, idVal);
            }
            List<LDSRecord> children = getChildList(table);
            // A table with no child list under this record is skipped.
            if (children != null)
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).setValue(idField, idVal);
                }
        }
    }

    public void initFromExisting(Session session, List<String> rowID) throws Exception {
        // The container is updated by default exactly when this record has one.
        initFromExisting(session, rowID, m_container != null);
    }

    public void initFromExisting(Session session, List<String> rowID, boolean updateContainer) throws Exception {
        throw new RuntimeException("DcmLDSRecord.initFromExisting does not yet handle the table " + m_stable);
    }

    /**
     * Compares two values after canonizing both with the type registered for the column, so
     * differently formatted forms of the same value count as equal.
     */
    protected static boolean equalsCanonized(String colid, String val1, String val2) {
        return IMType.getTypeForColid(colid).canonize(val1).equals(IMType.getTypeForColid(colid).canonize(val2));
    }

    public Set<FieldInstancePointer> commit(Session session, EntryLayoutDataSource dblds) throws Exception {
        throw new RuntimeException("DcmLDSRecord.commit does not yet handle the table " + m_stable);
    }

    /**
     * Emits one modification entry per changed, editable field of m_content, framed by BEGIN and
     * END marker lines naming the table; each content entry holds the old value at index 0 and the
     * new one at index 1.
     */
    public void writeModEntries(Session session, Writer out, EntryLayoutDataSource dblds, IssueList issues) throws IOException {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

        out.write("# DcmLDSRecord.writeModEntries() BEGIN " + m_stable + "\n");
        try {
            Iterator<String> fields = m_content.keySet().iterator();
            while (fields.hasNext()) {
                String colid = fields.next();
                String[] values = m_content.get(colid);
                logger.debug("writeModEntries for " + colid);
                if (values == null)
                    logger.debug("   NULL values for " + colid);
                else {
                    logger.debug(colid + " old value: '" + values[0] + "'");
                    logger.debug(colid + " new value: '" + values[1] + "'");
                }
                // Values equal after canonizing produce no entry.
                if (equalsCanonized(colid, values[0], values[1])) {
                    continue;
                }
                if (!dblds.isEditable(session, new FieldPointer(this.m_stable, colid))) {
                    // The warning is left out when reCasted is set, but the field is skipped
                    // either way.
                    if (!reCasted)
                        issues.addWarning("Ignoring non-editable field " + colid);
                    continue;
                }
                // The default field manager writes the entry for the new value, with this record
                // as context.
                tb.getDefaultFieldManager().writeDSModEntry(out, colid, values[1], this);
            }
        } catch (IOException ioEx) {
            logger.catching(Level.DEBUG, ioEx);
            throw ioEx;
        } catch (RuntimeException rEx) {
            logger.catching(Level.DEBUG, rEx);
            throw rEx;
        } catch (Throwable th) {
            logger.catching(Level.DEBUG, th);
        }
        out.write("# DcmLDSRecord.writeModEntries() END\n");
    }
}
