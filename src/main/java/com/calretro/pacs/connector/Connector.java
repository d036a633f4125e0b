/*
 * Builds a lazily created singleton that decides, for each module type, where that module runs and
 * how to reach it, by merging three XML system configurations in a fixed order: default,
 * generated, then site. The constructor groups machines by role and gives each configured module a
 * locality: 0 when the module is on this machine and this host, 1 when it is on this machine but
 * another host, and 2 when it is on another machine. get resolves a ModuleInfo through findModule,
 * then builds the facade once through the Caller and caches it on that ModuleInfo. Test mode skips
 * configuration and treats every module as local; setTest clears the singleton so the next
 * getInstance rebuilds it in the chosen mode.
 */
package com.calretro.pacs.connector;

import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.connector.config.HostConfig;
import com.calretro.pacs.connector.config.MachineConfig;
import com.calretro.pacs.connector.config.ModuleConfig;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.connector.config.RoleType;
import com.calretro.pacs.connector.config.SystemConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Connects local to remote objects
 * 
 */
public class Connector {
    /**
     * Only this shipped default file is loaded with the true flag; the generated and site files
     * are loaded with false.
     */
    final public static String DEFAULT_MODULES_XML = "/home/medsrv/component/classes/com/calretro/pacs/connector/config/xml/modules.xml";
    final public static String GENERATED_MODULES_XML = "/home/medsrv/var/conf/generated_modules.xml";
    final public static String MODULES_XML = "/home/medsrv/var/conf/modules.xml";
    private static boolean test = false; 
    private static Connector connector = null; 
     
        
    /**
     * Synchronized so that concurrent first calls build a single instance; configuration errors
     * are rethrown as ConnectorException.
     */
    public synchronized static Connector getInstance() {
        if(connector==null){
            if (test) {
                connector = new Connector();
            } else {
                SystemConfig defaultConfig;
                try {
                    
                    defaultConfig = SystemConfig.load(Connector.DEFAULT_MODULES_XML, true);
                    
                    // Order matters because the constructor keeps the first entry it sees for a
                    // module type, so a default entry wins over generated and site entries unless
                    // one of those is locality 0.
                    SystemConfig generatedConfig = SystemConfig.load(Connector.GENERATED_MODULES_XML, false);
                    SystemConfig config = SystemConfig.load(Connector.MODULES_XML, false);
                    connector = new Connector(defaultConfig, generatedConfig, config);
                    
                } catch (ConnectorConfigException ex) {
                    throw new ConnectorException("Connector configuration problem", ex);
                }
            }
        }
        
        return connector;
    }

    /**
     * No argument version of the constructor used in test mode: every module
     * is configured as local.
     */
    protected Connector() {
        // Every module gets locality 0 with no host or machine, so get always takes the caller's
        // local facade.
        for(ModuleType module : ModuleType.values()){
            modules.put(module, new ModuleInfo(0, new ModuleConfig(module),null, null));
        }
        // The trace flag is read once here, so creating or removing the marker file afterwards
        // does not affect an existing instance.
        trace = isTracing();
    }

    private Map<RoleType, Vector<MachineConfig>> machines = new EnumMap<RoleType, Vector<MachineConfig>>(RoleType.class);
    private Map<ModuleType, ModuleInfo> modules = new EnumMap<ModuleType, ModuleInfo>(ModuleType.class);
    private boolean trace = false;

