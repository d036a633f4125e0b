package com.calretro.pacs.serverrole.balancer;

import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.pacs.serverrole.config.HostConfig;

import java.io.IOException;

/**
 * Writes one haproxy "server" line per Registration host, using the given port.
 */
public class DicomGenerator extends BlockGenerator {
	String port;
	
	
	public DicomGenerator(String port) {
		this.port = port;
	}

	@Override
	public void write(Appendable out) throws IOException {
		// No Registration hosts means no output at all, including no newline.
		for(HostConfig hostConfig: ServerRole.getHosts(Role.Registration)) {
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
