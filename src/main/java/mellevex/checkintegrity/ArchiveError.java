/*
 * Records an object in a study that failed an archive check, with a code that names the kind of
 * failure. calcRecoveryMethod turns the code into a setting name and the values allowed for it,
 * then asks the ErrorList which one is configured; that choice becomes the recovery method.
 * recover acts on that choice, so it must run after calcRecoveryMethod. Only "reforward" does
 * work, by queuing an auto-forward task. compareTo orders errors by study, then object, then code.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.util.CreateTaskFile;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.Serializable;

public class ArchiveError extends IntegrityError implements Serializable {
    private static final long serialVersionUID = 7500939663630098101L;
    String m_study;
    String m_object;
    String m_code;


    public ArchiveError(String study, String object, String code) {
        m_study = study;
        m_object = object;
        m_code = code;
    }

    public String toString() {
        return "Object is not archived correctly: " + m_study + "/" + m_object + " [" + m_code + "]";

    }

    @Override
    public int calcRecoveryMethod(ErrorList errorList) throws IOException, IMException {
        if ("NO_ARCHIVE_CONFIGURED".equals(m_code)) {
            m_settingName = "ArchiveChecker.NoArchiveConfigured";
            m_validSettings.add("assumeOK");
        } else if ("OBJECT_NOT_IN_DIR".equals(m_code)) {
            // For OBJECT_NOT_IN_DIR the study's stored state picks the setting name. A missing
            // ProcessMode gives Unknown, "Deleted" gives Deleted, and any other value gives
            // NotDeleted. All three allow only "reforward".
            StoreState storestate = new StoreState(m_study);
            storestate.load();
            String processMode = storestate.getAttribute("ProcessMode");
            if (null == processMode) {
                m_settingName = "Archive.ObjectNotInDir.Unknown";
            } else if ("Deleted".equals(processMode)) {
                m_settingName = "Archive.ObjectNotInDir.Deleted";
            } else {
                m_settingName = "Archive.ObjectNotInDir.NotDeleted";
            }
            m_validSettings.add("reforward");
        } else if ("LOCAL_DB_MISMATCH_ARCHIVE_FILTER".equals(m_code)) {
            m_settingName = "ArchiveChecker.ArchiveList.DontArchive.UsingLocalDb";
            m_validSettings.add("assumeOK");
        } else if ("CALLER_DB_MISMATCH_ARCHIVE_FILTER".equals(m_code)) {
            m_settingName = "ArchiveChecker.ArchiveList.DontArchive.UsingCallerDb";
            m_validSettings.add("assumeOK");
        } else if ("CALLER_FILES_MISMATCH_ARCHIVE_FILTER".equals(m_code)) {
            m_settingName = "ArchiveChecker.ArchiveList.DontArchive.UsingCallerFiles";
            m_validSettings.add("assumeOK");
        }
        // Reached with no setting name when the code matched none of the cases above and no name
        // was set before.
        if (m_settingName == null) {
            DEBUG("This kind of Archive Error is not handled and could not be recovered");
            return 2;
        }

        
        // The value the ErrorList picks from m_validSettings for this setting becomes the method
        // that recover() acts on.
        m_settingValue = errorList.getSetting(m_settingName, m_validSettings);

        m_recoveryMethod = m_settingValue;
        return 0;
    }

    @Override
    public int recover(Session session) throws IOException {
        DEBUG("Recovering ArchiveError started. Recovery method is " + m_recoveryMethod);
        // Null here means calcRecoveryMethod was not run or did not handle the code. A configured
        // "assumeOK" falls through to the invalid-method branch, which also returns 2.
        if (m_recoveryMethod == null) return 2;
        if ("reforward".equals(m_recoveryMethod)) {
            DEBUG("Start re-forwarding " + m_object + " toward the archive");
            return reforwardObject();
        }
        DEBUG("Invalid recovery method for Archive Error: " + m_recoveryMethod);
        return 2;
    }


    private int reforwardObject() throws IOException {
        DEBUG("Start autoforwarding " + m_object);

        // add a reference
        ReferenceCounter.addReference("OBJECTFILE", m_study + "/" + m_object, "autofwd");
        // The object reference "S1/O2" is counted for "autofwd" before the task is queued. For
        // study S1 and object O2 the command is cases.DcAutoForward -f "O2" -s "S1".
        String cmd = "cases.DcAutoForward -f \"" + m_object + "\" -s \"" + m_study + "\"";
        CreateTaskFile.createTask("AUTO_FORWARD", cmd);
        return 0;
    }

    @Override
    public int compareTo(IntegrityError object) throws ClassCastException {
        int res = super.compareTo(object); // check type
        if (res != 0) return res;

        // The cast relies on the base comparison returning 0 only for errors of the same type.
        // Otherwise it throws ClassCastException.
        ArchiveError error = (ArchiveError)object;
        // A null study, object or code here throws NullPointerException.
        if(!m_study.equals(error.m_study)){
                return m_study.compareTo(error.m_study);
        }else if(!m_object.equals(error.m_object)){
                return m_object.compareTo(error.m_object);
        }

        return m_code.compareTo(error.m_code);
    }
}
