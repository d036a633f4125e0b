package mellevex.checkintegrity;

import mellevex.exception.IMException;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Class for reference errors with storescp_reg references. It behaves like
 * ReferenceError except for the calcRecoveryMethod() and removeReference(),
 * which are overridden in order to provide special behaviour for a STUDYDIR
 * reference.
 * 
 */
public class StorescpRegReferenceError extends ReferenceError implements Serializable {
	private static final long serialVersionUID = -1436333038733363461L;

	// number of STUDYDIR references without OBJECTFILE references to be removed
	// (in case of storescp_reg references)
	int m_numExtraReferences;

	/*******************************************************************************
	 * Constructor.
	 * 
	 * @param study
	 *            - related study UID
	 * @param object
	 *            - related object file
	 * @param reference
	 *            - related reference
	 ******************************************************************************/

	public StorescpRegReferenceError(String study, String object, Reference reference)
			throws IMException {
		super(study, object, reference);

		if (object != null) {
			// Object-level errors rank one step above study-level ones of this type.
			m_priority++; // high priority error: one removal should resolve
							// other, similar errors for the same study
		}

		// Stays zero until calcMethodForStudyDir finds a surplus; removeReference then removes
		// nothing.
		m_numExtraReferences = 0;
	}

	/*******************************************************************************
	 * Checks that the reference is a storescp_reg reference of the expected
	 * counter type (OBJECTFILE for an object, STUDYDIR for a study).
	 ******************************************************************************/

	@Override
	void checkReference() throws IMException {
		// An unexpected pairing fails here, so a study-level error cannot be built on an
		// OBJECTFILE counter or the reverse.
		if (!"storescp_reg".equals(m_reference.getReference())) {
			throw new IMException(
					"Invalid reference was passed to StorescpReg Reference Error: "
							+ m_reference.getReference());
		}
		if (m_object != null) {
			if (!"OBJECTFILE".equals(m_reference.getType())) {
				throw new IMException(
						"Invalid reference counter type was passed to StorescpReg Reference Error on an object: "
								+ m_reference.getType());
			}
		} else {
			if (!"STUDYDIR".equals(m_reference.getType())) {
				throw new IMException(
						"Invalid reference counter type was passed to StorescpReg Reference Error on a study: "
								+ m_reference.getType());
			}
		}
	}

	/*******************************************************************************
	 * Calculates recovery method for STUDYDIR references.
	 * 
	 * @param errorList
	 *            - updated list of errors
	 * @return - 1 if the STUDYDIR and OBJECTFILE references match, 0 if a
	 *         recovery method was looked up
	 ******************************************************************************/

	int calcMethodForStudyDir(ErrorList errorList) throws IOException, IMException {
		int objfileReferences = 0; // number of OBJECTFILE references for this
									// study with storescp_reg reference
		int studydirReferences = m_reference.getMultiplicity(); // number of
																// STUDYDIR
																// reference
																// in question

		// Collect the numbers for every STUDYDIR recovery we have to do of this
		// type
		Iterator<IntegrityError> i = errorList.iterator();
		Object obj;
		StorescpRegReferenceError errObj;
		while (i.hasNext()) {
			obj = i.next();
			if (obj instanceof StorescpRegReferenceError) {
				errObj = (StorescpRegReferenceError) obj;
				// Study-level errors of the same study are skipped, so only OBJECTFILE counts are
				// summed. Example: objects with 1 and 2 storescp_reg references give 3.
				if (m_study.equals(errObj.m_study)) {

					// Collect the objects of this study with storescp_reg
					// reference
					if (errObj.m_object != null) { // non-study level error
						objfileReferences += errObj.m_reference.getMultiplicity();
					}
				}
			}
		}

		// The STUDYDIR count may equal or be lower than the object total; only a surplus is
		// repaired.
		if (objfileReferences >= studydirReferences) {
			DEBUG("Number of STUDYDIR and OBJECTFILE storescp_reg references matches: OK");
			return 1;
		} else {
			// There are more STUDYDIR than OBJECTFILE references => try
			// automatic recovery
			m_numExtraReferences = studydirReferences - objfileReferences;

			DEBUG("There are " + m_numExtraReferences
					+ " STUDYDIR without OBJECTFILE storescp_reg references");

			// one valid way to fix this error is to remove the extra
			// storescp_reg counters from the STUDYDIR
			m_validSettings.add("removeReference");

			// get the recovery setting
			m_settingName = m_reference.getConfigPrefix() + ".ExtraReference";
			m_settingValue = errorList.getSetting(m_settingName, m_validSettings);

			m_recoveryMethod = m_settingValue;

			return 0;
		}
	}

	/*******************************************************************************
	 * Calculates the recovery method for this error. For a STUDYDIR reference
	 * it compares the STUDYDIR references with the OBJECTFILE storescp_reg
	 * references of the same study in the error list, so that only the extra
	 * STUDYDIR references get removed. OBJECTFILE references use the
	 * superclass's method.
	 * 
	 * @param errorList
	 *            - updated list of errors
	 * @return
	 ******************************************************************************/

	@Override
	public int calcRecoveryMethod(ErrorList errorList) throws IOException, SQLException,
			IMException {
		// If this is a STUDYDIR reference
		if (m_object == null) {
			DEBUG("Get recovery method for storescp_reg reference on STUDYDIR");
			return calcMethodForStudyDir(errorList);
		} else {
			// else use the superclass's method for OBJECTFILE references
			return super.calcRecoveryMethod(errorList);
		}

	}

	/*******************************************************************************
	 * Finds tasks registered for this error.
	 * 
	 * @return task list instance for the error
	 ******************************************************************************/

	@Override
	List<Task> findTasks() throws IOException {
		Properties macros = new Properties();
		macros.setProperty("STUDY", m_study);
		// m_object is null for a study-level error, and Properties.setProperty rejects null
		// values.
		macros.setProperty("OBJECT", m_object);

		DEBUG("Find storescp_reg task for " + m_object);

		return collectTasks(null, macros);
	}

	/*******************************************************************************
	 * Removes reference based on recovery method. Overriden method needed in
	 * case of a STUDYDIR reference.
	 * 
	 * @throws IOException
	 ******************************************************************************/
	@Override
	protected int removeReference() throws IOException {
		if (m_object != null) { // use superclass for OBJECTFILE references
			return super.removeReference();
		} else {
			// else based on m_numExtraReferences we remove references for the
			// STUDYDIR
			DEBUG("Removing " + m_numExtraReferences + " reference(s): " + m_reference.toString());

			// Return 2 means nothing was changed, also when no recovery method was calculated
			// first.
			if (m_numExtraReferences <= 0) {
				DEBUG("No reference to be removed");
				return 2;
			}
			if (m_reference.removeN(m_numExtraReferences)) {
				return 0;
			} else {
				DEBUG("Reference(s) could not be removed");
				return 2;
			}
		}
	}
}
