/*
 * Represents a study directory that has no STUDYDIR reference counter entry and decides whether it
 * may be released. calcRecoveryMethod offers the releaseDir setting only when the directory has no
 * entry without a leading dot and no OwnershipConsistencyError in the same list ties one of the
 * study's devices to the study with an owner status other than 3. recover reads the method that
 * call assigned and runs the onStudydirReleased.sh script, so the two must run in that order.
 * compareTo orders errors by study id and then by directory.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.util.Iterator;

/**
 * The study directory still exists, but there is no STUDYDIR reference counter entry.
 */
public class StudyDirReferenceEmpty extends IntegrityError implements Serializable
{
    private static final long serialVersionUID = 4638163462385178648L;
    
    /** The study id of the study directory. */
    String m_study;

    /** The study directory. */
    File m_studyDir;
    
    
    /** Constructor. */
    StudyDirReferenceEmpty(String study, File studyDir)
    {
        m_study = study;
        m_studyDir = studyDir;
    }
    
    
    /** Return pretty-printed error message. */
    @Override
    public String toString()
    {
        return ("There is no STUDYDIR reference counter entry, but study directory "
                + "still exists");
    }
    
    
   /**
     * Given the error list, calculate the correct recovery method and assign
     * this recovery method to this object.
     *
     * @param errorList The list of errors in question
     * @throws IOException
     * @throws IMException
     */
    @Override
    public int calcRecoveryMethod(ErrorList errorList)
                                    throws IOException, IMException
    {
        // Only entries whose names do not start with a dot count, so a directory holding only dot
        // files counts as empty; the first counted entry ends the scan.
        boolean hasFile = false;
        
        try (DirectoryStream<Path> ds = Helper.getDirectoryStream(m_studyDir.getAbsolutePath())) {
            // A null stream skips the scan and leaves hasFile false.
            if (ds != null) {
                for (Path path: ds) {
                    Path fileNamePath = path.getFileName();
                    // Path.getFileName returns null for a path with no name element, so such an
                    // entry is never counted.
                    if (fileNamePath != null && !fileNamePath.toString().startsWith(".")) {
                        DEBUG("Study directory contains file(s); first one is: "
                                    + fileNamePath.toString());
                        hasFile = true;
                        break;                        
                    }
                }
            }
        }
        
        // If a dotcom device of this study still has an ownership status other
        // than 3, do not tamper with the study dir
        StoreState storestate = new StoreState(m_study);
        // The study's store state supplies its devices; for each one the whole error list is
        // searched for an OwnershipConsistencyError on the same study and device.
        storestate.load();
        String[] devices = storestate.getDotcomDevices();        
        boolean hasExistingDeviceReference = false;

        if (devices != null) {
            for (int i = 0; i < devices.length; i++) {
                DEBUG("Checking relationship errors for " + devices[i]);
                for (Iterator<IntegrityError> ei = errorList.iterator(); ei.hasNext();) {
                    IntegrityError error = ei.next();
                    if (!(error instanceof OwnershipConsistencyError))
                        continue;
                    
                    OwnershipConsistencyError oce = (OwnershipConsistencyError) error;
                    
                    if (m_study.equals(oce.getStudy()) && devices[i].equals(oce.getDevice())) {
                        // Any matching owner status other than 3 blocks release, e.g. statuses 3
                        // and 1 on two devices still set the flag because of the 1.
                        if (oce.getDeviceOwnerStatus() != 3) {
                            DEBUG("There is a reference to current device on " +
                                    devices[i] + " [" +
                                    StudyIntegrity.ownerStatus2String(oce.getDeviceOwnerStatus()) +
                                    "]");
                            hasExistingDeviceReference = true;
                       }
                    }
                }
            }
        }
            
        // Returning 2 here skips the settings lookup, so this call assigns no recovery method.
        if (hasFile || hasExistingDeviceReference)
            return 2;
        
        m_validSettings.add("releaseDir");
        // With no files and no blocking ownership status, releaseDir is the only choice offered
        // for this setting.
        m_settingName = "StudyDirRef.Empty.NoFiles.NoValidOwnerStaged";
        m_settingValue = errorList.getSetting(m_settingName, m_validSettings);
        m_recoveryMethod = m_settingValue;
        
        return 0;
    }
    
    
    /**
     * Attempt recovery. This error can be recovered by releasing the study directory.
     *
     * @param session {@inheritDoc} 
     * @throws IOException
     */
    @Override
    public int recover(Session session) throws IOException
    {
        DEBUG("Recovering StudyDirReferenceEmpty started. Recovery method is "
              + m_recoveryMethod);
                
        if (m_recoveryMethod == null)
            return 2;
        else if ("releaseDir".equals(m_recoveryMethod)) {
            String[] cmd = new String[7];
            String[] env = new String[1];
            
            // The release runs as an external script with reference type STUDYDIR, event RELEASED
            // and the study id, in an environment that carries only HOME.
            cmd[0] = IMEnvBase.getEnv("CASES_HOME") + "/onStudydirReleased.sh";
            cmd[1] = "-t";
            cmd[2] = "STUDYDIR";
            cmd[3] = "-e";
            cmd[4] = "RELEASED";
            cmd[5] = "-i";
            cmd[6] = m_study;
            
            env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
            
            RunCommandResult result = Helper.runCommandEx(cmd, env);
            
            // Any nonzero exit code counts as failure and leaves the error unrecovered.
            if (result.getExitCode() != 0) {
                DEBUG("Releasing study directory failed");
                return 2;
            }
            
            DEBUG("Study directory has been released");
            return 0;
        }

        DEBUG("Invalid recovery method for STUDYDIR Reference Empty Error: " + m_recoveryMethod);
        return 2;
    }

    
    /**
     * Compare to another StudyDirReferenceEmpty.
     *
     * @param object The StudyDirReferenceEmpty to compare this one to
     */
    @Override
    public int compareTo(IntegrityError object) throws ClassCastException
    {
        int res = super.compareTo(object);
        if (res != 0)
            return res;
        
        StudyDirReferenceEmpty error = (StudyDirReferenceEmpty) object;
        
        if (!m_study.equals(error.m_study))
            return m_study.compareTo(error.m_study);

        // Ties on study fall back to File.compareTo, which compares the abstract path names
        // lexicographically.
        return (m_studyDir.compareTo(error.m_studyDir));    
    }     
}