    private static String getSystemHostname() {
        try {
            Process p = Runtime.getRuntime().exec("hostname");
            try (BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                return stdInput.readLine();
            } catch (IOException e) {
                e.printStackTrace();
                return "127.0.0.1";
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            return "127.0.0.1";
        }
    }

    protected Connector(SystemConfig... configs) throws ConnectorConfigException {
        // With the empty default, only a host whose name is empty can reach locality 0.
        final String myHostName = System.getProperty("pacs.self.host", "");
        final String myMachineHostname = getSystemHostname();

        for (SystemConfig config : configs) {
            if (config != null) {
                for (MachineConfig machine : config.getMachines()) {
                    if (machine.getRole() != null) {
                        // The role attribute is comma-separated, so "A,B" adds the machine to both
                        // role lists; RoleType.valueOf throws IllegalArgumentException for any
                        // name that is not exactly a constant, including one padded with spaces.
                        for (String roleName : machine.getRole().split(",")) {
                            RoleType role = RoleType.valueOf(roleName);
                            Vector<MachineConfig> machinesWithRole = machines.get(role);
                            if (machinesWithRole == null) {
                                machinesWithRole = new Vector<MachineConfig>();
                                machinesWithRole.add(machine);
                                machines.put(role, machinesWithRole);
                                // The counter starts at 0 for each new role, so the first
                                // round-robin pick is index 1 modulo the list size, which is index
                                // 0 when only one machine has the role.
                                lastReturned.put(role, 0);
                            } else {
                                machinesWithRole.add(machine);
                            }
                        }
                    }

                    for (HostConfig host : machine.getHosts()) {
                        // Starts as remote and is lowered only when the machine hostname matches
                        // this system or is the loopback address.
                        int locality = 2; // Remote module
                        if (machine.getHostname().equals(myMachineHostname) || machine.getHostname().equals("127.0.0.1")) {
                            locality = 1; // Local module remote connection
                            if (host.getName().equals(myHostName)) {
                                locality = 0; // Local module local connection
                            }
                        }

                        for (ModuleConfig module : host.getModules()) {
                            ModuleInfo moduleInfo = new ModuleInfo(locality, module, host, machine);
                            // A module with no name is reported and skipped; it is added neither
                            // to its machine nor to the global map.
                            if (module.getName() == null) {
                                System.out.println("Non-existing module defined in " + DEFAULT_MODULES_XML + " or " + MODULES_XML);
                            } else {
                                machine.addModule(module.getName(), moduleInfo);
                                // The first entry for a type wins, but a locality 0 entry always
                                // replaces it, so a module on this host overrides remote entries
                                // from any file.
                                if (!modules.containsKey(module.getName()) || locality == 0) {
                                    modules.put(module.getName(), moduleInfo);
                                }
                            }
                        }
                    }
                }
            }
        }

        // These four modules are forced local regardless of the configuration files and replace
        // any configured entry.
        modules.put(ModuleType.AKAC, new ModuleInfo(0, new ModuleConfig(ModuleType.AKAC), null, null));
        modules.put(ModuleType.INIT, new ModuleInfo(0, new ModuleConfig(ModuleType.INIT), null, null));
        modules.put(ModuleType.SETTINGS, new ModuleInfo(0, new ModuleConfig(ModuleType.SETTINGS), null, null));
        modules.put(ModuleType.WSCLIENT, new ModuleInfo(0, new ModuleConfig(ModuleType.WSCLIENT), null, null));

        // Construction fails unless every ModuleType has an entry, so isLocal, isDisabled and
        // getModuleConfig can read the map without a null check.
        for (ModuleType moduleType : ModuleType.values()) {
            if (null == modules.get(moduleType)){
                throw new ConnectorConfigException("No connector is configured for " + moduleType.name());
                
            } 
        }
        trace = isTracing(); 
    }

    /**
     * Static, so the round-robin position is shared by all instances and is not reset by setTest.
     */
    private static EnumMap<RoleType, Integer> lastReturned = new EnumMap<RoleType, Integer>(RoleType.class);

    /**
     * With no role, or a role that no machine has, the global map decides. A non-null machineId[0]
     * that matches a machine id pins the lookup to that machine. Otherwise the next machine in
     * rotation is chosen, and its id is written back into machineId[0] so the caller can pin later
     * calls to it. For example, with 3 machines and a last index of 2, (2+1)%3 picks index 0.
     */
    private ModuleInfo findModule(RoleType role, String[] machineId, ModuleType moduleType) {
        if (role == null) {
            return modules.get(moduleType);
        }
        Vector<MachineConfig> machinesWithRole = machines.get(role);
        if (machinesWithRole == null) {
            return modules.get(moduleType);
        }
        if (machineId != null && machineId[0] != null) {
            for (MachineConfig machine : machinesWithRole) {
                if (machineId[0].equals(machine.getId())) {
                    return machine.getModule(moduleType); // Specific returned
                }
            }
        }
        // Round-robin over the machines having this role
        int machineIdx = (lastReturned.get(role) + 1) % machinesWithRole.size();
        lastReturned.put(role, machineIdx);
        if (machineId != null) {
            machineId[0] = machinesWithRole.elementAt(machineIdx).getId();
        }
        return machinesWithRole.elementAt(machineIdx).getModule(moduleType);
    }

    /**
     * Works independently of the singleton and reloads the files on every call. It looks up the
     * machine named by pacs.self.machine (default "local") in the site file, then falls back to
     * the defaults, and finally looks up the host named by pacs.self.host; it returns null if no
     * machine matches.
     */
    public static HostConfig getSelfHostConfig() throws ConnectorConfigException {
        String myMachineId = System.getProperty("pacs.self.machine", "local");
        String myHostName = System.getProperty("pacs.self.host", "");
        MachineConfig selfMachine = null;
        
        SystemConfig config = SystemConfig.load(Connector.MODULES_XML, false);
        if(config!=null){
            selfMachine = config.findMachine(myMachineId);
        }
        
        if(selfMachine==null){
            SystemConfig defaultConfig = SystemConfig.load(Connector.DEFAULT_MODULES_XML, true);
            selfMachine = defaultConfig.findMachine(myMachineId);
        }

        return selfMachine == null ? null : selfMachine.findHost(myHostName);
    }

    /**
     * The facade is created only once per ModuleInfo, so with roles each machine's entry caches
     * its own facade. Locality 1 uses the machine's registry port without the secure flag.
     * Locality 2 uses the host's WebSocket port and secure flag when a port is configured, and
     * otherwise falls back to the registry port.
     */
    public synchronized <T> T get(RoleType role, String[] machineId, Caller<T> caller) {
        ModuleInfo moduleInfo = findModule(role, machineId, caller.getModuleType());
        assert (null != moduleInfo);
        if (null == moduleInfo.getFacade()) {
            T facade = null;
            switch (moduleInfo.getLocality()) {
            case 0:
                facade = caller.getLocal();
                break;
            case 1:
                //Local remote
                facade = caller.createRemoteFacade(1, moduleInfo.getMachine().getHostname(), moduleInfo.getMachine()
                        .getRmiRegistryPort(), false);
                break;
            case 2:
                if (null == moduleInfo.getHost().getWebSocketPort()) {
                    
                    facade = caller.createRemoteFacade(2, moduleInfo.getMachine().getHostname(), moduleInfo.getMachine()
                            .getRmiRegistryPort(), false);
                } else {
                    
                    facade = caller.createRemoteFacade(2, moduleInfo.getMachine().getHostname(), moduleInfo.getHost()
                            .getWebSocketPort(), moduleInfo.getHost().getSecure());
                }

                break;
            default:facade = caller.getLocal();
            }
            //Facades that are not local get wrapped for debug tracing
            if (trace && 0 < moduleInfo.getLocality()) {
                moduleInfo.setFacade(caller.createDebugFacade(facade)); // Debugging out facade
            } else {
                moduleInfo.setFacade(facade);
            }
        }
        // The cached facade is returned through an unchecked cast, so every Caller that shares a
        // module type must agree on T.
        return (T) moduleInfo.getFacade();
    }

    public synchronized <T> T get(Caller<T> caller) {
        return get(null, null, caller);
    }

    public synchronized <T> boolean isLocal(Caller<T> caller) {
        return isLocal(caller.getModuleType());
    }

    /**
     * Reads only the global map and ignores role routing; true only for locality 0.
     */
    public synchronized boolean isLocal(ModuleType modulType) {
        ModuleInfo moduleInfo = modules.get(modulType);
        return (0 == moduleInfo.getLocality());
    }

    public synchronized <T> boolean isDisabled(Caller<T> caller) {
        return isDisabled(caller.getModuleType());
    }

    public synchronized boolean isDisabled(ModuleType modulType) {
        ModuleInfo moduleInfo = modules.get(modulType);
        return (moduleInfo.isDisabled());
    }

    public synchronized <T> ModuleConfig getModuleConfig(Caller<T> caller) {
       return getModuleConfig(caller.getModuleType());
    }

    public synchronized  ModuleConfig getModuleConfig(ModuleType modulType) {
        ModuleInfo moduleInfo = modules.get(modulType);
        return (moduleInfo.getModule());
    }
    
    /**
     * Indicates if we're tracing or not.
     * @return True if we're tracing, false otherwise.
     */
    public static boolean isTracing() {
        // Tracing is on when the .connectortrace file exists in /home/medsrv/var
        return (new File("/home/medsrv/var/.connectortrace")).exists();
    }

    public static boolean isTest() {
        return test;
    }

    /**
     * Nulling the singleton makes the next getInstance build either the test constructor or the
     * configured one; the static round-robin counters are left in place.
     */
    public static void setTest(boolean test) {
        Connector.test = test;
        //needs when running tests
        connector =null;
       
    } 
}
