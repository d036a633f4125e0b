/*
 * Models disagreement among three views of a study's deleted state: the storestate ProcessMode,
 * the study table's deleted flag, and whether the STUDYDB counter holds a 'database' reference.
 * calcRecoveryMethod maps the combination to a setting name with its allowed values and reads the
 * configured choice. For removeReferenceIfArchived, it first checks every file of the study with
 * ArchiveChecker. recover then applies the chosen method.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Vector;

public class DeletedFlagMismatchError extends IntegrityError implements
		Serializable {
	private static final long serialVersionUID = 1608866558517618075L;
	String m_study;
	boolean m_isProcessModeDeleted;
	boolean m_isDatabaseDeleted;
	boolean m_hasDatabaseReference;

	public DeletedFlagMismatchError(final String study,
			final boolean isProcessModeDeleted,
			final boolean isDatabaseDeleted,
			final boolean hasDatabaseReference) {
		m_study = study;
		m_isProcessModeDeleted = isProcessModeDeleted;
		m_isDatabaseDeleted = isDatabaseDeleted;
		m_hasDatabaseReference = hasDatabaseReference;
	}

	@Override
	public String toString() {
		final String pStr = (m_isProcessModeDeleted ? "ProcessMode is 'Deleted'"
				: "ProcessMode is NOT Deleted");
		final String dStr = (m_isDatabaseDeleted ? "Study table entry is 'Deleted'"
				: "Study table entry is NOT 'Deleted'");
		final String rStr = (m_hasDatabaseReference ? "has 'database' reference"
				: " has NO 'database' reference");
		return "Deleted flag mismatch: " + pStr + "; " + dStr + "; " + rStr;
	}

	@Override
	public int calcRecoveryMethod(final ErrorList errorList)
			throws IOException, IMException, SQLException {
		String prefix = "DeletedFlagMismatch.";
		// Two combinations are consistent and raise IMException: both flags deleted with no
		// reference, and neither flag deleted with a reference. When ProcessMode is Deleted but
		// the table is not, the reference does not change the setting.
		if (m_isProcessModeDeleted) {
			if (m_isDatabaseDeleted) {
				if (!m_hasDatabaseReference) {
					throw new IMException("No mismatch in deleted flags");
				}
				m_settingName = prefix + "ExtraStudyDBReference";
				m_validSettings.add("removeReference");
				m_validSettings.add("removeReferenceIfArchived");
			} else {
				m_settingName = prefix + "StudyTableNotDeleted";
				m_validSettings.add("setDBDeleted");
			}
		} else {
			if (m_isDatabaseDeleted) {
				// Setting names in this branch gain another level, for example
				// DeletedFlagMismatch.StudyTableDeleted.NoStudyDBReference.
				prefix += "StudyTableDeleted.";
				if (m_hasDatabaseReference) {
					m_settingName = prefix + "HasStudyDBReference";
					m_validSettings.add("reindexStudy");
				} else {
					m_settingName = prefix + "NoStudyDBReference";
					m_validSettings.add("reindexStudy");
					m_validSettings.add("setStorestateDeleted");
				}
			} else {
				if (m_hasDatabaseReference) {
					throw new IMException("No mismatch in deleted flags");
				}
				m_settingName = prefix + "MissingStudyDBReference";
				m_validSettings.add("addReference");
			}
		}

		// getSetting receives the allowed values collected above, and the value it returns drives
		// the branch below.
		m_settingValue = errorList.getSetting(m_settingName, m_validSettings);

		if ("removeReferenceIfArchived".equals(m_settingValue)) {
			final String[] files = Helper
					.getDirectoryContentAsStringArray(StudyRepositoryWrapper
							.getLocation(Repository.DICOM, m_study));

			// The study counts as archived unless some checked file is not, so a null listing
			// leads straight to removing the reference.
			boolean isArchived = true;
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Dot-files are skipped, and the loop does not stop at the first unarchived
					// file, so every such file is logged.
					if (!files[i].startsWith(".")) {
						DEBUG("Check if file is archived: " + files[i]);
						final ArchiveChecker archiveChecker = new ArchiveChecker(
								errorList, m_debugOut, m_study, files[i]);
						if (!archiveChecker.isArchived()) {
							DEBUG("File is not properly archived: " + files[i]);
							isArchived = false;
						}
					}
				}
			}
			if (!isArchived) {
				DEBUG("There are objects not properly archived - fail");
				return 2;
			} else {
				DEBUG("All files in the study archived properly: releasing study database");
				m_recoveryMethod = "removeReference";
			}
		} else {
			m_recoveryMethod = m_settingValue;
		}
		return 0;
	}

	@Override
	public int recover(final Session session) throws IOException, SQLException,
			IMException {
		DEBUG("Recovering DeletedFlagMismatchError started. Recovery method is "
				+ m_recoveryMethod);
		if (m_recoveryMethod == null) {
			return 2;
		} else if ("reindexStudy".equals(m_recoveryMethod)) {
			// Each branch maps a true result from the helper or counter call to 0 and false to 2;
			// setDBDeleted always reports 0.
			return CIHelper.reindexStudy(this, m_study) ? 0
					: 2;
		} else if ("removeReference".equals(m_recoveryMethod)) {
			return ReferenceCounter.removeReference("STUDYDB", m_study,
					"database") ? 0
					: 2;
		} else if ("addReference".equals(m_recoveryMethod)) {
			return ReferenceCounter.createReference("STUDYDB", m_study,
					"database") ? 0
					: 2;
		} else if ("setDBDeleted".equals(m_recoveryMethod)) {
			CIHelper.setStudyTableEntryDeleted(m_study, true);
			return 0;
		} else if ("setStorestateDeleted".equals(m_recoveryMethod)) {
			// Sets the storestate ProcessMode to Deleted by passing the pair --processmode Deleted
			// to modify.
			final StoreState st = new StoreState(m_study);
			final Vector<String> mod = new Vector<String>();
			mod.add("--processmode");
			mod.add("Deleted");
			st.setMode(1);
			return st.modify(mod) ? 0
					: 2;
		} else {
			DEBUG("Invalid recovery method for Process Mode and Study Table Entry Mismatch Error: "
					+ m_recoveryMethod);
			return 2;
		}
	}

	@Override
	public int compareTo(final IntegrityError object) throws ClassCastException {
		final int res = super.compareTo(object);
		if (res != 0)
			return res;
		final DeletedFlagMismatchError error = (DeletedFlagMismatchError) object;
		if (!m_study.equals(error.m_study))
			return m_study.compareTo(error.m_study);
		// After the study id, the flags decide in the order process mode, then reference, then
		// table flag, with true sorting after false.
		if (m_isProcessModeDeleted != error.m_isProcessModeDeleted)
			return (m_isProcessModeDeleted) ? +1 : -1;
		if (m_hasDatabaseReference != error.m_hasDatabaseReference)
			return (m_hasDatabaseReference) ? +1 : -1;
		if (m_isDatabaseDeleted != error.m_isDatabaseDeleted)
			return (m_isDatabaseDeleted) ? +1 : -1;
		return 0;
	}
}
