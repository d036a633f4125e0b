/*
 * Models a study whose 'database' reference in the STUDYDB counter and its study table row
 * disagree, with one present and the other missing. calcRecoveryMethod checks that the counts form
 * such a pair and loads the study's storestate to read ProcessMode. It then chooses a setting name
 * with its allowed values and takes the configured value as the recovery method. recover adds or
 * removes the reference, or deletes the table row, according to that method. compareTo refines the
 * base ordering by study and counts.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * Represents error when the number of 'database' references of a study is
 * different from the number of its entries in the study table. Depending on
 * the ProcessMode of the study the reference is removed or added, or the
 * study table entry is removed.
 */
public class DBAndStudyTableReferencesDiff extends IntegrityError implements
		Serializable {
	private static final long serialVersionUID = 5416400171515819378L;
	String m_study;
	int m_numDBRefs;
	int m_numDBEntries;

	public DBAndStudyTableReferencesDiff(final String study,
			final int numDBRefs, final int numDBEntries) {
		m_study = study;
		m_numDBRefs = numDBRefs;
		m_numDBEntries = numDBEntries;
	}

	@Override
	public String toString() {
		return "Number of 'database' references (" + m_numDBRefs
				+ ") and study table entries (" + m_numDBEntries
				+ ") are mismatch for " + m_study;
	}

	@Override
	public int calcRecoveryMethod(final ErrorList errorList)
			throws IOException, IMException {

		// Only two count pairs are valid: no reference with one table entry, or one reference with
		// no entry. Any other combination is thrown back as IMException.
		if (m_numDBRefs == 0) {
			if (m_numDBEntries != 1) {
				throw new IMException(
						"Invalid number of DB entries ("
								+ m_numDBEntries
								+ ") has been passed to DBAndStudyTableReferencesDiff when number of database references is 0");
			}
		} else if (m_numDBRefs == 1) {
			if (m_numDBEntries != 0) {
				throw new IMException(
						"Invalid number of DB entries ("
								+ m_numDBEntries
								+ ") has been passed to DBAndStudyTableReferencesDiff when number of database references is 1");
			}
		} else {
			throw new IMException(
					"Invalid number of database references ("
							+ m_numDBRefs
							+ ") has been passed to DBAndStudyTableReferencesDiff");
		}

		final StoreState storestate = new StoreState(m_study);
		storestate.load();
		final String processMode = storestate.getAttribute("ProcessMode");

		// With a reference but no entry, only the Deleted process mode gets a setting. With an
		// entry but no reference, Deleted leads to removing the row, and any other mode leads to
		// adding the reference.
		if (m_numDBRefs != 0) {
			DEBUG("There is a database reference, but no study table entry");
			if ("Deleted".equals(processMode)) {
				m_settingName = "Reference.STUDYDB.database.NoDbEntry.Deleted";
				m_validSettings.add("removeReference");
			}
		} else {
			DEBUG("There is no database reference, but study table entry exists");
			if ("Deleted".equals(processMode)) {
				m_settingName = "Reference.STUDYDB.database.Missing.Deleted";
				m_validSettings.add("removeDbEntry");
			} else {
				m_settingName = "Reference.STUDYDB.database.Missing.NotDeleted";
				m_validSettings.add("addReference");
			}
		}

		// The case that arrives here without a setting name is a reference combined with a
		// ProcessMode other than Deleted, and it is reported as unrecoverable with 2.
		if (m_settingName == null) {
			DEBUG("This kind of DBAndStudyTableReferencesDiff error could not be recovered");
			return 2;
		}

		m_settingValue = errorList.getSetting(m_settingName, m_validSettings);
		// The setting value becomes the method unchanged; recover rejects any value it does not
		// know.
		m_recoveryMethod = m_settingValue;
		return 0;
	}

	@Override
	public int recover(final Session session) throws IOException, SQLException {
		DEBUG("Recovering DBAndStudyTableReferencesDiff started. Recovery method is "
				+ m_recoveryMethod);
		if (m_recoveryMethod == null) {
			return 2;
		}
		if ("removeReference".equals(m_recoveryMethod)) {
			DEBUG("Removing database reference from STUDYDB reference counter");
			// A false result from the counter update is mapped to 2, and success gives 0.
			if (!ReferenceCounter.removeReference("STUDYDB", m_study,
					"database")) {
				DEBUG("STUDYDB/database reference could not be removed");
				return 2;
			}
			return 0;
		}
		
		if ("addReference".equals(m_recoveryMethod)) {
			DEBUG("Adding database reference to STUDYDB reference counter");
			if (!ReferenceCounter.addReference("STUDYDB", m_study, "database")) {
				DEBUG("STUDYDB/database reference could not be added");
				return 2;
			}
			return 0;
		}

		if ("removeDbEntry".equals(m_recoveryMethod)) {
			DEBUG("Deleting Dcstudy entry for " + m_study);
			// Deletes this study's row from the table named by the STUDYTBL environment entry,
			// limited by the FOLDER condition in the query.
			try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("delete from "
					+ IMEnvBase.getEnv("STUDYTBL")
					+ " where STYIUID=? AND FOLDER=''")) {

				sps.setStringArg(1, m_study);
				sps.executeUpdate();
			}
			return 0;
		}

		DEBUG("Invalid recovery method for Database Reference and Study Table Entry Mismatch Error: "
				+ m_recoveryMethod);
		return 2;
	}

	@Override
	public int compareTo(final IntegrityError object) throws ClassCastException {
		final int res = super.compareTo(object);
		if (res != 0)
			return res;
		final DBAndStudyTableReferencesDiff error = (DBAndStudyTableReferencesDiff) object;
		if (!m_study.equals(error.m_study))
			return m_study.compareTo(error.m_study);
		// After the study id, the larger reference count sorts first: for counts 1 and 0 this
		// gives 0 - 1 = -1. Ties fall to the entry count, ordered the same descending way.
		if (m_numDBRefs != error.m_numDBRefs)
			return error.m_numDBRefs - m_numDBRefs;
		return error.m_numDBEntries - m_numDBEntries;
	}
}
