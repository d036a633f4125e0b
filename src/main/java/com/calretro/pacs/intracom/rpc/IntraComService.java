/*
 * Serves the IntraCom gRPC interface in-process. On normal completion each handler reads its
 * request message, does the work and answers with one response message followed by onCompleted, so
 * callers see unary calls. Viewer, profile and report calls look up a user session through the
 * UserManagerFacade obtained from Connector and drive viewer, report and repository toolboxes. Job
 * and study-processing calls build a command object from the cmds package, copy request fields
 * into it and run it with runLocal. Most handlers catch exceptions and put failure into the reply
 * (false, empty string, zero) rather than ending the call with a gRPC error. MyIpInterceptor
 * separately puts the caller's and server's IP addresses into the gRPC Context of each call.
 */
package com.calretro.pacs.intracom.rpc;

import com.calretro.pacs.common.libs.ViewerOpenContext;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.cmds.AddTask;
import com.calretro.pacs.intracom.cmds.AddViewerFiles;
import com.calretro.pacs.intracom.cmds.ChangeRelPri;
import com.calretro.pacs.intracom.cmds.CreateMedia;
import com.calretro.pacs.intracom.cmds.DeleteJob;
import com.calretro.pacs.intracom.cmds.DeleteStudyTasks;
import com.calretro.pacs.intracom.cmds.DeleteSubJob;
import com.calretro.pacs.intracom.cmds.ForwardStudy;
import com.calretro.pacs.intracom.cmds.GenMediaReport;
import com.calretro.pacs.intracom.cmds.GetDicomDump;
import com.calretro.pacs.intracom.cmds.GetJobs;
import com.calretro.pacs.intracom.cmds.ImportDicomMedia;
import com.calretro.pacs.intracom.cmds.MapObjectTable;
import com.calretro.pacs.intracom.cmds.ProcessDicom;
import com.calretro.pacs.intracom.cmds.Reheat;
import com.calretro.pacs.intracom.cmds.ReheatImg;
import com.calretro.pacs.intracom.cmds.Reindex;
import com.calretro.pacs.intracom.cmds.RestartComponent;
import com.calretro.pacs.intracom.cmds.ScheduleCompressData;
import com.calretro.pacs.intracom.cmds.ScheduleJob;
import com.calretro.pacs.intracom.cmds.ScheduleObjectForward;
import com.calretro.pacs.intracom.cmds.ScheduleStudyForward;
import com.calretro.pacs.intracom.cmds.StartStorescpReg;
import com.calretro.pacs.intracom.cmds.StudyTaskCount;
import com.calretro.pacs.intracom.cmds.SuspendJob;
import com.calretro.pacs.intracom.cmds.UnmapObjectTable;
import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.frmw.Utils;
import com.calretro.pacs.intracom.generated.ActivitySignRequest;
import com.calretro.pacs.intracom.generated.ActivitySignResponse;
import com.calretro.pacs.intracom.generated.AddMediaViewerFilesRequest;
import com.calretro.pacs.intracom.generated.AddMediaViewerFilesResponse;
import com.calretro.pacs.intracom.generated.AddTaskRequest;
import com.calretro.pacs.intracom.generated.AddTaskResponse;
import com.calretro.pacs.intracom.generated.ChangeRelPriRequest;
import com.calretro.pacs.intracom.generated.ChangeRelPriResponse;
import com.calretro.pacs.intracom.generated.ComponentRestartRequest;
import com.calretro.pacs.intracom.generated.ComponentRestartResponse;
import com.calretro.pacs.intracom.generated.CreateMediaRequest;
import com.calretro.pacs.intracom.generated.CreateMediaResponse;
import com.calretro.pacs.intracom.generated.DeleteJobRequest;
import com.calretro.pacs.intracom.generated.DeleteJobResponse;
import com.calretro.pacs.intracom.generated.DeleteProfileRequest;
import com.calretro.pacs.intracom.generated.DeleteProfileResponse;
import com.calretro.pacs.intracom.generated.DeleteStudyTasksRequest;
import com.calretro.pacs.intracom.generated.DeleteStudyTasksResponse;
import com.calretro.pacs.intracom.generated.DeleteSubJobRequest;
import com.calretro.pacs.intracom.generated.DeleteSubJobResponse;
import com.calretro.pacs.intracom.generated.ForwardStudyRequest;
import com.calretro.pacs.intracom.generated.ForwardStudyResponse;
import com.calretro.pacs.intracom.generated.GenMediaReportRequest;
import com.calretro.pacs.intracom.generated.GenMediaReportResponse;
import com.calretro.pacs.intracom.generated.GetDicomDumpRequest;
import com.calretro.pacs.intracom.generated.GetDicomDumpResponse;
import com.calretro.pacs.intracom.generated.GetJobsGoodRequest;
import com.calretro.pacs.intracom.generated.GetJobsGoodResponse;
import com.calretro.pacs.intracom.generated.GetProfileListRequest;
import com.calretro.pacs.intracom.generated.GetProfileListResponse;
import com.calretro.pacs.intracom.generated.GetReportsRequest;
import com.calretro.pacs.intracom.generated.GetReportsResponse;
import com.calretro.pacs.intracom.generated.GetViewerUserProfileRequest;
import com.calretro.pacs.intracom.generated.GetViewerUserProfileResponse;
import com.calretro.pacs.intracom.generated.HelloReply;
import com.calretro.pacs.intracom.generated.HelloRequest;
import com.calretro.pacs.intracom.generated.ICSession;
import com.calretro.pacs.intracom.generated.ImportDicomMediaRequest;
import com.calretro.pacs.intracom.generated.ImportDicomMediaResponse;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.LiveTasksByStudiesRequest;
import com.calretro.pacs.intracom.generated.LiveTasksByStudiesResponse;
import com.calretro.pacs.intracom.generated.MapObjectsRequest;
import com.calretro.pacs.intracom.generated.MapObjectsResponse;
import com.calretro.pacs.intracom.generated.MediaContentItem;
import com.calretro.pacs.intracom.generated.MediaOptions;
import com.calretro.pacs.intracom.generated.PbsRequest;
import com.calretro.pacs.intracom.generated.PbsResponse;
import com.calretro.pacs.intracom.generated.PingReply;
import com.calretro.pacs.intracom.generated.PingRequest;
import com.calretro.pacs.intracom.generated.ProcessDicomRequest;
import com.calretro.pacs.intracom.generated.ProcessDicomResponse;
import com.calretro.pacs.intracom.generated.ReheatImageRequest;
import com.calretro.pacs.intracom.generated.ReheatImageResponse;
import com.calretro.pacs.intracom.generated.ReheatRequest;
import com.calretro.pacs.intracom.generated.ReheatResponse;
import com.calretro.pacs.intracom.generated.ReindexRequest;
import com.calretro.pacs.intracom.generated.ReindexResponse;
import com.calretro.pacs.intracom.generated.ReportData;
import com.calretro.pacs.intracom.generated.ReportItem;
import com.calretro.pacs.intracom.generated.ReportStudyData;
import com.calretro.pacs.intracom.generated.RestoreProfileRequest;
import com.calretro.pacs.intracom.generated.RestoreProfileResponse;
import com.calretro.pacs.intracom.generated.SaveProfileRequest;
import com.calretro.pacs.intracom.generated.SaveProfileResponse;
import com.calretro.pacs.intracom.generated.ScheduleCompressDataRequest;
import com.calretro.pacs.intracom.generated.ScheduleCompressDataResponse;
import com.calretro.pacs.intracom.generated.ScheduleJobRequest;
import com.calretro.pacs.intracom.generated.ScheduleJobResponse;
import com.calretro.pacs.intracom.generated.ScheduleObjectForwardRequest;
import com.calretro.pacs.intracom.generated.ScheduleObjectForwardResponse;
import com.calretro.pacs.intracom.generated.ScheduleStudyForwardRequest;
import com.calretro.pacs.intracom.generated.ScheduleStudyForwardResponse;
import com.calretro.pacs.intracom.generated.SetViewerUserProfileRequest;
import com.calretro.pacs.intracom.generated.SetViewerUserProfileResponse;
import com.calretro.pacs.intracom.generated.StorescpRegRequest;
import com.calretro.pacs.intracom.generated.StorescpRegResponse;
import com.calretro.pacs.intracom.generated.StudyLocationRequest;
import com.calretro.pacs.intracom.generated.StudyLocationResponse;
import com.calretro.pacs.intracom.generated.SuspendJobRequest;
import com.calretro.pacs.intracom.generated.SuspendJobResponse;
import com.calretro.pacs.intracom.generated.UnmapObjectsRequest;
import com.calretro.pacs.intracom.generated.UnmapObjectsResponse;
import com.calretro.pacs.intracom.generated.UploadDICOMRequest;
import com.calretro.pacs.intracom.generated.UploadDICOMResponse;
import com.calretro.pacs.mcs.back.ReportPdfResult;
import com.calretro.pacs.modules.gwt.descriptors.action.ReheatDeleteMode;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.ChecksumToolbox;
import com.calretro.pacs.viewer.XmlRoutines;
import com.calretro.pacs.viewer.generate.generatedFiles.RootConfig;
import com.calretro.pacs.viewer.reader.ProfileReader;
import com.calretro.rmisubstitute.call.singlestudy.PutDicomFileCall;
import com.calretro.rmisubstitute.param.RmiObjectFingerprint;
import com.google.protobuf.ByteString;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMGeneralException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.GetpbsToolbox;
import mellevex.jsputil.ReportToolbox;
import mellevex.jsputil.ViewSessionProps;
import mellevex.repohandler.Repository;
import mellevex.repohandler.ResourceLocationResult;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.Helper;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Grpc;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.stub.StreamObserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extends the generated IntraComImplBase, so only the RPCs overridden here are served by this
 * class.
 */
