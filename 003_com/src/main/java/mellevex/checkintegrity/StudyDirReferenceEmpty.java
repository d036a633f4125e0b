/*
 * Represents a study directory that still exists on disk although, per its message, it has no
 * STUDYDIR reference counter entry. calcRecoveryMethod first scans the directory for visible
 * entries, then checks the error list for OwnershipConsistencyError entries that tie this study to
 * one of its stored devices. Only when neither is found does it choose a configured recovery
 * setting, for which "releaseDir" is a valid option. recover reads the method that
 * calcRecoveryMethod stored, so it must run afterwards; for "releaseDir" it runs a release script
 * for the study. compareTo orders errors by the superclass order, then by study, then by
 * directory.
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

public class StudyDirReferenceEmpty extends IntegrityError implements Serializable {
    private static final long serialVersionUID = 4638163462385178648L;
    
    /**
     * Study id, used for the StoreState lookup, for matching OwnershipConsistencyError entries,
     * and as the -i argument to the release script.
     */
    String m_study;
    File m_studyDir;
    
    StudyDirReferenceEmpty(String study, File studyDir) {
        m_study = study;
        m_studyDir = studyDir;
    }

    public String toString() {
        return "There is no STUDYDIR reference counter entry, but study directory still exists";
    }

    /**
     * Returns 0 when a recovery setting was chosen automatically and 2 when the user must enter a
     * command; only the 0 path sets m_recoveryMethod.
     */
    public int calcRecoveryMethod(ErrorList errorList) throws IOException, IMException {
        
        boolean hasFile = false;
        try (DirectoryStream<Path> ds = Helper.getDirectoryStream(m_studyDir.getAbsolutePath())) {
            // A null stream is treated as an empty directory, so hasFile stays false.
            if (ds != null) {
                for (Path path : ds ) {
                    Path fileNamePath = path.getFileName();
                    // Names starting with a dot are ignored, so a directory holding only hidden
                    // files counts as empty; the first visible entry ends the scan.
                    if (fileNamePath != null && !fileNamePath.toString().startsWith(".")) {
                        DEBUG("Study directory contains file(s); first one is: " + fileNamePath.toString());
                      hasFile = true;                            
                      break;
                }
            }
          }
        }       
        
            
        //check if ownership error, such as OwnershipConsistencyError shows that this study is still owned by one of devices, whose error is checked  in previous steps.    
        StoreState storestate = new StoreState(m_study);
        storestate.load();
        String[] devices = storestate.getDotcomDevices();
        boolean hasExistingDeviceReference = false;
        // With no device list, no device reference can be found and only hasFile decides the
        // result.
        if (devices != null) {
            for (int i = 0; i < devices.length; i++) {
                DEBUG("Checking relationship errors for " +  devices[i]);
                Iterator<IntegrityError> ei = errorList.iterator();
                while (ei.hasNext()) {
                    Object obj = ei.next();                   
                    if (obj instanceof OwnershipConsistencyError) {
                        OwnershipConsistencyError oce = (OwnershipConsistencyError)obj;
                        if (m_study.equals(oce.getStudy()) && devices[i].equals(oce.getDevice()))  {
                            // Owner status 3 is not counted as a reference; any other status for a
                            // matching study and device pair is. For example, with devices {A, B}
                            // and an error for this study on B with status 1, the method returns
                            // 2.
                            if (oce.getDeviceOwnerStatus() != 3) {
                                DEBUG("There is a reference to current device on " + devices[i] + " [" + StudyIntegrity.ownerStatus2String(oce.getDeviceOwnerStatus()) +"]");
                                hasExistingDeviceReference = true;
                            }
                        }
                    }
                }                    
            }           
        }
        
        // if there are no associated files and no device reference, send default recovery method including "releaseDir" command.
        // Otherwise, user action required (recovery command = 2 means that user will be asked to enter a command)     
        if (!hasFile && !hasExistingDeviceReference) {
            m_validSettings.add("releaseDir");
            m_settingName = "StudyDirRef.Empty.NoFiles.NoValidOwnerStaged";
            // The setting is looked up by name together with the valid choices, and its value
            // becomes the method that recover acts on.
            m_settingValue = errorList.getSetting(m_settingName, m_validSettings);
            m_recoveryMethod = m_settingValue;
            return 0;
        }           
        
        return 2;
    }

    public int recover(Session session) throws IOException {
        DEBUG("Recovering StudyDirReferenceEmpty started. Recovery method is " + m_recoveryMethod);
        
        if (m_recoveryMethod == null) 
            return 2; // user action required
            
        if ("releaseDir".equals(m_recoveryMethod)) {
            // The script path comes from CASES_HOME, followed by the arguments -t STUDYDIR -e
            // RELEASED -i <study>.
            String cmd[] = new String[7];        
            cmd[0] = IMEnvBase.getEnv("CASES_HOME") + "/onStudydirReleased.sh";
            cmd[1] = "-t";
            cmd[2] = "STUDYDIR";
            cmd[3] = "-e";
            cmd[4] = "RELEASED";
            cmd[5] = "-i";
            cmd[6] = m_study;
            
            // HOME is the only entry in the env array passed to runCommandEx.
            String env[] = new String[1];
            env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
                                            
            RunCommandResult result = Helper.runCommandEx(cmd, env);
                
            if (result.getExitCode() == 0) { // success
                DEBUG("Study directory has been released");
                return 0;
            }
            
            DEBUG("Releasing study directory failed");
            return 2;
        }   
        
        // Any value other than "releaseDir" returns 2, the same result as a failed release.
        DEBUG("Invalid recovery method for STUDYDIR Reference Empty Error: " + m_recoveryMethod);
        return 2;
    }
    
    public int compareTo(IntegrityError object) throws ClassCastException {
        int res = super.compareTo(object);
        if (res != 0)
            return res;
        // The cast assumes that a zero from super.compareTo means object is also a
        // StudyDirReferenceEmpty; if it is not, a ClassCastException is thrown, as declared.
        StudyDirReferenceEmpty error = (StudyDirReferenceEmpty)object;
        if (!m_study.equals(error.m_study))
            return m_study.compareTo(error.m_study);
        // File.compareTo compares the abstract pathnames lexicographically.
        return m_studyDir.compareTo(error.m_studyDir);      
    }
}
