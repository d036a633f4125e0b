/*
 * Loads up to three module configuration files in turn and prints on one line the lowercase names
 * of modules marked runnable, leaving out taskd. Each config is walked machine by host by module,
 * and each named module goes with its host name to process, which fills the shared canRun map. A
 * module already in the map is never changed, so earlier files take precedence.
 */
package com.calretro.pacs.modules;

import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.connector.config.HostConfig;
import com.calretro.pacs.connector.config.MachineConfig;
import com.calretro.pacs.connector.config.ModuleConfig;
import com.calretro.pacs.connector.config.SystemConfig;

import java.util.HashMap;
import java.util.Map;

public class ModuleQuery {
	// Key as the module name, value as true if the module can run on this host
	Map<String, Boolean> canRun = new HashMap<String, Boolean>();
	
	final static String TOMCAT 			= "tomcat";
	final static String TASKD 			= "taskd";
	final static String CONTROLLER 		= "servicecontroller";
	
	
	void process (String host, String module) {
		
		// The first decision stays: a module first seen under a tomcat host keeps false.
		if (canRun.containsKey(module)) return;
	
		if (TOMCAT.equals(host)) {
			
			canRun.put(module, false);
		} else if (CONTROLLER.equals(host)) {
			
			// Any module on a servicecontroller host records servicecontroller as runnable instead
			// of the module name.
			canRun.put(CONTROLLER, true);
		} else {
			
			canRun.put(module, true);
		}
	}
	
	void process (SystemConfig config) {
		
		if (null == config) return;
		for (MachineConfig mc : config.getMachines()) {
		
			for (HostConfig hc : mc.getHosts()) {
			
				String hostName = hc.getName();
				for (ModuleConfig moc : hc.getModules()) {
					
					if (null == moc.getName()) continue;
					String moduleName = moc.getName().toString().toLowerCase();
				
					process (hostName, moduleName);
				}
			}
		}
	}

	void print () {
		
		for (Map.Entry<String, Boolean> entry : canRun.entrySet()) {
			
			if (TASKD.equals(entry.getKey())) continue;
			// HashMap gives no fixed order, and no newline follows the last name.
			if (entry.getValue()) System.out.print(entry.getKey() + " "); 
		}
	}
	
	public static void main(String[] args) {
		
		ModuleQuery mq = new ModuleQuery();
		try {
			
			mq.process(SystemConfig.load("/home/medsrv/var/conf/modules.xml", false));
			mq.process(SystemConfig.load("/home/medsrv/var/conf/generated_modules.xml", false));
			mq.process(SystemConfig.load("/home/medsrv/component/classes/com/calretro/pacs/connector/config/xml/modules.xml", true));
			
			mq.print();
		} catch (ConnectorConfigException e) {
		
			e.printStackTrace();
		}
	}
}
