package com.calretro.pacs.modules;

import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.connector.config.HostConfig;
import com.calretro.pacs.connector.config.MachineConfig;
import com.calretro.pacs.connector.config.ModuleConfig;
import com.calretro.pacs.connector.config.SystemConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ModuleQuery {

    public static void main(String[] args) {
        Map<String,Boolean> canRun = new HashMap<String, Boolean>();

        try {
            // The site's own file is optional, as it is to the Connector; without it the default file alone counts.
            SystemConfig config = SystemConfig.load("/home/medsrv/var/conf/modules.xml", false);
            for (MachineConfig mc : config == null ? Collections.<MachineConfig>emptyList() : config.getMachines()) {
                for (HostConfig hc : mc.getHosts()) {
                    for (ModuleConfig moc : hc.getModules()) {
                        if (null != moc.getName()) {
                            if (!canRun.containsKey(moc.getName())) {
                                // The value depends only on the host name: false for "tomcat",
                                // true otherwise. Putting the same host again leaves its value
                                // unchanged.
                                canRun.put(hc.getName(),!"tomcat".equals(hc.getName()));
                            }
                        }
                    }
                }

            }
            // Hosts from the default module file are added to those from the local one. The default
            // file must load before anything is printed.
            SystemConfig defaultConfig = SystemConfig.load("/home/medsrv/component/classes/com/calretro/pacs/connector/config/xml/modules.xml");
            for (MachineConfig mc : defaultConfig.getMachines()) {
                for (HostConfig hc : mc.getHosts()) {
                    for (ModuleConfig moc : hc.getModules()) {
                        if (null != moc.getName()) {
                            if (!canRun.containsKey(moc.getName())) {
                                canRun.put(hc.getName(),!"tomcat".equals(hc.getName()));
                            }
                        }
                    }
                }

            }

            // print the runnable hosts, space separated, leaving out taskd
            for (Map.Entry<String,Boolean> entry : canRun.entrySet()) {
                // HashMap gives no fixed order, and every name is followed by a space, including
                // the last.
                if (!"taskd".equals(entry.getKey()) && entry.getValue()) {
                    System.out.print(entry.getKey()+" ");
                }
            }
        } catch (ConnectorConfigException e) {
            // Any load failure prints only the stack trace, with no host output.
            e.printStackTrace();
        }
    }
}
