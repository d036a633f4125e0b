/*
 * Decides once, at class load, whether this server runs alone or in a cluster, then answers role
 * and host questions from one shared static ServerRoleConfig. The static block scans $HOME/etc for
 * ".role" files. With none, every Role is local and a local config is built. With some, it loads
 * roleconfig.xml if it exists, adds this host to the file when the file's roles for it differ from
 * the local ones, and writes the file back. Most query methods reload the file first when its
 * modification time is newer than loadMillis. register, deregister, setLocalPrimaryIp and
 * updateConfig change the in-memory config and write it out.
 */
package com.calretro.pacs.serverrole;

import com.calretro.pacs.serverrole.config.HostConfig;
import com.calretro.pacs.serverrole.config.RoleConfig;
import com.calretro.pacs.serverrole.config.ServerRoleConfig;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXBException;

/**
 * This class contains helper methods for managing multiserver setup, such as checking server
 * roles, listing available hosts, getting configuration details, etc..
 * 
 * Also, on start, it will search in user home directory for role files, and then read info from
 * role config file.
 * 
 */
public class ServerRole {
    private static final Set<Role> localRoles;

    private static final String roleFileDir = System.getenv("HOME") + "/etc";
    
    public static final String ROLE_CONFIG_FILE = IMEnvBase.getEnv("CONF") + "/roleconfig.xml";
    
    /**
     * Parsed during class initialization, so a missing or non-numeric value makes loading this
     * class fail.
     */
    public static final int SERVERROLE_SERVICE_PORT = Integer.valueOf(IMEnvBase.getEnv("SERVERROLE_SERVICE_PORT"));

    private static ServerRoleConfig roleConfig = null;

    /**
     * Modification time of roleconfig.xml at the last load, or 0 if it was never loaded; a file
     * time newer than this triggers a reload.
     */
    private static long loadMillis = 0;
    
    private static boolean singleServerMode = true;

    static {
        List<String> roleFileList = null;
        localRoles = new HashSet<>();

        // Check role files first
        try (Stream<Path> walk = Files.walk(Paths.get(roleFileDir))) {
            // Files.walk is recursive, so ".role" files in subdirectories count too; only bare
            // file names are kept.
            roleFileList = walk
                    .filter(p -> !Files.isDirectory(p))
                    .map(p -> p.getFileName().toString())
                    .filter(f -> f.endsWith(".role"))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            // roleFileList stays null here, so an unreadable or missing directory leads to single
            // server mode below.
            Helper.ERRORLOG("Cannot read '" + roleFileDir + "' directory");
        }

        // Single server mode
        if (roleFileList == null || roleFileList.isEmpty()) {
            // The mode must be set before loadConfigFromFile runs, because that method returns
            // early in single server mode.
            setSingleServerMode(true);
            localRoles.addAll(Arrays.asList(Role.values()));
        } else { // Distributed mode
            setSingleServerMode(false);
            for (String roleFile : roleFileList) {
                // Names that match no Role are logged and skipped. If every file is unknown,
                // localRoles stays empty but the server still runs in distributed mode.
                Role roleToAdd = Role.getByFileName(roleFile);

                if (roleToAdd == null) {
                    Helper.INFOLOG("Unknown server role file: " + roleFile);
                } else {
                    Helper.INFOLOG("Found local server role: " + roleToAdd.toString());
                    localRoles.add(roleToAdd);
                }
            }
        }

        // After we read (or generate) local roles from file, we should also read roleconfig.xml to
        // check this server's roles are there. If not, add this server's role at roleconfig.xml
        // file
        if (!isSingleServerMode() && new File(ROLE_CONFIG_FILE).exists()) {
            loadConfigFromFile();

            // A host missing from the file gives null, which never equals localRoles, so that host
            // is also added and written.
            Set<Role> roleConfigRoles = ServerRole.getRoleSet(DotcomConfig.staticReadSelfID());
            if (!localRoles.equals(roleConfigRoles)) {
                HostConfig localConfig = HostConfig.getLocal();
                roleConfig.addHost(localConfig);
                try {
                    roleConfig.write();
                } catch (JAXBException e) {
                    System.out.println("Failed to write config");
                    Helper.EXCEPTIONLOG(e);
                }
            }
        }

        // Reached in single server mode and when no roleconfig.xml exists, so the query methods
        // have a config to read.
        if (roleConfig == null) { // Fake role config
            roleConfig = ServerRoleConfig.getLocal();
        }
    }

