/*
 * Represents a row in the study's mapped object table, keyed by study UID and file name, that is
 * to be deleted during integrity recovery. calcRecoveryMethod must run first: it reads the
 * ObjectEntryWithoutObjectFile setting, where "remove" is the only valid value, and works out
 * whether this is the last error of its kind in the list. recover then deletes the row. Only the
 * last such error also asks RegisterDicomFile to update the study from its object table, so a
 * batch of deletions updates the study once.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dicom.RegisterDicomFile;
import mellevex.exception.IMException;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Iterator;

public class OTEntryWithoutObjectFileError extends IntegrityError implements Serializable
{
    private static final long serialVersionUID = 3059222253045086331L;

    String m_study;
    String m_object;
    boolean m_isLast;

    public OTEntryWithoutObjectFileError(String study, String object)
    {
        m_study = study;
        m_object = object;
        // Set again by calcRecoveryMethod; until then recover skips the study update.
        m_isLast = false;
    }

    public String toString()
    {
        return "Object table entry without study table entry (" + m_study + "/" + m_object + ")";
    }

    public int calcRecoveryMethod(ErrorList errorList) throws IOException
    {
        m_validSettings.add("remove");
        m_settingName = "ObjectEntryWithoutObjectFile";
        m_settingValue = errorList.getSetting(m_settingName, m_validSettings);
        
        // the study is updated only when the last error of this kind is recovered
        boolean wasFound = false;
        // The list is walked in its own order, and m_isLast ends up true only if no error of this
        // type comes after this one. With errors A, B and C of this type, for B: A is skipped
        // because wasFound is still false, B sets it true, and C resets it to false, so only C
        // triggers the study update.
        for (Iterator<IntegrityError> iter = errorList.iterator();iter.hasNext();)
        {
            IntegrityError error = iter.next();
            if (!(error instanceof OTEntryWithoutObjectFileError))  continue;

            // A result of 0 means the entry has the same study and object as this one, per
            // compareTo below.
            if (compareTo(error) == 0)
            {
                wasFound = true;
                m_isLast = true;
            }
            else if (wasFound)
                m_isLast = false;
        }
        
        m_recoveryMethod = m_settingValue;

        return 0;
    }

    public int recover(Session session) throws IOException, SQLException, IMException
    {
        DEBUG("Recovering OTEntryWithoutObjectFileError started. Recovery method is " + m_recoveryMethod);
        // A null method means calcRecoveryMethod has not run or found no setting; 2 is returned
        // with nothing changed.
        if (m_recoveryMethod == null) return 2;

        if ("remove".equals(m_recoveryMethod))
        {
            // Called before the statement is built, because its text reads
            // ObjectDB.MAPPEDOBJTABLE.
            ObjectDB.mapObjectTable(m_study);
            DEBUG("Removing object table entry for " + m_study + "/" + m_object);
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
                        "delete from " + ObjectDB.MAPPEDOBJTABLE + " where STYIUID=? AND FNAME=?"))
            {
                sps.setStringArg(1, m_study);
                sps.setStringArg(2, m_object);
                sps.executeUpdate();
            }
            
            if (m_isLast)
            {
                try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
                {
                    RegisterDicomFile.updateStudyOnObjectTable(rdbc, null, m_study);
                }
            }
                
            return 0;
        }
        else
        {
            DEBUG("Invalid recovery method for Object Table Entry Without 'database' Reference Error: " + m_recoveryMethod);
            return 2;
        }
    }

    /**
     * Orders first by the superclass comparison, then by study, then by object file name.
     * calcRecoveryMethod relies on a result of 0 to find this same error in the list.
     */
    public int compareTo(IntegrityError object) throws ClassCastException
    {
        int res = super.compareTo(object);
        if (res != 0) return res;

        OTEntryWithoutObjectFileError error = (OTEntryWithoutObjectFileError) object;

        if (!m_study.equals(error.m_study))
            return m_study.compareTo(error.m_study);

        return m_object.compareTo(error.m_object);
    }
}
