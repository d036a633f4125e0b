package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This class represents an integrity error where entry in Dcstudy table or database references
 * does not reflect the ProcessMode written in storestate.
 *
 * <P>Four different cases are handled by this class, everyone with own recovery methods and settings:
 * <OL>
 *  <LI>ProcessMode and Dcstudy_D field are 'Deleted' but database has a reference to study; recovery method: <I>removeReference</I>/<I>removeReferenceIfArchived</I></LI>
 *  <LI>ProcessMode is 'Deleted' but Dcstudy_D field is not 'Deleted'; recovery method: <I>setDBDeleted</I></LI>
 *  <LI>ProcessMode and Dcstudy_D field are not 'Deleted' but study has no database reference; recovery method: <I>addReference</I></LI>
 *  <LI>Dcstudy_D field is 'Deleted' but ProcessMode is not 'Deleted'; recovery method: <I>reindexStudy</I>, or <I>setStorestateDeleted</I> if there is no database reference</LI>
 * </OL>
 *
 * @see IntegrityError Base class for this class.
 */
public class DeletedFlagMismatchError extends IntegrityError implements Serializable {
    
	/**
	 * Unique ID
	 */
	private static final long serialVersionUID = 1608866558517618075L;
	
	String m_study; /**< StudyInstanceUID of the study with invalid state. */
	boolean m_isProcessModeDeleted; /**< Flag: ProcessMode of study is 'Deleted'. */
	boolean m_isDatabaseDeleted; /**< Flag: study table entry is 'Deleted'. */
	boolean m_hasDatabaseReference; /**< Flag: database has reference to study. */

	/**
	 * Creates a DeletedFlagMismatchError object which represents wrong Dcstudy_D value.
	 * @param study StudyInstanceUID belonging to instance
	 * @param isProcessModeDeleted true, if ProcessMode of study is 'Deleted'
	 * @param isDatabaseDeleted true, if study table entry is 'Deleted'
	 * @param hasDatabaseReference true, if database has a reference to study
	 */
	public DeletedFlagMismatchError(final String study, final boolean isProcessModeDeleted,
									final boolean isDatabaseDeleted, final boolean hasDatabaseReference) {
		this.m_study = study;
		this.m_isProcessModeDeleted = isProcessModeDeleted;
		this.m_isDatabaseDeleted = isDatabaseDeleted;
		this.m_hasDatabaseReference = hasDatabaseReference;
	}

	/**
	 * Returns a textual representation of this error object.
	 * @return the string representation of the error object
	 */
	@Override
    public String toString() {
		String pStr = (this.m_isProcessModeDeleted ? "ProcessMode is 'Deleted'" : "ProcessMode is NOT Deleted");
		String dStr = (this.m_isDatabaseDeleted ? "Study table entry is 'Deleted'" : "Study table entry is NOT 'Deleted'");
		String rStr = (this.m_hasDatabaseReference ? "has 'database' reference" : " has NO 'database' reference");
		return "Deleted flag mismatch: " + pStr + "; " + dStr + "; " + rStr;
	}

