package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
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
 * STUDYDIR reference count for "file" does not match number of files
 * in the study directory.
 */
public class StudyDirRefCountFileCountMismatch extends IntegrityError implements Serializable
{
    private static final long serialVersionUID = -5033245517479477237L;
    
    /** The study */
    String m_study;
      

    public StudyDirRefCountFileCountMismatch(String study)
    {
        m_study = study;        
    }

    /** Return pretty-printed error message. */
    @Override
    public String toString()
    {
        return "Incorrect STUDYDIR reference count for \"file\": " + m_study;
    }
    
    
   /**
     * Given the error list, calculate the correct recovery method and assign
     * this recovery method to this object.
     *
     * @param errorList The list of errors to recover
     * @throws IOException
     * @throws SQLException
     * @throws IMException 
     */
    @Override
    public int calcRecoveryMethod(ErrorList errorList)
                            throws IOException, SQLException, IMException
    {
        m_settingName = "Reference.STUDYDIR.file.Mismatch";
        m_validSettings.add("adjustReference");
        
        m_settingValue = errorList.getSetting(m_settingName, m_validSettings);
        m_recoveryMethod = m_settingValue;

        return 0;
    }


    /**
     * Attempt to recover an incorrect STUDYDIR reference count for "file". This
     * method re-computes the number of files and updates the reference counter
     * accordingly.
     *
     * @param session {@inheritDoc}
     * @throws IOException
     * @throws IMMultipleMountException
     */
    @Override    
    public int recover(Session session) throws IOException, IMMultipleMountException
    {
        DEBUG("Recovering StudyDirRefCountFileCountMismatch started. Recovery method is "
              + m_recoveryMethod);
        
        if (m_recoveryMethod == null)
            return 2;
        else if ("adjustReference".equals(m_recoveryMethod)) {
            fixFileReferences(m_study);
            return 0;
        }

        DEBUG("Invalid recovery method for Missing STUDYDIR reference for object file: "
              + m_recoveryMethod);
        return 2;
    }

    
    /**
     * Compare with another StudyDirRefCountFileCountMismatch.
     *
     * @param object The Object to compare this one to
     */
    @Override
    public int compareTo(IntegrityError object) throws ClassCastException
    {
        int res = super.compareTo(object);
        if (res != 0)
            return res;
        
        StudyDirRefCountFileCountMismatch error = (StudyDirRefCountFileCountMismatch) object;
        return (m_study.compareTo(error.m_study));    
    }     
    
    
    /**
     * Adjust the STUDYDIR reference count for "file" to the number of regular
     * files in the study directory.
     *
     * @param study
     * @throws IOException
     * @throws IMMultipleMountException 
     */
    public static void fixFileReferences(String study)
                                    throws IOException, IMMultipleMountException
    {
        String studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);

        // We're counting only those files which are not symlinked.
        int cnt = 0;
        // Symbolic links and subdirectories are not counted, because NOFOLLOW_LINKS makes a link
        // to a regular file fail the test.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(studyDir))) {
            for (Path path : stream) {
                if (Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS))
                    cnt++;
            }
        }
        
        // The counter is moved one referrer at a time until it equals the file count; e.g. 5 files
        // with a count of 3 adds two referrers, and a count of 7 removes two.
        ReferenceCounter rc = new ReferenceCounter("STUDYDIR", study);
        rc.load();
        
        int refCnt = rc.getMultiplicity("file");
        
        while (cnt > refCnt) {
            rc.addReferrer("file"); 
            refCnt++;
        }
        while (refCnt > cnt) {
            rc.removeReferrer("file"); 
            --refCnt;                
        }
   }
}
