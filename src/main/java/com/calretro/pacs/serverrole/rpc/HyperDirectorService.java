/*
 * Server-side handlers for the HyperDirector gRPC service that each server in a farm runs. The
 * nested interceptor copies the caller's IP and the local socket's IP into the gRPC Context, and
 * register and configUpdate read them back to stamp or verify host addresses. register runs only
 * on the Application server: it adds a non-application host to the role configuration and returns
 * the whole role config file. It then passes the service port to a HyperDirectorClient's propagate
 * call. configUpdate runs on the other servers and accepts a new configuration only after its
 * Application host entry accepts the caller's IP. The remaining handlers run local checks, scripts
 * or license and monitor lookups and return their text or counts in a single reply.
 */
package com.calretro.pacs.serverrole.rpc;

import com.calretro.pacs.intracom.cmds.Ping;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.MonitorGraphData;
import com.calretro.pacs.serverrole.CheckerToolbox;
import com.calretro.pacs.serverrole.FarmValidator;
import com.calretro.pacs.serverrole.RemoteDatabase;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.pacs.serverrole.config.HostConfig;
import com.calretro.pacs.serverrole.config.ServerRoleConfig;
import com.calretro.pacs.serverrole.generated.CDFReply;
import com.calretro.pacs.serverrole.generated.CDFRequest;
import com.calretro.pacs.serverrole.generated.CheckIPReply;
import com.calretro.pacs.serverrole.generated.CheckIPRequest;
import com.calretro.pacs.serverrole.generated.CheckLicenseReply;
import com.calretro.pacs.serverrole.generated.CheckMySQLReply;
import com.calretro.pacs.serverrole.generated.CheckMySQLRequest;
import com.calretro.pacs.serverrole.generated.CheckTomcatReply;
import com.calretro.pacs.serverrole.generated.CheckTomcatRequest;
import com.calretro.pacs.serverrole.generated.CtrlRequest;
import com.calretro.pacs.serverrole.generated.EDReply;
import com.calretro.pacs.serverrole.generated.EDRequest;
import com.calretro.pacs.serverrole.generated.Empty;
import com.calretro.pacs.serverrole.generated.HyperDirectorGrpc;
import com.calretro.pacs.serverrole.generated.IntracomReply;
import com.calretro.pacs.serverrole.generated.LicenseReply;
import com.calretro.pacs.serverrole.generated.MonitorGraphCollectorRequest;
import com.calretro.pacs.serverrole.generated.MonitorGraphCollectorResponse;
import com.calretro.pacs.serverrole.generated.MonitorPageParamsResponse;
import com.calretro.pacs.serverrole.generated.MonitorStatCollectorRequest;
import com.calretro.pacs.serverrole.generated.MonitorStatCollectorResponse;
import com.calretro.pacs.serverrole.generated.PluginData;
import com.calretro.pacs.serverrole.generated.RSReply;
import com.calretro.pacs.serverrole.generated.RSRequest;
import com.calretro.pacs.serverrole.generated.RcCommand;
import com.calretro.pacs.serverrole.generated.RcReply;
import com.calretro.pacs.serverrole.generated.RcRequest;
import com.calretro.pacs.serverrole.generated.RegReply;
import com.calretro.pacs.serverrole.generated.RegRequest;
import com.calretro.pacs.serverrole.generated.UpdateRequest;
import com.calretro.pacs.serverrole.generated.ValReply;
import com.calretro.pacs.serverrole.generated.ValRequest;
import com.calretro.pacs.serverrole.generated.VersionReply;
import com.calretro.pacs.services.settings.service.monitor.SettingMonitorToolbox;

import mellevex.exception.IMException;
import mellevex.http.tabs.LicenseInfo;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.ReleaseAndPatchInfo;
import mellevex.license.LicenseToolbox;
import mellevex.license.LicenseValidationInfo;
import mellevex.util.Helper;
import mellevex.util.LockSimpleLocal;
import mellevex.util.RunCommandResult;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Grpc;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

/**
 * Each handler ends its call either with one onError, or with one onNext followed by onCompleted.
 * Handlers that report problems inside a reply field (error, message, exception) still complete
 * normally, so callers must inspect those fields as well as the gRPC status.
 */
public class HyperDirectorService extends HyperDirectorGrpc.HyperDirectorImplBase {

    /**
     * Intercepts incoming calls and adds the clients origin ip address to the context so it can be read from the method's call in
     * {@link HyperDirectorService}.
     */
    public static class MyIpInterceptor implements ServerInterceptor {

        /**
         * Holds the remote peer's IP literal. ORIGIN_IP.get() only yields it while running inside
         * the context built by interceptCall. Without this interceptor in the server chain, the
         * get returns null.
         */
        public static final Context.Key<String> ORIGIN_IP = Context.key("origin");
        /**
         * Holds the IP of the local interface the call arrived on. register uses it to set this
         * server's own primary IP.
         */
        public static final Context.Key<String> LOCAL_IP = Context.key("local");

