/*
 * Handles an OBJECTFILE reference counter whose "database" referrer disagrees with the study's
 * STUDYDB counter. There are two cases: the referrer is missing although STUDYDB exists, or
 * database references exist without a STUDYDB counter. calcRecoveryMethod builds the setting name
 * from the reference's config prefix and the error type, and it offers only the recovery values
 * that fit that type. recover then adds or removes the reference. For a study that is not deleted
 * and lacks a STUDYDB counter, this error defers to a NoRefCountFileError in the same list.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Iterator;

public class ObjectDatabaseReferenceError extends ReferenceError implements Serializable
{
    private static final long serialVersionUID = -4692237481362697065L;

    /**
     * Each constant carries the suffix appended to the config prefix to form the setting name, for
     * example "<prefix>.NoStudyDB".
     */
    enum ErrorType
    {
        MISSING_REFERENCE("MissingReference"), NO_STUDYDB_REFERENCE("NoStudyDB");

        String m_type;

        ErrorType(String type)
        {
            m_type = type;
        }

        String getType()
        {
            return m_type;
        }
    }

    ErrorType m_errorType;

    public ObjectDatabaseReferenceError(String study, String object, Reference reference, ErrorType errorType) throws IMException
    {
        super(study, object, reference);
        m_errorType = errorType;
    }

    /**
     * Rejects any reference that is not the "database" referrer of an OBJECTFILE counter, by
     * throwing IMException.
     */
    void checkReference() throws IMException
    {
        if (!"OBJECTFILE".equals(m_reference.getType()))
            throw new IMException("Invalid reference counter type was passed to OBJECT Database Reference Error: "
                    + m_reference.getType());
        if (!"database".equals(m_reference.getReference()))
            throw new IMException("Invalid reference was passed to OBJECT Database Reference Error: "
                    + m_reference.getReference());
    }

    public int calcRecoveryMethod(ErrorList errorList) throws IOException, IMException, SQLException
    {
        m_settingName = m_reference.getConfigPrefix() + "." + m_errorType.getType();

        // A missing reference can only be re-created; removal options are offered only for
        // NO_STUDYDB_REFERENCE on deleted studies.
        if (m_errorType == ErrorType.MISSING_REFERENCE) m_validSettings.add("addReference");
        if (m_errorType == ErrorType.NO_STUDYDB_REFERENCE)
        {
            StoreState storestate = new StoreState(m_study);
            storestate.load();
            // When the attribute is absent, the default "Unknown" counts as not deleted.
            String processMode = storestate.getAttribute("ProcessMode", "Unknown");

            if (!"Deleted".equals(processMode))
            {
                for (Iterator<IntegrityError> iter = errorList.iterator(); iter.hasNext();)
                {
                    final IntegrityError error = iter.next();

                    if (!(error instanceof NoRefCountFileError)) continue;
                    final NoRefCountFileError nre = (NoRefCountFileError) error;
                    // Returns 1 without picking a method when a STUDYDB NoRefCountFileError for
                    // the same study is listed. If none is listed, the exception below is thrown.
                    if ("STUDYDB".equals(nre.m_type) && m_study.equals(nre.m_study)) return 1;
                }
                throw new IMException(
                        "No NoRefCountFileError was raised for missing STUDYDB reference counter for a not deleted study");
            }

            m_validSettings.add("removeReference");
            m_validSettings.add("removeReferenceIfArchived");
        }

        m_settingValue = errorList.getSetting(m_settingName, m_validSettings);

        // "removeReferenceIfArchived" becomes "removeReference" only when ArchiveChecker confirms
        // the object is archived. Otherwise 2 is returned and m_recoveryMethod is not set here.
        if ("removeReferenceIfArchived".equals(m_settingValue))
        {
            ArchiveChecker archiveChecker = new ArchiveChecker(errorList, m_debugOut, m_study, m_object);
            if (!archiveChecker.isArchived())
            {
                DEBUG("Object is not archived, doing nothing.");
                return 2;
            }

            m_recoveryMethod = "removeReference";
        }
        else
        {
            m_recoveryMethod = m_settingValue;
        }

        return 0;
    }

    public int recover(Session session) throws IOException, SQLException, IMException
    {
        DEBUG("Recovering OBJECT databse reference error started. Recovery method is " + m_recoveryMethod);
        if (m_recoveryMethod == null) return 2;

        if ("removeReference".equals(m_recoveryMethod))
        {
            return removeReference();
        }
        else if ("addReference".equals(m_recoveryMethod))
        {
            // Re-creates one "database" referrer on the study/object key; 0 on success, 2 if
            // createReference reports failure.
            return (ReferenceCounter.createReference("OBJECTFILE", m_study + "/" + m_object, "database") ? 0 : 2);
        }
        else
        {
            DEBUG("Invalid recovery method for Reference Error: " + m_recoveryMethod);
            return 2;
        }
    }

    public int compareTo(IntegrityError object) throws ClassCastException
    {
        int res = super.compareTo(object);
        if (res != 0) return res;

        ObjectDatabaseReferenceError error = (ObjectDatabaseReferenceError) object;
        // Enum order puts MISSING_REFERENCE before NO_STUDYDB_REFERENCE; study and object break
        // ties.
        if (!m_errorType.equals(error.m_errorType)) return m_errorType.compareTo(error.m_errorType);
        if (!m_study.equals(error.m_study)) return m_study.compareTo(error.m_study);
        return m_object.compareTo(error.m_object);
    }
}
