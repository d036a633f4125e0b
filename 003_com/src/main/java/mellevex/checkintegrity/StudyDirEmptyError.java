/*
 * Collects what is left of a study that has no study directory: rows in the study, object and
 * report tables, reference counter files under plain and hashed names, cache and processed
 * directories, order attachments, and a symbolic link at the study's DICOM data path. The static
 * check() probes each source on its own, adds one error per hit to the ErrorList and returns true
 * only when nothing was found. Each error later gets its setting name from calcRecoveryMethod() as
 * "EmptyStudyDir." plus its type. recover() acts only when that setting is "delete", and then
 * picks a repository removal, a recursive delete by path, an SQL delete or an attachment removal,
 * based on the type and on whether a file name is stored.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.DirHash;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StudyDirEmptyError extends IntegrityError implements Serializable {

	private static final long serialVersionUID = -6244200808251369256L;
	
    String m_study;
    /**
     * Kind of leftover, e.g. "DbEntry.Dcobject" or "Dir.Hashed.Cache"; it forms the setting name
     * and chooses the branch in recover().
     */
    String m_type;
    /**
     * Path of the leftover file or directory; null for database and attachment errors, and
     * recover() uses a non-null value to take the filesystem branch.
     */
    String m_fileName;

    /**
     * Constructors are private, so instances come only from check().
     */
    private StudyDirEmptyError(String study, String type, String fileName) {
        m_study = study;
        m_type = type;
        m_fileName = fileName;
    }

    private StudyDirEmptyError(String study, String type) {
        this(study, type, null);
    }


    @Override
    public String toString() {
        // Example: type "Refcount.STUDYDIR" with a file name gives "[Refcount.STUDYDIR / <path>]";
        // without a file name only the type is shown in brackets.
        String fstr = m_fileName == null ? "" : " / " + m_fileName;
        return "Study Directory is Empty but data exists for "  + m_study + " [" + m_type + fstr + "]";
    }



    /**
     * Returns 0 whatever the removal did; only an exception reports failure.
     */
    private int delContent(String fileName) throws IOException {
       Helper.removeDirectoryRecursively(fileName);
        return 0;
    }


    /**
     * debugOut is written to unconditionally, so it must not be null. One study can yield several
     * errors, one for each source that still holds data.
     */
    public static boolean check(Writer debugOut, String study, ErrorList errorList) throws IOException, SQLException {
        debugOut.write("No study directory has been found. Check if any study related data exists\n");
        boolean hasError = false;
        
        ResultSet rs = null;
        PreparedStatement stmt;
        String fileName = null;
        String hashedStudy = DirHash.getHashed(study);
        String refHashed = hashedStudy;
        // If the hashed name ends in "/", that slash is dropped so it can be appended as a counter
        // file name under STUDYDB and STUDYDIR; the hashed OBJECTFILE path keeps the slash.
        if (refHashed.endsWith("/")) {
        	refHashed = refHashed.substring(0, refHashed.length()-1);        	
        }
        // check DB
        debugOut.write("Checking database entries\n");
        stmt = IMEnv.getDB().prepareStatement("select FOLDER from " + IMEnvBase.getEnv("STUDYTBL")
                  + " where STYIUID=?");
        stmt.setString(1, study);
        rs = stmt.executeQuery();
        // Only whether at least one row exists matters; a table gives at most one error however
        // many rows it has.
        if (rs.next()) {
            errorList.add(new StudyDirEmptyError(study, "DbEntry.Dcstudy"));
            hasError = true;
        }
        rs.close();

        stmt = IMEnv.getDB().prepareStatement("select FNAME from " + IMEnvBase.getEnv("OBJECTTBL")
                  + " where STYIUID=?");
        stmt.setString(1, study);
        rs = stmt.executeQuery();
        if (rs.next()) {
            errorList.add(new StudyDirEmptyError(study, "DbEntry.Dcobject"));
            hasError = true;
        }
        rs.close();


        stmt = IMEnv.getDB().prepareStatement("select SOPIUID from " + IMEnvBase.getEnv("REPORTTBL")
                  + " where SRCSTUDY=?");
        stmt.setString(1, study);
        rs = stmt.executeQuery();
        if (rs.next()) {
            errorList.add(new StudyDirEmptyError(study, "DbEntry.Dcreport"));
            hasError = true;
        }
        rs.close();

        // check reference counts
        debugOut.write("Checking reference counters\n");
        // STUDYDB and STUDYDIR counters are each probed under the plain and the hashed name, so
        // both can be reported with the same type but different paths.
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


        // Check cache, processed, hashed cache files
        debugOut.write("Checking cache, processed, ...\n");
        // The repository location can be null, in which case this source is skipped.
        fileName = RepositoryHandler.getLocation(Repository.CACHE, study);
        if (fileName != null && new File(fileName).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Dir.Cache", fileName));
            hasError = true;
        }

        fileName = IMEnvBase.getEnv("HASHED_CACHE") + "/" + hashedStudy;
        if (fileName != null && new File(fileName).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Dir.Hashed.Cache", fileName));
            hasError = true;
        }

        fileName = IMEnvBase.getEnv("HASHED_CACHE") + "/" + study;
        if (fileName != null && new File(fileName).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Dir.BadHashed.Cache", fileName));
            hasError = true;
        }

        fileName = RepositoryHandler.getLocation(Repository.PROCESSED, study);
        if (fileName != null && new File(fileName).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Dir.Processed", fileName));
            hasError = true;
        }

        fileName = IMEnvBase.getEnv("HASHED_PROCESSED") + "/" + hashedStudy;
        if (fileName != null && new File(fileName).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Dir.Hashed.Processed", fileName));
            hasError = true;
        }

        fileName = IMEnvBase.getEnv("HASHED_PROCESSED") + "/" + study;
        if (fileName != null && new File(fileName).exists()) {
            errorList.add(new StudyDirEmptyError(study, "Dir.BadHashed.Processed", fileName));
            hasError = true;
        }

        // The attachment error stores no file name, so recover() reaches the attachment branch
        // rather than a path delete.
        if (AttachmentManager.existsGenericDirectory("order", study)) {
            errorList.add(new StudyDirEmptyError(study, "Attachments.Exist"));
            hasError = true;
        }

        // check whether the study directory is a symbolic link
        fileName = IMEnvBase.getEnv("DICOM_DATA") + "/" + study;
        // "test -h" exits with 0 only when the path exists and is a symbolic link; the error keeps
        // that path, so recovery goes through delContent.
        String[] cmd = new String[3];
        cmd[0] = "test"; cmd[1] = "-h"; cmd[2] = fileName;
        RunCommandResult res = Helper.runCommandEx(cmd, null);
        if (res.getExitCode() == 0) {
            errorList.add(new StudyDirEmptyError(study, "LinkToHashed", fileName));
            hasError = true;
        }
        
        return !hasError;
    }


    /**
     * Example: type "Dir.Cache" reads setting "EmptyStudyDir.Dir.Cache"; "delete" is the only
     * valid value offered. Always returns 0.
     */
    @Override
    public int calcRecoveryMethod(ErrorList errorList) throws IOException {
        m_settingName = "EmptyStudyDir." + m_type;
        m_validSettings.add("delete");

        m_settingValue = errorList.getSetting(m_settingName, m_validSettings);
        m_recoveryMethod = m_settingValue;
        return 0;
    }

    /**
     * Returns 0 after a removal and 2 when no method is set, the method is not "delete" or the
     * type is not handled.
     */
    @Override
    public int recover(Session session) throws IOException, SQLException {
         DEBUG("Recovering StudyDirEmptyError started. Recovery method is " + m_recoveryMethod);

        if (m_recoveryMethod == null) {
            return 2;
        }

        if (!"delete".equals(m_recoveryMethod)) {
            DEBUG("Invalid recovery method for Study Directory Does Not Exist Error: " +
                        m_recoveryMethod);
            return 2;
        }

        if (m_fileName != null) {
            // Cache and processed directories are removed through RepositoryHandler by study, not
            // by the stored path; every other error with a path, including counter files and the
            // link, is deleted recursively.
            if ("Dir.Cache".equals(m_type)) {
                RepositoryHandler.removeResource(Repository.CACHE, m_study);
                return 0;
            } else if ("Dir.Processed".equals(m_type)) {
                RepositoryHandler.removeResource(Repository.PROCESSED, m_study);
                return 0;
            } else {
                return delContent(m_fileName);
            }
        }

        // db entry type
        PreparedStatement stmt;
        
        // Deletes every row of the study from the table in which check() found rows.
        if ("DbEntry.Dcstudy".equals(m_type)) {
            DEBUG("Deleting Dcstudy entries");
            stmt = IMEnv.getDB().prepareStatement("delete from " + IMEnvBase.getEnv("STUDYTBL")
                    + " where STYIUID=?");
            stmt.setString(1, m_study);
            stmt.executeUpdate();
            return 0;
        }

        if ("DbEntry.Dcobject".equals(m_type)) {
            DEBUG("Deleting Dcobject entries");
            stmt = IMEnv.getDB().prepareStatement("delete from " + IMEnvBase.getEnv("OBJECTTBL")
                    + " where STYIUID=?");
            stmt.setString(1, m_study);
            stmt.executeUpdate();
            return 0;
        }

        if ("DbEntry.Dcreport".equals(m_type)) {
            DEBUG("Deleting Dcreport entries");
            stmt = IMEnv.getDB().prepareStatement("delete from " + IMEnvBase.getEnv("REPORTTBL")
                    + " where SRCSTUDY=?");
            stmt.setString(1, m_study);
            stmt.executeUpdate();
            return 0;
        }
        
        if ("Attachments.Exist".equals(m_type)) {
        	DEBUG("Deleting attachment directory");
        	AttachmentManager.deleteEmptyGenericID("order", m_study, true);
        	return 0;
        }
        

        // Reached only for a type without a file name that is not listed above.
        DEBUG("StudyDirEmptyError could not be recovered; unhandled type: " + m_type);
        return 2;
    }


    /**
     * Orders by the superclass result, then by study, type and file name, with a null file name
     * first; the cast throws ClassCastException when the other error is of another class.
     */
    @Override
    public int compareTo(IntegrityError object) throws ClassCastException {
        int res = super.compareTo(object);
        if (res != 0) {
            return res;
        }

        StudyDirEmptyError error = (StudyDirEmptyError)object;

        if (!m_study.equals(error.m_study)) {
            return m_study.compareTo(error.m_study);
        }

        if (!m_type.equals(error.m_type)) {
            return m_type.compareTo(error.m_type);
        }

        if (m_fileName == null) {
            return error.m_fileName == null ? 0 : -1;
        } else {
            return error.m_fileName == null ? 1 : m_fileName.compareTo(error.m_fileName);
        }
    }

}
