/*
 * Carries an order message as seven typed tables (patient, visit, order, additional, procedure
 * code, custom fields, derivation info) and moves it between those tables and a study record in
 * both directions. Inbound, process looks up existing studies by study instance UID (matched
 * against both SYUI and PSYU) or by accession number plus optional patient ID. It picks at most
 * one live match and applies the order control ID to delete, create or update that study, using
 * toMap's parameter map and a committed study record. Outbound, fromDataSource fills the same
 * tables from a StudyLDSRecord and a study event, choosing the outgoing control ID and status.
 * Both directions use the static custom-field cache built by getCustomFields, and process leaves
 * the affected row ID in orderUid.
 */
package mellevex.dotcom.mixedmode.hl7;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyAcquisitionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyCorrectedEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyEvent;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dcprocessing.OrderInfo;
import mellevex.dicom.DicomItem;
import mellevex.exception.IMException;
import mellevex.filters.IMFilterStringPart;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.layout.datasource.DcmLDSEntry;
import mellevex.layout.datasource.SingleStudyDataSource;
import mellevex.layout.datasource.StudyLDSRecord;
import mellevex.types.enumeration.IMTypepr;
import mellevex.util.StoreState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class OrderMessage extends Message {

    /**
     * Null until process deletes or commits a study, then that study's row ID; it stays null when
     * process returns early or throws before that point.
     */
    String orderUid;
    
    /**
     * Tables go in at indices 1 to 7, and the typed getters below cast by these same indices, so
     * changing the order here makes those casts fail.
     */
    public OrderMessage() throws ReflectiveOperationException {
        super(MessageType.ORDER, 8);
        tables.add(1, new PatientTable());
        tables.add(2, new VisitTable());
        tables.add(3, new OrderTable());
        tables.add(4, new AdditionalTable());
        tables.add(5, new ProcCodeTable());
        tables.add(6, new CustomFieldsTable());
        tables.add(7, new DerivationInfoTable());
        orderUid = null;
    }

    public PatientTable getPatientTable() {
        return (PatientTable)tables.get(1);
    }
    
    public VisitTable getVisitTable() {
        return (VisitTable)tables.get(2);
    }

    public OrderTable getOrderTable() {
        return (OrderTable)tables.get(3);
    }
    
    public AdditionalTable getAdditionalTable() {
        return (AdditionalTable)tables.get(4);
    }

    public ProcCodeTable getProcCodeTable() {
        return (ProcCodeTable)tables.get(5);
    }
    
    public CustomFieldsTable getCustomFieldsTable() {
        return (CustomFieldsTable)tables.get(6);
    }
    
    public DerivationInfoTable getDerivationInfoTable() {
        return (DerivationInfoTable)tables.get(7);
    }
    
    public String getOrderUid() {
        return orderUid;
    }
    
    /**
     * Shared by every instance; once it holds a map, even an empty one, later calls return it
     * without looking at their record.
     */
    static Map<String,String> customFields = null;
    
    /**
     * Builds the column-ID-to-tag-or-name map only from the column IDs of the first record it is
     * given; only IDs starting with "9" are considered.
     */
    static Map<String,String> getCustomFields(StudyLDSRecord studyRecord) {
        if (customFields != null) {
            return customFields;
        }
        Map<String,String> cFields = new HashMap<>();
        for (String colid : studyRecord.getColidSet()) {           
            if (!colid.startsWith("9")) {
                continue;
            }
            // A DICOM tag wins over a custom field name, and a column that maps to neither is left
            // out of the map.
            String tagOrName = IMBaseFieldManagerImpl.staticGetDicomTag(colid);
            if (tagOrName == null) {
                tagOrName = IMBaseFieldManagerImpl.staticGetCustomField(colid);
            }
            if (tagOrName != null) {
                cFields.put(colid, tagOrName);
            }
        }
        customFields = cFields;
        return customFields;
    }
    
    /**
     * Priorities are matched exactly and case-sensitively, so "stat" is not treated as high.
     */
    static final HashSet<String> PRIORITY_HIGH_VALUES = 
            new HashSet<>(Arrays.asList(
                    new String[] {"STAT", "HIGH", "S", "A", "P", "C"}));
    static final HashSet<String> PRIORITY_LOW_VALUES = 
            new HashSet<>(Arrays.asList(
                    new String[] {"LOW"}));

    /**
     * Collects the patient, visit, additional and order fields as parameter codes for a study
     * record; custom-field values go into the custom-fields table, not the returned map.
     */
    public Map<String,String> toMap() throws ReflectiveOperationException {
        Map<String,String> params = new HashMap<>();
        
        mapPatientInbound(params, getPatientTable().getRow());
        mapVisitInbound(params, getVisitTable().getRow());
        mapAdditionalInbound(params, getAdditionalTable().getRow());
        OrderRow orderRow = getOrderTable().getRow();
                                          
        setString(params, "ACCN", orderRow.getAccessionNumber());
        setString(params, "MODI", orderRow.getModality());
        setString(params, "SCHD", convertDateInbound(orderRow.getStartDateTime()));
        setString(params, "SCSD", convertDateInbound(orderRow.getEndDateTime()));
        setString(params, "SPSI", orderRow.getProcedureStepID());
        setString(params, "PDSC", orderRow.getDescription());
        setString(params, "PRID", orderRow.getProcedureID());
        setString(params, "REAS", orderRow.getReason());
        setString(params, "RQPH", convertNameInbound(
                orderRow.getReqPhysLast(), 
                orderRow.getReqPhysFirst(), 
                orderRow.getReqPhysMiddle(), 
                orderRow.getReqPhysPrefix(), 
                orderRow.getReqPhysSuffix()));
        setString(params, "PHPR", convertNameInbound(
                orderRow.getPerfPhysLast(), 
                orderRow.getPerfPhysFirst(), 
                orderRow.getPerfPhysMiddle(), 
                orderRow.getPerfPhysPrefix(), 
                orderRow.getPerfPhysSuffix()));

        // A null or empty priority leaves PRST unset; otherwise, for example, "STAT" gives "10",
        // "LOW" gives "30" and "R" gives "20".
        String priority = orderRow.getPriority();
        if (priority != null && !priority.isEmpty()) {
            if (PRIORITY_HIGH_VALUES.contains(priority)) {
                setString(params, "PRST", "10");
            }
            else if (PRIORITY_LOW_VALUES.contains(priority)) {
                setString(params, "PRST", "30");
            }
            else {
                setString(params, "PRST", "20");
            }
        }

        setString(params, "PSYU", orderRow.getStudyInstanceUID());
        // DSCR and PDSC both receive the same order description.
        setString(params, "DSCR", orderRow.getDescription());
        
        // The procedure code is copied only for the CPT4 scheme; codes under any other scheme are
        // dropped.
        if ("CPT4".equals(orderRow.getProcedureCodeScheme())) {
            setString(params, "CPT4", orderRow.getProcedureCode());
        }
        
        // creating a dummy dicom dataset for retrieving custom fields
        SingleStudyDataSource dataSource = new SingleStudyDataSource(null, "pacsStudyEdit.Order");
        DcmLDSEntry ldsEntry = new DcmLDSEntry(null, dataSource);
        StudyLDSRecord studyRecord = ldsEntry.addStudyRecord(null);
        // The record has no session and no row, so it only supplies column IDs for the cache and
        // whatever current values it holds.
        Map<String,String> customFields = getCustomFields(studyRecord);
        
        if (!customFields.isEmpty()) {
            CustomFieldsTable cfTable = getCustomFieldsTable();
            // Rows are appended without clearing the table first, so each call to toMap adds
            // another set of custom-field rows.
            for (String colid : customFields.keySet()) {
                String value = studyRecord.getCurrentValue(colid, null);
                if (value != null) {
                    CustomFieldsRow cfRow = cfTable.addRow();
                    cfRow.setTagOrName(customFields.get(colid));
                    cfRow.setValue(value);
                }
            }
        }
        
        return params;
    }
    
    @Override
    public void process(Session session) throws Exception {
        // Gets the table broker and a field manager built from the field, type and study table
        // names in the environment.
        TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        IMFieldManager fm = tb.getIMFieldManager(
                IMEnvBase.getEnv("FIELDSTBL"),
                IMEnvBase.getEnv("TYPESTBL"),
                IMEnvBase.getEnv("STUDYTBL"));
        TableDescriptor tdesc = tb.getTableDescriptor();
        TableParams tparams = tb.getTableParams();
        // Queries return the SYUI, STDE and STAT columns, sorted by the a_SYUI key.
        tparams.setDefaultFields(new String[] {"SYUI", "STDE", "STAT"});
        tparams.setDefaultSort(new String[] {"a_SYUI"});
        tparams.setDefaultPageSize(-1);
        tdesc.setTableParams(tparams);
        tdesc.setFieldManager(fm);
        
        // Base filter shared by every lookup; the per-query Properties below take it as defaults,
        // so getProperty still sees FLDR while each query adds its own key.
        Properties filters = new Properties();
        filters.setProperty("FLDR", "\"\"");
        
        LinkedList<OrderInfo> matchingEntries = new LinkedList<>();

        // A study instance UID takes precedence over the accession number as the lookup key.
        String syui = getOrderTable().getRow().getStudyInstanceUID();
        if (syui != null && !syui.isEmpty()) {
            Properties syuiFilters = new Properties(filters);
            String pattern = IMFilterStringPart.mkExactMatchingFilter(syui, false);
            syuiFilters.setProperty("SYUI", pattern);
            tparams.setFilters(syuiFilters);
            OrderInfo.getMatchingOrders(matchingEntries, session, tb, tdesc);
            
            // The second query appends to the same list, so one study can show up from both the
            // SYUI and the PSYU match.
            Properties psuiFilters = new Properties(filters);
            psuiFilters.setProperty("PSYU", pattern);
            tparams.setFilters(psuiFilters);
            OrderInfo.getMatchingOrders(matchingEntries, session, tb, tdesc);
        }
        else {
            // Without a study UID, the accession number is required; the patient ID only narrows
            // the match when present.
            String accno = getOrderTable().getRow().getAccessionNumber();
            if (accno == null || accno.isEmpty()) {
                throw new IMException("Order message does not contain study identifiers");
            }
            String pattern = IMFilterStringPart.mkExactMatchingFilter(accno, false);
            filters.setProperty("ACCN", pattern);
            String paid = getPatientTable().getRow().getPatientID();
            if (paid != null && !paid.isEmpty()) {
                String paidPattern = IMFilterStringPart.mkExactMatchingFilter(paid, false);
                filters.setProperty("PAID", paidPattern);
            }
            tparams.setFilters(filters);
            OrderInfo.getMatchingOrders(matchingEntries, session, tb, tdesc);
        }
        
        // Prefers one live entry over deleted ones: [deleted A, live B] gives B, [deleted A,
        // deleted D] gives A, and [live B, live C] throws.
        OrderInfo orderInfo = null;
        for (OrderInfo md : matchingEntries) {
            if (md.isDeleted()) {
                if (orderInfo == null) {
                    orderInfo = md;
                }
                continue;
            }
            if (orderInfo != null && !orderInfo.isDeleted()) {
                throw new IMException("Ambiguous order identifiers; multiple matching studies/orders were found");
            }
            orderInfo = md;
        }
        
        // The control ID decides the action: OC or CA deletes, NW creates, SC updates, and any
        // other value is rejected.
        String controlId = getOrderTable().getRow().getControlID();
    
        if ("OC".equals(controlId) || "CA".equals(controlId)) {
            // order cancelation/deletion
            if (orderInfo != null && orderInfo.getStatus() < 0) {
                // Deletion happens only for a match whose status is negative; otherwise the
                // message is accepted without changing anything.
                StudyToolbox.deleteOrder(orderInfo.getUid(), "v7hl7");
                orderUid = orderInfo.getUid();
            }
            return;
        }
        if ("NW".equals(controlId)) {
            // new order; it must not exist yet
            if (orderInfo != null) {
                // orderInfo can be a deleted entry, so even a deleted match blocks a new order.
                throw new IMException("Order/Study already exists");
            }
        }
        else if ("SC".equals(controlId)) {
            // status change
            boolean updateCompleted = "true".equals(getOrderTable().getRow().getUpdateCompleted());
            // A deleted match is ignored, and a match with status 0 or above is only updated when
            // UpdateCompleted is "true"; with no match, a new study is created.
            if (orderInfo != null) {
                if (orderInfo.isDeleted()) {
                    return;
                }
                if (!updateCompleted && orderInfo.getStatus() >= 0) {
                    return;
                }
            }
        }
        else {
            throw new IMException("Unsupported HL7 order message");
        }
        // From here on, the record is a session-bound one that will be committed, unlike the
        // detached record in toMap.
        SingleStudyDataSource dataSource = new SingleStudyDataSource(session, "pacsStudyEdit.Order");
        DcmLDSEntry ldsEntry = new DcmLDSEntry(session, dataSource);
        StudyLDSRecord record = ldsEntry.addStudyRecord(null);
        // Lock checking is switched off before the record is initialised or committed.
        record.setCheckLock(false);
        int oldStatus = 0;
        if (orderInfo != null) {
            List<String> rowId = new LinkedList<>();
            rowId.add(orderInfo.getUid());
            record.initFromExisting(rowId);
            oldStatus = orderInfo.getStatus();
        }
        else {
            // New studies get -100 as their old status, so any negative inbound status is higher
            // and will be written.
            oldStatus = -100;
        }
        Map<String,String> params = toMap();
        int newStatus = Status.getInboundOrderStatus(getOrderTable().getRow().getStatus());
        // STAT is written only when the new status is negative and higher than the old one: old
        // -100 and new -10 sets it, while old -5 and new -10 leaves it out.
        if (newStatus < 0 && oldStatus < newStatus) {
            setString(params, "STAT", String.valueOf(newStatus));
        }
        // The map built by toMap, plus any STAT, overwrites the fields of the new or existing
        // record before the commit.
        ldsEntry.getRootRecord().initFromMap(params);
        ldsEntry.commit();
        // After the commit, the record pointer's first row ID names the study, whether it was just
        // created or already existed.
        orderUid = record.getRecPointer().m_rowIDs.get(0);
}
    
    /**
     * Fills the message tables from a study record for sending; event selects the control ID and
     * may be null.
     */
    public boolean fromDataSource(StudyLDSRecord studyRecord, StudyEvent event) throws ReflectiveOperationException, IMException {
        // The first row ID of the record identifies the study whose store state is loaded.
        String study = studyRecord.m_rowID.get(0);
        StoreState storeState = new StoreState(study);
        storeState.load();
        
        mapPatientOutbound(getPatientTable().getRow(), studyRecord);
        mapVisitOutbound(getVisitTable().getRow(), studyRecord);
        
        OrderRow orderRow = getOrderTable().getRow();
        
        // Missing study fields become empty strings, not nulls, in the order row.
        orderRow.setStudyInstanceUID(studyRecord.getCurrentValue("SYUI", ""));
        orderRow.setAccessionNumber(studyRecord.getCurrentValue("ACCN", ""));
        orderRow.setModality(studyRecord.getCurrentValue("MODI", ""));
        mapDateOutbound(studyRecord.getCurrentValue("SCHD", ""), orderRow::setStartDateTime);
        mapDateOutbound(studyRecord.getCurrentValue("SCSD", ""), orderRow::setEndDateTime);
        orderRow.setDescription(studyRecord.getCurrentValue("PDSC", ""));
        orderRow.setProcedureID(studyRecord.getCurrentValue("PRID", ""));
        orderRow.setReason(studyRecord.getCurrentValue("REAS", ""));

        // CPT4 wins over ICD9; with neither set, the code and scheme stay untouched.
        if (!studyRecord.getCurrentValue("CPT4", "").isEmpty()) {
            orderRow.setProcedureCode(studyRecord.getCurrentValue("CPT4", ""));
            orderRow.setProcedureCodeScheme("CPT4");
        }
        else if (!studyRecord.getCurrentValue("ICD9", "").isEmpty()) {
            orderRow.setProcedureCode(studyRecord.getCurrentValue("ICD9", ""));
            orderRow.setProcedureCodeScheme("ICD9");
        }

        mapNameOutbound(studyRecord.getCurrentValue("RQPH", ""), 
                orderRow::setReqPhysLast, 
                orderRow::setReqPhysFirst, 
                orderRow::setReqPhysMiddle, 
                orderRow::setReqPhysPrefix, 
                orderRow::setReqPhysSuffix);
        mapNameOutbound(studyRecord.getCurrentValue("PHPR", ""), 
                orderRow::setPerfPhysLast, 
                orderRow::setPerfPhysFirst, 
                orderRow::setPerfPhysMiddle, 
                orderRow::setPerfPhysPrefix, 
                orderRow::setPerfPhysSuffix);
        
        orderRow.setProcedureStepID(studyRecord.getCurrentValue("SPSI", ""));
        
        // Any value that IMTypepr does not treat as high priority is sent as "R".
        orderRow.setPriority(IMTypepr.isHighPriority(
                studyRecord.getCurrentValue("PRST", "")) ?
                        "S" : "R");
        
        // A corrected study is always sent as a status change with the completed label, whatever
        // its STAT.
        if (event instanceof StudyCorrectedEvent) {
            orderRow.setControlID("SC");    
            orderRow.setStatus(Status.ORDER_COMPLETED.outOrderLabel);
        }
        else {
            
            int status = 0;
            try {
                // A non-numeric STAT is caught and leaves status at 0.
                status = Integer.parseInt(studyRecord.getCurrentValue("STAT", "0"));
            }
            catch (Throwable t) {
            }
            orderRow.setStatus(Status.getOutboundOrderLabel(status));
            // NW is sent only for a negative status raised by an acquisition event; every other
            // case is sent as SC.
            if (status < 0 && event != null && event instanceof StudyAcquisitionEvent) {
                orderRow.setControlID("NW");
            }
            else {
                orderRow.setControlID("SC");
            }
        }
        
        mapAdditionalOutbound(getAdditionalTable().getRow(), studyRecord);
        
        // Uses the same static cache as toMap, so the column set comes from whichever record first
        // built it.
        Map<String,String> customFields = getCustomFields(studyRecord);

        if (!customFields.isEmpty()) {
            CustomFieldsTable cfTable = getCustomFieldsTable();
            for (String colid : customFields.keySet()) {
                String value = studyRecord.getCurrentValue(colid, null);
                if (value != null) {
                    CustomFieldsRow cfRow = cfTable.addRow();
                    cfRow.setTagOrName(customFields.get(colid));
                    cfRow.setValue(value);
                }
            }
        }

        Vector<DicomItem> derivationHistory = null;
        try {
            // Any failure reading the derivation history leaves it null, and then no derivation
            // rows are added.
            derivationHistory = studyRecord.getDerivationHistory().getItems();
        }
        catch (Throwable t) {
        }
        
        if (derivationHistory != null) {
            DerivationInfoTable diTable = getDerivationInfoTable();
            String folder = studyRecord.getCurrentValue("FLDR", null);
            // An empty folder is treated like a missing one, so no folder is set on the rows.
            if (folder != null && folder.isEmpty()) {
                folder = null;
            }
            for (DicomItem item : derivationHistory) {
                // The operation, source UIDs and target UIDs come from three elements of each
                // item; items missing any of them are skipped.
                String oper = item.getElementValue(61973, 134);
                String sources = item.getElementValue(61973, 135);
                String targets = item.getElementValue(61973, 136);
                if (oper == null || sources == null || targets == null) {
                    continue;
                }
                List<String> sourceUids = new LinkedList<>();
                List<String> targetUids = new LinkedList<>();
                // Both UID lists are backslash-separated, with empty tokens dropped.
                StringTokenizer st = new StringTokenizer(sources, "\\");
                while (st.hasMoreTokens()) {
                    String uid = st.nextToken();
                    if (!uid.isEmpty()) {
                        sourceUids.add(uid);
                    }
                }
                StringTokenizer st1 = new StringTokenizer(targets, "\\");
                while (st1.hasMoreTokens()) {
                    String uid = st1.nextToken();
                    if (!uid.isEmpty()) {
                        targetUids.add(uid);
                    }
                }
                // Adds one row per source and target pair: sources "A\B" and target "C" give rows
                // A to C and B to C.
                for (String source : sourceUids) {
                    for (String target : targetUids) {
                        DerivationInfoRow diRow = diTable.addRow();
                        diRow.setOperation(oper.toLowerCase());
                        diRow.setOriginalStudy(source);
                        diRow.setNewStudy(target);
                        if (folder != null) {
                            diRow.setFolder(folder);
                        }
                    }
                }
            }
        }

        // Always returns true; failures surface only as exceptions.
        return true;
    }
}
