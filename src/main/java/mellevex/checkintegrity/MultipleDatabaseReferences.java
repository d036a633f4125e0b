/*
 * Reports a 'database' reference that is counted more than once on a study or object file, and
 * repairs it by reducing the count to one. checkReference rejects any reference that is not a
 * multiple 'database' reference of the matching counter type. calcRecoveryMethod reads the
 * configuration setting and may consult the archive, and removeReference performs the removal.
 */
package mellevex.checkintegrity;

import mellevex.exception.IMException;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;

/**
	Multiple database references found on the study/object with the given reference counter
 */
public class MultipleDatabaseReferences extends ReferenceError implements Serializable {
	
	private static final long serialVersionUID = -3907735809333360996L;

	public MultipleDatabaseReferences(String study, String object, Reference reference) throws IMException{
		super(study, object, reference);
	}
	
	@Override
	void checkReference() throws IMException{
		if(!"database".equals(m_reference.getReference()))
			throw new IMException("Invalid reference was passed to Multiple Database References Error: " + m_reference.getReference());
		// An error on an object file needs an OBJECTFILE counter, while an error on a study
		// (object null) needs a STUDYDB counter.
		if(m_object != null){
			if(!"OBJECTFILE".equals(m_reference.getType()))
				throw new IMException("Invalid reference counter type was passed to Multiple Database References Error on object file: " + m_reference.getType());
		}
		else if(!"STUDYDB".equals(m_reference.getType()))
			throw new IMException("Invalid reference counter type was passed to Multiple Database References Error on study: " + m_reference.getType());
		
		// A multiplicity of 1 or less is rejected, so removeReference always has at least one
		// extra reference to drop.
		if(m_reference.getMultiplicity() <= 1)
			throw new IMException("There is no multiple database reference in the reference passed to Multiple Database References Error");
	}
	
	@Override
	public String toString() {
		String msg2;
		msg2 = (m_object==null)? "study": ("object " + m_object);
		return "Multiple ["+m_reference.getMultiplicity()+"] 'database' reference found on " + msg2;
	}
	
	
	@Override
	/**
	 * Removes the extra references, keeping a single one.
	 */
	protected int removeReference() throws IOException{
		DEBUG("Removing extra reference(s): " + m_reference.toString());
		// Removes multiplicity minus one references. For example, a count of 3 loses 2 and keeps
		// one.
		if(!m_reference.removeN(m_reference.getMultiplicity() - 1)){
			DEBUG("Extra reference(s) could not be removed");
			return RECOVER_ERROR;
		}
		return RECOVER_OK;
	}
	
	@Override
	public int calcRecoveryMethod(ErrorList errorList) throws IOException, SQLException, IMException{
		m_validSettings.add("removeReference");
		// The archived-only variant is offered only for object files. Studies allow just
		// removeReference.
		if(m_object != null)
			m_validSettings.add("removeReferenceIfArchived");
		m_settingName = m_reference.getConfigPrefix() + ".MultipleReference";
		m_settingValue = errorList.getSetting(m_settingName, m_validSettings);

		// The archived-only variant becomes plain removeReference once ArchiveChecker confirms the
		// object is archived. An unarchived object gives RECOVER_ERROR and leaves the recovery
		// method unset.
		if("removeReferenceIfArchived".equals(m_settingValue)){
			// returns if the object is not archived
			ArchiveChecker archiveChecker = new ArchiveChecker(errorList, m_debugOut, m_study, m_object);
			if(!archiveChecker.isArchived()){
				DEBUG("Object is not archived, doing nothing.");
				return RECOVER_ERROR;
			}
			m_recoveryMethod = "removeReference";
		}
		else
			m_recoveryMethod = m_settingValue;

		return RECOVER_OK;
	}
}