    /**
     * If load throws, roleConfig keeps its previous value, but loadMillis is still updated, so a
     * broken file is not retried until it changes again.
     */
    private static void loadConfigFromFile() {
        if (isSingleServerMode()) {
            Helper.INFOLOG("loadConfigFromFile was called for a single server, trace: " + Helper.getTrace());
            return;
        }
        
        try {
            roleConfig = ServerRoleConfig.load();
        } catch (Exception e) {
            Helper.EXCEPTIONLOG(e);
        }
        loadMillis = getConfigMillis();
        if(roleConfig!=null)
            Helper.INFOLOG("Server role config file successfully loaded");
    }

    /**
     * Returns 0 for a missing file; loadMillis is never negative, so a deleted file never triggers
     * a reload.
     */
    private static long getConfigMillis() {
        File configFile = new File(ROLE_CONFIG_FILE);
        if (configFile.exists()) {
            return configFile.lastModified();
        } else {
            return 0;
        }
    }

    /**
     * Counts role entries over all hosts, e.g. two hosts that both list Web give Web=2. A host
     * that lists a role twice counts twice.
     */
    private static Map<Role, Integer> getRoleCount() {
        Map<Role, Integer> roleCount = new HashMap<>();
        for (HostConfig hc : roleConfig.getHosts()) {
            for (RoleConfig rc : hc.getRoles()) {
                if (roleCount.containsKey(rc.getType())) {
                    roleCount.put(rc.getType(), roleCount.get(rc.getType()) + 1);
                } else {
                    roleCount.put(rc.getType(), 1);
                }
            }
        }

        return roleCount;
    }
    
    /**
     * True when Registration, Stream or Web has two or more hosts, e.g. {Web: [h1, h2]} gives true
     * and {Web: [h1]} gives false; null input gives false.
     */
    public static boolean isBalancerNeeded(Map<Role, List<HostConfig>> byRoles) {
        if (byRoles == null) {
            return false;
        }
        if (byRoles.containsKey(Role.Registration) && byRoles.get(Role.Registration).size() >= 2) {
            return true;
        } else if (byRoles.containsKey(Role.Stream) && byRoles.get(Role.Stream).size() >= 2) {
            return true;
        } else if (byRoles.containsKey(Role.Web) && byRoles.get(Role.Web).size() >= 2) {
            return true;
        }

        return false;
    }

    /**
     * 
     * @return true if minimum roles required for a working cluster setup are in place, otherwise
     *         false
     */
    public static boolean isComplete() {
        if (roleConfig == null) {
            return false;
        }

        // Uses the in-memory config without checking the file time. Application, Database,
        // Forward, Registration, Stream and Web must each appear at least once.
        Map<Role, Integer> roleCount = getRoleCount();
        boolean balancerNeeded = false;

        if (!roleCount.containsKey(Role.Application)) {
            return false;
        }
        if (!roleCount.containsKey(Role.Database)) {
            return false;
        }
        if (!roleCount.containsKey(Role.Forward)) {
            return false;
        }

        if (!roleCount.containsKey(Role.Registration)) {
            return false;
        } else if (roleCount.get(Role.Registration) >= 2) {
            balancerNeeded = true;
        }

        if (!roleCount.containsKey(Role.Stream)) {
            return false;
        } else if (roleCount.get(Role.Stream) >= 2) {
            balancerNeeded = true;
        }

        if (!roleCount.containsKey(Role.Web)) {
            return false;
        } else if (roleCount.get(Role.Web) >= 2) {
            balancerNeeded = true;
        }
        // Example: Registration on two hosts and no Balancer gives false, even when all other
        // roles are present.
        if (balancerNeeded) {
            if (!roleCount.containsKey(Role.Balancer)) {
                return false;
            }
        }

        return true;
    }

    public static Set<Role> getLocalRoles() {
        return ServerRole.localRoles;
    }

    /**
     * Returns null both when no config is loaded and when hostid is not in it.
     */
    public static Set<Role> getRoleSet(String hostid) {
        if (roleConfig == null) {
            return null;
        } else if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        HostConfig host = roleConfig.getHost(hostid);
        if (host == null) {
            return null;
        } else {
            return host.getRoleSet();
        }
    }

    /**
     * EnumSet.of rejects a null role with a NullPointerException.
     */
    public static List<HostConfig> getHosts(Role role) throws NullPointerException {
        return getHosts(EnumSet.of(role));
    }

