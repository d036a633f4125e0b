/*
 * Reports and repairs a study whose STUDYDIR "file" reference count differs from the number of
 * regular files in its DICOM directory. calcRecoveryMethod() offers "adjustReference" for the
 * setting "Reference.STUDYDIR.file.Mismatch", and recover() then calls the static
 * fixFileReferences().
 */
package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.ReferenceCounter;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;

/**
 * Error for a STUDYDIR "file" reference count that doesn't match the number of
 * regular files in the study directory. Recovery adjusts the "file" reference
 * count to the number of files.
 *
 */

public class StudyDirRefCountFileCountMismatch extends IntegrityError implements Serializable {

	private static final long serialVersionUID = -5033245517479477237L;
	/**
	 * Study UID that identifies both the counter and the directory; it is also the only key used
	 * by compareTo.
	 */
	String m_study;



    public StudyDirRefCountFileCountMismatch(String study) {
        m_study = study;
    }


    @Override
    public String toString() {
        return "Incorrect STUDYDIR reference count for \"file\": " + m_study;
    }

    @Override
    public int calcRecoveryMethod(ErrorList errorList) throws IOException, SQLException,
            IMException {
        m_settingName = "Reference.STUDYDIR.file.Mismatch";
        m_validSettings.add("adjustReference");

        m_settingValue = errorList.getSetting(m_settingName, m_validSettings);
        m_recoveryMethod = m_settingValue;
        return 0;
    }

    @Override
    public int recover(Session session) throws IOException {
         DEBUG("Recovering StudyDirRefCountFileCountMismatch started. Recovery method is " + m_recoveryMethod);

        if (m_recoveryMethod == null) {
            return 2;
        }

        if ("adjustReference".equals(m_recoveryMethod)) {
        	// Returns 0 once the counter has been adjusted; an IOException from reading the
        	// directory propagates instead.
        	fixFileReferences(m_study);
        	return 0;
        }
        else {
        	DEBUG("Invalid recovery method for Missing STUDYDIR reference for object file: " + m_recoveryMethod);
        	return 2;
        }
    }


    @Override
    public int compareTo(IntegrityError object) throws ClassCastException {
        int res = super.compareTo(object);
        if (res != 0) {
            return res;
        }

        StudyDirRefCountFileCountMismatch error = (StudyDirRefCountFileCountMismatch)object;

        return m_study.compareTo(error.m_study);
    }
    
    
    /**
     * Counts only entries that are regular files without following links, so subdirectories and
     * symbolic links are not counted. The counter is then stepped one referrer at a time until it
     * matches. Example: 5 files and a count of 3 give two addReferrer calls; 2 files and a count
     * of 4 give two removeReferrer calls.
     */
    public static void fixFileReferences(String study) throws IOException {
    	String studyDir = RepositoryHandler.getLocation(Repository.DICOM, study);
    	int cnt = 0;
    	try (DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(studyDir))) {
    	    for (Path path: stream) {
    	        if (Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
    	            cnt++;
    	        }
    	    }
    	}
    	ReferenceCounter rc = new ReferenceCounter("STUDYDIR", study);
    	// Loading first makes getMultiplicity return the stored count rather than a fresh
    	// counter's.
    	rc.load();
    	int refCnt = rc.getMultiplicity("file");
    	while (cnt > refCnt) {
    		rc.addReferrer("file");
    		refCnt++;
    	}
    	while (refCnt > cnt) {
    		rc.removeReferrer("file");
    		refCnt--;
    	}
    }
        
}
