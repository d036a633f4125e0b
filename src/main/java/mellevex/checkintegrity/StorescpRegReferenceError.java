package mellevex.checkintegrity;

import mellevex.exception.IMException;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * These errors are created when the reference "storescp_reg"
 * is found on a STUDYDIR or a OBJECTFILE.
 * For an OBJECTFILE the task finder is used to look for related tasks;
 * for a STUDYDIR the number of references is compared with the
 * OBJECTFILE references of the same study.
 */
public class StorescpRegReferenceError extends ReferenceError implements Serializable {

	private static final long serialVersionUID = -1436333038733363461L;

	int m_numExtraReferences;

    /**
     * Creates a StorescpRegReferenceError for "storescp_reg" STUDYDIR or OBJECTFILE reference.
     * @param study the study id.
     * @param object the object id (may be null for a STUDYDIR reference).
     * @param reference the reference.
     * @throws IMException if the reference is not a "storescp_reg" reference
     * or if the counter is invalid.
     */
    public StorescpRegReferenceError( String study, String object, Reference reference) throws IMException {
        // checkReference runs here with m_object already set by the superclass, so it can decide
        // which counter type to expect.
        super( study, object, reference);
        // OBJECTFILE storescp_reg errors get a higher priority value
        if( object != null)
            m_priority = m_priority + 1;
        // Reset explicitly; the value is only meaningful after calcMethodForStudyDir has found a
        // shortfall.
        m_numExtraReferences = 0;
    }

    void checkReference() throws IMException {
        if( !"storescp_reg".equals(m_reference.getReference())) {
            throw new IMException( "Invalid reference was passed to StorescpReg Reference Error: "+m_reference.getReference());
        }

        if( m_object != null) {
            if( !"OBJECTFILE".equals(m_reference.getType())) {
                throw new IMException( "Invalid reference counter type was passed to StorescpReg Reference Error on an object: "+m_reference.getType());
            }
        }
        else if( !"STUDYDIR".equals(m_reference.getType())) {
            throw new IMException( "Invalid reference counter type was passed to StorescpReg Reference Error on a study: "+m_reference.getType());
        }
    }

    // Counts the number of STUDYDIR references without the matching number of OBJECTFILE errors
    int calcMethodForStudyDir( ErrorList errorList) throws IOException, IMException {
        int objfileReferences = 0;
        int studydirReferences = m_reference.getMultiplicity();

        // loop through errors to see how many OBJECTFILE with this storescp_reg can be found
        Iterator<IntegrityError> i = errorList.iterator();
        while( i.hasNext()) {
            Object obj = i.next();
            if( obj instanceof StorescpRegReferenceError) {
                StorescpRegReferenceError errObj = (StorescpRegReferenceError) obj;
                if( m_study.equals(errObj.m_study) && (errObj.m_object != null))
                    objfileReferences += errObj.m_reference.getMultiplicity();
            }
        }

        // Returning 1 means the STUDYDIR count is covered by object references, so no recovery
        // method is set.
        if( objfileReferences >= studydirReferences) {
            DEBUG("Number of STUDYDIR and OBJECTFILE storescp_reg references matches: OK");
            // nothing to do
            return 1;
        }

        // one (or more) instance(s) of missing OBJECTFILEs
        m_numExtraReferences = studydirReferences - objfileReferences;
        DEBUG("There are "+m_numExtraReferences+" STUDYDIR without OBJECTFILE storescp_reg references");
        m_validSettings.add("removeReference");
        m_settingName = m_reference.getConfigPrefix()+".ExtraReference";
        m_settingValue = errorList.getSetting( m_settingName, m_validSettings);
        m_recoveryMethod = m_settingValue;
        return 0;
    }

    public int calcRecoveryMethod( ErrorList errorList) throws IOException, SQLException, IMException {
        // recover method differs depending on whether the reference
        // is an OBJECTFILE or a STUDYDIR reference
        if( m_object == null) {
            DEBUG("Get recovery method for storescp_reg reference on STUDYDIR");
            return calcMethodForStudyDir( errorList);
        }
        else {
            return super.calcRecoveryMethod(errorList);
        }
    }

    List<Task> findTasks() throws IOException {
        Properties macros = new Properties();
        macros.setProperty("STUDY",m_study);
        macros.setProperty("OBJECT",m_object);
        DEBUG("Find storescp_reg task for "+m_object);
        return collectTasks( null, macros);
    }

    protected int removeReference() throws IOException {
        // remove all references if this is an OBJECTFILE problem
        if( m_object != null)
            return super.removeReference();

        // remove m_numExtraReferences
        DEBUG("Removing "+m_numExtraReferences+" reference(s): "+m_reference.toString());
        // Guards against calling removal when no shortfall was computed, which removeN would
        // report as success.
        if( m_numExtraReferences <= 0) {
            DEBUG("No reference to be removed");
            return 2;
        }
        else if( !m_reference.removeN(m_numExtraReferences)) {
            DEBUG("Reference(s) could not be removed");
            return 2;
        }
        else {
            return 0;
        }
    }
}