    public static List<HostConfig> getHosts(EnumSet<Role> roles) {
        if (roleConfig == null) {
            return null;
        } else if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        return roleConfig.getHosts(roles);
    }
    
    public static RoleConfig getRoleConfigForHost(String serverId, Role role) {
        if (roleConfig == null) {
            return null;
        } else if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        HostConfig host = roleConfig.getHost(serverId);
        return (host == null) ? null : host.getRoleConfig(role);
    }

    public static Map<Role, List<HostConfig>> getHostsByRole() {
        if (roleConfig == null) {
            return null;
        } else if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        return roleConfig.getHostsByRole();
    }
    
    public static ServerRoleConfig getServerRoleConfig() {
        if (roleConfig == null) {
            return null;
        } else if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        return roleConfig;
    }

    /**
     * A host with the same id may be replaced rather than duplicated, depending on addHost. A
     * write failure is only logged, and the in-memory change stays.
     */
    public static void register(HostConfig fromXml) {
        ServerRole.roleConfig.addHost(fromXml);
        try {
            ServerRole.roleConfig.write();
        } catch (JAXBException e) {
            Helper.ERRORLOG("Failed to write role config file.");
            Helper.EXCEPTIONLOG(e);
        }
    }

    public static void deregister(String hostid) {
        ServerRole.roleConfig.removeHost(hostid);
        try {
            ServerRole.roleConfig.write();
        } catch (JAXBException e) {
            Helper.ERRORLOG("Failed to write role config file.");
            Helper.EXCEPTIONLOG(e);
        }
    }

    public static boolean isApplicationServer() {
        return getLocalRoles().contains(Role.Application);
    }

    public static boolean isDatabaseServer() {
        return getLocalRoles().contains(Role.Database);
    }

    /**
     * Excludes the entry whose id equals this server's own id. The result is a new set, so callers
     * can change it without touching the config.
     */
    public static Set<HostConfig> getForeignHosts() {
        if (roleConfig == null) {
            return null;
        }

        Set<HostConfig> result = new HashSet<>();
        String localId = DotcomConfig.staticReadSelfID();
        if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        
        for (HostConfig hc : roleConfig.getHosts()) {
            if (hc.getId().equals(localId)) {
                continue;
            }
            
            result.add(hc);
        }
        
        return result;
    }
    
    public static Set<HostConfig> getAllHosts() {
        if (roleConfig == null) {
            return null;
        }
        
        if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        
        return roleConfig.getHosts();
    }

    /**
     * Neither checks the file time nor guards against a null roleConfig; returns null if this
     * server's id is not in the config.
     */
    public static HostConfig getLocalHost() {
        return roleConfig.getHost(DotcomConfig.staticReadSelfID());
    }

    /**
     * Null input is ignored. An address that is already set is kept, so only the first non-null
     * value is stored and written.
     */
    public static void setLocalPrimaryIp(String primaryIp) {
        if (primaryIp == null) {
            return;
        }
        
        HostConfig localConfig = getLocalHost();
        if (localConfig.getPrimaryIpAddress() == null) {
            localConfig.setPrimaryIpAddress(primaryIp);
            try {
                roleConfig.write();
            } catch (JAXBException e) {
                Helper.EXCEPTIONLOG(e);
            }
        }
    }

    /**
     * The in-memory config is replaced before the write, so the new config is in use even when
     * writing fails; loadMillis is left unchanged.
     */
    public static void updateConfig(ServerRoleConfig newServerRoleConfig) {
        roleConfig = newServerRoleConfig;

        try {
            newServerRoleConfig.write();
        } catch (JAXBException e) {
            Helper.ERRORLOG("Failed to update roleconfig.xml");
            Helper.EXCEPTIONLOG(e);
        }
    }

    /**
     * The in-memory roleConfig is kept. With the file gone, getConfigMillis returns 0, so no
     * reload replaces it.
     */
    public static void removeConfig() {
        File configFile = new File(ROLE_CONFIG_FILE);
        if (configFile.exists()) {
            configFile.delete();
        }
    }

    public static boolean isSingleServerMode() {
        return singleServerMode;
    }

    /**
     * localRoles is not recomputed here; the change only affects isSingleServerMode and later
     * loadConfigFromFile calls.
     */
    public static void setSingleServerMode(boolean singleServerMode) {
        ServerRole.singleServerMode = singleServerMode;
    }
}
