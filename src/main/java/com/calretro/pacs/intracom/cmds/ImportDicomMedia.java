/*
 * Imports a list of studies from a working directory on behalf of a user. It either calls
 * DicomDirToolbox directly or sends an ImportDicomMediaRequest to a remote peer, and both paths
 * return a message string.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.ImportDicomMediaRequest;
import com.calretro.pacs.intracom.generated.ImportDicomMediaResponse;
import com.calretro.pacs.intracom.generated.IntraComGrpc;

import mellevex.jsputil.DicomDirToolbox;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportDicomMedia extends ICCommand<String> {
    static Logger logger = LogManager.getLogger(ImportDicomMedia.class);
    String user;
    List<String> studies;
    String workingDirectory;
    /**
     * When true, the working directory is to be deleted after import; the flag is passed unchanged
     * on both paths.
     */
    boolean deleteWorkingDir;

    public ImportDicomMedia(String user, List<String> studies, String workingDirectory, boolean deleteWorkingDir) {
        this.user = user;
        this.studies = studies;
        this.workingDirectory = workingDirectory;
        this.deleteWorkingDir = deleteWorkingDir;
    }

    @Override
    public String runLocal() throws Exception {
        // The returned message comes straight from the toolbox call.
        return DicomDirToolbox.importStudies(studies, workingDirectory, deleteWorkingDir, user);
    }

    @Override
    protected String runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for " + workingDirectory);
        // Studies go into a repeated field through addAllStudy; user and directory must be
        // non-null because protobuf setters reject null.
        ImportDicomMediaRequest request = ImportDicomMediaRequest.newBuilder()
                .setUser(user)
                .addAllStudy(studies)
                .setDirName(workingDirectory)
                .setDeleteDirectory(deleteWorkingDir)
                .build();
        ImportDicomMediaResponse response = blockingStub.importDicomMedia(request);
        return response.getMessage();
    }
}