public class IntraComService extends IntraComGrpc.IntraComImplBase
{
  /**
   * Log4j logger used by the command-style handlers; the session-based handlers report through
   * Helper.ERRORLOG and Helper.defaultCatch instead.
   */
  static Logger logger = LogManager.getLogger(IntraComService.class);


  /**
   * Server interceptor that, when the transport knows the peer, copies the remote and local host
   * addresses into the call's Context, where code running for that call can read them with
   * ORIGIN_IP.get() and LOCAL_IP.get(). It has an effect only once it is registered as an
   * interceptor on the server.
   */
  public static class MyIpInterceptor implements ServerInterceptor
  {
    /**
     * Context keys whose values are textual IP addresses from InetAddress.getHostAddress; outside
     * an intercepted call, or when no value was set, get() returns null.
     */
    public static final Context.Key<String> ORIGIN_IP = Context.key("origin");
    public static final Context.Key<String> LOCAL_IP = Context.key("local");
  
    @Override
    public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(
    ServerCall<ReqT, RespT> call,
    Metadata headers,
    ServerCallHandler<ReqT, RespT> next) {

      // When the transport exposes no remote address attribute, the call starts with an unchanged
      // Context and ORIGIN_IP and LOCAL_IP stay unset for it.
      if(call.getAttributes().get(Grpc.TRANSPORT_ATTR_REMOTE_ADDR) != null)
      {
        InetSocketAddress remoteAddress =
                    (InetSocketAddress)call.getAttributes().get(Grpc.TRANSPORT_ATTR_REMOTE_ADDR);
        InetSocketAddress localAddress = 
                    (InetSocketAddress)call.getAttributes().get(Grpc.TRANSPORT_ATTR_LOCAL_ADDR);
    
        if (remoteAddress == null)
        {
          Helper.ERRORLOG("Could not get remote address of grpc client");
          return next.startCall(call, headers);
        }
    
        // withValue returns a new Context layered on the current one and leaves the current one
        // untouched, which is why the new Context must be passed to Contexts.interceptCall below.
        Context context =
                Context.current().withValue(ORIGIN_IP, remoteAddress.getAddress().getHostAddress())
                .withValue(LOCAL_IP, localAddress.getAddress().getHostAddress());
    
        // Contexts.interceptCall attaches the new Context while the next handler starts the call
        // and around each listener callback, so the RPC method bodies of this class run with both
        // keys set.
        return Contexts.interceptCall(context, call, headers, next);
      } else {
        return next.startCall(call, headers);
      }
    }
  }

  @Override
  public void hello(HelloRequest request, StreamObserver<HelloReply> responseObserver)
  {

    String hello = request.getHello();
    String hi = "Hello " + hello + ". I am " + DotcomConfig.selfId() + " ("
                  + IMEnvBase.getEnv( "SERVERIP" ) + ")";

    HelloReply reply = HelloReply.newBuilder().setWorld(hi).build();
    responseObserver.onNext( reply );
    responseObserver.onCompleted();

  }

    /**
     * Lighter check than hello: the reply carries only this server's id from DotcomConfig, so a
     * caller can tell which server answered.
     */
    @Override
    public void ping(PingRequest request, StreamObserver<PingReply> responseObserver)
    {

      PingReply reply = PingReply.newBuilder().setServerId(DotcomConfig.selfId()).build();
      responseObserver.onNext( reply );
      responseObserver.onCompleted();

    }

