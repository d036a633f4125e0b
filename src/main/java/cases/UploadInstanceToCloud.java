/*
 * Uploads one DICOM file to the cloud DICOM store chosen by study and the optional -g store path.
 * When study, series and SOP instance are all given, CloudDicomHelper stores the file by path with
 * those identifiers. Otherwise the raw file is streamed to the store together with its length.
 * cleanup then deletes the file and its directory, and with -c also the directory above it. The
 * task declares the network resource and a fixed peer name.
 */
package cases;

import com.calretro.cloud.pacs.CloudAccess;
import com.calretro.cloud.pacs.CloudDicomHelper;
import com.calretro.cloud.pacs.CloudDicomStore;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Syslog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class UploadInstanceToCloud extends IMNetScript {

    static Syslog genLogger = new Syslog("UploadInstanceToCloud", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    @Override
    protected String getPeer(Properties args) {
        // The peer name is the same for every argument set.
        return "GCP";
    }

    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        if (argv == null) {
            return false;
        }
        boolean bReturn = true;
        try {
            // The options f, g, s, o and i take values, and c is a bare flag. Anything else or a
            // GetOpt error makes the parse return false.
            GetOpt go = new GetOpt(argv, "f:g:cs:o:i:");
            String opt = null;
            while (null != (opt = go.getNextOption())) {
                if ("f".equals(opt)) {
                    prpArgs.setProperty("filePath", go.getArgument());
                } else if ("c".equals(opt)) {
                    prpArgs.setProperty("cleanParentDir", "true");
                } else if ("s".equals(opt)) { //study
                    prpArgs.setProperty("study", go.getArgument());
                } else if ("o".equals(opt)) { // series
                    prpArgs.setProperty("series", go.getArgument());
                } else if ("i".equals(opt)) {
                    prpArgs.setProperty("sopInstance", go.getArgument());
                } else if ("g".equals(opt)) {
                    prpArgs.setProperty("storePath", go.getArgument());
                } else {
                    bReturn = false;
                }
            }
            if (0 != go.getError()) {
                bReturn = false;
            }
        } catch (Throwable th) {
            bReturn = false;
        }
        return bReturn;
    }

    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        String filename = prpArgs.getProperty("filePath");
        String study = prpArgs.getProperty("study");
        String series = prpArgs.getProperty("series");
        String sopInstance = prpArgs.getProperty("sopInstance");
        String storePath = prpArgs.getProperty("storePath");
        // Only the file path is required; study, series, SOP instance and store path may be null.
        if (filename == null) {
            genLogger.syslog(3, "Missing argument: Study instance file path");
            return -3;
        }
        File dicomFile = new File(filename);
        try {
            CloudAccess cloud = new CloudAccess();
            CloudDicomStore dicomStore = cloud.getDicomStoreForStudy(study, storePath);

            // If any of the three identifiers is missing, the file is streamed directly, and
            // try-with-resources closes the stream even when the store call throws.
            if (areDicomMetadataFieldsMissing(study, series, sopInstance)) {
                try (FileInputStream dicomFileStream = new FileInputStream(dicomFile)) {
                    dicomStore.storeInstance(dicomFileStream, dicomFile.length());
                }
            } else {
                CloudDicomHelper.storeInstance(dicomStore, filename, dicomFile.length(), study, series, sopInstance);
            }
            return 0;
        } catch (Exception ex) {
            // Any failure, including a missing file, logs two lines and returns 1. The store path
            // is logged as "null" when -g was not given.
            genLogger.syslog(3, "Store instance: failed." + "filename:" + filename + " storePath : " + storePath);
            genLogger.syslog(3, ex.getMessage());
            return 1;
        }
    }
       
    
    
    /**
     * Only null counts as missing, so empty strings take the identifier path.
     */
    private boolean areDicomMetadataFieldsMissing(String study, String series, String sopInstance){
        return study == null || series == null || sopInstance == null;
    }
    
    @Override
    protected String getDisplayName(Properties args) {
        return "Upload instance to GCP HealthCare";
    }

    @Override
    protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<String>();
        // The task declares only the "System.NET" resource.
        resources.add("System.NET");
        return resources;
    }
    
    @Override
    protected void cleanup(Properties prpArgs){
        // parentDir is declared outside the try so the NoSuchFileException handler can include it
        // in its log message.
        Path parentDir = null;     
        try{
            String filename = prpArgs.getProperty("filePath");           
            boolean shouldCleanParentDir = "true".equals(prpArgs.getProperty("cleanParentDir", "false")); 
            
            Path dicomFilePath = Paths.get(filename);
            // A missing file is tolerated here, but Files.delete on the parent throws
            // NoSuchFileException if the directory is gone. It throws DirectoryNotEmptyException
            // if other entries remain, which is swallowed and skips the -c step.
            Files.deleteIfExists(dicomFilePath);
            parentDir = dicomFilePath.getParent();
            Files.delete(parentDir);     
            
            if(shouldCleanParentDir)
                Files.deleteIfExists(parentDir.getParent());
            
        }catch(NoSuchFileException ex){
            genLogger.syslog(3, "Error: Folder does not exist " +  parentDir.toString());
        }catch(DirectoryNotEmptyException e){
            
        }catch(IOException ex){
            // Other I/O errors and runtime exceptions are logged by message only, so cleanup never
            // throws.
            genLogger.syslog(3, "Error: " +  ex.getMessage());
        }catch(Exception ex){
            genLogger.syslog(3, "Error : " +  ex.getMessage());
        }
    }
}
