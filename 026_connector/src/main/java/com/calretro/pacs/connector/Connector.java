/*
 * Builds one process-wide map from each ModuleType to a ModuleInfo record, merging the local
 * modules.xml over the default one, and hands out cached facades per module. A module counts as
 * local when its machine id and host name match this process's system properties. Otherwise get()
 * builds an RMI facade for that machine's host and registry port. When the trace marker file
 * exists at construction, get() wraps some facades in a debug facade. Construction fails if any
 * ModuleType is left without an entry.
 */
package com.calretro.pacs.connector;

import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.connector.config.HostConfig;
import com.calretro.pacs.connector.config.MachineConfig;
import com.calretro.pacs.connector.config.ModuleConfig;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.connector.config.SystemConfig;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

public class Connector {
    public static final String DEFAULT_MODULES_XML = "/home/medsrv/component/classes/com/calretro/pacs/connector/config/xml/modules.xml";
    public static final String MODULES_XML = "/home/medsrv/var/conf/modules.xml";

    private static Connector connector;
    
    /**
     * Both files are loaded before the constructor runs, under the class lock. A failure leaves
     * the field null, so the next call tries again from scratch.
     */
    public synchronized static Connector getInstance() {
        if (connector == null) {
            try {
                SystemConfig defaultConfig = SystemConfig.load(DEFAULT_MODULES_XML);
                SystemConfig config = SystemConfig.load(MODULES_XML);
                connector = new Connector(defaultConfig, config);
            } catch (ConnectorConfigException ex) {
                throw new ConnectorException("Connector configuration problem", ex);
            }
        }
        return connector;
    }
    
    /**
     * The file is checked on every call, but the constructor stores the result once, so adding the
     * marker later does not turn on tracing for the cached instance.
     */
    public static boolean isTracing() {
        return new File("/home/medsrv/var/.connectortrace").exists();
    }

    private Map<ModuleType, ModuleInfo> modules = new EnumMap<>(ModuleType.class);
    private boolean trace = false;

    protected Connector(SystemConfig defaultConfig, SystemConfig config) throws ConnectorConfigException {
        // With neither property set, only a machine with id "local" whose host has an empty name
        // is treated as local.
        String myMachineId = System.getProperty("pacs.self.machine", "local");
        String myHostName = System.getProperty("pacs.self.host", "");

        // first load modules from localconfig then default config
        for (MachineConfig machine : config.getMachines()) {
            for (HostConfig host : machine.getHosts()) {
                boolean bLocal = machine.getId().equals(myMachineId) && host.getName().equals(myHostName);
                for (ModuleConfig module : host.getModules()) {
                    ModuleInfo moduleInfo = new ModuleInfo(bLocal, module.isDisabled(), machine);
                    // Entries without a module name are skipped with a console message rather than
                    // failing construction.
                    if(module.getName()==null){
                    		System.out.println("Non-existing module in " + MODULES_XML);
                        	continue;
                    }else{
                    	// A later entry for the same type in the local file replaces an earlier
                    	// one.
                    	modules.put(module.getName(), moduleInfo);
                    }
                }
            }
        }
        
        for (MachineConfig machine : defaultConfig.getMachines()) {
            for (HostConfig host : machine.getHosts()) {
                boolean bLocal = machine.getId().equals(myMachineId) && host.getName().equals(myHostName);
                for (ModuleConfig module : host.getModules()) {
                    ModuleInfo moduleInfo = new ModuleInfo(bLocal, module.isDisabled(), machine);
                    if(module.getName()==null){
                    		System.out.println("Non-existing module in " + DEFAULT_MODULES_XML);
                        	continue;
                    }else{
	                    // Defaults only fill gaps, so if the local file lists one module, every
	                    // other type comes from the default file.
	                    if(!modules.containsKey(module.getName())){
	                    	modules.put(module.getName(), moduleInfo);
	                    }
                    }
                }
            }
        }
        //Modules could not be defined in modules.xml, but has to be in there to be able 
        //to handled by the connector.
        modules.put(ModuleType.SESSIONVALIDATOR, new ModuleInfo(true,false,null));
        // These two are added unconditionally, replacing any configured entry, as local and
        // enabled with no machine. The null machine is never read, because get() only reads the
        // machine for non-local modules.
        modules.put(ModuleType.AKAC, new ModuleInfo(true,false, null));
        
        // A newly added ModuleType constant needs an entry in one of the files, or an explicit put
        // above, or construction throws.
        for (ModuleType moduleType : ModuleType.values()) {
        	if (null==modules.get(moduleType)) {
        		throw new ConnectorConfigException("No connector is configured for " + moduleType.name());
        	}
        }
        trace = isTracing();
    }

    @SuppressWarnings("unchecked")
	public synchronized <T> T get(Caller<T> caller) {
    	ModuleInfo moduleInfo = modules.get(caller.getModuleType());
        assert(null!=moduleInfo);
    	if (null==moduleInfo.getFacade()) {
    			T facade = null;
	            
	            if(moduleInfo.isLocal()){
	                facade = caller.getLocal();
	            }else{
	                facade = caller.createRmiFacade(moduleInfo.getMachine().getHostname(), moduleInfo.getMachine().getRmiRegistryPort());
	            }
	            // Remote facades are always wrapped when tracing. SESSIONVALIDATOR is wrapped even
	            // though it is local. Other local facades are stored as returned.
	            if(trace && (!moduleInfo.isLocal() || caller.getModuleType()==ModuleType.SESSIONVALIDATOR)){
	                moduleInfo.setFacade(caller.createDebugFacade(facade));
	            }else{
	                moduleInfo.setFacade(facade);
	            }
    	}
        return (T)moduleInfo.getFacade();
    }

    public synchronized <T> boolean isLocal(Caller<T> caller) {
    	return isLocal(caller.getModuleType());
    }    
    
    /**
     * No null check is done, since the constructor guarantees every type has an entry.
     */
    public synchronized boolean isLocal(ModuleType modulType){
    	ModuleInfo moduleInfo = modules.get(modulType);
    	return moduleInfo.isLocal();
    }
    
    public synchronized <T> boolean isDisabled(Caller<T> caller) {
    	return isDisabled(caller.getModuleType());
    }    
    
    public synchronized boolean isDisabled(ModuleType modulType){
    	ModuleInfo moduleInfo = modules.get(modulType);
    	return moduleInfo.isDisabled();
    }
}
