package mellevex.dotcom.mixedmode.hl7;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.filters.IMFilterStringPart;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DcmLDSEntry;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.SingleStudyDataSource;
import mellevex.layout.datasource.StudyLDSRecord;
import mellevex.util.Helper;
import mellevex.util.StudyEntry;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Handler of the HL7 patient update messages (update patient information)
 */
public class PatientUpdateMessage extends Message
{

/**
 * Update the patient in all matching entries. If successful return 'true'.
 * Otherwise log the exceptions and return 'false'.
 */
public static boolean updatePatient( Session session, String patientId , Map<String, String> newValues )
{
    // Stays 0 when the property is missing or unparsable, because every failure is swallowed; that
    // makes only the first search run.
    int studyAgeDays= 0;
    try {
        // 0 is acceptable value as well and means "unbound"
        studyAgeDays= Integer.parseInt(IMEnv.getConfigProperty(IMEnvBase.getEnv("IFACE_VAR") + "/messageFlow.cfg", "UpdatePatientInStudiesNewerThan"));
    } catch (Throwable xx) {
    }

    List<StudyEntry> entries= new LinkedList<StudyEntry>();

    Properties filters= new Properties();
    // Builds an exact-match filter on the patient ID, so other patients whose IDs share a prefix
    // are not picked up.
    String pattern= IMFilterStringPart.mkExactMatchingFilter(patientId, false);
    filters.setProperty("FLDR", "\"\"");
    filters.setProperty("PAID", pattern);
    filters.setProperty("STAT", ":-1");

    // First pass: entries of this patient using the STAT filter as set above.
    addMatchingEntries(session, entries, filters);

    // if 'UpdatePatientInStudiesNewerThan' is 0 (which is, in fact, 'unbound') only the first search is done
    if (studyAgeDays > 0) {
        // Converts the configured days to hours for the date filter, e.g. 30 days gives "(-720
        // hours)()()".
        int hours= studyAgeDays * 24;

        // The second pass drops the status filter and limits by study date instead; both result
        // sets go into the same list.
        filters.remove("STAT");
        filters.setProperty("SYDT", "(-" + hours + " hours)()()");
        addMatchingEntries(session, entries, filters);
    }

    boolean success= true;
    // An entry found by both searches is visited twice, and deleted entries are skipped.
    for (StudyEntry entry: entries) {
        if (entry.isDeleted())
            continue;
        try {
            SingleStudyDataSource dataSource=
                (SingleStudyDataSource) EntryLayoutFactory.getDefaultEntryLDS("pacsStudyEdit");
            DcmLDSEntry ldsEntry= new DcmLDSEntry(session, dataSource);

            // The record is loaded from the existing study first and then overlaid with newValues,
            // so fields missing from the map keep their stored values.
            StudyLDSRecord studyRecord= ldsEntry.addStudyRecord(null);
            List<String> studyRowId= new LinkedList<String>();
            studyRowId.add(entry.getStudy());
            studyRecord.initFromExisting(studyRowId);
            studyRecord.initFromMap(newValues);
            // Lock checking is turned off so that the commit is not blocked by a lock on the
            // study.
            studyRecord.setCheckLock(false);

            ldsEntry.commit();

        } catch (Throwable th) {
            Helper.ERRORLOG("Updating patient information in " + entry.getStudy() + " failed: " + Helper.throwable2String(th));
            success= false;
        }
    }
    return success;
}

/**
 * Constructor requests all necessary reflection information. If you anticipate
 * failures here you can isolate this constructor to get an orderly
 * recovery...
 * @throws ReflectiveOperationException
 */
public PatientUpdateMessage() throws ReflectiveOperationException
{
    // The message has three tables; index 0 is filled by the base class, and the patient and visit
    // tables must sit at 1 and 2 to match the getters.
    super(MessageType.PATIENT_UPDATE, 3);

    tables.add(1, new PatientTable());
    tables.add(2, new VisitTable());
}

/**
 * @return the patient table (a part of the complete message)
 */
public PatientTable getPatientTable()
{
    return (PatientTable) tables.get(1);
}

/**
 * @return the visit table (a part of the complete message)
 */
public VisitTable getVisitTable()
{
    return (VisitTable) tables.get(2);
}

/**
 * Merges the patient and visit rows into a single parameter map; on a key present in both, the
 * visit value wins because it is written second.
 */
Map<String, String> toMap()
{
    Map<String, String> params= new HashMap<String, String>();
    mapPatientInbound(params, getPatientTable().getRow());
    mapVisitInbound(params, getVisitTable().getRow());

    return params;
}

@Override
public void process(Session session) throws Exception
{
    Map<String, String> params= toMap();

    String paid= params.get("PAID");
    // Without a patient ID there is nothing to match, so the message is ignored rather than
    // rejected.
    if (paid == null || paid.isEmpty())
        return;

    boolean success= updatePatient(session, paid, params);
    if (!success) {
        throw new IMException("Could not updating patient data in all matching entries");
    }
}

}
