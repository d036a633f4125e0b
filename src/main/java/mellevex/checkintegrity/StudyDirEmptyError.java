/*
 * Detects and removes what is left of a study once its study directory is gone. The static check
 * probes three database tables, six reference-counter paths, cache and processed directories in
 * both repository and hashed layouts, the order attachments and a leftover symbolic link. It adds
 * one error object to the list per finding and returns true only when nothing was found. Each
 * error carries a type tag and, for filesystem finds, a path. calcRecoveryMethod must run before
 * recover, because recover acts only on a "delete" method looked up from the list's settings; the
 * tag and path then choose how recover deletes.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.DirHash;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The study directory is empty, but study related data (database entries,
 * reference counters, directories, attachments or links) still exists.
 */
public class StudyDirEmptyError extends IntegrityError implements Serializable
{
    private static final long serialVersionUID = -6244200808251369256L;
    
    /** The study id of the study directory. */
    String m_study;
    
    /** The kind of leftover data that has been found. */   
    String m_type;
    
    /** The name of the file or directory undergoing clean-up. */   
    String m_fileName;
    
    /** Constructor. */
    private StudyDirEmptyError(String study, String type, String fileName)
    {
        // A null file name marks database and attachment findings; recover uses that to choose
        // between removing a path and deleting rows or attachments.
        m_study = study;
        m_type = type;
        m_fileName = fileName;
    }
    
    /** Constructor. */
    private StudyDirEmptyError(String study, String type)
    {
        this(study, type, null);
    }
    

    /** Return pretty-printed error message. */
    @Override
    public String toString()
    {
        // The path is appended only when present, giving "... for S [Refcount.STUDYDIR / path]"
        // for a file finding and "... for S [DbEntry.Dcstudy]" for a row finding.
        String fstr = (m_fileName == null) ? "" : " / " + m_fileName;
        return "Study Directory is Empty but data exists for " + m_study
            + " [" + m_type + fstr + "]";
    }    
    
