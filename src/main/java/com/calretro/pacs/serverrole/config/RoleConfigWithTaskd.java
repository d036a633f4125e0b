/*
 * A RoleConfig that also carries taskdWsPort as an XML element, which is 0 unless set. createLocal
 * builds one for the local host with the port set to 8765, and getLocal only delegates to
 * createLocal.
 */
package com.calretro.pacs.serverrole.config;

import com.calretro.pacs.serverrole.Role;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RoleConfigWithTaskd extends RoleConfig {
	private int taskdWsPort;
	public RoleConfigWithTaskd() {
		super();
	}
	
	public RoleConfigWithTaskd(Role type) {
		super();
		this.setType(type);
	}

	
	@XmlElement
	public int getTaskdWsPort() {
		return taskdWsPort;
	}

	public void setTaskdWsPort(int taskdWsPort) {
		this.taskdWsPort = taskdWsPort;
	}

	public static RoleConfigWithTaskd getLocal(Role role) {
		return RoleConfigWithTaskd.createLocal(role);
	}

	
	public static RoleConfigWithTaskd createLocal(Role role) {
		RoleConfigWithTaskd roleConfig = new RoleConfigWithTaskd(role);
		roleConfig.setTaskdWsPort(8765);
		return roleConfig;
	}


}