    /**
     * Builds a PBS description for a viewer, either from a previously created opening context or
     * from an explicit list of study UIDs. The reply also carries a map from each study covered to
     * that study's cache directory. Any exception along the way produces a reply with an empty PBS
     * string and no cache entries.
     */
    @Override
    public void getPbs(PbsRequest request, StreamObserver<PbsResponse> responseObserver)
    {
      PbsResponse reply;

      try
      {
        // The request carries a generated ICSession message; ic2Session converts it into the
        // Session type that the toolbox methods expect.
        Session session   = ICCommand.ic2Session(request.getSession());

        String openingContextId = request.getOpeningContextId();
        String updateViewSessionId = request.getUpdateViewSessionId();
        String studiesUIDString = request.getStudyuid();
        String oper = request.getOper();
        String format = request.getFormat();

        // Protobuf string getters return "" rather than null for an unset field, so a blank or
        // whitespace-only oper is normalised to null before createOpenContext sees it; any other
        // value is logged.
        if( oper != null && oper.isBlank())
        {
          oper = null;
        } else {
          Helper.DEBUG( "oper = " + oper );
        }

        ViewerOpenContext openContext = null;
        GetpbsToolbox getpbsToolbox = null;
        // An opening context id takes precedence: when it is present, the studyuid list is ignored
        // and the toolbox is built from the stored context.
        if( openingContextId != null && ! openingContextId.isEmpty() )
        {
          openContext = GetpbsToolbox.createOpenContext(session,openingContextId,oper);
          getpbsToolbox = GetpbsToolbox.createToolbox(session, openContext);
           
        } else {
          // Fallback path: studyuid holds semicolon-separated UIDs, so "1.2.3;1.2.4" becomes a
          // two-element array stored under key "cGr" for collectAndCheckStudiesToOpen. If neither
          // an opening context id nor a study list is given, getpbsToolbox stays null,
          // sendResponse below throws, and the catch turns that into an empty PBS reply.
          if( studiesUIDString != null && ! studiesUIDString.isEmpty())
          {
            getpbsToolbox = new GetpbsToolbox(session);
         
            HashMap<String, String[]> studyMap = new HashMap<String, String[]>();
            String [] studies = studiesUIDString.split(";");
            studyMap.put("cGr", studiesUIDString.split(";"));
            getpbsToolbox.collectAndCheckStudiesToOpen(session,studyMap);
            
          }
        }

        HashMap<String, String[]> params = new HashMap<String, String[]>();

        // A non-empty update view-session id is passed to sendResponse as ViewSessionID together
        // with Update="true"; with an empty id, params stays empty.
        if( ! updateViewSessionId.isEmpty() )
        {
          params.put( "ViewSessionID", new String[]{updateViewSessionId} );
          params.put( "Update", new String[]{"true"} );
        }

        boolean addNotLoadedStudiesInfo = false;
        GetpbsToolbox.PbsWriterJSON pbsJSON = null;
        GetpbsToolbox.PbsWriter writer;
        // Only the exact, case-sensitive format "JSON" selects the JSON writer and enables the
        // extra not-loaded-studies info; every other value, including "", yields the text writer.
        if( format.equals("JSON"))
        {
          pbsJSON = new GetpbsToolbox.PbsWriterJSON();
          writer = pbsJSON;
          addNotLoadedStudiesInfo = true;
        } else {
          writer = new GetpbsToolbox.PbsWriterText();
        }
        List<String> studies;
          // sendResponse writes the PBS into the chosen writer and returns the UIDs of the studies
          // it included; this list drives both the not-loaded step and the cache map below.
          studies = getpbsToolbox.sendResponse(params, session, null, writer);
  
        // Only the JSON path adds information about studies that are not among the included ones;
        // the HashSet gives addNotLoadedStudies the included UIDs for lookup.
        if( pbsJSON != null )
        {
          getpbsToolbox.addNotLoadedStudies(session, pbsJSON.getJSON(), new HashSet(studies) );
        }
  
        // For each included study, createDirectory on the CACHE repository yields that study's
        // cache directory, and the viewer receives these paths in cacheMap keyed by study UID.
        Map<String, String> cacheMap = new HashMap<String, String>();
        for( String study : studies )
        {
          cacheMap.put(study, StudyRepositoryWrapper.createDirectory( mellevex.repohandler.Repository.CACHE, study, false ));
        }
        // toPBSString serialises whatever the writer collected, JSON or text, into the single pbs
        // field.
        reply = PbsResponse.newBuilder().setPbs(writer.toPBSString()).putAllCacheMap(cacheMap).build();
      } catch( Exception ex ) {

        // The reply still completes normally after the error is logged, so a caller detects
        // failure only by the empty pbs string.
        Helper.defaultCatch(ex);
        reply = PbsResponse.newBuilder().setPbs("").build();
      }

      responseObserver.onNext( reply );
      responseObserver.onCompleted();
    } 

  /**
   * Resolves where a study lives in the repository selected by repo, optionally through the
   * creating variant. Status starts at -1 and location at "", and both keep those values if the
   * lookup throws, so a reply of -1 with an empty location results from an exception here.
   */
  @Override
  public void getStudyLocation(StudyLocationRequest request, StreamObserver<StudyLocationResponse> responseObserver)
  {

    boolean bCreateIfMissing = request.getCreateIfMissing();
    int repoId = request.getRepo();
    String studyUID = request.getStudyUID();
    String location = "";
    int status = -1;

    try
    {
      // createIfMissing chooses createDirectoryWithStat over getLocationWithStat; both return a
      // ResourceLocationResult whose m_location and m_status are copied unchanged into the reply.
      if( bCreateIfMissing )
      {
        ResourceLocationResult res = StudyRepositoryWrapper.createDirectoryWithStat( mellevex.repohandler.Repository.getById(repoId), studyUID, false );
        location = res.m_location;
        status = res.m_status;
      } else {
        ResourceLocationResult res = StudyRepositoryWrapper.getLocationWithStat(mellevex.repohandler.Repository.getById(repoId), studyUID );
        location = res.m_location;
        status = res.m_status;
      }
    } catch (Exception ex) {

      Helper.ERRORLOG("GRPC getStudyLocation: " + ex.getMessage());

    }

    StudyLocationResponse reply = StudyLocationResponse.newBuilder().setStatus(status).setLocation(location).build();
    responseObserver.onNext( reply );
    responseObserver.onCompleted();

  }

