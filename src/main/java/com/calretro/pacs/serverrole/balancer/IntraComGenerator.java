/*
 * Writes one server line per host for each of its roles and adds a "proto h2" field after "check".
 */
package com.calretro.pacs.serverrole.balancer;

import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.pacs.serverrole.config.HostConfig;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

public class IntraComGenerator extends BlockGenerator {
	String port;
	Set<Role> roles;

	public IntraComGenerator(String port, Role... roles) {
		this.port = port;
		// The EnumSet drops duplicate roles and iterates in enum order, not argument order; a host
		// with both Registration and Stream is listed once for each role.
		this.roles = EnumSet.noneOf(Role.class);
		for(Role role: roles) {
			this.roles.add(role);
		}
	}	
	
	@Override
	public void write(Appendable out) throws IOException {
		for(Role role: roles) {
			for(HostConfig hostConfig: ServerRole.getHosts(role)) {
				out.append(linePrefix)
				.append("server\t")
				.append(hostConfig.getId())
				.append("\t")
				.append(hostConfig.getConnectionAddress())
				.append(":")
				.append(port)
				.append("\t")			
				.append("check")
				.append("\t")			
				.append("proto h2")
				.append("\n");
			}
		}		
	}
}
