package com.calretro.pacs.serverrole.farm;

import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;

import java.util.Set;

/**
 * This server, checked like the others through its own HyperDirector service.
 */
public class LocalServer extends RemoteServer {

	public LocalServer(String name, Set<Role> roles) {
		super(name, ServerRole.getLocalHost().getConnectionAddress(), roles);
	}
}