  /**
   * Returns the session user's viewer profile as XML for the given viewer version. An empty string
   * comes back both when XmlRoutines yields no RootConfig and when the session lookup or rendering
   * throws, so the client cannot tell these cases apart.
   */
  @Override
  public void getViewerUserProfile(GetViewerUserProfileRequest request, StreamObserver<GetViewerUserProfileResponse> responseObserver)
  {

    String strProfileData = "";
    String sessionId = request.getSessionId();
    String viewerVersion = request.getViewerVersion();

    try
    {
      UserManagerFacade userManager =
        (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
      Session session = userManager.getSessionById(sessionId);

      RootConfig rootConfig = XmlRoutines.getXml(session,viewerVersion);
      
      if( rootConfig != null )
      {
        strProfileData += rootConfig.getXMLValue(false, true);
      }

    } catch (Exception ex) {

      Helper.ERRORLOG("GRPC getViewerUserProfile: " + ex.getMessage());

    }

    GetViewerUserProfileResponse reply = GetViewerUserProfileResponse.newBuilder().setViewerUserProfile(strProfileData).build();
    responseObserver.onNext( reply );
    responseObserver.onCompleted();

  }

  /**
   * Saves the user's viewer profile with an optimistic check. A non-empty checksum must match the
   * checksum of the user part currently stored on the server; otherwise nothing is written and the
   * reply carries "Checksum mismatch". An empty checksum skips the check and the profile is
   * overwritten. On success the reply carries a checksum of the saved data.
   */
  @Override
  public void setViewerUserProfile(SetViewerUserProfileRequest request, StreamObserver<SetViewerUserProfileResponse> responseObserver)
  {

    String sessionId = request.getSessionId();
    String profileData = request.getViewerUserProfile();
    String checksum = request.getChecksum();
    boolean success = false;
    String errorMessage = "";
    String newChecksum = "";

    try
    {
        UserManagerFacade userManager =
            (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
        Session session = userManager.getSessionById(sessionId);

        boolean bChecksumMismatch = false;
        // Example: a client loads the profile with checksum C and later saves with C. If someone
        // else saved in between, the stored user part now hashes to C', equals(C, C') is false,
        // and the save is refused.
        if( ! checksum.isEmpty() )
        {
          // Check stored profile against checksum
          String profileUserPart = XmlRoutines.getViewerProfileUserPart( session );
          String serverChecksum = ChecksumToolbox.createChecksumHexString( profileUserPart );
          if( ! ChecksumToolbox.equals( checksum, serverChecksum ) )
          {
              Helper.ERRORLOG("Viewer profile save attempt failed with checksum mismatch error. UserId=" + session.getUser().getUserId() + " SessionId=" + sessionId );
              errorMessage = "Checksum mismatch";
              success = false;
              bChecksumMismatch = true;
          }
        }

        // The returned checksum covers profileData plus a trailing newline, not the raw request
        // text; the profile is then written for the session's user id as UserType.USER.
        if( ! bChecksumMismatch )
        {
          // save profile
          newChecksum = ChecksumToolbox.createChecksumHexString( profileData + "\n" );
          // newChecksum is already set when this write runs, so if the write throws, the reply has
          // success=false but still carries the new checksum.
          ProfileReader.write(UserType.USER, session.getUser().getUserId(), profileData );
          success = true;
        }
    } catch (Exception ex) {

      Helper.ERRORLOG("GRPC getViewerUserProfile: " + ex.getMessage());

    }

    SetViewerUserProfileResponse reply = SetViewerUserProfileResponse.newBuilder().setSuccess(success).setErrorMessage(errorMessage).setChecksum(newChecksum).build();
    responseObserver.onNext( reply );
    responseObserver.onCompleted();

  }

  /**
   * Hands a DICOM file already present on this server's file system to the study studyUID through
   * a PutDicomFileCall invoked with RMISubstitute in the session's context. success is true only
   * when that call returns a non-null fingerprint.
   */
  @Override
  public void uploadDICOM(UploadDICOMRequest request, StreamObserver<UploadDICOMResponse> responseObserver)
  {

    String sessionId = request.getSessionId();
    String studyUID = request.getStudyUID();
    String modality = request.getModality();
    String sopIUID = request.getSopIUID();
    String fileName = request.getFileName();
    boolean success = false;

    try
    {
      UserManagerFacade userManager =
          (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
      Session session = userManager.getSessionById(sessionId);
  
      String result = null;
      // This inner block catches Throwable, so even Errors from the remote call are logged and end
      // as success=false instead of leaving the handler.
      try {
        
        // createContext(session) binds the remote call to the caller's session; the null second
        // argument is passed as it stands.
        RmiObjectFingerprint rof =
            RMISubstitute.invokeThere(RMISubstitute.createContext(session), null, new PutDicomFileCall(studyUID,fileName));

        if( rof == null )
        {
          // result only holds a message for the log; it is not sent back to the caller.
          result = "StudyToolbox.putDicomFile() returned null";
          Helper.ERRORLOG(result);
        } else {

          success = true;

          // After a successful put the local file is removed; File.delete's boolean result is not
          // checked, so success does not depend on the removal.
          new File(fileName).delete();
        }

    } catch( Throwable th ) {
        result = "StudyToolbox.putDicomFile() exception";
        Helper.ERRORLOG(result);
        Helper.defaultCatch(th);
    }

  } catch (Exception ex) {

    Helper.ERRORLOG("GRPC uploadDICOM: " + ex.getMessage());

  }
  
  UploadDICOMResponse reply = UploadDICOMResponse.newBuilder().setSuccess(success).build();
  responseObserver.onNext( reply );
  responseObserver.onCompleted();

  }

  /**
   * Returns the XML list of the session user's profile backups. success is true only when both the
   * session lookup and getBackupListXml complete without an exception, and profileList is ""
   * otherwise.
   */
  @Override
  public void getProfileList(GetProfileListRequest request, StreamObserver<GetProfileListResponse> responseObserver)
  {
    String profileListData = "";
    String sessionId = request.getSessionId();
    boolean success = false;
    
    try
    {
      UserManagerFacade userManager =
          (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
      Session session = userManager.getSessionById(sessionId);
  
      profileListData = userManager.getBackupListXml(session.getEnvelope(), session.getUser().getUserId(), false);
      success = true;

    } catch (Exception ex) {

      Helper.ERRORLOG("GRPC getProfileList: " + ex.getMessage());

    }
  
    GetProfileListResponse reply = GetProfileListResponse.newBuilder().setProfileList(profileListData).setSuccess(success).build();
    responseObserver.onNext( reply );
    responseObserver.onCompleted();

  }

  /**
   * Restores the backup backupId for the session user, passing the session's envelope to the user
   * manager; success only reflects whether restoreBackup returned without throwing.
   */
  @Override
  public void restoreProfile(RestoreProfileRequest request, StreamObserver<RestoreProfileResponse> responseObserver)
  {

    String sessionId = request.getSessionId();
    String backupId = request.getBackupId();
    boolean success = false;
    
    try
    {
        UserManagerFacade userManager =
            (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
        Session session = userManager.getSessionById(sessionId);
        
        userManager.restoreBackup(session.getEnvelope(), session.getUser().getUserId(), backupId);
        success = true;

    } catch (Exception ex) {

      Helper.ERRORLOG("GRPC restoreProfile: " + ex.getMessage());

    }
    
    RestoreProfileResponse reply = RestoreProfileResponse.newBuilder().setSuccess(success).build();
    responseObserver.onNext( reply );
    responseObserver.onCompleted();

  }

  /**
   * Stores the backup backupId as a custom backup with the given description for the session user;
   * success is false if any step throws.
   */
  @Override
  public void saveProfile(SaveProfileRequest request, StreamObserver<SaveProfileResponse> responseObserver)
  {

    String sessionId = request.getSessionId();
    String backupId = request.getBackupId();
    String description = request.getDescription();
    boolean success = false;
    
    try
    {
        UserManagerFacade userManager =
            (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
        Session session = userManager.getSessionById(sessionId);
        
        userManager.saveBackupAsCustom(session.getEnvelope(), session.getUser().getUserId(), backupId, description);
        success = true;

    } catch (Exception ex) {

      Helper.ERRORLOG("GRPC saveProfile: " + ex.getMessage());

    }
    
    SaveProfileResponse reply = SaveProfileResponse.newBuilder().setSuccess(success).build();
    responseObserver.onNext( reply );
    responseObserver.onCompleted();

  }

  /**
   * Deletes the custom backup backupId for the session user; as with the other profile calls, a
   * failure is only logged and reported as success=false.
   */
  @Override
  public void deleteProfile(DeleteProfileRequest request, StreamObserver<DeleteProfileResponse> responseObserver)
  {

    String sessionId = request.getSessionId();
    String backupId = request.getBackupId();
    boolean success = false;

    try
    {
        UserManagerFacade userManager =
            (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
        Session session = userManager.getSessionById(sessionId);

        userManager.deleteCustomBackup(session.getEnvelope(), session.getUser().getUserId(), backupId);
        success = true;

    } catch (Exception ex) {

      Helper.ERRORLOG("GRPC deleteProfile: " + ex.getMessage());

    }

    DeleteProfileResponse reply = DeleteProfileResponse.newBuilder().setSuccess(success).build();
    responseObserver.onNext( reply );
    responseObserver.onCompleted();

  }

  /**
   * Keep-alive call from an open viewer. refresh updates the session's last-seen time; unless
   * touchOnly is set, doActivitySignChecks receives the view session id, refresh flag, viewer
   * version and study map and may fill params, which go back as key/value pairs. With
   * touchOnly=true and refresh=false the call only resolves the session id and reports whether
   * that worked.
   */
  @Override
  public void activitySign(ActivitySignRequest request, StreamObserver<ActivitySignResponse> responseObserver)
  {

    String sessionId = request.getSessionId();
    String viewSessionId = request.getViewSessionId();
    String viewerVersion = request.getViewerVersion();
    boolean refresh = request.getRefresh();
    boolean touchOnly = request.getTouchOnly();
    Map<String, String> studies = request.getStudiesMap();
    // TreeMap keeps params sorted by key; entries added before an exception are still returned,
    // because the map is sent whatever success is.
    Map<String,String> params = new TreeMap<String,String>();
    boolean success = false;
    
    try
    {
      UserManagerFacade userManager =
            (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
      Session session = userManager.getSessionById(sessionId);
  
      // updateLastSeen uses the id held by the resolved Session rather than the raw request
      // string.
      if( refresh ) {
        // only the last seen time of the session is updated here
        userManager.updateLastSeen(session.getSessionId());
      }
  
      if(!touchOnly)
      {
        ViewSessionProps.doActivitySignChecks(session, viewSessionId, refresh, viewerVersion, studies, params);
      }
      success = true;
      
    } catch( SessionException se ) {
      
      // A SessionException thrown anywhere in the try block ends with success=false and, unlike
      // other exceptions, is not logged.
      success = false;

    } catch (Exception ex) {

      Helper.ERRORLOG("GRPC activitySign: " + ex.getMessage());

    }

    ActivitySignResponse.Builder builder = ActivitySignResponse.newBuilder();
    builder.setSuccess(success);
    builder.putAllParams(params);

    responseObserver.onNext( builder.build() );
    responseObserver.onCompleted();

  }

  /**
   * Reads the reports of each requested study and returns their interpretations as key/value
   * items. Studies are handled in request order; the first failure stops the loop and sets
   * success=false, and the reply still carries the studies collected before it.
   */
  @Override
  public void getReports(GetReportsRequest request, StreamObserver<GetReportsResponse> responseObserver)
  {

    String sessionId = request.getSessionId();
    List<String> studyList = request.getStudiesList();
    List<ReportStudyData> listKI = new ArrayList<>();
    List<String> listKeywords = request.getKeywordsList();
    boolean success = false;
    
    try
    {
      UserManagerFacade userManager =
            (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
      Session session = userManager.getSessionById(sessionId);
    
      for (String studyUID : studyList)
      {
        int res = 0;
        try
        {
            Properties results = new Properties();
            Vector<Properties> interpretations = new Vector<>();
            Vector<Properties> externals = new Vector<>();
    
            // parseReport fills interpretations with one Properties object per interpretation;
            // results and externals are filled as well, but only interpretations reach the reply.
            // res is the parse status, checked only after the study is added.
            res = ReportToolbox.parseReport( session, studyUID, false,
                results, interpretations, externals );

            ReportStudyData.Builder studyData = ReportStudyData.newBuilder();
            studyData.setStudyUID(studyUID);
            for( int idx=0; idx < interpretations.size(); ++idx )
            {
              // The interpretation id is the position in the vector: the first interpretation is
              // 0, the second 1.
              ReportData.Builder reportDataBuilder = ReportData.newBuilder().setInterpretationId(idx);
              Properties dataSet = interpretations.get(idx);
              // With no keywords every property of the interpretation is returned; with keywords
              // only the listed keys that exist are returned, in keyword order. Example: keywords
              // [A, B] against an interpretation holding only A=x gives the single item A=x.
              // Entries with a null value are skipped on both paths.
              if( listKeywords.isEmpty())
              {
                for(Map.Entry<Object,Object> item : dataSet.entrySet())
                {
                  String key = (String)item.getKey();
                  String value = (String)item.getValue();
                  if( value != null )
                  {
                    ReportItem reportItem = ReportItem.newBuilder().setKey(key).setValue(value).build();
                    reportDataBuilder.addData(reportItem);
                  }
                }
              } else {
                for(String key : listKeywords)
                {
                  String value = dataSet.getProperty(key);
                  if( value != null )
                  {
                    ReportItem reportItem = ReportItem.newBuilder().setKey(key).setValue(value).build();
                    reportDataBuilder.addData(reportItem);
                  }
                }
              }
              studyData.addReportData(reportDataBuilder.build());
            }

            listKI.add(studyData.build());

        } catch (IOException | InterruptedException e)
        {
            // I/O and interruption failures from parsing are rethrown through
            // EPException.generalError(), which the outer EPException handler turns into
            // success=false.
            throw EPException.generalError();
        }

        // Only a status above 1 counts as an error, so 0, 1 and negative values pass. Because this
        // check comes after listKI.add, the failing study's data is already in the reply.
        if (res != 1 && res > 0) {
            throw new IMGeneralException("An error occurred while reading report", "cases/index.jsp",
                "Error reading report", null);
        }
      }
      // success becomes true only after every study was parsed with an acceptable status. Only
      // IMGeneralException and EPException are caught below; other exceptions leave the handler.
      success = true;
    } catch (IMGeneralException e) {

      success = false;
      Helper.ERRORLOG("GRPC getReports: " + e.getMessage());

    } catch (EPException e) {

      success = false;
      Helper.ERRORLOG("GRPC getReports: " + e.getMessage());

    }

    // The collected study data is sent on both success and failure, so a partial list with
    // success=false means the studies after the last entry were not read.
    GetReportsResponse.Builder builder = GetReportsResponse.newBuilder();
    builder.setSuccess(success);
    for( ReportStudyData dataKI : listKI )
    {
      builder.addData(dataKI);
    }

    responseObserver.onNext( builder.build() );
    responseObserver.onCompleted();

  }
  /**
   * Runs the MapObjectTable command for the study in-process; the reply's result is false when the
   * command throws. Most handlers below follow the same pattern: build the command, call runLocal,
   * reply.
   */
  @Override
  public void mapObjectTable(MapObjectsRequest request,
      StreamObserver<MapObjectsResponse> responseObserver)
  {
    String study = request.getStudy();
    logger.debug("MapObjectTable request received for " + study);
    Boolean result = Boolean.FALSE;
    try {
      MapObjectTable mot = new MapObjectTable(study);
      result = mot.runLocal();
    } catch( Exception ex ) {
      logger.catching(ex);
    }

    MapObjectsResponse response = MapObjectsResponse.newBuilder().setResult(result).build();
    responseObserver.onNext( response );
    responseObserver.onCompleted();
  }

  /**
   * Runs UnmapObjectTable for the study with the requested timeout passed unchanged; an exception
   * yields result=false.
   */
  @Override
  public void unmapObjectTable(UnmapObjectsRequest request,
      StreamObserver<UnmapObjectsResponse> responseObserver)
  {
    String study = request.getStudy();
    int timeout = request.getTimeout();
    logger.debug("UnmapObjectTable request received for " + study + " timeout " + timeout);
    Boolean result = Boolean.FALSE;
    try {
      UnmapObjectTable umot = new UnmapObjectTable(study, timeout);
      result = umot.runLocal();
    } catch( Exception ex ) {
      logger.catching(ex);
    }

    UnmapObjectsResponse response = UnmapObjectsResponse.newBuilder().setResult(result).build();
    responseObserver.onNext( response );
    responseObserver.onCompleted();
  }

  /**
   * Re-runs processing for a whole study through the Reheat command, with delete mode,
   * preserve-times flag and relative priority taken from the request and its script context.
   */
  @Override
  public void reheat(ReheatRequest request,
      StreamObserver<ReheatResponse> responseObserver)
  {
    String study = request.getStudy();
    boolean preserveTimes = request.getPreserveTimes();
    int relPri = request.getScriptContext().getRelativePriority();
    // The delete mode is parsed outside the try block, and the request string must match a
    // ReheatDeleteMode constant name exactly; otherwise valueOf throws IllegalArgumentException
    // out of the handler instead of producing result=false.
    ReheatDeleteMode dm = ReheatDeleteMode.valueOf(request.getDeleteMode());

    logger.debug("Reheat request received for " + study);
    Boolean result = Boolean.FALSE;
    try {
      Reheat reprocess = new Reheat(study, preserveTimes, relPri, dm);
      // Protobuf string fields are "" when unset, so empty job, sub-job and job-info values are
      // turned into null before they reach the command.
      reprocess.setJobid(request.getScriptContext().getJobId().isEmpty() ? null : request.getScriptContext().getJobId());
      reprocess.setSubjobid(request.getScriptContext().getSubJobId().isEmpty() ? null : request.getScriptContext().getSubJobId());
      reprocess.setJobInfo(request.getScriptContext().getJobInfo().isEmpty() ? null : request.getScriptContext().getJobInfo());
      result = reprocess.runLocal();
    } catch( Exception ex ) {
      logger.catching(ex);
    }

    ReheatResponse response = ReheatResponse.newBuilder().setResult(result).build();
    responseObserver.onNext( response );
    responseObserver.onCompleted();
  }

  /**
   * Reprocesses one object of a study through ReheatImg, passing study, object, tag, frame, the
   * preserve-times and cold-mode flags, relative priority, executor user, modality and patient
   * name.
   */
  @Override
  public void reheatImage(ReheatImageRequest request,
      StreamObserver<ReheatImageResponse> responseObserver)
  {

    String study = request.getStudy();
    String object = request.getObject();
    String tag = request.getTag();
    int frame = request.getFrame();
    boolean preserveTimes = request.getPreserveTimes();
    int relPri = request.getScriptContext().getRelativePriority();
    String executorUserId = request.getExecutorUserId();
    String modality = request.getModality();
    String patientName = request.getPatientName();
    boolean coldMode = request.getColdMode();

    logger.debug("ReheatImage request received for " + study + " " + object);
    Boolean result = Boolean.FALSE;
    try {
      // The constructor order differs from the order the fields are read: coldMode comes directly
      // after preserveTimes and before relPri.
      ReheatImg reprocess = new ReheatImg( study, object, tag, frame, preserveTimes, coldMode, relPri, executorUserId, modality, patientName); 
      // The script context is mapped as in reheat, with empty strings becoming null.
      reprocess.setJobid(request.getScriptContext().getJobId().isEmpty() ? null : request.getScriptContext().getJobId());
      reprocess.setSubjobid(request.getScriptContext().getSubJobId().isEmpty() ? null : request.getScriptContext().getSubJobId());
      reprocess.setJobInfo(request.getScriptContext().getJobInfo().isEmpty() ? null : request.getScriptContext().getJobInfo());
      result = reprocess.runLocal();
    } catch( Exception ex ) {
      logger.catching(ex);
    }

    ReheatImageResponse response = ReheatImageResponse.newBuilder().setResult(result).build();
    responseObserver.onNext( response );
    responseObserver.onCompleted();
  }

  /**
   * Runs the Reindex command for the study under the caller's session, converted from ICSession;
   * result=false if it throws.
   */
  @Override
  public void reindex(ReindexRequest request,
      StreamObserver<ReindexResponse> responseObserver)
  {
    ICSession session = request.getSession();
    String study = request.getStudy();

    logger.debug("Reindex request received for " + study);
    Boolean result = Boolean.FALSE;
    try {
      Reindex reindex = new Reindex(ICCommand.ic2Session(session), study);
      result = reindex.runLocal();
    } catch( Exception ex ) {
      logger.catching(ex);
    }

    ReindexResponse response = ReindexResponse.newBuilder().setResult(result).build();
    responseObserver.onNext( response );
    responseObserver.onCompleted();
  }


  /**
   * Counts live tasks per study: the repeated UID field is copied into an array sized by
   * getStudyUIDCount and passed to StudyTaskCount, whose map from study UID to count is returned
   * as numTasks.
   */
  @Override
  public void liveTasksByStudies(LiveTasksByStudiesRequest request,
      StreamObserver<LiveTasksByStudiesResponse> responseObserver)
  {
  
    Map<String, Integer> res = null;
    try {
      StudyTaskCount stc = new StudyTaskCount( request.getStudyUIDList().toArray(new String[request.getStudyUIDCount()]));
      res = stc.runLocal();
    } catch( Exception ex ) {
      logger.catching(ex);
    }

    LiveTasksByStudiesResponse response = LiveTasksByStudiesResponse.newBuilder().putAllNumTasks(res).build();
    responseObserver.onNext( response );
    responseObserver.onCompleted();
  }
  
  /**
   * Returns the current job information as a Java-serialised JobInfo in a bytes field, so the
   * client must read it back with ObjectInputStream against a compatible JobInfo class. If
   * fetching or serialising fails, the field is ByteString.EMPTY.
   */
  @Override
  public void getJobsGood(GetJobsGoodRequest request,
      StreamObserver<GetJobsGoodResponse> responseObserver)
  {
    logger.debug("Reindex request received for ");
    JobInfo result = null;
    byte[] buffer = null;
    try {
      GetJobs gj = new GetJobs();
      result = gj.runLocal();

      // The byte stream starts with a 65536-byte buffer and grows as needed; try-with-resources
      // closes both streams.
      try( ByteArrayOutputStream os = new ByteArrayOutputStream(65536);
           ObjectOutputStream oos = new ObjectOutputStream(os))
      {
        oos.writeObject(result);
        buffer = os.toByteArray();
      }

    } catch( Exception ex ) {
      logger.catching(ex);
    }

    // An empty ByteString signals failure to the client; copyFrom copies the serialised bytes into
    // the immutable ByteString.
    ByteString ji = ByteString.EMPTY;
    if( buffer != null )
    {
       ji = ByteString.copyFrom(buffer);
    }

    GetJobsGoodResponse response = GetJobsGoodResponse.newBuilder().setJobInfoObjectStream(ji).build();
    responseObserver.onNext( response );
    responseObserver.onCompleted();
  }

  /**
   * Deletes the job jobid through the DeleteJob command; result=false if it throws.
   */
  @Override
  public void deleteJob(DeleteJobRequest request,
      StreamObserver<DeleteJobResponse> responseObserver)
  {
     String jobid = request.getJobid();

    logger.debug("deleteJob request received for " + jobid);
    Boolean result = Boolean.FALSE;
    try {
      DeleteJob dj = new DeleteJob(jobid);
      result = dj.runLocal();
    } catch( Exception ex ) {
      logger.catching(ex);
    }

    DeleteJobResponse response = DeleteJobResponse.newBuilder().setResult(result).build();
    responseObserver.onNext( response );
    responseObserver.onCompleted();
  }

  /**
   * Deletes one sub-job of a job through DeleteSubJob; only the job id appears in the log line.
   */
  @Override
  public void deleteSubJob(DeleteSubJobRequest request,
      StreamObserver<DeleteSubJobResponse> responseObserver)
  {
     String jobid = request.getJobid();
     String subjobid = request.getSubjobid();

    logger.debug("deleteSubJob request received for " + jobid);
    Boolean result = Boolean.FALSE;
    try {
      DeleteSubJob dj = new DeleteSubJob(jobid, subjobid);
      result = dj.runLocal();
    } catch( Exception ex ) {
      logger.catching(ex);
    }

    DeleteSubJobResponse response = DeleteSubJobResponse.newBuilder().setResult(result).build();
    responseObserver.onNext( response );
    responseObserver.onCompleted();
  }

  /**
   * Suspends a job or sub-job through SuspendJob, passing both ids unchanged, including empty
   * ones.
   */
  @Override
  public void suspendJob(SuspendJobRequest request,
      StreamObserver<SuspendJobResponse> responseObserver)
  {
     String jobid = request.getJobid();
     String subjobid = request.getSubjobid();

    logger.debug("SuspendJob request received for job:" + jobid + " subjob:" + subjobid);
    Boolean result = Boolean.FALSE;
    try {
      SuspendJob dj = new SuspendJob(jobid, subjobid);
      result = dj.runLocal();
    } catch( Exception ex ) {
      logger.catching(ex);
    }

    SuspendJobResponse response = SuspendJobResponse.newBuilder().setResult(result).build();
    responseObserver.onNext( response );
    responseObserver.onCompleted();
  }


  /**
   * Schedules the job and sub-job through ScheduleJob; result=false when the command throws.
   */
  @Override
  public void scheduleJob(ScheduleJobRequest request,
      StreamObserver<ScheduleJobResponse> responseObserver)
  {
     String jobid = request.getJobid();
     String subjobid = request.getSubjobid();

    logger.debug("ScheduleJob request received for " + jobid);
    Boolean result = Boolean.FALSE;
    try {
      ScheduleJob dj = new ScheduleJob(jobid, subjobid);
      result = dj.runLocal();
    } catch( Exception ex ) {
      logger.catching(ex);
    }

    ScheduleJobResponse response = ScheduleJobResponse.newBuilder().setResult(result).build();
    responseObserver.onNext( response );
    responseObserver.onCompleted();
  }

  /**
   * Changes the relative priority of a job or sub-job through ChangeRelPri, with relpri passed
   * unchanged.
   */
  @Override
  public void changeRelPri(ChangeRelPriRequest request,
      StreamObserver<ChangeRelPriResponse> responseObserver)
  {
     String jobid = request.getJobid();
     String subjobid = request.getSubjobid();
     int relpri = request.getRelpri();

    logger.debug("ChangeRelPri request received for " + jobid);
    Boolean result = Boolean.FALSE;
    try {
      ChangeRelPri dj = new ChangeRelPri(jobid, subjobid, relpri);
      result = dj.runLocal();
    } catch( Exception ex ) {
      logger.catching(ex);
    }

    ChangeRelPriResponse response = ChangeRelPriResponse.newBuilder().setResult(result).build();
    responseObserver.onNext( response );
    responseObserver.onCompleted();
  }

  /**
   * Adds a task by handing the whole request to AddTask. There is no try block here, so an
   * exception from the command leaves the handler without a reply message.
   */
  @Override
  public void addTask(AddTaskRequest request,
      StreamObserver<AddTaskResponse> responseObserver)
  {
    Boolean res = (new AddTask(request)).runLocal();
    // This response has an error flag rather than a result, so it carries the inverse: runLocal
    // returning true gives error=false.
    AddTaskResponse response = AddTaskResponse.newBuilder().setError(! res).build();
    responseObserver.onNext( response );
    responseObserver.onCompleted();
  }

  /**
   * Starts storescp registration processing for one received file: the request fields, including
   * the script context, are copied into a StartStorescpReg command before runLocal. Only runLocal
   * is inside the try; the setters run first and unguarded.
   */
  @Override
  public void startStorescpReg(StorescpRegRequest request, StreamObserver<StorescpRegResponse> responseObserver)
  {

    logger.debug("startStorescpReg request received");
    logger.debug("startStorescpReg " + request.getStudy() + "/" + request.getFile() + "/" + request.getMount() + "/" + request.getHash() );
    StartStorescpReg starter = new StartStorescpReg();
    starter.setStudy(request.getStudy() );
    starter.setFile(request.getFile() );
    // Some names differ between request and command: regMode feeds setReindexMode and editData
    // feeds setEditChanges.
    starter.setReindexMode(request.getRegMode() );
    starter.setTempFile(request.getTempFile() );
    starter.setMount( request.getMount() );
    starter.setHash( request.getHash() );
    starter.setRunMode( request.getRunMode() );
    starter.setDoubleCheck( request.getDoubleCheck() );
    starter.setFromObsolete( request.getFromObsolete() );
    starter.setPixels( request.getPixels());
    starter.setEditChanges( request.getEditData() );
    starter.setStudyDate( request.getStudyDate() );
    starter.setSenderDevice( request.getSenderDevice() );
    starter.setSenderIP( request.getSenderIP() );
    starter.setSenderAE( request.getSenderAE() );
    // Unlike reheat, the script context's job, sub-job, job-info and child ids pass through as
    // they arrive, so an unset value reaches the command as "".
    starter.setDelta( request.getScriptContext().getDelta() );
    starter.setJobId( request.getScriptContext().getJobId() );
    starter.setSubJobId( request.getScriptContext().getSubJobId() );
    starter.setJobInfo( request.getScriptContext().getJobInfo() );
    starter.setChildId( request.getScriptContext().getChildId() );
    starter.setRelativePriority( request.getScriptContext().getRelativePriority() );
    starter.setWormhole(request.getWormhole());

    Boolean result = Boolean.FALSE;
    try {
      result = starter.runLocal();
    } catch( Exception ex ) {
      logger.catching(ex);
    }

    StorescpRegResponse response = StorescpRegResponse.newBuilder().setResult(result).build();
    responseObserver.onNext( response );
    responseObserver.onCompleted();
  }

  /**
   * Returns a text dump of the DICOM file at the requested path, produced in-process by the
   * GetDicomDump command.
   */
  @Override
  public void getDicomDump(GetDicomDumpRequest request, StreamObserver<GetDicomDumpResponse> responseObserver) {

    logger.debug("getDicomDump request received");

    String dump = null;
    try {
      dump = new GetDicomDump(request.getFile()).runLocal();
    } catch( Exception ex ) {
      logger.catching(ex);
    }
    GetDicomDumpResponse response = GetDicomDumpResponse.newBuilder().setDump(dump).build();
    responseObserver.onNext( response );
    responseObserver.onCompleted();
   }

    /**
     * Runs ProcessDicom for one object of a study, with frame number and prefix passed unchanged;
     * the primitive result stays false on exception.
     */
    @Override
    public void processDicom(ProcessDicomRequest request, StreamObserver<ProcessDicomResponse> responseObserver) {

      logger.debug("processDicom request received");

      boolean result = false;
      try {
        result = new ProcessDicom(request.getStudy(), request.getObject(), request.getFramenum(), request.getPrefix()).runLocal();
      } catch( Exception ex ) {
        logger.catching(ex);
      }
      ProcessDicomResponse response = ProcessDicomResponse.newBuilder().setResult(result).build();
      responseObserver.onNext( response );
      responseObserver.onCompleted();
     }

    /**
     * Imports DICOM media from a directory through ImportDicomMedia, passing the user, the study
     * list, the directory name and the delete-directory flag.
     */
    @Override
    public void importDicomMedia(ImportDicomMediaRequest request, StreamObserver<ImportDicomMediaResponse> responseObserver) {

      logger.debug("importDicomMedia request received");

      String message = null;
      try {
        message = new ImportDicomMedia(request.getUser(), request.getStudyList(), request.getDirName(), request.getDeleteDirectory()).runLocal();
      } catch( Exception ex ) {
        logger.catching(ex);
      }
      ImportDicomMediaResponse.Builder builder = ImportDicomMediaResponse.newBuilder();
      // Protobuf setters reject null, so the message is set only when the command produced one;
      // otherwise the reply keeps the default empty message.
      if(message != null)
      {
        builder.setMessage(message);
      }
      responseObserver.onNext( builder.build() );
      responseObserver.onCompleted();
     }

    /**
     * Deletes the tasks of one study through DeleteStudyTasks and returns the integer it reports;
     * 0 is also what an exception leaves.
     */
    @Override
    public void deleteStudyTasks(DeleteStudyTasksRequest request, StreamObserver<DeleteStudyTasksResponse> responseObserver) {

      logger.debug("deleteStudyTasks request received");

      Integer result = 0;
      try {
        result = new DeleteStudyTasks(request.getStudy()).runLocal();
      } catch( Exception ex ) {
        logger.catching(ex);
      }
      DeleteStudyTasksResponse response = DeleteStudyTasksResponse.newBuilder().setResult(result).build();
      responseObserver.onNext( response );
      responseObserver.onCompleted();
     }

    /**
     * Restarts the named component through RestartComponent; result=false on exception.
     */
    @Override
    public void componentRestart(ComponentRestartRequest request, StreamObserver<ComponentRestartResponse> responseObserver) {

      logger.debug("componentRestart request received");

      Boolean result = Boolean.FALSE;
      try {
        result = new RestartComponent(request.getComponent()).runLocal();
      } catch( Exception ex ) {
        logger.catching(ex);
      }
      responseObserver.onNext( ComponentRestartResponse.newBuilder().setResult(result).build() );
      responseObserver.onCompleted();
     }

    /**
     * Schedules forwarding of one object (study and file) to a target device, with commit device,
     * delta priority, edit changes and a task context converted from its gRPC form by
     * Utils.grpc2TaskContext. Setters are chained on the command before runLocal.
     */
    @Override
    public void scheduleObjectForward(ScheduleObjectForwardRequest request, StreamObserver<ScheduleObjectForwardResponse> responseObserver) {

      logger.debug("scheduleObjectForward request received");

      Boolean result = false;
      try {
        result = new ScheduleObjectForward().
            setStudy(request.getStudy()).
            setFile(request.getFile()).
            setPbr(request.getPbr()).
            setTargetDevice(request.getTarget()).
            setCommitDevice(request.getCommit()).
            setDeltaPriority(request.getDelta()).
            setEditChanges(request.getEditChanges()).
            setTaskContext(Utils.grpc2TaskContext(request.getTaskContext())).runLocal();
      } catch( Exception ex ) {
        logger.catching(ex);
      }
      responseObserver.onNext( ScheduleObjectForwardResponse.newBuilder().setResult(result).build() );
      responseObserver.onCompleted();
     }

    /**
     * Forwards a whole study to a target device under the caller's session, passing the user, the
     * keep-sending-updates flag, the rule list and the need-log flag; result=false when the
     * command throws.
     */
    @Override
    public void forwardStudy(ForwardStudyRequest request, StreamObserver<ForwardStudyResponse> responseObserver) {

      logger.debug("forwardStudy request received");

      Boolean result = false;
      try {
        result = new ForwardStudy(ICCommand.ic2Session(request.getSession())).
            setStudy(request.getStudy()).
            setTargetDevice(request.getTarget()).
            setUser(request.getUser()).
            setKeepSendingUpdates(request.getKeepSendingUpdate()).
            setRules(request.getRulesList()).
            setNeedLog(request.getNeedLog()).
            setTaskContext(Utils.grpc2TaskContext(request.getTaskContext())).runLocal();
      } catch( Exception ex ) {
        logger.catching(ex);
      }
      responseObserver.onNext( ForwardStudyResponse.newBuilder().setResult(result).build() );
      responseObserver.onCompleted();
     }

    /**
     * Schedules a study forward under the caller's session, passing target, user,
     * keep-sending-updates, the report-only flag and the series and object lists, and returns the
     * job id the command reports.
     */
    @Override
    public void scheduleStudyForward(ScheduleStudyForwardRequest request, StreamObserver<ScheduleStudyForwardResponse> responseObserver) {

      logger.debug("scheduleStudyForward request received");

      String jobId = null;
      try {
        jobId = new ScheduleStudyForward(ICCommand.ic2Session(request.getSession())).
            setStudy(request.getStudy()).
            setTargetDevice(request.getTarget()).
            setUser(request.getUser()).
            setKeepSendingUpdates(request.getKeepSendingUpdate()).
            setReportOnly(request.getReportOnly()).
            setSeries(request.getSeriesList()).
            setObjects(request.getObjectsList()).
            setTaskContext(Utils.grpc2TaskContext(request.getTaskContext())).runLocal();
      } catch( Exception ex ) {
        logger.catching(ex);
      }
      // A null job id, whether from the command or left by an exception, is sent as "", since
      // protobuf setters reject null.
      responseObserver.onNext( ScheduleStudyForwardResponse.newBuilder().setJobid(jobId == null ? "" : jobId).build() );
      responseObserver.onCompleted();
     }

    /**
     * Schedules compression of a study file through ScheduleCompressData with the requested
     * compression, override flag, gain (as gain rate), user and task context.
     */
    @Override
    public void scheduleCompressData(ScheduleCompressDataRequest request, StreamObserver<ScheduleCompressDataResponse> responseObserver) {

      logger.debug("scheduleCompressData request received");

      Boolean result = null;
      try {
        result = new ScheduleCompressData().
            setStudy(request.getStudy()).
            setFile(request.getFile()).
            setCompression(request.getCompression()).
            setOverride(request.getOverride()).
            setGainRate(request.getGain()).
            setUser(request.getUser()).
            setTaskContext(Utils.grpc2TaskContext(request.getTaskContext())).runLocal();
      } catch( Exception ex ) {
        logger.catching(ex);
      }
      responseObserver.onNext( ScheduleCompressDataResponse.newBuilder().setResult(result).build() );
      responseObserver.onCompleted();
     }

    /**
     * Creates media for the caller's session from a list of content items, configured by
     * MediaOptions when they are present, and returns the new media id.
     */
    @Override
    public void createMedia( CreateMediaRequest request, StreamObserver<CreateMediaResponse> responseObserver) {

      logger.debug("createMedia request received");

      String mediaId = null;
      try {
        CreateMedia media = new CreateMedia(ICCommand.ic2Session(request.getSession()));
        // hasOptions checks message-field presence: without options the command keeps its own
        // settings; with them, type, compression, report mode, viewer inclusion with its profile
        // user, and coercion rules are all set.
        if( request.hasOptions() ) {
          MediaOptions options = request.getOptions();
          media.setType(options.getMediaType()).
                setCompression(options.getCompression()).
                setAddReport(options.getReportMode()).
                setAddViewer(options.getAddViewer(),options.getProfileUser()).
                setCoercionRules(options.getCoercionRules());
        }
        List<MediaContentItem> items = request.getItemsList();
        if( items != null) {
          // Each item adds its study, mode and partId to the media in request order.
          for( MediaContentItem item : items ) {
            media.addItem(item.getStudy(),item.getMode(),item.getPartId());
          }
        }
        mediaId = media.runLocal();
      } catch( Exception ex ) {
        logger.catching(ex);
      }
      // good is derived from the id: a null id, from the command or after an exception, gives
      // good=false and an empty mediaId.
      responseObserver.onNext( CreateMediaResponse.newBuilder().
        setGood(mediaId != null).
        setMediaId(mediaId == null ? "" : mediaId).build());
      responseObserver.onCompleted();
     }

    /**
     * Generates a report PDF for a study and user through GenMediaReport; reportPdf is also what
     * the log line names.
     */
    @Override
    public void genMediaReport( GenMediaReportRequest request, StreamObserver<GenMediaReportResponse> responseObserver )
    {
      String reportPdf = request.getReportPdf();
      String study = request.getStudy();
      String user = request.getUser();

      logger.debug("genMediaReport request received for " + reportPdf);

      ReportPdfResult result = null;
      try {
        result = (new GenMediaReport(reportPdf, study, user)).runLocal();
      } catch( Exception ex ) {
        logger.catching(ex);
        // An exception becomes a failed ReportPdfResult carrying the exception message, so the
        // reply below still has a result to read.
        result = new ReportPdfResult(false, ex.getMessage());
      }

      GenMediaReportResponse.Builder response = GenMediaReportResponse.newBuilder();
      response.setSuccess(result.isSuccess());
      // The error field is set only when the result carries a message, since protobuf setters
      // reject null.
      if( result.getErrorMsg() != null )
      {
        response.setError(result.getErrorMsg());
      }
      responseObserver.onNext( response.build() );
      responseObserver.onCompleted();
   
     }
    /**
     * Adds viewer files to a media content directory under the caller's session, for the given
     * PACS, profile user and requesting user; result=false on exception.
     */
    @Override
      public void addMediaViewerFiles(AddMediaViewerFilesRequest request,
          StreamObserver<AddMediaViewerFilesResponse> responseObserver)
      {
 
        String contentDir = request.getContentDir();
        String profileUser = request.getProfileUser();
        String requestingUser = request.getRequestingUser();
        String pacs = request.getPacs();
 
       logger.debug("addMediaViewerFiles request received for " + contentDir + "(" + profileUser +
            "/" + requestingUser + ")" );
 
        ICSession session = request.getSession();
        Boolean result = Boolean.FALSE;

        try {
          result = (new AddViewerFiles(ICCommand.ic2Session(session),
              contentDir,pacs,profileUser,requestingUser)).runLocal();
       } catch( Exception ex ) {
          logger.catching(ex);
        }

       AddMediaViewerFilesResponse response =
            AddMediaViewerFilesResponse.newBuilder().setSuccess(result).build();
        responseObserver.onNext( response );
        responseObserver.onCompleted();
}

}
