/*
 * One address of a host, as a JAXB element with address and primary attributes. The no-argument
 * constructor is what JAXB uses when reading XML, and the one-argument form starts as non-primary.
 */
package com.calretro.pacs.serverrole.config;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IpAddress {
	private String address;
	private boolean primary;

	public IpAddress() {
	};

	public IpAddress(String address) {
		this.setAddress(address);
		this.setPrimary(false);
	}

	public IpAddress(String address, boolean primary) {
		this.setAddress(address);
		this.setPrimary(primary);
	}

	@XmlAttribute
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@XmlAttribute
	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}
}
