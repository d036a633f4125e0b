/*
 * Describes one role of a host by its Role type. XmlSeeAlso makes StreamConfig and
 * RoleConfigWithTaskd known to JAXB, so those subclasses can be read and written where a
 * RoleConfig is expected.
 */
package com.calretro.pacs.serverrole.config;

import com.calretro.pacs.serverrole.Role;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement
@XmlSeeAlso({ StreamConfig.class, RoleConfigWithTaskd.class })
public class RoleConfig {
	private Role type;

	public RoleConfig() {
		super();
	}

	public RoleConfig(Role type) {
		this.setType(type);
	}

	@XmlAttribute
	public Role getType() {
		return type;
	}

	public void setType(Role type) {
		this.type = type;
	}

//  Factory method	

	public static RoleConfig getLocal(Role role) {
		RoleConfig result = null;
		// Stream gets a StreamConfig, Application, Forward and Registration get a
		// RoleConfigWithTaskd, and every other role gets a plain RoleConfig.
		switch (role) {
		case Stream:
			result = StreamConfig.createLocal();
			break;
		case Application:
		case Forward:
		case Registration:
			result = RoleConfigWithTaskd.createLocal(role);
			break;
		default:
			result = RoleConfig.createLocal(role);
			break;
		}
		return result;
	}

	public static RoleConfig createLocal(Role role) {
		return new RoleConfig(role);
	}

}