        /**
         * When the transport supplies both socket addresses, the call is started under a child
         * Context carrying both keys. Contexts.interceptCall keeps that context current during the
         * listener callbacks, and the service methods run inside those callbacks. If either
         * address is missing, the call proceeds without the keys.
         */
        @Override
        public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(
            ServerCall<ReqT, RespT> call,
            Metadata headers,
            ServerCallHandler<ReqT, RespT> next
        ) {
            // Calls without a remote-address attribute skip context enrichment and reach the plain
            // startCall at the end.
            if(call.getAttributes().get(Grpc.TRANSPORT_ATTR_REMOTE_ADDR) != null) {
                Helper.DEBUG("interceptCall arrived 2");
                // The cast requires a TCP-style InetSocketAddress; any other SocketAddress subtype
                // would throw ClassCastException here.
                InetSocketAddress remoteAddress = (InetSocketAddress) call.getAttributes().get(Grpc.TRANSPORT_ATTR_REMOTE_ADDR);
                InetSocketAddress localAddress = (InetSocketAddress) call.getAttributes().get(Grpc.TRANSPORT_ATTR_LOCAL_ADDR);
                if(remoteAddress == null) {
                    Helper.ERRORLOG("Could not get remote address of grpc client");
                    return next.startCall(call, headers);
                }

                if(localAddress == null) {
                    Helper.ERRORLOG("Could not get local address from grpc call");
                    return next.startCall(call, headers);
                }
                Helper.DEBUG("interceptCall arrived 3");
                Context context = Context.current().withValue(ORIGIN_IP, remoteAddress.getAddress().getHostAddress()).withValue(LOCAL_IP, localAddress.getAddress().getHostAddress());
                return Contexts.interceptCall(context, call, headers, next);
            } else {
                Helper.DEBUG("interceptCall arrived 4");
            }
            return next.startCall(call, headers);
        }
    }

