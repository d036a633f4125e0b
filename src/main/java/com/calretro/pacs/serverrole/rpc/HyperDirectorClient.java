/*
 * Implements both a gRPC client for the HyperDirector farm-management service and the hdclient
 * command line that drives it. main checks the first argument and single-server mode, then
 * dispatches to static handlers. register and deregister either edit the role configuration
 * locally, when this server holds the Application role, and then propagate it, or forward the
 * request to the application server. Each instance RPC method builds a fresh plaintext Netty
 * channel, stores it in the shared channel field and makes one blocking call, so gRPC failures
 * surface as StatusRuntimeException. printRoles renders the role-to-host map from ServerRole, and
 * waitfor redraws it in place with a static animation counter and cursor-up escapes until the farm
 * is complete.
 */
package com.calretro.pacs.serverrole.rpc;

import com.calretro.pacs.serverrole.FarmValidator;
import com.calretro.pacs.serverrole.RemoteDatabase;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.pacs.serverrole.config.HostConfig;
import com.calretro.pacs.serverrole.config.IpAddress;
import com.calretro.pacs.serverrole.config.RoleConfig;
import com.calretro.pacs.serverrole.config.StreamConfig;
import com.calretro.pacs.serverrole.farm.Ctrl;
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
import com.calretro.pacs.serverrole.generated.RSReply;
import com.calretro.pacs.serverrole.generated.RSRequest;
import com.calretro.pacs.serverrole.generated.RcCommand;
import com.calretro.pacs.serverrole.generated.RcReply;
import com.calretro.pacs.serverrole.generated.RcRequest;
import com.calretro.pacs.serverrole.generated.RegRequest;
import com.calretro.pacs.serverrole.generated.UpdateRequest;
import com.calretro.pacs.serverrole.generated.ValReply;
import com.calretro.pacs.serverrole.generated.ValRequest;
import com.calretro.pacs.serverrole.generated.VersionReply;

import mellevex.dotcom.DotcomConfig;
import mellevex.tools.cmdline.CmdHelper;
import mellevex.tools.cmdline.TerminalColor;
import mellevex.util.Helper;
import mellevex.util.LockSimpleLocal;

import io.grpc.ManagedChannel;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.NegotiationType;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Client for the management of server farms.
 * 
 * Used to register servers on a farm or remove them from it,
 * and to call the HyperDirector service on other servers.
 */
public class HyperDirectorClient {

    /**
     * Every RPC method overwrites this field with a newly built channel, so shutdown and the wait
     * in propagate act only on the channel of the most recent call.
     */
    private ManagedChannel channel;

    /**
     * Starts an orderly shutdown of the latest channel and blocks for at most 10 seconds; at least
     * one RPC method must have run first, otherwise channel is still null and this throws
     * NullPointerException.
     */
    public void shutdown() throws InterruptedException {
        channel.shutdown().awaitTermination(10, TimeUnit.SECONDS);
    }

    /**
     * Sends this server's id, read through DotcomConfig, together with the text form of its local
     * HostConfig to the given host. The reply is not used; a failed call throws
     * StatusRuntimeException, which the static register handler catches and turns into an exit
     * code.
     */
    public void register(String host, int port) {
        String serverId = DotcomConfig.staticReadSelfID();
        channel = NettyChannelBuilder
                .forAddress(host, port)
                .negotiationType(NegotiationType.PLAINTEXT)
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        RegRequest req = RegRequest.newBuilder()
                .setHostname(serverId)
                .setLocalConfig(HostConfig.getLocal().toString())
                .build();
        blockingStub.register(req);
    }

    /**
     * Builds the same request as register but calls the deregister endpoint. Local cleanup runs
     * only after the remote call returns, so a StatusRuntimeException leaves the local database
     * access and role configuration untouched.
     */
    public void deregister(String host, int port) {
        String serverId = DotcomConfig.staticReadSelfID();
        channel = NettyChannelBuilder
                .forAddress(host, port)
                .negotiationType(NegotiationType.PLAINTEXT)
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        RegRequest req = RegRequest.newBuilder()
                .setHostname(serverId)
                .setLocalConfig(HostConfig.getLocal().toString())
                .build();
        blockingStub.deregister(req);
        // This check runs before removeConfig, while the local role configuration is still in
        // place.
        if (ServerRole.isDatabaseServer()) {
            RemoteDatabase.removeRemoteDBServer();
        }
        ServerRole.removeConfig();
    }

