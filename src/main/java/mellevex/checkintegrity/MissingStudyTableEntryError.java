/*
 * Reports a study that has no Study table entry and repairs it by reindexing the study or by
 * creating a placeholder entry. calcRecoveryMethod first hands the case to other errors when
 * registration or archive-get references are present. Otherwise it picks a configuration setting
 * based on the object file count, and the base class handle then calls recover with the chosen
 * method.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
	There is no Study table entry for study
 */
public class MissingStudyTableEntryError extends IntegrityError implements Serializable{
	
	private static final long serialVersionUID = 3621907656350243012L;

	String m_study;
	HashSet<String> m_objectReferences;
	HashSet<String> m_dirReferences;
	/**
	 * Number of object files found for the study. Zero selects the NoObjectFiles setting; any
	 * other value selects HasObjectFiles.
	 */
	int m_numFiles;
	
	public MissingStudyTableEntryError(String study, Set<String> objectReferences, Set<String> dirReferences, int numFiles) {
		m_study = study;
		// Both sets are copied, so later changes to the caller's sets do not affect this error.
		m_objectReferences = new HashSet<String>(objectReferences);
		m_dirReferences = new HashSet<String>(dirReferences);
		m_numFiles = numFiles;
	}
	
	@Override
	public int calcRecoveryMethod(ErrorList errorList) throws IOException, SQLException, IMException {
		// if dcreg or storescp_reg reference counters are found on the object file(s),
		// the recovery is left to another error:
		if (m_objectReferences.contains("dcreg")) {
			DEBUG("Missing study table entry for study but dcreg reference found on object file(s)");
			return RECOVER_LATER;
		}
		if (m_objectReferences.contains("storescp_reg")) {
			DEBUG("Missing study table entry for study but storescp_reg reference found on object file(s)");
			return RECOVER_LATER;
		}
		// if archive get reference found in the study directory, the recovery is also
		// left to another error:
		Iterator<String> iter = m_dirReferences.iterator();
		while (iter.hasNext()) {
			String ref = iter.next();
			if (ref.startsWith("archive_") && ref.endsWith("_get")) {
				DEBUG("Missing study table entry for study but '" + ref + "' reference found on study directory");
				return RECOVER_LATER;
			}
		}
		
		// else set recovery method by configuration setting:
		if (m_numFiles > 0) {
			m_settingName = "MissingStudyTableEntry.HasObjectFiles";
			m_validSettings.add("reindexStudy");
		} else {	// numFiles == 0
			m_settingName = "MissingStudyTableEntry.NoObjectFiles";
			m_validSettings.add("createPlaceholder");
		}
		m_settingValue = errorList.getSetting(m_settingName, m_validSettings);
		// The setting value becomes the recovery method unchanged. recover returns RECOVER_ERROR
		// when it is null or not one of the two known methods.
		m_recoveryMethod = m_settingValue;
		
		return RECOVER_OK;
	}
	
	@Override
	public int recover(Session session) throws IOException, SQLException, IMException {
		DEBUG("Recovering MissingStudyTableEntryError started. Recovery method is " + m_recoveryMethod);
		if (m_recoveryMethod == null) {
			return RECOVER_ERROR;
		}
		if ("reindexStudy".equals(m_recoveryMethod)) {
			return CIHelper.reindexStudy(this, m_study) ? RECOVER_OK : RECOVER_ERROR;
		}
		if ("createPlaceholder".equals(m_recoveryMethod)) {
			// The store state supplies the source study and whether ProcessMode is Deleted for the
			// placeholder. RECOVER_OK is returned once createPlaceholderEntry returns.
			StoreState storestate = new StoreState(m_study);
			storestate.load();
			CIHelper.createPlaceholderEntry(m_study, storestate.getSourceStudy(true), "Deleted".equals(storestate.getAttribute("ProcessMode")));
			return RECOVER_OK;
		}

		DEBUG("Invalid recovery method for No Reference Counter File Error: " + m_recoveryMethod);
		return RECOVER_ERROR;
	}

	@Override
	public String toString() {
		return "There is no Study table entry for study " + m_study;
	}
}
