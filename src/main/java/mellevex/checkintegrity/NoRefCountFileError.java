/*
 * Reports a missing reference counter: either an OBJECTFILE counter for one object file, or a
 * STUDYDB counter for a study that has study table entries. calcRecoveryMethod reads the study's
 * store state, accepts only the cases it handles, and picks a configuration setting for each
 * counter type. recover then either deletes an archived object file together with its STUDYDIR
 * reference and object table rows, or reindexes the study. compareTo extends the base ordering so
 * that these errors sort by type, study and object.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Iterator;

/**
 There is no '[STUDYDB|OBJECTFILE]' reference counter found for the object
 */
public class NoRefCountFileError extends IntegrityError implements Serializable {
	private static final long serialVersionUID = -2768500477491795452L;

	String		m_study, m_object;
	/**
	 * reference type, either STUDYDB or OBJECTFILE
	 */
	String	m_type;
	
	/**
	 * Call with object=null, when the reference counter is missing for the study
	 */
	public NoRefCountFileError(String type, String study, String object){
		// object stays null for a STUDYDB error; toString and compareTo both handle that case.
		m_type = type;
		m_study = study;
		m_object = object;
	}
	
	@Override
	public String toString() {
		return (m_object==null)?
			"There are database entries in the study table but no STUDYDB reference counter found for " + m_study:
			"No OBJECTFILE reference counter found for " + m_study + "/" + m_object;
	}
	
	public int calcRecoveryMethod(ErrorList errorList) throws IOException, SQLException, IMException {
		StoreState storestate = new StoreState(m_study);
		storestate.load();
		// A missing ProcessMode reads as Unknown, which counts as not Deleted in both branches
		// below.
		String processMode = storestate.getAttribute("ProcessMode", "Unknown");
		
		if("OBJECTFILE".equals(m_type)) {
			// A missing OBJECTFILE counter is handled only for Deleted studies. Any other process
			// mode gives RECOVER_ERROR with no method set.
			if(!"Deleted".equals(processMode)) {
				DEBUG("Study not Deleted: this case is not yet handled");
				return RECOVER_ERROR;
			}
			m_settingName = "ObjectFile.NoRefCount.Deleted";
			m_validSettings.add("removeIfArchived");
		// else StudyDB:
		} else {
			if(!"STUDYDB".equals(m_type))
				throw new IMException("Invalid call: NoRefCountFileError with reference counter type "+m_type);
			if("Deleted".equals(processMode)) {
				DEBUG("Deleted study table entries without STUDYDB reference counter not yet handled");
				throw new IMException("Invalid call: NoRefCountFileError "+ m_type + " should not be raised for Deleted studies");
			}
			// If the current study belongs to a Missing Study Table entry, then we should not recover
			Iterator<IntegrityError> iter = errorList.iterator();
			while (iter.hasNext()) {
				IntegrityError error = iter.next();
				if (error instanceof MissingStudyTableEntryError) {
					MissingStudyTableEntryError mse = (MissingStudyTableEntryError) error;
					if (m_study.equals(mse.m_study)) {
						return RECOVER_LATER;
					}
				}
			}
			m_settingName = "StudyDb.NoRefCount";
			m_validSettings.add("reindexStudy");
		}
		
		m_settingValue = errorList.getSetting(m_settingName, m_validSettings);
		
		// removeIfArchived becomes the internal method 'remove' only after ArchiveChecker confirms
		// the object file is archived. An unarchived file gives RECOVER_ERROR.
		if("removeIfArchived".equals(m_settingValue)){
			// returns if the object is not archived
			ArchiveChecker archiveChecker = new ArchiveChecker(errorList, m_debugOut, m_study, m_object);
			if(!archiveChecker.isArchived()){
				DEBUG("The object file is not archived: " + m_object);
				return RECOVER_ERROR;
			}
			m_recoveryMethod = "remove";
		}
		else
			m_recoveryMethod = m_settingValue;
		
		return RECOVER_OK;
	}
	
	@Override
	public int recover(Session session) throws IOException, SQLException, IMMultipleMountException {
		DEBUG("Recovering NoRefCountFileError started. Recovery method is " + m_recoveryMethod);
		if (m_recoveryMethod == null) {
			return RECOVER_ERROR;
		}
		if ("remove".equals(m_recoveryMethod)) {
			DEBUG("Removing " + m_study + "/" + m_object);
			String studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, m_study);
			File objectFile = new File(studyDir + "/" + m_object);
			// The counter and table cleanup run only after the file is actually deleted. If
			// deletion fails, nothing else changes and RECOVER_ERROR is returned.
			if (objectFile.delete()) {
				DEBUG("File deleted Successfully. Removing STUDYDIR reference for the deleted file");
				ReferenceCounter.removeReference("STUDYDIR", m_study, m_object);
				DEBUG("Removing object table entries, for deleted file if any");
				// mapObjectTable is called for this study before the statement is built from
				// ObjectDB.MAPPEDOBJTABLE. The statement deletes rows matching the study UID and
				// file name and is closed by try-with-resources.
				ObjectDB.mapObjectTable(m_study);
				try(SmartPreparedStatement sps=EPDBConnector.getCachedSps("delete from "+ObjectDB.MAPPEDOBJTABLE+" where STYIUID=? and FNAME=?")) {
					sps.setStringArg(1, m_study);
					sps.setStringArg(2, m_object);
					sps.executeUpdate();
				}
				return RECOVER_OK;
			} else {
				DEBUG("Error deleting file: " + objectFile.getAbsolutePath());
				return RECOVER_ERROR;
			}				
		} else if ("removeDbEntry".equals(m_recoveryMethod)) {
			DEBUG("removeDbEntry error handler not yet implemented for NoRefCountFileError");
			return RECOVER_ERROR;
		} else if ("reindexStudy".equals(m_recoveryMethod)) {
			return CIHelper.reindexStudy(this, m_study) ? RECOVER_OK : RECOVER_ERROR;
		}
		DEBUG("Invalid recovery method for No Reference Counter File Error: " + m_recoveryMethod);
		return RECOVER_ERROR;
	}
	
	public int compareTo(IntegrityError object) throws ClassCastException{
		int res = super.compareTo(object);
		if(res != 0)
			return res;
		// This point is reached only when priority and device id compare equal, and the other
		// error is then cast to NoRefCountFileError. Ties break by type, then study, then object,
		// with a null object (a study error) sorting first.
		NoRefCountFileError error = (NoRefCountFileError)object;
		if(!this.m_type.equals(error.m_type))
			return this.m_type.compareTo(error.m_type);
		if(!this.m_study.equals(error.m_study))
			return this.m_study.compareTo(error.m_study);
		if(this.m_object == null)
			if(error.m_object == null)
				return 0;
			else
				return -1;
		else
			if(error.m_object == null)
				return 1;
			else
				return this.m_object.compareTo(error.m_object);
	}
}
