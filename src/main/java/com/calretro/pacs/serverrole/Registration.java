/*
 * Picks a host that has the Registration role and returns a remote taskd facade connected to it.
 * hostRef is used for both input and output: element 0 can name a preferred host id, and on return
 * it holds the id that was actually chosen.
 */
package com.calretro.pacs.serverrole;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.serverrole.config.HostConfig;
import com.calretro.pacs.serverrole.config.RoleConfigWithTaskd;

import java.util.List;

public class Registration {

    public static TaskdFacade getTaskdFacade(String[] hostRef) {

        List<HostConfig> hosts = ServerRole.getHosts(Role.Registration);
        // With no Registration hosts there is nothing to connect to, so the result is null.
        if (hosts.size() < 1) {
            return null;
        }

        HostConfig host = null;
        if (hostRef != null && hostRef.length > 0 && hostRef[0] != null && !hostRef[0].isEmpty()) {
            for (HostConfig h : hosts) {
                if (h.getId().equals(hostRef[0])) {
                    host = h;
                    break;
                }
            }
        }
        // If there was no preferred id, or it matched no host, the first listed host is used.
        if (host == null) {
            host = hosts.get(0);
        }
        if (hostRef != null && hostRef.length > 0) {
            hostRef[0] = host.getId();
        }

        // A port below 1 means none was configured, so it falls back to 8765.
        int port = ((RoleConfigWithTaskd) host.getRoleConfig(Role.Registration)).getTaskdWsPort();
        if (port < 1) {
            port = 8765;
        }

        return TaskdFacade.Caller.createRemoteFacade(2, host.getHostname(), port, false);
    }
}