    /**
     * Adds a new host to the farm. The steps run in this order: check the local role, parse the
     * host XML, reject Application hosts, stamp the IPs, register, read the role config file, set
     * up DB access for Database hosts, reply, and finally propagate. Only parse failures, role
     * refusals and DB setup failures produce onError.
     */
    @Override
    public void register(RegRequest request, StreamObserver<RegReply> responseObserver) {
        Helper.INFOLOG("Got registration request from " + request.getHostname());
        // Registration is accepted only by a server whose local roles include Application; any
        // other server answers FAILED_PRECONDITION.
        if(!ServerRole.getLocalRoles().contains(Role.Application)) {
            Helper.ERRORLOG("Refusing to register. This call is only valid to Application servers.");
            var status = Status.FAILED_PRECONDITION.withDescription("Cannot register server, " + IMEnvBase.getEnv("SERVERNAME") + " is not an Application server");
            responseObserver.onError(status.asRuntimeException());
            return;
        }

        RegReply reply = null;
        HostConfig toBeRegistered = null;
        try {
            // A malformed XML config throws JAXBException, which the catch below turns into
            // UNKNOWN before anything is registered.
            toBeRegistered = HostConfig.fromXml(request.getLocalConfig());
            // The receiver is already the Application server, so a second host claiming that role
            // is refused.
            if(toBeRegistered.getRoleSet().contains(Role.Application)) {
                Helper.ERRORLOG("Refusing to register. Only one Application server is allowed.");
                var status = Status.FAILED_PRECONDITION.withDescription("Cannot register server, only one Application server is allowed.");
                responseObserver.onError(status.asRuntimeException());
                return;
            }
            // The primary IP comes from the connection rather than the submitted XML, so the
            // stored address is the one this server actually sees the host on.
            toBeRegistered.setPrimaryIpAddress(MyIpInterceptor.ORIGIN_IP.get());
            // The local address the new host reached us on becomes this server's primary IP. It is
            // recorded before ServerRole.register runs.
            ServerRole.setLocalPrimaryIp(MyIpInterceptor.LOCAL_IP.get());
            ServerRole.register(toBeRegistered);
            String config = null;
            // The file is read under the "role_config_file" lock, which serializes the read with
            // other code taking the same lock name. A read failure is only logged and leaves
            // config null.
            try(LockSimpleLocal lock = new LockSimpleLocal("role_config_file", 30000)) {
                config = Files.readString(Paths.get(ServerRole.ROLE_CONFIG_FILE));
            } catch (Exception e) {
                Helper.EXCEPTIONLOG(e);
            }
            reply = RegReply.newBuilder().setConfig(config).build();
        } catch (JAXBException e) {
            Helper.ERRORLOG("Failed to register host '" + request.getHostname() + "'.");
            Helper.EXCEPTIONLOG(e);
            var status = Status.UNKNOWN.withDescription("Failed to register host.");
            responseObserver.onError(status.asRuntimeException());
            return;
        }

        // DB access setup for a Database host runs after ServerRole.register. An SQLException here
        // answers ABORTED, but the registration done above is not undone.
        if(toBeRegistered != null && toBeRegistered.getRoleSet().contains(Role.Database)) {
            try {
                RemoteDatabase.setupRemoteDBAccess();
            } catch (SQLException e) {
                Status status = Status.ABORTED.withCause(e);
                responseObserver.onError(status.asException());
                return;
            }
        }

        // The reply goes out before propagation, so the registering host does not wait for it, and
        // nothing propagate does can change this call's outcome.
        responseObserver.onNext(reply);
        responseObserver.onCompleted();

        // A fresh client is created for each propagation and shut down afterwards. An
        // InterruptedException from shutdown is caught and ignored, and the thread's interrupt
        // status is not restored.
        HyperDirectorClient serverRoleClient = new HyperDirectorClient();
        serverRoleClient.propagate(ServerRole.SERVERROLE_SERVICE_PORT);
        try {
            serverRoleClient.shutdown();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Removes a host by hostname and, if it held the Database role, removes remote DB access. The
     * role set is read first, while the host is still registered. For an unknown hostname rs is
     * null, so only deregistration and propagation take place. The role of the server handling the
     * call is not checked.
     */
    @Override
    public void deregister(RegRequest request, StreamObserver<Empty> responseObserver) {
        Helper.INFOLOG("Deregister request received from host " + request.getHostname());
        Set<Role> rs = ServerRole.getRoleSet(request.getHostname());
        ServerRole.deregister(request.getHostname());

        if(rs != null && rs.contains(Role.Database)) {
            RemoteDatabase.removeRemoteDBAccess();
        }

        responseObserver.onNext(Empty.getDefaultInstance());
        responseObserver.onCompleted();
        HyperDirectorClient serverRoleClient = new HyperDirectorClient();
        serverRoleClient.propagate(ServerRole.SERVERROLE_SERVICE_PORT);
        try {
            serverRoleClient.shutdown();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Accepts a full role configuration pushed by the Application server. The sequence is: refuse
     * on Application servers, parse, verify the sender's IP, apply, then set up the database side
     * for this server's role.
     */
    @Override
    public void configUpdate(UpdateRequest request, StreamObserver<Empty> responseObserver) {
        System.out.println("Got configuration update from the app server");
        String newConfig = request.getConfig();
        if(ServerRole.getLocalRoles().contains(Role.Application)) {
            Helper.ERRORLOG("Refusing to update config: Not allowed on application servers");
            var status = Status.PERMISSION_DENIED.withDescription("Refusing to update config: Not allowed on application servers");
            responseObserver.onError(status.asException());
            return;
        }

        ServerRoleConfig newServerRoleConfig = null;
        try {
            // Bad XML answers INVALID_ARGUMENT before updateConfig, so the current configuration
            // stays in effect.
            newServerRoleConfig = ServerRoleConfig.from(newConfig);
        } catch (JAXBException e) {
            Helper.ERRORLOG("Got bogus roleconfig.xml update from the application server, keeping old one.");
            var status = Status.INVALID_ARGUMENT.withDescription("Got bogus roleconfig.xml update from the application server, keeping old one.");
            responseObserver.onError(status.asException());
            return;
        }

        // The first Application host in the new config is checked against the caller's IP. A false
        // return from setPrimaryIpAddress rejects the update before anything is applied.
        var appConfig = newServerRoleConfig.getHosts(Role.Application).get(0);
        if (!appConfig.setPrimaryIpAddress(MyIpInterceptor.ORIGIN_IP.get())) {
            Helper.ERRORLOG("Refusing to update config: Update request was not send by an application server.");
            var status = Status.PERMISSION_DENIED.withDescription("Refusing to update config: Update request was not send by an application server.");
            responseObserver.onError(status.asException());
            return;
        }

        // The new config is applied before DB setup. An SQLException afterwards answers ABORTED
        // while the new config stays in place.
        ServerRole.updateConfig(newServerRoleConfig);
        // A server holding the Database role sets up the DB server side; every other server sets
        // up access to the remote database.
        if(ServerRole.getLocalRoles().contains(Role.Database)) {
            try {
                RemoteDatabase.setupRemoteDBServer();
            } catch (SQLException e) {
                Status status = Status.ABORTED.withCause(e);
                responseObserver.onError(status.asException());
                return;
            }
        } else {
            try {
                RemoteDatabase.setupRemoteDBAccess();
            } catch (SQLException e) {
                Status status = Status.ABORTED.withCause(e);
                responseObserver.onError(status.asException());
                return;
            }
        }
        responseObserver.onNext(Empty.getDefaultInstance());
        responseObserver.onCompleted();
    }

    /**
     * Fills each missing version field with "UNDEFINED" because protobuf builder setters throw
     * NullPointerException on null. The setters are called on the info object returned by
     * getInstance itself.
     */
    @Override
    public void getVersion(Empty request, StreamObserver<VersionReply> responseObserver){
        ReleaseAndPatchInfo  info = ReleaseAndPatchInfo.getInstance(false);
        String undef = "UNDEFINED";
        if (info.getAsrootVersion() == null)
            info.setAsrootVersion(undef);
        if (info.getServerVersion() == null)
            info.setServerVersion(undef);
        if (info.getViewerVersion() == null)
            info.setViewerVersion(undef);
        if (info.getPluginVersion() == null)
            info.setPluginVersion(undef);
        if (info.getPaasVersion() == null)
            info.setPaasVersion(undef);
        if (info.getPlatformVersion() == null)
            info.setPlatformVersion(undef);

        VersionReply reply = VersionReply.newBuilder().setAsroot(info.getAsrootVersion()).setPaas(info.getPaasVersion()).
                setPlatform(info.getPlatformVersion()).setPlugin(info.getPluginVersion()).
                setServer(info.getServerVersion()).setViewer(info.getViewerVersion()).build();

        responseObserver.onNext(reply);
        responseObserver.onCompleted();

        HyperDirectorClient serverRoleClient = new HyperDirectorClient();
        try {
            serverRoleClient.shutdown();
        } catch (InterruptedException e) {
        }

    }

    /**
     * info starts as a fresh LicenseValidationInfo, so an IMException still yields a reply: it is
     * built from that object's values with the exception message in error. On success error stays
     * "".
     */
    @Override
    public void getLicense(Empty request, StreamObserver<LicenseReply> responseObserver){
        String error = "";
        LicenseValidationInfo info = new LicenseValidationInfo();
        try{
            info = LicenseToolbox.getValidationInfo();
        }catch(IMException e){
            error = e.getMessage();
        }
        LicenseReply reply = LicenseReply.newBuilder().setDevicesnum(info.getDevicesnum()).setError(error).
                setOrdersnum(info.getOrdersnum()).setPlugins(info.getPlugins()).setServices(info.getServices()).
                setSiteid(info.getSiteid()).setStudiesnum(info.getStudiesnum()).setUsersnum(info.getUsersnum()).
                build();

        responseObserver.onNext(reply);
        responseObserver.onCompleted();

        HyperDirectorClient serverRoleClient = new HyperDirectorClient();
        try {
            serverRoleClient.shutdown();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Passes folder, file name and the create flag to Helper.createDeleteFile and returns its
     * error string unchanged. Protobuf string getters return "" for unset fields, so empty names
     * still reach the helper.
     */
    @Override
    public void createDeleteFile(CDFRequest request, StreamObserver<CDFReply> responseObserver){
        String error="";
        String folder = request.getFolder();
        String fileName=request.getFile();
        boolean create=request.getCreate();
        if(folder!=null && fileName!=null) {
            error = Helper.createDeleteFile(folder, fileName, create);
        }else{
            error="Folder name or filename is NULL";
        }

        CDFReply reply= CDFReply.newBuilder().setError(error).build();
        responseObserver.onNext(reply);
        responseObserver.onCompleted();

        HyperDirectorClient serverRoleClient = new HyperDirectorClient();
        try {
            serverRoleClient.shutdown();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Builds one text report in two passes. The first pass pings each foreign host that needs
     * intracom by server id and compares the answer case-insensitively. The second pass pings each
     * role that needs intracom and looks the answering id up among all hosts. Each ping is wrapped
     * in its own try, so one failure adds an error line and the loop continues.
     */
    @Override
    public void intracomCheck(Empty request, StreamObserver<IntracomReply> responseObserver){
        String message = "";
        for(HostConfig h: ServerRole.getForeignHosts()){
            Set<Role> roles = h.getRoleSet();
            if( Role.needIntracom(roles) ) {
                Ping ping = new Ping();
                String serverid = h.getId();
                try{
                    // An answer of "SRV2" for server id "srv2" counts as OK because
                    // equalsIgnoreCase is used.
                    String idFromPing=ping.runAt(serverid);
                    if (serverid.equalsIgnoreCase(idFromPing))
                        message=message+" To "+serverid+" : OK\n";
                    else
                        message=message+"ERROR:Server id mismatch, server's id is: "+ serverid +" , while intracom Ping says: "+idFromPing+"\n";
                }catch (Exception e){
                    message=message+"ERROR:Exception in intracom communication to server "+serverid+" : "+Helper.throwable2String(e)+"\n";
                }
            }
        }

        for(Role role: Role.values()){
            if(role.needIntracom()){
                Ping ping = new Ping();
                boolean found=false;
                try{
                    // If the answering id belongs to a host lacking the role, found stays false
                    // after the break. The report then gets two lines: "has no such role" and "no
                    // server with this id". A null answer skips the lookup and prints "says:
                    // null".
                    String idFromPing=ping.runAt(role);
                    if (idFromPing!=null){
                        for(HostConfig h: ServerRole.getAllHosts()){
                            String serverid = h.getId();
                            if (serverid.equalsIgnoreCase(idFromPing)){
                                if (h.getRoleSet().contains(role)){
                                    message=message+" To role: "+role+" : OK ( server id: "+ idFromPing +" )\n";
                                    found=true;
                                }else{
                                    message=message+"ERROR: To role: "+role+" intracom Ping says: "+idFromPing+" which has no such role\n";
                                }
                                break;
                            }
                        }
                    }
                    if(!found){
                        message=message+"ERROR: To role: "+role+" intracom Ping says: "+idFromPing+" but there is no server with this id\n";
                    }
                }catch (Exception e){
                    message=message+"ERROR: Exception in intracom communication to role "+role+" : "+Helper.throwable2String(e)+"\n";
                }
            }
        }


        IntracomReply reply= IntracomReply.newBuilder().setMessage(message).build();
        responseObserver.onNext(reply);
        responseObserver.onCompleted();

        HyperDirectorClient serverRoleClient = new HyperDirectorClient();
        try {
            serverRoleClient.shutdown();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Tests the shared file request.getFile() in each repository this server's roles need,
     * concatenating every helper's error text into error. Each " checking" line goes into message
     * only when verbose is set. SHARED_ROOT and REPOSITORY_LOCAL_CACHE are checked for every role
     * set.
     */
    @Override
    public void repoShareCheck(RSRequest request, StreamObserver<RSReply> responseObserver) {
        String error = "";
        String message = "";

        Set<Role> localRoles = ServerRole.getLocalRoles();

        if(request.getVerbose())
            message+= " checking " + IMEnvBase.getEnv("SHARED_ROOT") + "\n";
        // checkFile receives the resolved SHARED_ROOT path, while the checkRepoFiles calls below
        // receive the environment variable name itself.
        error+=Helper.checkFile(IMEnvBase.getEnv("SHARED_ROOT"),request.getFile());

        if(Role.needCache(localRoles)) {
            if(request.getVerbose())
                message+= " checking " + IMEnvBase.getEnv("REPOSITORY_CACHE") + "\n";
            error+=Helper.checkRepoFiles("REPOSITORY_CACHE",request.getFile());
        }
        if(Role.needAttachment(localRoles)) {
            if(request.getVerbose())
                message+= " checking " + IMEnvBase.getEnv("GENERIC_ORDER_ATTACHMENT_REPOSITORY") + "\n";
            error+=Helper.checkRepoFiles("GENERIC_ORDER_ATTACHMENT_REPOSITORY",request.getFile());
        }
        if(Role.needData(localRoles)) {
            // Only the DICOM data check receives the request's original mount list, converted to a
            // set so duplicate mounts count once.
            List<String> origMounts = request.getOrigmountsList();
            Set<String> origSet= new HashSet<>();
            origSet.addAll(origMounts);

            if(request.getVerbose())
                message+= " checking " + IMEnvBase.getEnv("REPOSITORY_DICOM_DATA") + "\n";
            error+=Helper.checkRepoFiles("REPOSITORY_DICOM_DATA",request.getFile(),origSet);
            if(request.getVerbose())
                message+= " checking " + IMEnvBase.getEnv("REPOSITORY_META") + "\n";
            error+=Helper.checkRepoFiles("REPOSITORY_META",request.getFile());
            if(request.getVerbose())
                message+= " checking " + IMEnvBase.getEnv("REPOSITORY_TEMPMETA") + "\n";
            error+=Helper.checkRepoFiles("REPOSITORY_TEMPMETA",request.getFile());
            if(request.getVerbose())
                message+= " checking " + IMEnvBase.getEnv("REPOSITORY_PROCESSED") + "\n";
            error+=Helper.checkRepoFiles("REPOSITORY_PROCESSED",request.getFile());
        }
        if(Role.needUsers(localRoles)) {
            if(request.getVerbose())
                message+= " checking " + IMEnvBase.getEnv("REPOSITORY_USERS") + "\n";
            error+=Helper.checkRepoFiles("REPOSITORY_USERS",request.getFile());
        }
        if(Role.needMedia(localRoles)) {
            if(request.getVerbose())
                message+= " checking " + IMEnvBase.getEnv("MCS_REPOSITORY") + "\n";
            error+=Helper.checkRepoFiles("MCS_REPOSITORY",request.getFile());
        }

        if(request.getVerbose())
            message+= " checking " + IMEnvBase.getEnv("REPOSITORY_LOCAL_CACHE") + "\n";
        // The local cache check uses the host-specific prefix "sharedtest-" plus the local host
        // id; for id "app1" that gives "sharedtest-app1".
        error+=Helper.checkFileStartingWith("REPOSITORY_LOCAL_CACHE", "sharedtest", "sharedtest-"+ServerRole.getLocalHost().getId());

        // The all-OK line appears only when verbose is set and every check returned an empty
        // string.
        if(request.getVerbose() && error.length()==0)
            message+= " all shares are OK here\n";

        RSReply reply= RSReply.newBuilder().setError(error).setMessage(message).build();
        responseObserver.onNext(reply);
        responseObserver.onCompleted();

        HyperDirectorClient serverRoleClient = new HyperDirectorClient();
        try {
            serverRoleClient.shutdown();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Runs FarmValidator with only the second flag driven by the request: true exactly when param
     * equals "stopped". The comparison is null-safe. On ERROR status the message is appended to
     * $LOG/rc.log after a blank line and a yyyy-MM-dd HH:mm:ss timestamp, and error becomes
     * "Validation Error". The validator's message is returned in every case.
     */
    @Override
    public void validate(ValRequest request, StreamObserver<ValReply> responseObserver) {
        String errStr = "";
        FarmValidator.FarmValidatorResult vr = new FarmValidator().validate(null, "stopped".equals(request.getParam()) , false, true, false);
        if(vr.getStatus().equals(FarmValidator.VStatus.ERROR)) {
            Helper.appendTextFile(IMEnvBase.getEnv("LOG") + "/rc.log", "\n" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "\n" + vr.getMessage());
            errStr = "Validation Error";
        }

        ValReply reply= ValReply.newBuilder().setResult(vr.getMessage()).setError(errStr).build();
        responseObserver.onNext(reply);
        responseObserver.onCompleted();

        HyperDirectorClient serverRoleClient = new HyperDirectorClient();
        try {
            serverRoleClient.shutdown();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Runs a component's ctrl script with the lowercase command name and the raw parameters string
     * as arguments. If listing the component tree throws IOException, the exception itself is sent
     * as the error.
     */
    @Override
    public void componentCtrl(CtrlRequest request, StreamObserver<RcReply> responseObserver) {
        RcCommand command = request.getCommand();
        String component = request.getComponent();
        String params = request.getParameters();

        List<Path> components = new ArrayList<>();
        try {
            // Files.walk descends recursively, so a directory with the component's name at any
            // depth satisfies the check. The script run below is always
            // $HOME/component/<component>/ctrl.
            components = Files.walk(Path.of(IMEnvBase.getEnv("HOME") + "/component/"))
                    .filter(dir -> Files.isDirectory(dir))
                    .filter(p -> p.getFileName().toString().equals(component))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            Helper.EXCEPTIONLOG(e);
            responseObserver.onError(e);
            return;
        }
        // No directory named like the component answers FAILED_PRECONDITION, and no command is
        // started.
        if(components.isEmpty()) {
            var status = Status.FAILED_PRECONDITION.withDescription("Specified component does not exists");
            responseObserver.onError(status.asException());
            return;
        }

        RunCommandResult rcr = Helper.runCommandExPb(
                request.getVerbose(),
                new String[]{
                        IMEnvBase.getEnv("HOME") + "/component/" + component + "/ctrl",
                        command.toString().toLowerCase(),
                        params
                }
        );
        // Only an exception from the runner becomes ABORTED. A nonzero exit code is a normal reply
        // carrying output, stderr and exitCode.
        if(rcr.getException() != null) {
            responseObserver.onError(Status.ABORTED.withDescription(rcr.getException().getLocalizedMessage()).asException());
            return;
        }

        RcReply reply = RcReply.newBuilder()
                .setOutput(rcr.getOutput())
                .setError(rcr.getError())
                .setExitCode(rcr.getExitCode())
                .build();

        responseObserver.onNext(reply);
        responseObserver.onCompleted();

        HyperDirectorClient serverRoleClient = new HyperDirectorClient();
        try {
            serverRoleClient.shutdown();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Runs $HOME/etc/rc with the lowercase command name. The color slot is always passed, as
     * "forcecolor" or as an empty string, so params stays the fourth argument either way. Result
     * handling matches componentCtrl.
     */
    @Override
    public void rcCommand(RcRequest request, StreamObserver<RcReply> responseObserver) {
        RcCommand command = request.getCommand();
        String params = request.getParameters();
        RunCommandResult rcr = Helper.runCommandExPb(
                request.getVerbose(),
                new String[]{
                        IMEnvBase.getEnv("HOME") + "/etc/rc",
                        command.toString().toLowerCase(),
                        request.getColor() ? "forcecolor" : "",
                        params
                });
        if(rcr.getException() != null) {
            responseObserver.onError(Status.ABORTED.withDescription(rcr.getException().getLocalizedMessage()).asException());
            return;
        }

        RcReply reply = RcReply.newBuilder()
                .setOutput(rcr.getOutput())
                .setError(rcr.getError())
                .setExitCode(rcr.getExitCode())
                .build();

        responseObserver.onNext(reply);
        responseObserver.onCompleted();

        HyperDirectorClient serverRoleClient = new HyperDirectorClient();
        try {
            serverRoleClient.shutdown();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Returns two maps for the monitor page. Post-processor Properties entries are converted with
     * String.valueOf into class name to display name. The mounted file system map goes from Linux
     * path to display name.
     */
    @Override
    public void getMonitorPageParams(Empty request, StreamObserver<MonitorPageParamsResponse> responseObserver){
        Helper.DEBUG(HyperDirectorService.class.getSimpleName(), "getMonitorPageParams request received");
        Properties postProcessorsProps = SettingMonitorToolbox.getPostProcessors();
        HashMap<String  /* post_processor_class_name */, String  /* displayedName */> postProcessorsMap = new HashMap<>();
        for(Map.Entry<Object, Object> entry : postProcessorsProps.entrySet())
            postProcessorsMap.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()) );

        Map<String       /* linux_path */,String /* user-friendly name */> mountedFileSystemMap = SettingMonitorToolbox.getMountedFileSystemMap();

        MonitorPageParamsResponse response = MonitorPageParamsResponse.newBuilder()
                .putAllPostprocessorMap(postProcessorsMap)
                .putAllPartitionMap(mountedFileSystemMap)
                .build();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    /**
     * Collects graph data for the requested host, stats and date, and returns only the number of
     * MonitorGraphData entries produced. A null list and an exception caught by defaultCatch both
     * give result 0, so the caller cannot tell them apart.
     */
    @Override
    public void monitorGraphCollector(MonitorGraphCollectorRequest request, StreamObserver<MonitorGraphCollectorResponse> responseObserver){
        Helper.DEBUG(HyperDirectorService.class.getSimpleName(), "monitorGraphCollector request received");
        int result = 0;
        try {
            List<MonitorGraphData> dataList = SettingMonitorToolbox.createStats(request.getHostId(),request.getSelectedStatsList(), request.getStatDateString(), request.getReload() );
            if(dataList != null)
                result = dataList.size();
            else
                Helper.DEBUG("HyperDirectorService.monitorGraphCollector(hostId="+request.getHostId()+", stats=" + request.getSelectedStatsList() + ", date="+request.getStatDateString() + ", reload="+request.getReload()+").runLocal() returned empty MonitorGraphData list result." );
        }catch (Exception e){
            Helper.defaultCatch(e);
        }

        MonitorGraphCollectorResponse response = MonitorGraphCollectorResponse.newBuilder().setResult(result).build();

        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    /**
     * Reads the selected current stats locally and returns them as a metric map under the host id
     * echoed from the request. The request's host id is not passed to getCurrentStatsLocal.
     */
    @Override
    public void monitorStatCollector(MonitorStatCollectorRequest request, StreamObserver<MonitorStatCollectorResponse> responseObserver){
        Helper.DEBUG(HyperDirectorService.class.getSimpleName(), "monitorGraphCollector request received");
        Map<String, String> dataList = null;
        try {
            dataList = SettingMonitorToolbox.getCurrentStatsLocal(request.getSelectedStatsList(), request.getReload());
        }catch (Exception e){
            Helper.defaultCatch(e);
        }

        MonitorStatCollectorResponse response = MonitorStatCollectorResponse.newBuilder().setServerId(request.getHostId()).putAllMetricsName(dataList).build();

        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    /**
     * Switches a farm server between "ready" and "maint" by running enableDisableDevice.sh once
     * per back-end name, with the server id as third argument. Registration is tested first, so a
     * server with both roles is handled only as Registration. Stderr of each run with a nonzero
     * exit code is concatenated into error, and later runs still execute.
     */
    @Override
    public void enableDisable(EDRequest request, StreamObserver<EDReply> responseObserver) {
        String id = request.getServerid();
        boolean isEnable = request.getIsEnable();
        Helper.DEBUG("enableDisable request received, id:" + id + " enable:" + isEnable);
        String error="";
        Set<Role> roles = ServerRole.getRoleSet(id);

        // The array is reused for each run: cmd[0], cmd[2] and cmd[3] stay fixed and only the
        // back-end name in cmd[1] changes. Disabling a Stream server, for example, runs the script
        // three times with "maint".
        String[] cmd = new String[4];
        cmd[0]=IMEnvBase.getEnv("CASES_HOME") + "/enableDisableDevice.sh";
        cmd[2]=id;
        cmd[3]=isEnable?"ready":"maint";

        RunCommandResult res;
        if( roles.contains(Role.Registration)){
            cmd[1]="DICOM_back";
            res=Helper.runCommandEx(cmd,null);
            if (res.getExitCode()!=0){
                error += res.getError();
            }
            cmd[1]="DICOM_back_secure";
            res=Helper.runCommandEx(cmd,null);
            if (res.getExitCode()!=0){
                error += res.getError();
            }
            cmd[1]="intracom_reg";
            res=Helper.runCommandEx(cmd,null);
            if (res.getExitCode()!=0){
                error += res.getError();
            }
        }else if( roles.contains(Role.Stream)){
            cmd[1]="intracom_stm";
            res=Helper.runCommandEx(cmd,null);
            if (res.getExitCode()!=0){
                error += res.getError();
            }
            cmd[1]="websocket_back";
            res=Helper.runCommandEx(cmd,null);
            if (res.getExitCode()!=0){
                error += res.getError();
            }
            cmd[1]="websocket_back_secure";
            res=Helper.runCommandEx(cmd,null);
            if (res.getExitCode()!=0){
                error += res.getError();
            }
        }else{
            // A server with neither role runs nothing and gets only this error text.
            error="Not Reg, not Stm server enable/disable is invalid! id: "+id;
        }

        EDReply reply= EDReply.newBuilder().setError(error).build();
        responseObserver.onNext(reply);
        responseObserver.onCompleted();

        HyperDirectorClient serverRoleClient = new HyperDirectorClient();
        try {
            serverRoleClient.shutdown();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Builds a license summary from TabBean.checkLicense(true), including one PluginData per
     * licensed plugin. On IMException the reply carries only the exception text, and every other
     * field keeps its protobuf default.
     */
    @Override
    public void checkLicense(Empty request, StreamObserver<CheckLicenseReply> responseObserver){
        Helper.DEBUG("checkLicense request received");
        String licex="";
        CheckLicenseReply reply;
        List<PluginData> plugins = new ArrayList<>();
        try{
            LicenseInfo lic = TabBean.checkLicense(true);
            TreeMap<String, Plugin> pMap = lic.getPluginInfo();
            if (pMap!=null){
                // pMap is a TreeMap, so plugins are added in ascending short-name order. Null
                // string fields are replaced with "" because protobuf setters reject null.
                for (String shortName: pMap.keySet()){
                    Plugin pd = pMap.get(shortName);
                    PluginData toAdd = PluginData
                            .newBuilder()
                            .setPluginFile(pd.getFileName()==null?"":pd.getFileName() )
                            .setInstaller(pd.getInstaller()==null?"":pd.getInstaller() )
                            .setIpaddress(pd.getIpaddress()==null?"":pd.getIpaddress())
                            .setIsEnabled(pd.getIsEnabled())
                            .setIsFree(pd.getIsFree())
                            .setIsLicenseOnly(pd.getIsLicenseOnly())
                            .setMaxUser(pd.getMaxUser())
                            .setName(pd.getName()==null?"":pd.getName())
                            .setShortName(shortName)
                            .setVendor(pd.getVendor()==null?"":pd.getVendor())
                            .setVersion(pd.getVersion()==null?"":pd.getVersion())
                            .build();
                    plugins.add(toAdd);
                    Helper.DEBUG("plugin added: "+Helper.toString(toAdd));
                }
            }

            // licex is still "" here, so a successful reply always carries an empty exception
            // string.
            reply = CheckLicenseReply
                    .newBuilder()
                    .setException(licex)
                    .addAllPlugins(plugins)
                    .setCt(lic.getCt()==null?"":lic.getCt())
                    .setUserCount(lic.getUserCount())
                    .setDeviceCount(lic.getDeviceCount())
                    .setFlags(lic.getFlags())
                    .setStudyCount(lic.getStudyCount())
                    .setOrderCount(lic.getOrderCount())
                    .setFarmServerCount(lic.getFarmServerCount())
                    .build();
        }catch(IMException e){
            licex = e.getMessage();
            reply = CheckLicenseReply.newBuilder().setException(licex).build();
        }

        responseObserver.onNext(reply);
        responseObserver.onCompleted();

        HyperDirectorClient serverRoleClient = new HyperDirectorClient();
        try {
            serverRoleClient.shutdown();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Delegates entirely to CheckerToolbox.checkIP, which builds the reply; the verbose flag is
     * passed through unchanged.
     */
    @Override
    public void checkIP(CheckIPRequest request, StreamObserver<CheckIPReply> responseObserver){
        Helper.DEBUG("checkIP request received");
        CheckIPReply reply = CheckerToolbox.checkIP(request.getVerbose());
        responseObserver.onNext(reply);
        responseObserver.onCompleted();

        HyperDirectorClient serverRoleClient = new HyperDirectorClient();
        try {
            serverRoleClient.shutdown();
        } catch (InterruptedException e) {
        }
    }

    /**
     * CheckerToolbox.checkMySQL builds the whole reply from the verbose flag; this method adds
     * only logging and delivery.
     */
    @Override
    public void checkMySQL(CheckMySQLRequest request, StreamObserver<CheckMySQLReply> responseObserver){
        Helper.DEBUG("checkMySQL request received");
        CheckMySQLReply reply = CheckerToolbox.checkMySQL(request.getVerbose());
        responseObserver.onNext(reply);
        responseObserver.onCompleted();

        HyperDirectorClient serverRoleClient = new HyperDirectorClient();
        try {
            serverRoleClient.shutdown();
        } catch (InterruptedException e) {
        }
    }

    /**
     * CheckerToolbox.checkTomcat produces the reply; any failure must be reported inside it,
     * because this method never calls onError.
     */
    @Override
    public void checkTomcat(CheckTomcatRequest request, StreamObserver<CheckTomcatReply> responseObserver){
        Helper.DEBUG("checkTomcat request received");
        CheckTomcatReply reply = CheckerToolbox.checkTomcat(request.getVerbose());
        responseObserver.onNext(reply);
        responseObserver.onCompleted();

        HyperDirectorClient serverRoleClient = new HyperDirectorClient();
        try {
            serverRoleClient.shutdown();
        } catch (InterruptedException e) {
        }
    }
}
