/*
 * Copies media-viewer files into a content directory, either in this process or by a gRPC call to
 * another host. runLocal hands the fields to ViewerFiles.copyUserFiles. runRemote puts the same
 * values, plus the pacs name, into an AddMediaViewerFilesRequest and returns the success flag from
 * the reply.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.AddMediaViewerFilesRequest;
import com.calretro.pacs.intracom.generated.AddMediaViewerFilesResponse;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.mcs.back.ViewerFiles;
import com.calretro.pacs.services.usermanager.client.Session;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddViewerFiles extends ICCommand<Boolean> {
  static Logger logger = LogManager.getLogger(AddViewerFiles.class);

  Session session;
  String contentDir;
  String profileUser;
  String requestingUser;
  String pacs;

  public AddViewerFiles(Session session, String contentDir, String profileUser, String requestingUser, String pacs) {
    this.session = session;
    this.contentDir = contentDir;
    this.profileUser = profileUser;
    this.requestingUser = requestingUser;
    this.pacs = pacs;
  }

  @Override
  public Boolean runLocal() throws Exception {
    logger.debug("runLocal for " + contentDir + " (" + profileUser + "/" + requestingUser + ")");
    // A null pacs is passed here instead of the field, so ViewerFiles collects profile XML,
    // profile.ini and language from this host's user data. The result is always true; a failure
    // reaches the caller only as an exception.
    ViewerFiles.copyUserFiles(session, contentDir, null, profileUser, requestingUser);
    return true;
  }

  @Override
  protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
    logger.debug("runRemote for " + contentDir + " (" + profileUser + "/" + requestingUser + ")");

    // Protobuf setters throw NullPointerException on null, so the optional strings are sent as ""
    // instead. contentDir is passed as it stands.
    AddMediaViewerFilesRequest request = AddMediaViewerFilesRequest.newBuilder()
        .setSession(session2IC(session))
        .setContentDir(contentDir)
        .setProfileUser(profileUser==null?"":profileUser)
        .setRequestingUser(requestingUser==null?"":requestingUser)
        .setPacs(pacs==null?"":pacs)
        .build();

    AddMediaViewerFilesResponse response = blockingStub.addMediaViewerFiles(request);
    return response.getSuccess();
  }
}
