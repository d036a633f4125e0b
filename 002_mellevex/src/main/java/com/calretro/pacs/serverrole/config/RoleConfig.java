/*
 * Holds one server's role type as an XML attribute and builds the local configuration for a role,
 * picking the subclass that fits it. The @XmlSeeAlso list lets JAXB handle both subclasses when
 * reading or writing.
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
	}

	public RoleConfig(Role type) {
		setType(type);
	}

	@XmlAttribute
	public Role getType() {
		return type;
	}

	public void setType(Role type) {
		this.type = type;
	}

	// Stream gets a StreamConfig, the four task roles get a RoleConfigWithTaskd, and any other
	// role gets a plain RoleConfig.
	public static RoleConfig getLocal(Role role) {
		RoleConfig result = null;
		switch (role) {
		case Stream:
			result = StreamConfig.createLocal();
			break;
		case Application:
		case Media:
		case Forward:
		case Registration:
			result = RoleConfigWithTaskd.createLocal(role);			
			break;
		default:
			result = createLocal(role);
		}
		return result;
	}

	public static RoleConfig createLocal(Role role) {
		return new RoleConfig(role);
	}
}
