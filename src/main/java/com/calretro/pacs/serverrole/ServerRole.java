/*
 * Holds process-wide static state about which roles this host plays and about the cluster role
 * configuration read from roleconfig.xml. The static initializer scans $HOME/etc for *.role files
 * to fix the local roles; when none are found the host runs in single-server mode with every role.
 * In multi-server mode with an existing config file, it loads the file and, if this host's entry
 * disagrees with the local roles, adds the local host entry and writes the file back. Most
 * accessors reload the file when its modification time is newer than the last load, while
 * register, deregister, updateConfig and setLocalPrimaryIp change the in-memory config and then
 * write it to disk.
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

public class ServerRole {

    /**
     * Filled once during class initialization; getLocalRoles hands out this same mutable set.
     */
    private static final Set<Role> localRoles;

    private static final String roleFileDir = System.getenv("HOME") + "/etc";
    public static final String ROLE_CONFIG_FILE = IMEnvBase.getEnv("CONF") + "/roleconfig.xml";

    /**
     * Parsed during class initialization, so a value that is not a decimal integer makes loading
     * this class fail.
     */
    public static final int SERVERROLE_SERVICE_PORT = Integer.valueOf(IMEnvBase.getEnv("SERVERROLE_SERVICE_PORT"));

    private static ServerRoleConfig roleConfig = null;
    /**
     * Modification time of the config file at the last load; 0 means never loaded, and accessors
     * reload whenever getConfigMillis is larger.
     */
    private static long loadMillis = 0;
    private static boolean singleServerMode = true;

    static {
        // Stays null if the directory walk fails, which then sends startup into single-server
        // mode.
        List<String> roleFileList = null;
        localRoles = new HashSet<>();
        //check for existence of subserver role files
        try (Stream<Path> walk = Files.walk(Paths.get(roleFileDir))) {
            // Files.walk also descends into subdirectories, and only the bare file names are kept
            // so they can match role file names such as "media.role".
            roleFileList = walk.filter(p -> !Files.isDirectory(p))
                .map(p-> p.getFileName().toString())
                .filter(f -> f.endsWith(".role"))
                .collect(Collectors.toList());
        } catch (IOException e) {
            Helper.ERRORLOG("Cannot read '" + roleFileDir + "' directory");
        }

        //if no role file exists assuming single server mode.
        //a single server has all the roles.
        if (roleFileList == null || roleFileList.isEmpty()) {
            setSingleServerMode(true);
            localRoles.addAll(Arrays.asList(Role.values()));
        } else {
            setSingleServerMode(false);
            for (String roleFile : roleFileList) {
                Role roleToAdd = Role.getByFileName(roleFile);
                // Unknown .role files are logged and skipped, so if every file is unknown
                // localRoles ends up empty while the host is still not in single-server mode.
                if (roleToAdd == null) {
                    Helper.INFOLOG("Unknown server role file: "+ roleFile);
                    continue;
                }
                Helper.INFOLOG("Found local server role: "+ roleToAdd.toString());
                localRoles.add(roleToAdd);
            }
        }
        
        //check if the local config file exists and is in sync with local roles
        //if it doesn't write the local config file from current local roles
        if (!isSingleServerMode() && new File(ROLE_CONFIG_FILE).exists()) {
            // Must follow setSingleServerMode(false), since loadConfigFromFile returns early in
            // single-server mode; when this host has no entry, getRoleSet returns null, which
            // never equals localRoles.
            loadConfigFromFile();
            Set<Role> roleConfigRoles = getRoleSet(DotcomConfig.staticReadSelfID());

            if (!localRoles.equals(roleConfigRoles)) {
                // The entry from HostConfig.getLocal goes to addHost and the whole config is
                // written back; a write failure is only logged.
                HostConfig localConfig = HostConfig.getLocal();
                roleConfig.addHost(localConfig);
                try {
                    roleConfig.write ();
                } catch (JAXBException e) {
                    System.out.println("Failed to write config");
                    Helper.EXCEPTIONLOG(e);
                }
            }
        }

        //fall back to the local config when none was loaded
        if (roleConfig == null) roleConfig = ServerRoleConfig.getLocal();
    }

    //load the config file and read into the memory.
    private static void loadConfigFromFile() {
        // Single-server hosts never read the file, so this guard just logs the caller's stack
        // trace.
        if (isSingleServerMode()) {
            Helper.INFOLOG("loadConfigFromFile was called for a single server, trace: " + Helper.getTrace());
            return;
        }
        //load
        try {
            // If loading throws, the exception is logged and roleConfig keeps whatever value it
            // had before.
            roleConfig = ServerRoleConfig.load();
        } catch (Exception e) {
            Helper.EXCEPTIONLOG(e);
        }
        
        //set lastmoddate
        loadMillis = getConfigMillis();
        
        if (roleConfig != null) {
            Helper.INFOLOG("Server role config file successfully loaded");
        }
    }
    
    /**
     * Returns 0 for a missing file, which with loadMillis at 0 or higher never triggers a reload.
     */
    private static long getConfigMillis() {
        File configFile = new File(ServerRole.ROLE_CONFIG_FILE);
        if (configFile.exists()) {
            return configFile.lastModified();
        } else {
            return 0;
        }
    }
    
    /**
     * Counts role entries of each type across all hosts; for example two hosts that both list Web
     * give Web=2, and roles listed nowhere are absent from the map rather than mapped to 0.
     * Requires roleConfig to be non-null.
     */
    private static Map<Role, Integer> getRoleCount() {
        Map<Role, Integer> roleCount = new HashMap<>();
        for (HostConfig hc : roleConfig.getHosts()) {
            for (RoleConfig rc : hc.getRoles()) {
                if (roleCount.containsKey(rc.getType())) {
                    roleCount.put(rc.getType(), roleCount.get(
                            rc.getType()) + 1);
                } else {
                    roleCount.put(rc.getType(), 1);
                }
            }
        }
        return roleCount;
    }
    
    /**
     * A balancer is needed when Registration, Stream or Web has two or more hosts; a null map
     * gives false.
     */
    public static boolean isBalancerNeeded(Map<Role, List<HostConfig>> byRoles) {
        if (byRoles == null) {
            return false;
        }
        

        if (byRoles.containsKey(Role.Registration)) {
            if (byRoles.get(Role.Registration).size() >= 2) {
                return true;
            }
        }
        if (byRoles.containsKey(Role.Stream)) {
            if (byRoles.get(Role.Stream).size() >= 2) {
                return true;
            }
        }
        if (byRoles.containsKey(Role.Web)) {
            if (byRoles.get(Role.Web).size() >= 2) {
                return true;
            }
        }

        return false;
    }
    
    //check if all the necessary roles are available locally or in
    //the config file
    public static boolean isComplete() {
        // Works from the cached config without the modification-time reload that the accessors
        // below perform.
        if (roleConfig == null) {
            return false;
        }

        // Application, Database, Forward, Media, Registration, Stream and Web must each appear at
        // least once, and Balancer is required only when Registration, Stream or Web counts 2 or
        // more; for example two Web hosts and no Balancer gives false.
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
        
        if (!roleCount.containsKey(Role.Media)) {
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

        if (balancerNeeded && !roleCount.containsKey(Role.Balancer)) {
            return false;
        }
        
        //TODO also check individual hosts by role
        
        return true;
    }
    
    /**
     * Returns the internal set itself, so a caller that changes it changes this host's local
     * roles.
     */
    public static Set<Role> getLocalRoles() {
        return localRoles;
    }


    /**
     * Gives null when no config is loaded or the host id is not in it.
     */
    public static Set<Role> getRoleSet(String hostid) {
        if (roleConfig == null) {
            return null;
        }
        
        if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        
        HostConfig host = roleConfig.getHost(hostid);
        if (host == null) {
            return null;
        }
        
        return host.getRoleSet();
    }
    
    /**
     * Get list of hosts that implement given role.
     * 
     * @param role Server role to get hosts
     * @return List of hosts that implement given role
     * @throws java.lang.NullPointerException Throws an exception if role is null.
     */
    public static List<HostConfig> getHosts(Role role) throws NullPointerException {
        // EnumSet.of throws NullPointerException for a null role.
        return getHosts(EnumSet.of(role));
    }
    
    /**
     * Get list of hosts that implement given roles
     * 
     * @param roles Server roles to get hosts
     * @return List of hosts that implement given roles
     */
    public static List<HostConfig> getHosts(EnumSet<Role> roles) {
        if (roleConfig == null) {
            return null;
        }
        
        if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        
        return roleConfig.getHosts(roles);
    }
    
    public static RoleConfig getRoleConfigForHost(String serverId, Role role) {
        if (roleConfig == null) {
            return null;
        }
        
        if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        
        HostConfig host = roleConfig.getHost(serverId);
        if (host == null) {
            return null;
        }
        
        return host.getRoleConfig(role);
    }
    
    public static Map<Role, List<HostConfig>> getHostsByRole() {
        if (roleConfig == null) {
            return null;
        }
        
        if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        
        return roleConfig.getHostsByRole();
    }
    
    public static ServerRoleConfig getServerRoleConfig() {
        if (roleConfig == null) {
            return null;
        }

        if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        
        return roleConfig;
    }

    /**
     * Reloads the file if it is stale, adds the host and writes the file back; on a write failure
     * the change stays in memory only.
     */
    public static void register(HostConfig fromXml) {
        if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        
        roleConfig.addHost(fromXml);
        
        try {
            roleConfig.write();
        } catch (JAXBException e) {
            Helper.ERRORLOG("Failed to write role config file.");
            Helper.EXCEPTIONLOG(e);
        }   
    }

    /**
     * Same reload-change-write sequence as register, but removing the host with this id.
     */
    public static void deregister(String hostid) {
        if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        
        roleConfig.removeHost(hostid);
        
        try {
            Helper.INFOLOG("Writing updated server role config file");
            roleConfig.write();
        } catch (JAXBException e) {
            Helper.ERRORLOG("Failed to write role config file.");
            Helper.EXCEPTIONLOG(e);
        } 
    }
    
    /**
     * The answer comes from localRoles, which is fixed at class initialization, so the reload does
     * not change it.
     */
    public static boolean isApplicationServer() {
        if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        
        return getLocalRoles().contains(Role.Application);
    }
    
    public static boolean isDatabaseServer() {
        if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        
        return getLocalRoles().contains(Role.Database);
    }
    
    public static Set<HostConfig> getForeignHosts() {
        return getForeignHosts(false);
    }
    
    /**
     * Leaves out this host, matched by its self id, and external hosts unless listExternals is
     * true.
     */
    public static Set<HostConfig> getForeignHosts(boolean listExternals) {
        if (roleConfig == null) {
            return null;
        }
        
        Set<HostConfig> result = new HashSet<>();
        
        String localId = DotcomConfig.staticReadSelfID();

        if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        
        for (HostConfig hc : roleConfig.getHosts()) {
            if (hc.getId().equals(localId) || 
                (hc.isExternal() && !listExternals))
                continue;
            result.add(hc);
        }
        
        return result;
    }
    
    public static Set<HostConfig> getAllHosts() {
        return getAllHosts(false);
    }
    
    public static Set<HostConfig> getAllHosts(boolean listExternals) {
        if (roleConfig == null) {
            return null;
        }
        
        if (loadMillis < getConfigMillis()) {
            loadConfigFromFile();
        }
        
        // With externals included, this returns roleConfig.getHosts() directly instead of building
        // a new set.
        if (listExternals) {
            return roleConfig.getHosts();
        } else {
            Set<HostConfig> result = new HashSet<>();
            
            for (HostConfig hc : roleConfig.getHosts())
                if (!hc.isExternal())
                    result.add(hc);
            
            return result;
        }
    }
    
    /**
     * Looks up this host's entry by self id in the cached config, with no reload and no null
     * check.
     */
    public static HostConfig getLocalHost() {
        return roleConfig.getHost(DotcomConfig.staticReadSelfID());
    }
    
    /**
     * Sets the primary IP only when none is recorded yet, so an existing address is never
     * overwritten; the file is written only in that case.
     */
    public static void setLocalPrimaryIp(String primaryIp) {
        if (primaryIp == null) {
            return;
        }
        
        HostConfig localConfig = getLocalHost();
        if (localConfig.getPrimaryIpAddress() == null) {
            localConfig.setPrimaryIpAddress(primaryIp);
            
            try {
                roleConfig.write ();
            } catch (JAXBException e) {
                Helper.EXCEPTIONLOG(e);
            }
        }
    }
    
    /**
     * Replaces the in-memory config before writing it; if the write fails, memory and file
     * disagree. loadMillis is not updated, so a later accessor that finds the file newer reloads
     * it from disk.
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
     * Only the file is removed and the in-memory config is kept; afterwards getConfigMillis
     * returns 0, so no reload is triggered.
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
     * Changing this flag also changes whether loadConfigFromFile reads the file at all.
     */
    public static void setSingleServerMode(boolean singleServerMode) {
        ServerRole.singleServerMode = singleServerMode;
    }
}
