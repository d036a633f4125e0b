/*
 * Writes one tab-separated server line per Stream host from its id, its connection address and the
 * port given at construction, each line prefixed by the template text before the macro.
 */
package com.calretro.pacs.serverrole.balancer;

import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.pacs.serverrole.config.HostConfig;

import java.io.IOException;

public class StreamGenerator extends BlockGenerator {
	String port;
	
	
	public StreamGenerator(String port) {
		this.port = port;
	}

	@Override
	public void write(Appendable out) throws IOException {
		for(HostConfig hostConfig: ServerRole.getHosts(Role.Stream)) {
			out.append(linePrefix)
			   .append("server\t")
			   .append(hostConfig.getId())
			   .append("\t")
			   .append(hostConfig.getConnectionAddress())
			   .append(":")
			   .append(port)
			   .append("\t")
			   .append("check")
			   .append("\n");
		}		
	}	
}
