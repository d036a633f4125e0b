/*
 * Converts between study and structured-report records and a multi-table report message, in both
 * directions, and stores an inbound report against its study. fromDataSource fills the patient,
 * visit, additional, context, content and custom-field tables from a study record and a report
 * record, while toMap flattens the received tables back into a field map keyed by column ids.
 * process locates the target study from the context or patient data, uses findReport to pick an
 * existing editable report, then builds report and study records from toMap's map and saves them.
 * getCustomFields keeps a static cache of custom column ids that every instance shares.
 */
package mellevex.dotcom.mixedmode.hl7;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.ObjectDB;

import mellevex.exception.IMException;
import mellevex.filters.IMFilterStringPart;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.ReportPartDcmDataSource;
import mellevex.layout.datasource.SrLDSEntry;
import mellevex.layout.datasource.SrLDSRecord;
import mellevex.layout.datasource.StudyLDSRecord;
import mellevex.layout.macro.input.TextInputMacro;
import mellevex.types.enumeration.IMTypeBRDS;
import mellevex.types.enumeration.IMTypeni;
import mellevex.util.Helper;
import mellevex.util.IssueList;
import mellevex.util.StudyEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ReportMessage extends Message {

	/**
	 * Fills table slots 1 to 7 in order; each getter below casts its slot by the same index, so
	 * moving or inserting a table here must be matched in the getters.
	 */
	public ReportMessage() throws ReflectiveOperationException {
		super(MessageType.REPORT, 8);
		tables.add(1, new PatientTable());
		tables.add(2, new VisitTable());
		tables.add(3, new ReportContextTable());
		tables.add(4, new ReportContentTable());
		tables.add(5, new AdditionalTable());
		tables.add(6, new ProcCodeTable());
		tables.add(7, new CustomFieldsTable());
	}

	public PatientTable getPatientTable() {
		return (PatientTable) tables.get(1);
	}

	public VisitTable getVisitTable() {
		return (VisitTable) tables.get(2);
	}

	public ReportContextTable getReportContextTable() {
		return (ReportContextTable) tables.get(3);
	}

	public ReportContentTable getReportContentTable() {
		return (ReportContentTable) tables.get(4);
	}

	public AdditionalTable getAdditionalTable() {
		return (AdditionalTable) tables.get(5);
	}

	public ProcCodeTable getProcCodeTable() {
		return (ProcCodeTable) tables.get(6);
	}

	public CustomFieldsTable getCustomFieldsTable() {
		return (CustomFieldsTable) tables.get(7);
	}

	
	/**
	 * Null until the first call to getCustomFields; after that it holds the colid-to-tag-or-name
	 * map for the life of the class, and every message shares it.
	 */
	static Map<String, String> customFields = null;

	/**
	 * Builds the map only on the first call; later calls return the cached map even if different
	 * records are passed. A colid is kept when it starts with 9 and resolves to a DICOM tag or,
	 * failing that, a custom-field name; colids that resolve to neither are dropped. Report-record
	 * colids are put after study ones, so a colid present in both is simply written twice with the
	 * same lookup result.
	 */
	static Map<String, String> getCustomFields(StudyLDSRecord studyRecord, SrLDSRecord reportRecord) {
		if (customFields != null) {
			return customFields;
		}
		Map<String, String> cFields = new HashMap<String, String>();

		//first get the custom fields from the STUDY record
		for (String colid : studyRecord.getColidSet()) {

			// Only colids starting with 9 are custom fields
			if (!colid.startsWith("9")) {
				continue;
			}

			// The DICOM tag lookup wins; the custom-field name is tried only when it returns null.
			String tagOrName = IMBaseFieldManagerImpl.staticGetDicomTag(colid);
			if (tagOrName == null) {
				tagOrName = IMBaseFieldManagerImpl.staticGetCustomField(colid);
			}

			if (tagOrName == null) {
				continue;
			}

			cFields.put(colid, tagOrName);
		}
		
		// Now get the custom fields from the SR record
		for (String colid : reportRecord.getColidSet()) {

			// Only colids starting with 9 are custom fields
			if (!colid.startsWith("9")) {
				continue;
			}

			String tagOrName = IMBaseFieldManagerImpl.staticGetDicomTag(colid);
			if (tagOrName == null) {
				tagOrName = IMBaseFieldManagerImpl.staticGetCustomField(colid);
			}

			if (tagOrName == null) {
				continue;
			}

			cFields.put(colid, tagOrName);
		}
		// The cache is assigned only after both loops finish, so an exception during a lookup
		// leaves it unset and the next call rebuilds it.
		customFields = cFields;
		return customFields;
	}
	
	/**
	 * Maps the two records into the message tables: single rows for patient, visit, additional and
	 * context data, numbered content rows for the report text, and one custom-field row per custom
	 * colid that has a value. Returns true on every path; failures surface only as exceptions.
	 */
	public boolean fromDataSource(StudyLDSRecord studyRecord, SrLDSRecord reportRecord, StudyEvent event) throws ReflectiveOperationException, IMException {
		mapPatientOutbound(getPatientTable().getRow(), studyRecord);
		mapVisitOutbound(getVisitTable().getRow(), studyRecord);
		
		mapAdditionalOutbound(getAdditionalTable().getRow(), studyRecord);
		
		// Any transcription state other than APPROVED, including a missing one read as
		// TRANSCRIBED, yields preliminary P; the same status is copied to every content row.
		String reportStatus = "APPROVED".equals(reportRecord.getCurrentValue("ISTI", "TRANSCRIBED")) ? "F" : "P";
		ReportContextRow contextRow = getReportContextTable().getRow();
		contextRow.setSetID("1");
		contextRow.setStatus(reportStatus);
		contextRow.setAccessionNumber(studyRecord.getCurrentValue("ACCN", ""));
		contextRow.setModality(studyRecord.getCurrentValue("MODI", ""));
		mapDateOutbound(reportRecord.getCurrentValue("IRDT", ""), contextRow::setObservationDateTime);
		mapDateOutbound(reportRecord.getCurrentValue("ITDT", ""), contextRow::setTranscriptionDateTime);
		mapDateOutbound(reportRecord.getCurrentValue("IADT", ""), contextRow::setApprovalDateTime );
		mapNameOutbound(reportRecord.getCurrentValue("ITAN", ""), contextRow::setAuthorNameLast, contextRow::setAuthorNameFirst, contextRow::setAuthorNameMiddle, contextRow::setAuthorNamePrefix, contextRow::setAuthorNameSuffix);
		mapNameOutbound(reportRecord.getCurrentValue("ITPN", ""), contextRow::setTranscriptionistNameLast, contextRow::setTranscriptionistNameFirst, contextRow::setTranscriptionistNameMiddle, contextRow::setTranscriptionistNamePrefix, contextRow::setTranscriptionistNameSuffix);
		mapNameOutbound(reportRecord.getCurrentValue("IAPN", ""), contextRow::setApproverNameLast, contextRow::setApproverNameFirst, contextRow::setApproverNameMiddle, contextRow::setApproverNamePrefix, contextRow::setApproverNameSuffix);
		contextRow.setStudyIUID(studyRecord.getCurrentValue("SYUI", ""));
		contextRow.setSRIUID(reportRecord.getCurrentValue("SRSP", null));
		contextRow.setReportID(reportRecord.getCurrentValue("INID", null));
		contextRow.setProcedureStepID(studyRecord.getCurrentValue("SPSI", ""));
		contextRow.setNormalityStatus(reportRecord.getCurrentValue("INIS", null));
		contextRow.setProcedureID(studyRecord.getCurrentValue("PRID", ""));
		// Only an ITYP of AMENDMENT gives A; a missing or any other type gives R.
		contextRow.setReportType("AMENDMENT".equals(reportRecord.getCurrentValue("ITYP", "REPORT")) ? "A" : "R");
		contextRow.setBiRADS(reportRecord.getCurrentValue("BRDR", null));
		// ndx numbers content rows 1, 2 and 3 for UID, impression and finding, then continues
		// through the optional rows in order; e.g. with no comment but a matching HTML impression,
		// that row gets set ID 4 and a matching HTML finding gets 5.
		int ndx = 0;
		ReportContentRow uidRow = getReportContentTable().addRow();
		uidRow.setSetID(String.valueOf(++ndx));
		uidRow.setValueType("HD");
		uidRow.setIdentifierMeaning("SR Instance UID");
		uidRow.setValue(reportRecord.getCurrentValue("SPUI", ""));
		uidRow.setStatus(reportStatus);
		
		// Impression and finding rows are always sent, even when their text is empty.
		String impressionText = reportRecord.getCurrentValue("SRIT", "");
		ReportContentRow impressionRow = getReportContentTable().addRow();
		impressionRow.setSetID(String.valueOf(++ndx));
		impressionRow.setValueType("TX");
		impressionRow.setIdentifierCode("121073");
		impressionRow.setIdentifierMeaning("Impression");
		impressionRow.setIdentifierScheme("DCM");
		impressionRow.setValue(impressionText);
		impressionRow.setStatus(reportStatus);
		
		String findingText = reportRecord.getCurrentValue("SRFT", "");
		ReportContentRow findingRow = getReportContentTable().addRow();
		findingRow.setSetID(String.valueOf(++ndx));
		findingRow.setValueType("TX");
		findingRow.setIdentifierCode("121071");
		findingRow.setIdentifierMeaning("Finding");
		findingRow.setIdentifierScheme("DCM");
		findingRow.setValue(findingText);
		findingRow.setStatus(reportStatus);
		
		String comment = reportRecord.getCurrentValue("SRCT", null);
		// The comment row depends only on SRCT being non-null, not on it being non-empty, unlike
		// the HTML rows below, which also need non-empty text.
		if (comment != null) {
			ReportContentRow commentRow = getReportContentTable().addRow();
			commentRow.setSetID(String.valueOf(++ndx));
			commentRow.setValueType("TX");
			commentRow.setIdentifierCode("37100");
			commentRow.setIdentifierMeaning("Comments");
			commentRow.setIdentifierScheme("IMPB");
			commentRow.setValue(comment);
			commentRow.setStatus(reportStatus);
		}
		
		if (!impressionText.isEmpty()) {
			String checksum = reportRecord.getCurrentValue("SRIC", null);
			String html = reportRecord.getCurrentValue("SRIH", null);
			// The HTML rendering is sent only when its stored checksum matches the current plain
			// impression according to TextInputMacro.isEquivalent; HTML whose checksum does not
			// match the text is left out.
			if (checksum != null && html != null && TextInputMacro.isEquivalent(impressionText, checksum)) {
				ReportContentRow htmlRow = getReportContentTable().addRow();
				htmlRow.setSetID(String.valueOf(++ndx));
				htmlRow.setValueType("TX");
				htmlRow.setIdentifierCode("38100");
				htmlRow.setIdentifierMeaning("Html Impression");
				htmlRow.setIdentifierScheme("IMPB");
				htmlRow.setValue(html);
				htmlRow.setStatus(reportStatus);
			}
		}
		
		if (!findingText.isEmpty()) {
			String checksum = reportRecord.getCurrentValue("SRFC", null);
			String html = reportRecord.getCurrentValue("SRFH", null);
			if (checksum != null && html != null && TextInputMacro.isEquivalent(findingText, checksum)) {
				ReportContentRow htmlRow = getReportContentTable().addRow();
				htmlRow.setSetID(String.valueOf(++ndx));
				htmlRow.setValueType("TX");
				htmlRow.setIdentifierCode("38110");
				htmlRow.setIdentifierMeaning("Html Finding");
				htmlRow.setIdentifierScheme("IMPB");
				htmlRow.setValue(html);
				htmlRow.setStatus(reportStatus);
			}
		}
		// The local variable shadows the static field and receives the cached map.
		Map<String, String> customFields = getCustomFields(studyRecord, reportRecord);
		if (!customFields.isEmpty()) {
			CustomFieldsTable cfTable = getCustomFieldsTable();
			for (String colid : customFields.keySet()) {
				// The study record's value takes precedence and the report record's value is only
				// the default; a colid with neither value adds no row.
				String value = studyRecord.getCurrentValue(colid,  reportRecord.getCurrentValue(colid, null));
				if (value != null) {
					CustomFieldsRow cfRow = cfTable.addRow();
					cfRow.setTagOrName(customFields.get(colid));
					cfRow.setValue(value);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Reverses the outbound mapping for a received message: patient, visit and additional rows go
	 * through their shared helpers, and context and content fields are written under the same
	 * column ids fromDataSource reads.
	 */
	Map<String, String> toMap() {
		Map<String, String> params = new HashMap<>();
		mapPatientInbound(params, getPatientTable().getRow());
		mapVisitInbound(params, getVisitTable().getRow());
		mapAdditionalInbound(params, getAdditionalTable().getRow());
		ReportContextRow contextRow = getReportContextTable().getRow();
		setString(params, "ACCN", contextRow.getAccessionNumber());
		setString(params, "MODI", contextRow.getModality());
		setString(params, "IRDT", convertDateInbound(contextRow.getObservationDateTime()));
		setString(params, "ITDT", convertDateInbound(contextRow.getTranscriptionDateTime()));
		setString(params, "IADT", convertDateInbound(contextRow.getApprovalDateTime()));
		setString(params, "ITAN", convertNameInbound(contextRow.getAuthorNameLast(), contextRow.getAuthorNameFirst(), contextRow.getAuthorNameMiddle(), contextRow.getAuthorNamePrefix(), contextRow.getAuthorNameSuffix()));
		setString(params, "ITPN", convertNameInbound(contextRow.getTranscriptionistNameLast(), contextRow.getTranscriptionistNameFirst(), contextRow.getTranscriptionistNameMiddle(), contextRow.getTranscriptionistNamePrefix(), contextRow.getTranscriptionistNameSuffix()));
		setString(params, "IAPN", convertNameInbound(contextRow.getApproverNameLast(), contextRow.getApproverNameFirst(), contextRow.getApproverNameMiddle(), contextRow.getApproverNamePrefix(), contextRow.getApproverNameSuffix()));
		String status = contextRow.getStatus();
		// Status F or P marks a normal report; any other or missing status makes this an
		// amendment. Only a P prefix maps ISTI to 80, while F, any other value and null all map to
		// 100.
		boolean isReport = status != null && (status.startsWith("F") || status.startsWith("P"));
		boolean isPreliminary = status != null && status.startsWith("P");
		setString(params, "ISTI", isPreliminary ? "80" : "100");
		setString(params, "ITYP", isReport ? "REPORT" : "AMENDMENT");
		String normalityStatus = contextRow.getNormalityStatus();
		// Normality and BiRADS values are copied only when their enumeration accepts them; invalid
		// codes are dropped without failing the message.
		if (IMTypeni.isValidValue(normalityStatus)) {
			setString(params, "INIS", normalityStatus);
		}
		String biradsCode = contextRow.getBiRADS();
		if (IMTypeBRDS.isValidValue(biradsCode)) {
			setString(params, "BRDR", biradsCode);
		}
		setString(params, "INID", contextRow.getReportID());
		StringBuilder findings = new StringBuilder();
		StringBuilder impression = new StringBuilder();
		ReportContentTable contentTbl = getReportContentTable();
		// Only TX rows with a value are read. For a report, rows whose meaning is impression in
		// any case go to the impression text and all other TX rows go to findings; for an
		// amendment every TX row goes to findings. Each value ends with a newline, e.g. status F
		// with rows Impression A and Finding B gives SRIT A\n and SRFT B\n.
		for (int i = 0; i < contentTbl.getRowCount(); i++) {
			ReportContentRow contentRow = contentTbl.getRow(i);
			if ("TX".equals(contentRow.getValueType()) && contentRow.getValue() != null)
			{
				if (isReport && "impression".equalsIgnoreCase(contentRow.getIdentifierMeaning())) {
					impression.append(contentRow.getValue()).append("\n");
				} else {
					findings.append(contentRow.getValue()).append("\n");
				}
			}
		}
		// Empty builders leave SRIT and SRFT unset rather than set to empty text.
		if (impression.length() > 0) {
			setString(params, "SRIT", impression.toString());
		}
		if (findings.length() > 0) {
			setString(params, "SRFT", findings.toString());
		}
		return params;
	}
	
	
	/**
	 * Queries the report rows of the given study, optionally narrowed to one SR instance UID and
	 * sorted by d_CRDT, and returns the SRSP value of the single non-APPROVED match, or null if
	 * there is none. APPROVED rows are skipped but remembered. A null study is rejected with a
	 * RuntimeException before any query runs.
	 */
	public String findReport(Session session, String study, String srUid, boolean updateEditable) throws IMException {


		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		IMFieldManager fm = tb.getIMFieldManager(
				IMEnvBase.getEnv("FIELDSTBL"),
				IMEnvBase.getEnv("TYPESTBL"),
				new String[] { IMEnvBase.getEnv("REPORTTBL"), ObjectDB.MAPPEDOBJTABLE });

		TableDescriptor tdesc = tb.getTableDescriptor();
		TableParams tparams = tb.getTableParams();
		// ISTI and SRSP among these defaults are the columns read from each result row below.
		tparams.setDefaultFields(new String[] { "FNAME", "SRSP", "SPUI", "SSUI", "ISTI" });
		Properties filters = new Properties();
		if (study != null) {
			ObjectDB.mapObjectTable(study);
			String pattern = fm.mkExactMatchingFilter(session, "SSUI", study);
			filters.setProperty("SSUI", pattern);
			if (srUid != null) {
				String pattern1 = fm.mkExactMatchingFilter(session, "SPUI", srUid);
				filters.setProperty("SPUI", pattern1);
			}
			tparams.setFilters(filters);
			tparams.setDefaultSort(new String[] { "d_CRDT" });
			tparams.setDefaultPageSize(-1);
			
			tdesc.setTableParams(tparams);
			tdesc.setFieldManager(fm);
			
			SQLResult result = tb.getSQLResult(tdesc);
			String report = null;
			boolean hasApproved = false;
			while (result.next(session)) {
				// Any row after an editable match, approved or not, makes the lookup ambiguous, so
				// exactly one editable report per filter is required unless the loop breaks first.
				if (report != null) {
					throw new IMException("Ambiguous report identifiers; multiple matching reports were found");
				}
				String status = result.getValue(session, "ISTI");
				if ("APPROVED".equals(status)) {
					hasApproved = true;
					continue;
				} 
				
				report = result.getValue(session, "SRSP");
				
				// Without an SR UID and with updateEditable set, the first editable report in
				// d_CRDT order is taken and later rows are not checked for ambiguity.
				if (srUid == null && updateEditable) {
					break;
				}
			}
			// Naming a specific SR UID that matches only approved reports is an error, whereas
			// without an SR UID such a study just yields null and process saves a new report.
			if (report == null && srUid != null && hasApproved) {
				throw new IMException("Report identifiers match to a final report");
			}
			return report;
		} else {
			throw new RuntimeException("The study parameter must not be null.");
		}
	}
	
	/**
	 * Resolves the target study, picks an existing editable report, then saves the message fields
	 * through a report-part data source. Throws IMException when no study identifier is present,
	 * when the studies are ambiguous, when the matched study is deleted, when nothing matches and
	 * the config says NACK, or when saving reports an error.
	 */
	@Override
	public void process(Session session) throws Exception {
		String studyIdentifier = null;
		List<StudyEntry> entries = new LinkedList<StudyEntry>();
		String syui = getReportContextTable().getRow().getStudyIUID();
		// A study instance UID is searched both as SYUI and as PSYU, and both results accumulate
		// in entries; the accession number path below is used only when no UID was sent.
		if (syui != null && !syui.isEmpty()) {
			Properties syuiFilters = new Properties();
			String pattern = IMFilterStringPart.mkExactMatchingFilter(syui, false);
			syuiFilters.setProperty("SYUI", pattern);
			addMatchingEntries(session, entries, syuiFilters);
			Properties psuiFilters = new Properties();
			psuiFilters.setProperty("PSYU", pattern);
			addMatchingEntries(session, entries, psuiFilters);
			studyIdentifier = "Study UID: " + syui;
		} else {
			Properties filters = new Properties();
			// The accession number path always sets this fixed FLDR filter; a missing accession
			// number rejects the message, and a patient ID, when present, narrows the search
			// further by PAID.
			filters.setProperty("FLDR", "\"\"");
			String accno = getReportContextTable().getRow().getAccessionNumber();
			if (accno != null && !accno.isEmpty()) {
				String pattern = IMFilterStringPart.mkExactMatchingFilter(accno, false);
				filters.setProperty("ACCN", pattern);
				studyIdentifier = "Accno: " + accno;
			} else {
				throw new IMException("Report message does not contain study identifiers");
			}
			String paid = getPatientTable().getRow().getPatientID();
			if (paid != null && !paid.isEmpty()) {
				String pattern = IMFilterStringPart.mkExactMatchingFilter(paid, false);
				filters.setProperty("PAID", pattern);
				studyIdentifier = studyIdentifier + "; MRN: " + paid;
			}
			addMatchingEntries(session, entries, filters);
		}
		StudyEntry study = null;
		// Entries that share a source study are not ambiguous, and a deleted earlier entry is
		// simply replaced; the last entry wins. E.g. SYUI and PSYU matches on the same source
		// study pass, while two live entries with different source studies throw.
		for (StudyEntry entry: entries) {
			if (study != null && ! study.isDeleted() && !study.getSourceStudy().equals(entry.getSourceStudy())) {
				Helper.ERRORLOG("HL7ReportMessage", "Ambiguous study identifiers. Matching study #1: " + study.getStudy());
				Helper.ERRORLOG("HL7ReportMessage", "Ambiguous study identifiers. Matching study #2: " + entry.getStudy());
				throw new IMException("Ambiguous study identifiers; multiple matching studies were found");
			}
			study = entry;
		}
		
		if (study == null) {
			// no match: the message is rejected only if so configured,
			// otherwise the study record is built from the message itself
			if ("NACK".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/reportsaving.cfg", "Unidentified"))) {
				throw new IMException("No matching study was found");
			}
			
		} else if (study.isDeleted()) {
			throw new IMException("No matching study was found");
		}
		
		String reportUid = null;
		String sruid = getReportContextTable().getRow().getSRIUID();
		// An empty SR UID is treated as absent, so findReport applies the any-editable rule
		// instead of an exact match on empty text.
		if (sruid != null && sruid.isEmpty()) {
			sruid = null;
		}
		// The merge flag becomes findReport's updateEditable argument, so it matters only when no
		// SR UID was sent.
		boolean isMerge = "true".equals(getReportContextTable().getRow().getMergeFlag());
		
		// The report lookup runs only for a matched study that is not an order; otherwise
		// reportUid stays null and a new report record is saved.
		if (study != null && !study.isOrder()) {
			reportUid = findReport(session, study.getSourceStudy(), sruid, isMerge);
		} 
		
		// The same map initializes the report record and, for an unmatched study, the study record
		// too.
		Map<String, String> params = toMap();
		ReportPartDcmDataSource dataSource = (ReportPartDcmDataSource) EntryLayoutFactory.getDefaultEntryLDS("reportPartDcm");
        SrLDSEntry entry = new SrLDSEntry(session, dataSource);
        dataSource.setEntry(entry);
        LDSRecord reportRecord = entry.addRecord(dataSource.getMainTable(), null);
        LDSRecord studyRecord = entry.addRecord("StudyEdit", entry.getRootRecord());
        if (study != null) {
        	List<String> studyRowId = new LinkedList<String>();
        	studyRowId.add(study.getSourceStudy());
	        studyRecord.initFromExisting(studyRowId);
	        // For an order, the existing row supplies the values, but the record is then recast as
	        // a new row keyed by the proposed study ID.
	        if (study.isOrder()) {
	        	List<String> newRowId = new LinkedList<String>();
	        	newRowId.add(study.getProposedStudy());
	        	studyRecord.reCastAsNew(newRowId);
	        }
        } else {
	        // An unmatched study is built only from the message map, and an empty StudyEntry is
	        // passed to saveChanges.
	        study = new StudyEntry();
        	studyRecord.initFromMap(params);
        }
        if (reportUid != null) {
        	List<String> reportRowId = new LinkedList<String>();
        	reportRowId.add(reportUid);
	        reportRecord.initFromExisting(reportRowId);
        }
        // This runs after initFromExisting, so message values overlay the stored report fields;
        // for a new report they are the only values.
        reportRecord.initFromMap(params);
        IssueList issueList = entry.saveChanges(session, study);
        if (issueList.hasError()) {
        	// only the first error is reported
        	Iterator iterator = issueList.getErrors().iterator();
        	if (iterator.hasNext()) {
        		String msg = (String) iterator.next();
        		throw new IMException(msg);
        	}
        }
		

	}
}