	/**
	 * Calculates the recovery method.
	 *
	 * This function uses setting file to decide the recovery method.
	 * Some settings may be used to recover respective error cases
	 * (see documentation for class DeletedFlagMismatchError).
	 *
	 * @param errorList the list of errors carries settings from configuration
	 * @return recovery status code
	 */
	@Override
    public int calcRecoveryMethod(final ErrorList errorList) throws IOException, IMException, SQLException {
		// Setting names are built from this prefix, e.g.
		// "DeletedFlagMismatch.StudyTableDeleted.NoStudyDBReference".
		String prefix = "DeletedFlagMismatch.";
		if (this.m_isProcessModeDeleted) {
			if (this.m_isDatabaseDeleted) {
				if (!this.m_hasDatabaseReference) {
					// All three flags consistent means there is nothing to recover, so the caller
					// passed a wrong error.
					throw new IMException("No mismatch in deleted flags");
				}
				// Both flags say deleted, so the only mismatch is the remaining database
				// reference.
				this.m_settingName = prefix + "ExtraStudyDBReference";
				this.m_validSettings.add("removeReference");
				this.m_validSettings.add("removeReferenceIfArchived");
			} else {
				this.m_settingName = prefix + "StudyTableNotDeleted";
				this.m_validSettings.add("setDBDeleted");
			}
		} else {
			if (this.m_isDatabaseDeleted) {
				prefix += "StudyTableDeleted.";
				if (this.m_hasDatabaseReference) {
					this.m_settingName = prefix + "HasStudyDBReference";
					this.m_validSettings.add("reindexStudy");
				} else {
					// Without a reference the storestate can also be marked deleted instead of
					// reindexing.
					this.m_settingName = prefix + "NoStudyDBReference";
					this.m_validSettings.add("reindexStudy");
					this.m_validSettings.add("setStorestateDeleted");
				}
			} else {
				if (this.m_hasDatabaseReference) {
					// Nothing deleted and a reference present means the flags agree.
					throw new IMException("No mismatch in deleted flags");
				}
				this.m_settingName = prefix + "MissingStudyDBReference";
				this.m_validSettings.add("addReference");
			}
		}

		this.m_settingValue = errorList.getSetting(this.m_settingName, this.m_validSettings);

		/* Check if each item in dicom study directory was archived properly */
		if (("removeReferenceIfArchived").equals(this.m_settingValue)) {
			// Archiving is checked only when the setting asks for it, because it touches every
			// file in the study.
			String[] files =
				Helper.getDirectoryContentAsStringArray(RepositoryHandler.getLocation(Repository.DICOM,
																						  this.m_study));
			boolean isArchived = true;
			// A null listing counts as fully archived, so the reference may be released.
			if (files != null) {
				for (int i=0; i<files.length; i++) {
					// Names starting with '.' are skipped and never block the release.
					if (! files[i].startsWith(".")) { //don't check hidden files/dirs
						// check archiving of object
						DEBUG("Check if file is archived: " + files[i]);
						ArchiveChecker archiveChecker = new ArchiveChecker(errorList, this.m_debugOut, this.m_study, files[i]);
						// All files are checked, not stopping at the first, so every unarchived
						// file is logged.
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
			}
			DEBUG("All files in the study archived properly: releasing study database");
			// "releaseDB" is not among the methods recover() handles, so it ends in the
			// invalid-method branch and returns 2.
			this.m_recoveryMethod = "releaseDB";
		} else {
			this.m_recoveryMethod = this.m_settingValue;
		}
		return 0;
	}

	/**
	 * Recovers the error.
	 * @see IntegrityError#recover(com.calretro.pacs.services.usermanager.client.Session)
	 *
	 * @param session unused
	 * @return error recovery status code
	 */
	@Override
    public int recover(final Session session) throws IOException, SQLException, IMException {
		DEBUG("Recovering DeletedFlagMismatchError started. Recovery method is " + this.m_recoveryMethod);
		if (this.m_recoveryMethod==null) {
			return 2;
		}
		if ("reindexStudy".equals(this.m_recoveryMethod)) {
			if (CIHelper.reindexStudy(this, this.m_study)) {
				return 0;
			}
			return 2;
		}
		if ("removeReference".equals(this.m_recoveryMethod)) {
			if (ReferenceCounter.removeReference("STUDYDB", this.m_study, "database")) {
				return 0;
			}
			return 2;
		}
		if ("addReference".equals(this.m_recoveryMethod)) {
			// This case uses createReference, while DBAndStudyTableReferencesDiff uses
			// addReference for the same setting value.
			if (ReferenceCounter.createReference("STUDYDB", this.m_study, "database")) {
				return 0;
			}
			return 2;
		}
		if ("setDBDeleted".equals(this.m_recoveryMethod)) {
			// No result is checked here; success is reported unless an exception is thrown.
			CIHelper.setStudyTableEntryDeleted(this.m_study, true);
			return 0;
		}
		if ("setStorestateDeleted".equals(this.m_recoveryMethod)) {
			StoreState st = new StoreState(this.m_study);
			Vector<String> mod = new Vector<String>();
			mod.add("--processmode");
			mod.add("Deleted");
			// Mode 1 is set before modify; the value is passed to StoreState as given.
			st.setMode(1);
			if (st.modify(mod)) {
				return 0;
			}
			return 2;
		}
		// invalid recovery method
		DEBUG("Invalid recovery method for Process Mode and Study Table Entry Mismatch Error: "
				+ this.m_recoveryMethod);
		return 2;
	}

	/**
	 * Compare to other objects.
	 *
	 * If the base class comparison finds no difference, objects are compared in the following order:
	 * <OL>
	 *  <LI>StudyInstanceUID
	 *  <LI>process mode deleted flag
	 *  <LI>database reference flag
	 *  <LI>study table entry deleted flag
	 * </OL>
	 *
	 * @param object the object to perform comparison with
	 * @return <CODE>0</CODE> if the object are equal, else <CODE>(non-0)</CODE>
	 */
	@Override
	public int compareTo(final IntegrityError object) throws ClassCastException {
		int res = super.compareTo(object);
		if (res != 0) {
			return res;
		}
		DeletedFlagMismatchError error = (DeletedFlagMismatchError)object;

		/* compare studyInstanceUIDs */
		if (!this.m_study.equals(error.m_study)) {
			return this.m_study.compareTo(error.m_study);
		}
		/* compare process mode deleted */
		if (this.m_isProcessModeDeleted!=error.m_isProcessModeDeleted) {
			// Flags sort false before true; process mode is compared before references, and
			// references before the study table flag.
			return this.m_isProcessModeDeleted ? +1 : -1;
		}
		/* compare references */
		if (this.m_hasDatabaseReference!=error.m_hasDatabaseReference) {
			return this.m_hasDatabaseReference ? +1 : -1;
		}
		/* compare deleted state */
		if (this.m_isDatabaseDeleted!=error.m_isDatabaseDeleted) {
			return this.m_isDatabaseDeleted ? +1 : -1;
		}
		/* same priority: return equal */
		return 0;
	}
}