    /**
     * Pushes the local role configuration file text to the farm. The file is read under one named
     * local lock, then all foreign hosts are updated under a second lock. Each non-external host
     * gets its own channel and a blocking configUpdate call. A failure on one host is logged and
     * the loop moves on to the next host.
     */
    public void propagate(int port) {
        String config = null;
        // The named lock serializes the read with other holders of the same name; if acquiring it
        // or reading the file fails, the exception is logged and config stays null for the sending
        // step.
        try (LockSimpleLocal lock = new LockSimpleLocal("role_config_file", 10000)) {
            System.out.println("  ... reading local role config file");
            config = Files.readString(Paths.get(ServerRole.ROLE_CONFIG_FILE));
        } catch (Exception e) {
            Helper.EXCEPTIONLOG(e);
        }
        System.out.println("  ... sending server role configuration");
        // A separate lock name is used for the sending step, so the file lock is already released
        // while the hosts are contacted.
        try (LockSimpleLocal lock = new LockSimpleLocal("serverrole_config_sync", 10000)) {
            for (HostConfig hc : ServerRole.getForeignHosts(true)) {
                System.out.print("    ..." + hc.getHostname() + ": ");
                // External hosts are reported and skipped before any channel is built for them.
                if (hc.isExternal()) {
                    System.out.println("External server, no configuration to update");
                    continue;
                }
                // The field is reassigned for each host, so after the loop it refers to the
                // channel of the last host contacted.
                channel = NettyChannelBuilder
                        .forAddress(hc.getConnectionAddress(), port)
                        .negotiationType(NegotiationType.PLAINTEXT)
                        .build();
                try {
                    HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc
                            .newBlockingStub(channel);

                    UpdateRequest req = UpdateRequest.newBuilder()
                            .setConfig(config)
                            .build();
                    blockingStub.configUpdate(req);
                    System.out.println("DONE");
                } catch (Exception e) {
                    Helper.ERRORLOG("Config update failed on " + hc.getId() + " on " + hc.getPrimaryIpAddress()
                            + " check 'journalctl -u hyperdirector' there");
                }
                // Blocks for at most five seconds on this host's channel before the next host; an
                // InterruptedException from here escapes to the outer catch and ends the loop for
                // the remaining hosts.
                channel.awaitTermination(5, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            Helper.EXCEPTIONLOG(e);
        }
    }

    /**
     * Runs a named RcCommand remotely with the parameters as one space-joined string. The verbose
     * flag comes from the global Ctrl setting and the color flag from the caller. The reply is
     * returned as is, and errors propagate as StatusRuntimeException.
     */
    public RcReply rcCommand(String host, int port, RcCommand command, String params, boolean color) {
        channel = NettyChannelBuilder
                .forAddress(host, port)
                .negotiationType(NegotiationType.PLAINTEXT)
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        return blockingStub.rcCommand(RcRequest.newBuilder()
                .setCommand(command)
                .setParameters(params)
                .setVerbose(Ctrl.isVerboseOutput())
                .setColor(color)
                .build());
    }

    /**
     * Works like rcCommand but also names a component and sends no color flag; verbosity again
     * comes from Ctrl.
     */
    public RcReply componentCtrl(String host, int port, String component, RcCommand command, String params) {
        channel = NettyChannelBuilder
                .forAddress(host, port)
                .negotiationType(NegotiationType.PLAINTEXT)
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        return blockingStub.componentCtrl(CtrlRequest.newBuilder()
                .setComponent(component)
                .setCommand(command)
                .setParameters(params)
                .setVerbose(Ctrl.isVerboseOutput())
                .build());
    }

    /**
     * Asks the remote server for its version with an Empty request; the reply is returned
     * unchanged.
     */
    public VersionReply getVersion(String host, int port) {
        channel = NettyChannelBuilder
                .forAddress(host, port)
                .negotiationType(NegotiationType.PLAINTEXT)
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        return blockingStub.getVersion(Empty.newBuilder().build());
    }
    
    /**
     * Fetches the remote license information with an Empty request.
     */
    public LicenseReply getLicense(String host, int port) {
        channel = NettyChannelBuilder
                .forAddress(host, port)
                .negotiationType(NegotiationType.PLAINTEXT)
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        return blockingStub.getLicense(Empty.newBuilder().build());
    }

    /**
     * Passes folder, file name and the create flag through unchanged; the remote side decides what
     * is done with the file.
     */
    public CDFReply createDeleteFile(String host, int port, String folder, String file, boolean create) {
        channel = NettyChannelBuilder
                .forAddress(host, port)
                .negotiationType(NegotiationType.PLAINTEXT)
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        return blockingStub.createDeleteFile(CDFRequest.newBuilder()
                .setFolder(folder)
                .setFile(file)
                .setCreate(create)
                .build());

    }

    /**
     * Runs the remote intracom check with an Empty request and returns its reply.
     */
    public IntracomReply intracomCheck(String host, int port) {
        channel = NettyChannelBuilder
                .forAddress(host, port)
                .negotiationType(NegotiationType.PLAINTEXT)
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        return blockingStub.intracomCheck(Empty.newBuilder().build());

    }

    /**
     * Builds the repository share check request; a null origMounts is allowed and, like an empty
     * set, adds no mount entries.
     */
    public RSReply repoShareCheck(String host, int port, String file, Set<String> origMounts, boolean verbose) {
        channel = NettyChannelBuilder
                .forAddress(host, port)
                .negotiationType(NegotiationType.PLAINTEXT)
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        RSRequest.Builder builder = RSRequest.newBuilder();
        builder.setFile(file);
        builder.setVerbose(verbose);
        if (origMounts != null) {
            // Mounts are added in the set's iteration order, which depends on the Set
            // implementation the caller passes.
            for (String origMount : origMounts) {
                builder.addOrigmounts(origMount);
            }
        }
        return blockingStub.repoShareCheck(builder.build());
    }

    /**
     * Sends a single string parameter to the remote validate call.
     */
    public ValReply validate(String host, int port, String param) {
        channel = NettyChannelBuilder
                .forAddress(host, port)
                .negotiationType(NegotiationType.PLAINTEXT)
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        return blockingStub.validate(ValRequest.newBuilder().setParam(param).build());
    }

    /**
     * The id is sent as the server id, paired with the enable flag.
     */
    public EDReply enableDisable(String host, int port, String id, boolean isEnable) {
        channel = NettyChannelBuilder
                .forAddress(host, port)
                .negotiationType(NegotiationType.PLAINTEXT)
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        return blockingStub.enableDisable(
                EDRequest.newBuilder().setServerid(id).setIsEnable(isEnable).build()
        );
    }

    /**
     * Fetches the monitor page parameters with an Empty request, logging a debug line first.
     */
    public MonitorPageParamsResponse getMonitorPageParams(String host, int port) {
        Helper.DEBUG("HyperDirectorClient", "calling getMonitorPageParams");
        channel = NettyChannelBuilder
                .forAddress(host, port)
                .negotiationType(NegotiationType.PLAINTEXT)
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        return blockingStub.getMonitorPageParams(Empty.newBuilder().build());
    }

    /**
     * Builds a graph collector request for one host id. selectedStats must not be null, since it
     * is iterated here; the stats keep their list order, and the date string and reload flag are
     * passed through unchanged.
     */
    public MonitorGraphCollectorResponse monitorGraphCollector(String host, int port,
                                                                      String hostId,
                                                                      List<String> selectedStats,
                                                                      String statDateString,
                                                                      boolean reload) {

        Helper.DEBUG("HyperDirectorClient",
                "monitorGraphCollector( stats=" + selectedStats + ", date=" + statDateString + ", reload=" + reload + " )");
        channel = NettyChannelBuilder
                .forAddress(host, port)
                .negotiationType(NegotiationType.PLAINTEXT)
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        MonitorGraphCollectorRequest.Builder builder = MonitorGraphCollectorRequest.newBuilder();
        builder.setHostId(hostId);
        for (String statId : selectedStats) {
            builder.addSelectedStats(statId);
        }
        builder.setStatDateString(statDateString);
        builder.setReload(reload);
        return blockingStub.monitorGraphCollector(builder.build());
    }

    /**
     * Runs the remote license check with an Empty request and returns its reply.
     */
    public CheckLicenseReply checkLicense(String host, int port){
        Helper.DEBUG("checkLicense client called, host:" + host + " port:" + port);
        channel = NettyChannelBuilder
                .forAddress(host, port)                
                .negotiationType(NegotiationType.PLAINTEXT)  
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        return blockingStub.checkLicense(Empty.newBuilder().build());
    }

    /**
     * Same flow as monitorGraphCollector without the date string; all stat ids are added in one
     * addAllSelectedStats call, so selectedStats must not be null.
     */
    public MonitorStatCollectorResponse monitorStatCollector(String host, int port,
                                                                    String hostId,
                                                                    List<String> selectedStats,
                                                                    boolean reload) {
        Helper.DEBUG("HyperDirectorClient",
                "monitorStatCollector( stats=" + selectedStats + ", reload=" + reload + " )");
        channel = NettyChannelBuilder
                .forAddress(host, port)
                .negotiationType(NegotiationType.PLAINTEXT)
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        MonitorStatCollectorRequest.Builder builder = MonitorStatCollectorRequest.newBuilder();
        builder.setHostId(hostId);
        builder.addAllSelectedStats(selectedStats);
        builder.setReload(reload);
        return blockingStub.monitorStatCollector(builder.build());
    }


    /**
     * Shared between waitfor and printRoles: waitfor advances it modulo 4, and printRoles prints
     * that many dots after "Waiting". For example, after five ticks the value is 5 % 4 = 1, giving
     * "Waiting.".
     */
    private static int animState = 0; // waiting animation
    private static final String progName = "hdclient";

    /**
     * Prints current role configuration on the server.
     *
     * @param waiting   Indicates that waiting animation is to be displayed
     * @return          The number of lines printed (for ANSI cursor position)
     */
    public static int printRoles(boolean waiting){
        // Terminal mode with colors and no validator.
        return printRoles(waiting, null, false);
    }

    /**
     * Lets the caller choose script output without a validator.
     */
    public static int printRoles(boolean waiting, boolean scriptOutput){
        return printRoles(waiting, null, scriptOutput);
    }

    /**
     * Routes output through the validator, in non-script mode.
     */
    public static int printRoles(boolean waiting, FarmValidator validator){
        return printRoles(waiting, validator, false);
    }

    /**
     * Has three output modes: validator logging, colored terminal lines, or plain script lines of
     * the form "Role:id{addr=...}". The return value counts two header lines in terminal mode plus
     * one per listed role, so waitfor can move the cursor back over exactly the printed block. For
     * example, with the Balancer skipped and four other roles listed, terminal mode returns 6 and
     * script mode returns 4.
     */
    public static int printRoles(boolean waiting, FarmValidator validator, boolean scriptOutput){
        int linesPrinted = 0;
        if (scriptOutput) {
            // Turning colors off is a global CmdHelper setting and is not restored when this
            // method returns.
            CmdHelper.setUseColors(false);
        }
        if (validator!=null){
            validator.infoLog("Role configuration:");
        } else if (!scriptOutput) {
            CmdHelper.setColor(TerminalColor.ColorDarkGray);
            System.out.println("Role configuration:");
            System.out.println("----------------------------------");
            // The two header lines are counted only when they are actually printed to the
            // terminal.
            linesPrinted += 2;
        }
        Map<Role, List<HostConfig>> hosts = ServerRole.getHostsByRole();
        // Whether a Balancer is needed is decided from the same host map that is printed below.
        boolean isBalancerNeeded = ServerRole.isBalancerNeeded(hosts);
        for(Role role : Role.values()){
            if (!isBalancerNeeded && role.equals(Role.Balancer)){
                // Balancer is only listed when it is needed
                continue;
            }
            // A validator takes precedence over script mode when both are given.
            if (null != validator){
                validator.infoLog(role.toString() + ": ", false);
            } else if (!scriptOutput){
                CmdHelper.printColor(TerminalColor.ColorDarkGray, "%s: ", role.toString());
            } else {
                System.out.print(role.toString() + ":");
            }
            List<String> hostids = new LinkedList<>();
            if (hosts.containsKey(role)) {
                for(HostConfig hc : hosts.get(role)){
                    if (!scriptOutput) {
                        // Terminal labels look like "app1[EXT <addr>]", and the EXT marker appears
                        // only for external hosts; script labels use "app1{addr=<addr>}" so they
                        // are easier to parse.
                        hostids.add(hc.getId() + "[" + (hc.isExternal() ? "EXT " : "") + hc.getConnectionAddress() + "]");
                    } else {
                        hostids.add (hc.getId() + "{addr=" + hc.getConnectionAddress() + "}");
                    }
                }
                if (null != validator){
                    validator.infoLog(String.join(", ", hostids));
                } else if (!scriptOutput) {
                    CmdHelper.printColor(TerminalColor.ColorCyan, String.join(", ", hostids));
                } else {
                    // Script mode joins with a bare comma and no space, so one role stays on one
                    // line: "Database:db1{addr=...},db2{addr=...}".
                    System.out.print(String.join(",", hostids));
                }
            } else {
                // The waiting text is written with a raw ANSI code whatever the mode; for terminal
                // and script output the reset below clears it again.
                if (waiting) {
                    System.out.print(TerminalColor.ColorLightYellow.getANSICode() + "Waiting");
                    // Only the values 0 to 3 occur, because waitfor keeps animState within that
                    // range with modulo 4.
                    switch (animState) {
                        case 0:
                            System.out.print("");
                            break;
                        case 1:
                            System.out.print(".");
                            break;
                        case 2:
                            System.out.print("..");
                            break;
                        case 3:
                            System.out.print("...");
                            break;
                    }
                } else {
                    // A missing role is an error for the validator, red "<missing>" in the
                    // terminal, and an empty value after the colon in script output.
                    if (null != validator){
                        validator.errorLog("<missing>");
                    } else if (!scriptOutput) {
                        CmdHelper.printColor(TerminalColor.ColorRed, "<missing>");
                    } else {
                        System.out.print("");
                    }
                }
            }
            // Terminal and script modes reset the color, erase the rest of the line and end it;
            // the erase keeps a shorter redraw from waitfor from leaving old characters behind.
            if (null == validator) {
                CmdHelper.resetColor();
                CmdHelper.eraseInLine(CmdHelper.ModeEraseInLine.CURSOR_TO_END);
                System.out.println();
            }
            // Counted once per listed role in every mode, including validator mode.
            linesPrinted++;
        }
        return linesPrinted;
    }

    /**
     * Resolves the application server address. A non-empty args[1] wins; otherwise the first
     * configured Application host's connection address is used. If neither exists, printUsageExit
     * exits with status 1, so null is never returned.
     */
    private static String getAppServerAddr(String[] args){
        String remoteAddr = null;
        List<HostConfig> appServer = ServerRole.getHosts(Role.Application);
        // A missing or empty second argument counts as not provided.
        if (args.length >= 2 && args[1] != null && !args[1].isEmpty()) {
            remoteAddr = args[1];
        }
        if(appServer.isEmpty()){
            if (remoteAddr == null) {
                printUsageExit(args[0], "Missing application server address (not provided and not found in configuration)");
            } // otherwise the address is the one provided on the command line
        } else {
            if (remoteAddr == null) {
                remoteAddr = appServer.get(0).getConnectionAddress();
            }
        }
        return remoteAddr;
    }

    // Printing colors
    private static final String optCol = TerminalColor.ColorLightCyan.getANSICode();
    private static final String resCol = TerminalColor.FontReset.getANSICode();
    private static final String prgCol = TerminalColor.ColorMagenta.getANSICode();
    private static final String errCol = TerminalColor.ColorRed.getANSICode();

    /**
     * Prints usage for the given command, or for every command when cmd is null, and never
     * returns. A non-blank errorMsg goes to stderr and ends the process with status 1; otherwise
     * the exit status is 0. An unrecognized cmd prints only the header and "Usage:".
     */
    private static void printUsageExit(String cmd, String errorMsg) {
        StringBuilder rcCommandsAvailable = new StringBuilder();
        for (RcCommand rc : RcCommand.values()) {
            // UNRECOGNIZED is the value protobuf adds to generated enums for unknown wire values,
            // so it is left out of the listed commands.
            if (!RcCommand.UNRECOGNIZED.equals(rc)) {
                rcCommandsAvailable
                        .append(rc.name())
                        .append(" ");
            }
        }

        System.out.println(prgCol + progName + resCol + ": HyperDirector client, for managing Northwind Imaging PACS server farms");
        System.out.println();
        System.out.println("Usage:");
        if (cmd == null || cmd.equals("register")) {
            System.out.println("    " + prgCol + progName + optCol + " register " + resCol + "<application server address>");
            System.out.println("                      : " + "registers this server and it's roles on the farm");
            System.out.println("                     OR on the application server");
            System.out.println("    " + prgCol + progName + optCol + " register " + resCol + " --external --id <ServerId> --role <Role> --ipaddr <IP address> [--hostname <Hostname> ... other role specific options]");
            System.out.println("                      : registers a server directly on the application server");
        }
        if (cmd == null || cmd.equals("deregister")) {
            System.out.println("    " + prgCol + progName + optCol + " deregister " + resCol + "<application server address>");
            System.out.println("                      : removes this server from the farm configuration");
        }
        if (cmd == null || cmd.equals("propagate")) {
            System.out.println("    " + prgCol + progName + optCol + " propagate " + resCol);
            System.out.println("                      : sets the current role configuration on all known servers");
        }
        if (cmd == null || cmd.equals("printroles")) {
            System.out.println("    " + prgCol + progName + optCol + " printroles " + resCol + "[ -s ]");
            System.out.println("                      : prints the current roles on the farm, and exits.");
            System.out.println("                        -s : script readable output without ANSI coloring");
        }
        if (cmd == null || cmd.equals("waitfor")) {
            System.out.println("    " + prgCol + progName + optCol + " waitfor " + resCol);
            System.out.println("                      : prints the current roles on the farm, and if there are unfulfilled roles, waits until minimum requirements are met");
        }
        // The blank line separating farm commands from remote command sections appears only in the
        // full usage listing.
        if (cmd == null) {
            System.out.println();
        }
        if (cmd == null || cmd.equals("rc")) {
            System.out.println("    " + prgCol + progName + optCol + " rc " + resCol + " <target server address> <command> [optional parameters]");
            System.out.println("                      : runs an etc/rc command on the remote server: ");
            System.out.println("                        <command> can be one of: " + optCol + rcCommandsAvailable.toString() + resCol );
        }
        if (cmd == null || cmd.equals("ctrl")) {
            System.out.println("    " + prgCol + progName + optCol + " ctrl " + resCol + " <target server address> <component> <command> [optional parameters]");
            System.out.println("                      : runs an component ctrl command on the remote server");
            System.out.println("                        <command> can be one of: " + optCol + rcCommandsAvailable.toString() + resCol );
        }

        // A whitespace-only message counts as no error, so the process exits with 0.
        if (errorMsg != null && !errorMsg.isBlank()) {
            System.out.println();
            System.err.println(errCol + errorMsg + resCol);
            System.exit(1);
        }
        System.exit(0);
    }

    /**
     * On an application server, a server given through --options is registered directly in the
     * local role configuration and then propagated. On any other server, this server registers
     * itself with the application server over gRPC. Only Database and Stream roles can be added
     * locally.
     */
    private static void register(HyperDirectorClient client, String[] args){
        // args[0] is the command word and has no "--" prefix, so the parser ignores it.
        Map<String, String> options = optionParser(args);
        if(ServerRole.getLocalRoles().contains(Role.Application)) {
            // Register on Application server, locally
            boolean isExternal = options.keySet().contains("external");
            String roleArg = options.get("role");
            String hostId = options.get("id");
            String hostName = options.get("hostname");
            String ipAddr = options.get("ipaddr");
            // printUsageExit exits, so the code below always sees non-null role, id and ipaddr.
            if(roleArg == null || hostId == null || ipAddr == null){
                printUsageExit(args[0],"Please provide at least --role --id and --ipaddr parameters");
            }
            // The host name falls back to the IP address when --hostname is absent.
            if (hostName == null) hostName = ipAddr;
            System.out.println("  ... registering external " + roleArg + " server on the application server");
            // Normalizes the case before the enum lookup, so "DATABASE" and "database" both become
            // "Database"; a name that matches no Role, such as "db", makes valueOf throw
            // IllegalArgumentException.
            Role role = Role.valueOf(roleArg.substring(0, 1).toUpperCase() + roleArg.substring(1).toLowerCase());
            HostConfig fakeConfig = new HostConfig(hostId, hostName);
            fakeConfig.setExternal(isExternal);
            // The HostConfig is built only from the command-line options, with the single given IP
            // address.
            fakeConfig.addIpAddress(new IpAddress(ipAddr, true));

            // Roles other than Database and Stream end the process with status 16 before anything
            // is registered.
            if (Arrays.asList(Role.Database, Role.Stream).contains(role)) {
                if (Role.Database.equals(role)) {
                    RoleConfig dbRole = new RoleConfig(Role.Database);
                    fakeConfig.addRole(dbRole);
                } else if (Role.Stream.equals(role)) {
                    String url = options.get("url");
                    String surl = options.get("secureurl");
                    // A Stream server needs --url, and the process exits with 1 without it; the
                    // secure URL defaults to the plain URL.
                    if(url == null){
                        System.out.println("Please provide at least --url (and optionally --secureurl) for the stream server");
                        System.exit(1);
                    }
                    if (surl == null) surl = url;
                    StreamConfig streamRole = new StreamConfig(url, surl);
                    fakeConfig.addRole(streamRole);
                }
            } else {
                System.out.println("Only implemented for adding external Database and Stream role server");
                System.exit(16);
            }
            System.out.println("  ... registering server in the role configuration");
            // Register first, then set up database access, then propagate, so the other servers
            // receive the file that already contains the new host.
            ServerRole.register(fakeConfig);
            if (Role.Database.equals(role)) {
                try {
                    System.out.println("  ... setting up remote database access on the other servers");
                    RemoteDatabase.setupRemoteDBAccess();
                } catch (SQLException e) {
                    System.out.println("Failed to set up remote database access on the application server (in virthost.sh)");
                    e.printStackTrace();
                }
            }

            client.propagate(ServerRole.SERVERROLE_SERVICE_PORT);
        } else {
            String remoteAddr = getAppServerAddr(args);
            System.out.print("Contacting application server at " + remoteAddr + ":" + ServerRole.SERVERROLE_SERVICE_PORT);
            try {
                client.register(remoteAddr, ServerRole.SERVERROLE_SERVICE_PORT);
            } catch (io.grpc.StatusRuntimeException sre){
                Status status = Status.fromThrowable(sre);
                System.err.println(status.getCode() + ": " + status.getDescription());
                System.out.println("Exit status: " + status.getCode().value());
                System.exit(status.getCode().value());
            }
        }
        // Reached only when none of the paths above exited.
        System.out.println(" ... registration completed");
    }

    /**
     * On an application server, args[1] is the id of the host to remove from the local
     * configuration, after which the change is propagated. Elsewhere, args[1] is the optional
     * application server address, and this server deregisters itself remotely.
     */
    private static void deregister(HyperDirectorClient client, String[] args){
        if (ServerRole.getLocalRoles().contains(Role.Application)){
            // Deregister external service locally
            String hostId = args.length > 1 ? args[1] : null;
            if(hostId == null){
                HyperDirectorClient.printUsageExit(args[0], "Provide id of the server to deregister.");
                System.exit(1);
            }
            System.out.println("  ... removing " + hostId + " from configuration file");
            // Existence is checked through HostConfig equality against a config built from the id
            // alone; an unknown id exits with status 48.
            if(!ServerRole.getAllHosts(true).contains(new HostConfig(hostId, hostId))){
                System.err.println("Server id not found in the configuration file");
                System.exit(48);
            }
            // The role set is read before deregister removes the host, so it can still show
            // whether database access must be removed; a null set is tolerated.
            Set<Role> rs = ServerRole.getRoleSet(hostId);
            ServerRole.deregister(hostId);
            if(rs != null && rs.contains(Role.Database)) {
                System.out.println("  ... removed server was a database server, removing database access");
                RemoteDatabase.removeRemoteDBAccess();
            }
            System.out.println("  ... propagating the updated role configuration");
            // Propagation pushes the file without the removed host to the remaining foreign hosts.
            client.propagate(ServerRole.SERVERROLE_SERVICE_PORT);
        } else {
            String remoteAddr = getAppServerAddr(args);
            System.out.println("Contacting application server at " + remoteAddr + ":" + ServerRole.SERVERROLE_SERVICE_PORT);
            try {
                client.deregister(remoteAddr, ServerRole.SERVERROLE_SERVICE_PORT);
            } catch (io.grpc.StatusRuntimeException sre){
                Status status = Status.fromThrowable(sre);
                System.err.println(status.getCode() + ": " + status.getDescription());
                System.exit(1);
            }
        }
        System.out.println( " ... deregistration completed");
    } 

    /**
     * Expects "rc <address> <COMMAND> [params...]". Too few arguments end in printUsageExit, which
     * exits, so the fall-through between cases never continues. For example, "rc host1 <COMMAND> a
     * b" sends params "a b".
     */
    public static void rc(HyperDirectorClient client, String[] args){
        switch (args.length) {
            case 1:
                printUsageExit(args[0], "Missing required parameters: <target server address> <command>");
            case 2:
                printUsageExit(args[0], "Missing required parameter: <command>");
            default:
        }

        String serverAddr = args[1];

        // valueOf is case-sensitive and throws IllegalArgumentException for a name that is not an
        // RcCommand constant.
        RcCommand rcCommand = RcCommand.valueOf(args[2]);
        // With no extra arguments, copyOfRange(args, 3, 3) is empty and params is "".
        String params = String.join(" ",Arrays.copyOfRange(args,3, args.length));
        RcReply reply = null;
        try {
            // Colored output is always requested from the remote side for this command.
            reply = client.rcCommand( serverAddr, ServerRole.SERVERROLE_SERVICE_PORT, rcCommand, params, true);
        } catch (StatusRuntimeException sre) {
            System.err.println("Error occured while processing call on " + serverAddr + ": " + sre.getLocalizedMessage());
            System.exit(1);
        }
        // A failed call has already exited, so reply is set here; the null check only guards the
        // print.
        System.out.println(reply != null ? reply.getOutput() : "");
    }

    /**
     * Like rc, but the component name sits at args[2], the command at args[3] and parameters start
     * at args[4]. A StatusRuntimeException is not caught here and propagates out of main.
     */
    private static void ctrl(HyperDirectorClient client, String[] args){
        switch (args.length) {
            case 1:
                printUsageExit(args[0], "Missing required parameters: <target server address> <component> <command>");
            case 2:
                printUsageExit(args[0], "Missing required parameters: <component> <command>");
            case 3:
                printUsageExit(args[0], "Missing required parameters: <command>");
            default:
        }

        String serverAddr = args[1];
        String component = args[2];

        RcCommand rcCommand = RcCommand.valueOf(args[3]);
        String params = String.join(" ",Arrays.copyOfRange(args,4, args.length));
        RcReply reply = client.componentCtrl( serverAddr, ServerRole.SERVERROLE_SERVICE_PORT, component, rcCommand, params);
        System.out.println(reply.getOutput());
    }

    /**
     * Redraws the role table once a second until ServerRole reports the farm complete, with no
     * timeout.
     */
    private static void waitfor() throws InterruptedException {
        int len = printRoles(true);
        while(!ServerRole.isComplete()){
            Thread.sleep(1000l);
            // Advancing modulo 4 keeps the dot count printRoles shows within 0 to 3.
            animState++;
            animState%=4;
            // Moves the cursor up by the number of lines printed last time, for example "\033[6A"
            // for six lines, so the next printRoles overwrites the previous table in place.
            System.out.print("\033[" + len + "A");
            len = printRoles(true);
        }
    }

    /**
     * Sends the verbose flag to the remote IP check and returns its reply.
     */
    public CheckIPReply checkIP(String host, int port, boolean verbose){
        Helper.DEBUG("checkIP client called, host:" + host + " port:" + port);
        channel = NettyChannelBuilder
                .forAddress(host, port)                
                .negotiationType(NegotiationType.PLAINTEXT)  
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        return blockingStub.checkIP(CheckIPRequest.newBuilder().setVerbose(verbose).build());        
    }

    /**
     * Sends the verbose flag to the remote MySQL check and returns its reply.
     */
    public CheckMySQLReply checkMySQL(String host, int port, boolean verbose){
        Helper.DEBUG("checkMySQL client called, host:" + host + " port:" + port);
        channel = NettyChannelBuilder
                .forAddress(host, port)                
                .negotiationType(NegotiationType.PLAINTEXT)  
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        return blockingStub.checkMySQL(CheckMySQLRequest.newBuilder().setVerbose(verbose).build());        
    }

    /**
     * Sends the verbose flag to the remote Tomcat check and returns its reply.
     */
    public CheckTomcatReply checkTomcat(String host, int port, boolean verbose){
        Helper.DEBUG("checkTomcat client called, host:" + host + " port:" + port);
        channel = NettyChannelBuilder
                .forAddress(host, port)                
                .negotiationType(NegotiationType.PLAINTEXT)  
                .build();
        HyperDirectorGrpc.HyperDirectorBlockingStub blockingStub = HyperDirectorGrpc.newBlockingStub(channel);
        return blockingStub.checkTomcat(CheckTomcatRequest.newBuilder().setVerbose(verbose).build());        
    }

    /**
     * Turns "--name value" pairs into a map. An option followed by another option, or by nothing,
     * maps to null; a bare word not directly after an option is ignored; a repeated option keeps
     * its last value. For example, ["register", "--external", "--id", "db2", "extra"] gives
     * {external=null, id=db2}. A value that starts with "--" cannot be given, because it is read
     * as the next option.
     */
    public static Map<String, String> optionParser(String[] args){
        Map<String, String> result = new HashMap<>();
        String currentOption = null;
        for (String chunk : args) {
            if(chunk.startsWith("--")){
                // The previous option had no value, so it is recorded as a flag with null.
                if(currentOption != null) result.put(currentOption, null);
                currentOption = chunk.substring(2);
            } else {
                if(currentOption != null) {
                    result.put(currentOption, chunk);
                    currentOption = null;
                }
            }
        }
        // A trailing option with no value is kept as a flag.
        if (currentOption != null) result.put(currentOption, null);
        return result;
    }

    /**
     * A missing or empty command prints the full usage and exits with 0. Single-server mode is
     * rejected with status 1 before dispatch, so even printroles is refused there. An unknown
     * command prints the full usage and exits with 1.
     */
    public static void main(String[] args) throws InterruptedException {
        if(args.length == 0 || args[0] == null || args[0].isEmpty()){
           printUsageExit(null, null);
        }
        if (ServerRole.isSingleServerMode()) {
            printUsageExit(null, "This server is not part of a farm, running in single server mode.");
        }
        String command = args[0];
        HyperDirectorClient client = new HyperDirectorClient();
        switch (command) {
            case "register":
                register(client, args);
                break;
            case "deregister":
                deregister(client, args);
                break;
            case "propagate":
                client.propagate(ServerRole.SERVERROLE_SERVICE_PORT);
                break;
            case "rc":
                rc(client, args);
                break;
            case "ctrl":
                ctrl(client, args);
                break;
            case "waitfor":
                waitfor();
                break;
            case "printroles":
                boolean scriptOutput = false;
                // Only "-s" directly after the command selects script output.
                if (args.length > 1 && "-s".equals(args[1])) {
                    scriptOutput = true;
                }
                printRoles(false, scriptOutput);
                break;
            default:
                printUsageExit(null, "Unknown command: " + command);
        }
    }
}
