package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This class represents an integrity error where
 * <UL>
 *  <LI>study has database references but no study table entry</LI>
 *  <LI>study has no database references but study table entry</LI>
 * </UL>
 * @see IntegrityError Base class for this class
 */
public class DBAndStudyTableReferencesDiff extends IntegrityError implements Serializable {
    
	/**
	 * Unique ID
	 */
	private static final long serialVersionUID = 5416400171515819378L;
	
    String m_study; /**< StudyInstanceUID of the study which has invalid references. */
	int m_numDBRefs; /**< Number of 'database' references. */
	int m_numDBEntries; /**< Number of study table entries. */

	/**
	 * Creates an DBAndStudyTableReferencesDiff object which represents wrong number of
	 * 'database' references and study table entries.
	 * @param study StudyInstanceUID belonging to instance
	 * @param numDBRefs number of database references to be recovered
	 * @param numDBEntries number of study table entries to be recovered
	 */
	public DBAndStudyTableReferencesDiff(final String study, final int numDBRefs, final int numDBEntries) {
		this.m_study = study;
		this.m_numDBRefs = numDBRefs;
		this.m_numDBEntries = numDBEntries;
	}

	/**
	 * Returns a textual representation of this error object.
	 * @return the string representation of the error object
	 */
	@Override
    public String toString() {
		return	"Number of 'database' references (" + this.m_numDBRefs + ") and study table entries "
				+ "(" + this.m_numDBEntries + ") are mismatch for " + this.m_study;
	}

	/**
	 * Calculates the recovery method.
	 *
	 * <P>This function uses setting file to decide the recovery method.
	 * Settings used to recover this error:
	 * <UL>
	 *  <LI> Reference.STUDYDB.database.NoDbEntry.Deleted; valid value is <I>removeReference</I>
	 *  <LI> Reference.STUDYDB.database.Missing.Deleted; valid value is <I>removeDbEntry</I>
	 *  <LI> Reference.STUDYDB.database.Missing.NotDeleted; valid value is <I>addReference</I>
	 * </UL>
	 * That setting is chosen which the actual error condition belongs to.
	 *
	 * @param errorList the list of errors carries settings from configuration
	 * @return recovery status code
	 */
	@Override
    public int calcRecoveryMethod(final ErrorList errorList) throws IOException, IMException {
		/* check input parameters */
		if (this.m_numDBRefs == 0) {
			// With no database reference exactly one study table entry is the only accepted
			// mismatch.
			if (this.m_numDBEntries != 1) {
				throw new IMException("Invalid number of DB entries (" + this.m_numDBEntries + ") "
										+ "has been passed to DBAndStudyTableReferencesDiff "
										+ "when number of database references is 0");
			}
		} else {
			// A reference count other than 0 or 1 is rejected before any setting is looked up.
			if (this.m_numDBRefs != 1) {
				throw new IMException("Invalid number of database references (" + this.m_numDBRefs + ") "
										+ "has been passed to DBAndStudyTableReferencesDiff");
			}
			// One reference together with any table entry is not a mismatch this class handles.
			if (this.m_numDBEntries != 0) {
				throw new IMException("Invalid number of DB entries (" + this.m_numDBEntries + ") "
										+ "has been passed to DBAndStudyTableReferencesDiff "
										+ "when number of database references is 1");
			}
		}

		/* get study processMode */
		StoreState storestate = new StoreState(this.m_study);
		// The ProcessMode attribute is read from storestate, so the choice depends on the current
		// state on disk, not on when the error was found.
		storestate.load();
		String processMode = storestate.getAttribute("ProcessMode");

		/* decide recovery method */
		if (this.m_numDBRefs!=0) {
			DEBUG("There is a database reference, but no study table entry");
			/* NoDbEntry.Deleted */
			if ("Deleted".equals(processMode)) {
				this.m_settingName = "Reference.STUDYDB.database.NoDbEntry.Deleted";
				this.m_validSettings.add("removeReference");
			}
		} else {
			DEBUG("There is no database reference, but study table entry exists");
			/* Missing.Deleted */
			if ("Deleted".equals(processMode)) {
				this.m_settingName = "Reference.STUDYDB.database.Missing.Deleted";
				this.m_validSettings.add("removeDbEntry");
			/* Missing.NotDeleted */
			} else {
				this.m_settingName = "Reference.STUDYDB.database.Missing.NotDeleted";
				this.m_validSettings.add("addReference");
			}
		}

		/* can not handle this error at the moment */
		if (this.m_settingName==null) {
			DEBUG("This kind of DBAndStudyTableReferencesDiff error could not be recovered");
			// Status 2 means the error is left unrecovered.
			return 2;
		}

		/* get setting */
		this.m_settingValue = errorList.getSetting(this.m_settingName, this.m_validSettings);

		// The setting value is used directly as the method; recover() rejects values it does not
		// know.
		this.m_recoveryMethod = this.m_settingValue;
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
    public int recover(final Session session) throws IOException, SQLException {
		DEBUG("Recovering DBAndStudyTableReferencesDiff started. Recovery method is " + this.m_recoveryMethod);
		if (this.m_recoveryMethod==null) {
			return 2;
		}
		if ("removeReference".equals(this.m_recoveryMethod)) {
			DEBUG("Removing database reference from STUDYDB reference counter");
			if (ReferenceCounter.removeReference("STUDYDB", this.m_study, "database")) {
				return 0;
			} else {
				DEBUG("STUDYDB/database reference could not be removed");
				return 2;
			}
		} else if ("addReference".equals(this.m_recoveryMethod)) {
			DEBUG("Adding database reference to STUDYDB reference counter");
			if (ReferenceCounter.addReference("STUDYDB", this.m_study, "database")) {
				return 0;
			} else {
				DEBUG("STUDYDB/database reference could not be added");
				return 2;
			}
		} else if ("removeDbEntry".equals(this.m_recoveryMethod)) {
			DEBUG("Deleting Dcstudy entry for " + this.m_study);
                        // Only the entry with an empty FOLDER is deleted; zero matching rows still
                        // returns success.
                        PreparedStatement ps = IMEnv.getDB().prepareStatement("delete from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=? AND FOLDER=''");
                        ps.setString(1, this.m_study);
                        ps.executeUpdate();
			return 0;
		} else { // invalid recovery method
			DEBUG("Invalid recovery method for Database Reference and Study Table Entry Mismatch Error: " + this.m_recoveryMethod);
			return 2;
        }
	}

	/**
	 * Compare to other objects.
	 *
	 * If the base class comparison finds no difference, errors are compared by
	 * StudyInstanceUID, then by number of database references and then by number
	 * of study table entries.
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
		DBAndStudyTableReferencesDiff error = (DBAndStudyTableReferencesDiff)object;
		// compare by StudyInstanceUID
		if (!this.m_study.equals(error.m_study)) {
			return this.m_study.compareTo(error.m_study);
		}
		// compare by number of database references
		if (this.m_numDBRefs != error.m_numDBRefs) {
			// Reversed order: more database references sort first.
			return error.m_numDBRefs - this.m_numDBRefs;
		}
		// compare by number of study table entries
		return error.m_numDBEntries - this.m_numDBEntries;
	}
}
