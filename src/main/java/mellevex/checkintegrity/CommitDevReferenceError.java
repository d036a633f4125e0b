/*
 * Classifies an object-file reference of the form commit_dev_<target> and turns it into a recovery
 * action. calcRecoveryMethod compares the target with the ExternalStore value from the archive
 * configuration. It then picks a setting name with its allowed values and reads the chosen value
 * from the error list. recover acts on the method stored by that call, so it must run after
 * calcRecoveryMethod.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;

public class CommitDevReferenceError extends ReferenceError implements
		Serializable {
	private static final long serialVersionUID = 4896055294152208096L;

	public CommitDevReferenceError(final String study, final String object,
			final Reference reference) throws IMException {
		super(study, object, reference);
	}

	@Override
	void checkReference() throws IMException {
		// Only OBJECTFILE counters whose reference is non-null and starts with commit_dev_ are
		// accepted; anything else fails with IMException instead of being classified.
		if (!"OBJECTFILE".equals(m_reference.getType())) {
			throw new IMException(
					"Invalid reference counter type was passed to CommitDev Reference Error: "
							+ m_reference.getType());
		}
		final String ref = m_reference.getReference();
		if (ref == null || !ref.startsWith("commit_dev_")) {
			throw new IMException(
					"Invalid reference was passed to Commit Dev Reference Error: "
							+ m_reference.getReference());
		}
	}

	@Override
	public int calcRecoveryMethod(final ErrorList errorList)
			throws IOException, SQLException, IMException {
		// // strip the "commit_dev_" prefix
		final String target = m_reference.getReference().substring(11);
		// Reads ExternalStore from archive.cfg in the directory named by the ARCHIVE_VAR
		// environment entry; a null result means no archive is configured.
		final String externalStore = IMEnv.getConfigProperty(
				IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg",
				"ExternalStore");
		if (externalStore == null) {
			// // No archive configured: reference can only be removed
			m_settingName = m_reference.getConfigPrefix()
					+ ".NoArchiveConfigured";
			m_validSettings.add("removeReference");
		} else if (!externalStore.equals(target)) {
			// // Mismatch: the reference target differs from the configured
			// // external store
			m_settingName = m_reference.getConfigPrefix() + ".ArchiveMismatch";
			m_validSettings.add("removeReference");
		} else {
			m_settingName = m_reference.getConfigPrefix();
			// // Reference target is the configured external store
			m_validSettings.add("assumeOK");
			m_validSettings.add("removeReferenceIfArchived");
		}
		m_settingValue = errorList.getSetting(m_settingName, m_validSettings);
		if ("removeReferenceIfArchived".equals(m_settingValue)) {
			// // Setting value requires check if object is really archived
			final ArchiveChecker archiveChecker = new ArchiveChecker(errorList,
					m_debugOut, m_study, m_object);
			if (archiveChecker.isArchived()) {
				m_recoveryMethod = "removeReference";
			} else {
				DEBUG("Object is not archived, doing nothing.");
				// Returning 2 here sets no recovery method, so nothing is done for an object that
				// is not yet archived.
				return 2;
			}
		} else {
			// // no additional checkings are needed, just copy setting
			// // value
			if ("assumeOK".equals(m_settingValue)) {
				// assumeOK returns 1 without setting a recovery method, which keeps it apart from
				// 0, where a method was chosen.
				return 1;
			}
			m_recoveryMethod = m_settingValue;
		}
		return 0;
	}

	@Override
	public int recover(final Session session) throws IOException, SQLException,
			IMException {
		DEBUG("Recovering CommitDevReferenceError started. Recovery method is "
				+ m_recoveryMethod);
		if (m_recoveryMethod == null) {
			return 2;
		}
		// removeReference is the only method handled here, and the result of the inherited
		// removeReference is returned as is; any other value is logged and gives 2.
		if ("removeReference".equals(m_recoveryMethod)) {
			return removeReference();
		}
		
		DEBUG("Invalid recovery method for Reference Error: "
				+ m_recoveryMethod);
		return 2;
	}
}
