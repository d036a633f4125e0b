/*
 * Records a STUDYDIR reference whose name starts with "child_", together with an integer error
 * kind that selects both its readable label and its configuration setting. checkReference accepts
 * only such references. calcRecoveryMethod turns the kind into a setting name under the
 * reference's config prefix, with "removeReference" as the only valid value. compareTo refines the
 * superclass ordering by the kind.
 */
package mellevex.checkintegrity;

import mellevex.exception.IMException;

import java.io.IOException;
import java.io.Serializable;

/**
 * This class handles to keep track of a child_reference error type.
 */
public class ChildReferenceError extends ReferenceError implements Serializable {

	private static final long serialVersionUID = -276885710264684101L;
	/**
	 * Holds one of the constants below; any other value gets the generic label and makes
	 * calcRecoveryMethod return 2.
	 */
	int m_errorType;

	public static final int NON_DOTCOM = 0;
	public static final int NON_NEIGHBOR = 1;
	public static final int NO_RELATION = 2;
	public static final int TO_STUDY_TOP = 3;
	public static final int TO_DB_ONLY = 4;
	public static final int ON_DB_ONLY = 5;
	/**
	 * Has a label in errorCode2String but no setting suffix in calcRecoveryMethod, so errors of
	 * this kind get no recovery method.
	 */
	public static final int MISSING_REFERENCE_ERROR = 6;

	public static String errorCode2String(int errorCode) {
		if (errorCode == NON_DOTCOM)
			return "Reference to a non dotcom device";
		else if (errorCode == NON_NEIGHBOR)
			return "Reference to a device neither parent nor child";
		else if (errorCode == NO_RELATION)
			return "Reference to a device neither Owner nor Staged";
		else if (errorCode == TO_STUDY_TOP)
			return "Reference toward study top (archive) server";
		else if (errorCode == TO_DB_ONLY)
			return "Reference toward consolidation worklist (database only) server";
		else if (errorCode == ON_DB_ONLY)
			return "Reference found on consolidation worklist (database only) server to HUB server for non order study";
		else if (errorCode == MISSING_REFERENCE_ERROR)
			return "Reference is missing toward non study top server";
		else
			return "Unhandled child_ reference error";
	}

	/**
	 * @param study
	 * @param ref
	 * @param errorType
	 * @throws IMException
	 */
	public ChildReferenceError(String study, Reference ref, int errorType)
			throws IMException {
		super(study, ref);
		m_reference = ref;
		m_errorType = errorType;
	}

	/**
	 * Checks whether a passed Reference is a valid Reference to be handled by
	 * this class.
	 * 
	 * @throws IMException
	 */
	@Override
	void checkReference() throws IMException {
		if (!"STUDYDIR".equals(m_reference.getType()))
			throw new IMException(
					"Invalid reference counter type was passed to Child Reference Error: "
							+ m_reference.getType());

		// A null name would make the startsWith test below throw NullPointerException, so it is
		// reported as an IMException here instead.
		String ref = m_reference.getReference();
		if (ref == null)
			throw new IMException(
					"Invalid reference was passed to Child Reference Error: "
							+ m_reference.getReference());

		// Only the prefix is checked: "child_X" passes, while any other name, including an empty
		// one, falls through to the exception.
		if (ref.startsWith("child_"))
			return;

		throw new IMException(
				"Invalid reference was passed to Child Reference Error: "
						+ m_reference.getReference());
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return "Child reference error: "
				+ m_reference
				+ " ("
				+ ChildReferenceError.errorCode2String(m_errorType)
				+ ") on "
				+ m_study;
	}

	/**
	 * Calculates the method to recover the particular Reference Error
	 * 
	 * @param errorList
	 *            The error list which stores the error
	 * @return 0 if a recovery method could be determined, 2 otherwise
	 */
	@Override
	public int calcRecoveryMethod(ErrorList errorList) throws IOException {
		// Example: with kind NON_NEIGHBOR the setting name becomes the config prefix followed by
		// ".NonNeighbor".
		m_settingName = m_reference.getConfigPrefix();

		if (m_errorType == NON_DOTCOM)
			m_settingName = m_settingName + ".NonDotcom";
		else if (m_errorType == NON_NEIGHBOR)
			m_settingName = m_settingName + ".NonNeighbor";
		else if (m_errorType == NO_RELATION)
			m_settingName = m_settingName + ".NoRelation";
		else if (m_errorType == TO_STUDY_TOP)
			m_settingName = m_settingName + ".ToStudyTop";
		else if (m_errorType == TO_DB_ONLY)
			m_settingName = m_settingName + ".ToDbOnly";
		else if (m_errorType == ON_DB_ONLY)
			m_settingName = m_settingName + ".OnDbOnly";
		else {
			// Reached for MISSING_REFERENCE_ERROR and any unknown kind; m_recoveryMethod is left
			// unchanged.
			DEBUG("This kind of Child Reference Error is not yet handled, the error could not be recovered");
			return 2;
		}

		m_validSettings.add("removeReference");

		// The value returned for the built name, checked against the single valid option, becomes
		// the recovery method.
		m_settingValue = errorList.getSetting(m_settingName, m_validSettings);
		m_recoveryMethod = m_settingValue;

		return 0;
	}

	/**
	 * @see IntegrityError#compareTo(IntegrityError)
	 */
	@Override
	public int compareTo(IntegrityError object) throws ClassCastException {
		int res = super.compareTo(object);
		if (res != 0)
			return res;

		// Reached only when the superclass ordering ties; the cast throws ClassCastException if
		// that tie is with another IntegrityError subclass.
		ChildReferenceError error = (ChildReferenceError) object;
		// A negative result puts the smaller kind first, e.g. NON_DOTCOM (0) against TO_STUDY_TOP
		// (3) gives -3.
		return m_errorType - error.m_errorType;
	}
}