    /**
     * Removes a leftover path through Helper.removeDirectoryRecursively; the result is fixed at 0,
     * so any failure must come as an exception from that call.
     */
    private int delContent(String fileName) throws IOException
    {
        Helper.removeDirectoryRecursively(fileName);
        return 0;
    }

        
    /**
     * Check whether any data of a study is still available.
     *
     * @return true if no study related data has been found
     * @throws IOException
     * @throws SQLException 
     */
    public static boolean check(Writer debugOut, String study, ErrorList errorList)
                                   throws IOException, SQLException
    {
        debugOut.write("No study directory has been found. Check if any study related data exists\n");
        
        // Stays false until a probe finds leftover data; every probe still runs after a hit, so
        // the list receives all findings of this study in one pass.
        boolean hasError = false;
        String fileName = null;
        String hashedStudy = DirHash.getHashed(study);
        String refHashed;
        
        // The STUDYDB and STUDYDIR counter paths use the hashed name without one trailing slash,
        // while the OBJECTFILE counter and the hashed directories use the hashed name as returned.
        refHashed = hashedStudy;
        if (refHashed.endsWith("/")) {
            refHashed = refHashed.substring(0, refHashed.length() - 1);            
        }
        
        // We're now looking for database entries
        debugOut.write("Checking database entries\n");
        // Each table query only tests whether one matching row exists, so a table contributes at
        // most one error however many rows match.
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
                "select FOLDER from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?")) {
            sps.setStringArg(1, study);
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    errorList.add(new StudyDirEmptyError(study, "DbEntry.Dcstudy"));
                    hasError = true;
                }
            }
        }

        // Maps the object table for this study before ObjectDB.MAPPEDOBJTABLE is read for both the
        // query and the type tag.
        ObjectDB.mapObjectTable(study, false);
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
                "select FNAME from " + ObjectDB.MAPPEDOBJTABLE + " where STYIUID=?")) {
            sps.setStringArg(1, study);
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    errorList.add(new StudyDirEmptyError(study, "DbEntry." + ObjectDB.MAPPEDOBJTABLE));
                    hasError = true;
                }
            }
        }

        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
                "select SOPIUID from " + IMEnvBase.getEnv("REPORTTBL") + " where SRCSTUDY=?")) {
            sps.setStringArg(1, study);
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    errorList.add(new StudyDirEmptyError(study, "DbEntry.Dcreport"));
                    hasError = true;
                }
            }
        }

        // We're now looking for reference counters
        debugOut.write("Checking reference counters\n");        
        // Each counter type is probed under the plain study id and under the hashed form, so
        // either layout yields its own error with its own path.
        fileName = IMEnvBase.getEnv("REFCOUNT_VAR") + "/STUDYDB/" + study;
        if (new File(fileName).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Refcount.STUDYDB", fileName));
            hasError = true;                
        }
                                                            
        fileName = IMEnvBase.getEnv("REFCOUNT_VAR") + "/STUDYDB/" + refHashed;
        if (new File(fileName).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Refcount.STUDYDB", fileName));
            hasError = true;                
        }
                                                            
        fileName = IMEnvBase.getEnv("REFCOUNT_VAR") + "/STUDYDIR/" + study;
        if (new File(fileName).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Refcount.STUDYDIR", fileName));
            hasError = true;
        }
                                                            
        fileName = IMEnvBase.getEnv("REFCOUNT_VAR") + "/STUDYDIR/" + refHashed;
        if (new File(fileName).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Refcount.STUDYDIR", fileName));
            hasError = true;
        }
                                                            
        fileName = IMEnvBase.getEnv("REFCOUNT_VAR") + "/OBJECTFILE/" + study;
        if (new File(fileName).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Refcount.OBJECTFILE", fileName));
            hasError = true;                
        }
                                                            
        fileName = IMEnvBase.getEnv("REFCOUNT_VAR") + "/OBJECTFILE/" + hashedStudy;
        if (new File(fileName).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Refcount.Hashed.OBJECTFILE", fileName));
            hasError = true;                
        }
                                                            
        
        // We're now looking for other directories
        debugOut.write("Checking cache, processed, ...\n");        
        // A multiple-mount failure is passed to Helper.defaultCatch and turned into a null path,
        // which skips this probe instead of aborting the whole check.
        try {
            fileName = StudyRepositoryWrapper.getLocation(Repository.CACHE, study);
        } catch (IMMultipleMountException e) {
            Helper.defaultCatch(e);
            fileName = null;
        }
        if (fileName != null && (new File(fileName)).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Dir.Cache", fileName));
            hasError = true;
        }
        
        fileName = IMEnvBase.getEnv("HASHED_CACHE") + "/" + hashedStudy;
        if (fileName != null && (new File(fileName).exists())) {
            errorList.add(new StudyDirEmptyError(study, "Dir.Hashed.Cache", fileName));
            hasError = true;
        }
        
        // The plain study id under the hashed cache root is reported with its own type tag,
        // separate from the hashed name.
        fileName = IMEnvBase.getEnv("HASHED_CACHE") + "/" + study;
        if (fileName != null && (new File(fileName)).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Dir.BadHashed.Cache", fileName));
            hasError = true;
        }
        
        // Same handling as the cache lookup: a multiple-mount failure only skips the
        // processed-repository probe.
        try {
            fileName = StudyRepositoryWrapper.getLocation(Repository.PROCESSED, study);
        } catch (IMMultipleMountException e) {
            Helper.defaultCatch(e);
            fileName = null;
        }
        if (fileName != null && (new File(fileName).exists())) {
            errorList.add(new StudyDirEmptyError(study, "Dir.Processed", fileName));
            hasError = true;
        }
        
        fileName = IMEnvBase.getEnv("HASHED_PROCESSED") + "/" + hashedStudy;
        if (fileName != null && (new File(fileName)).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Dir.Hashed.Processed", fileName));
            hasError = true;
        }
        
        fileName = IMEnvBase.getEnv("HASHED_PROCESSED") + "/" + study;
        if (fileName != null && (new File(fileName)).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Dir.BadHashed.Processed", fileName));
            hasError = true;
        }
        
        // Attachments are looked up for this study under the "order" category and recorded without
        // a path, so recover removes them through AttachmentManager.
        if (AttachmentManager.existsGenericDirectory("order", study)) {
            errorList.add(new StudyDirEmptyError(study, "Attachments.Exist"));
            hasError = true;
        }
        
        // The shell test -h is used because File.exists follows symbolic links and would miss a
        // link whose target is gone; exit code 0 means the path itself is a link.
        fileName = IMEnvBase.getEnv("DICOM_DATA") + "/" + study;
        String[] cmd = new String[3];
        cmd[0]="test";
        cmd[1]="-h";
        cmd[2]=fileName;
        RunCommandResult res = Helper.runCommandEx(cmd, null);
        if (res.getExitCode() == 0) { // a symbolic link to the study dir is still there
            errorList.add(new StudyDirEmptyError(study, "LinkToHashed", fileName));
            hasError = true;                
        }
        // True means no leftover of any kind was found.
        return (!hasError);
    }
    

    /**
     * Given the error list, calculate the correct recovery method and assign
     * the method to this error object.
     *
     * @param errorList The list of errors in question
     * @throws IOException
     */
    @Override
    public int calcRecoveryMethod(ErrorList errorList) throws IOException
    {
        // The setting key comes from the type tag, e.g. type Refcount.STUDYDIR gives
        // EmptyStudyDir.Refcount.STUDYDIR, so each kind of leftover is configured on its own;
        // "delete" is the only choice offered.
        m_settingName = "EmptyStudyDir." + m_type;
        m_validSettings.add("delete");
        
        m_settingValue = errorList.getSetting(m_settingName, m_validSettings);
        m_recoveryMethod = m_settingValue;
        
        return 0;
    }

                    
    /**
     * Attempt recovery. This error can be recovered by deleting the leftover
     * files, directories or database entries.
     *
     * @param session {@inheritDoc}
     * @throws IOException
     * @throws SQLException
     */
    @Override    
    public int recover(Session session) throws IOException, SQLException
    {
        DEBUG("Recovering StudyDirEmptyError started. Recovery method is " + m_recoveryMethod);
                
        // Return code 2 marks a finding left unrecovered and 0 a recovered one.
        if (m_recoveryMethod == null)
            return 2;
        else if (!"delete".equals(m_recoveryMethod)) {
            DEBUG("Invalid recovery method for Study Directory Does Not Exist Error: "
                        + m_recoveryMethod);
            return 2;
        }

        // Findings with a path are removed from disk: the repository cache and processed locations
        // go through StudyRepositoryWrapper, every other path (counters, hashed directories, the
        // link) through delContent.
        if (m_fileName != null) {
            if ("Dir.Cache".equals(m_type)) {
                try {
                    StudyRepositoryWrapper.removeResource(Repository.CACHE, m_study);
                    return 0;
                } catch (IMMultipleMountException e) {
                    Helper.defaultCatch(e);
                    return 2;
                }
            } else if ("Dir.Processed".equals(m_type)) {
                try {
                    StudyRepositoryWrapper.removeResource(Repository.PROCESSED, m_study);
                    return 0;                    
                } catch (IMMultipleMountException e) {
                    Helper.defaultCatch(e);
                    return 2;
                }
            } else
                return delContent(m_fileName);
        } else
            if ("DbEntry.Dcstudy".equals(m_type)) {
                DEBUG("Deleting Dcstudy entries");
                // Each row deletion uses the same table and column as the matching query in check.
                EPDBConnector.executeCachedUpdate("delete from " + IMEnvBase.getEnv("STUDYTBL") +
                                                " where STYIUID=?", m_study);
            } else if (("DbEntry." + ObjectDB.MAPPEDOBJTABLE).equals(m_type)) {
                DEBUG("Deleting " + ObjectDB.MAPPEDOBJTABLE + " entries");
                // The object table is mapped for this study again before its rows are deleted.
                ObjectDB.mapObjectTable(m_study);
                EPDBConnector.executeCachedUpdate("delete from " + ObjectDB.MAPPEDOBJTABLE +
                                                " where STYIUID=?", m_study);
            } else if ("DbEntry.Dcreport".equals(m_type)) {
                DEBUG("Deleting Dcreport entries");
                EPDBConnector.executeCachedUpdate("delete from " + IMEnvBase.getEnv("REPORTTBL") +
                                                " where SRCSTUDY=?", m_study);
            } else if ("Attachments.Exist".equals(m_type)) {
                DEBUG("Deleting attachment directory");
                AttachmentManager.deleteEmptyGenericID("order", m_study, true);
            } else {
                // Any other type without a path is logged and left in place.
                DEBUG("StudyDirEmptyError could not be recovered; unhandled type: " + m_type);
                return 2;
            }

        // Reached after a database or attachment deletion.
        return 0;
    }

    
    /**
     * Compare to another StudyDirEmptyError.
     *
     * @param object The StudyDirEmptyError to compare this one to
     */
    @Override
    public int compareTo(IntegrityError object) throws ClassCastException
    {
        // Orders by the superclass criteria, then study id, then type tag; among equal tags a
        // finding without a path sorts first, e.g. (S, Attachments.Exist, null) before (S,
        // Attachments.Exist, p), and two paths compare as strings.
        int res = super.compareTo(object);
        if (res != 0)
            return res;
        
        StudyDirEmptyError error = (StudyDirEmptyError) object;
        
        if (!m_study.equals(error.m_study))
            return m_study.compareTo(error.m_study);
        else if (!m_type.equals(error.m_type))
            return m_type.compareTo(error.m_type);
        else if (m_fileName == null)
            return (error.m_fileName == null ? 0 : -1);
        else // (m_fileName != null)
            return (error.m_fileName == null ? 1 : m_fileName.compareTo(error.m_fileName));
    }
}
