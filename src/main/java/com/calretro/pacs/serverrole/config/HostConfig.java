/*
 * Describes one server host for the role configuration, mapped by JAXB to a <host> XML element. It
 * holds an id, a hostname, an external flag, the host's role configurations and its IPv4
 * addresses. getLocal assembles the local host from the environment, the locally enabled roles and
 * the running network interfaces. toString and fromXml convert to and from XML. Equality and hash
 * use only the stored id, so sets can replace or remove hosts by id. One address can be marked
 * primary, and getConnectionAddress prefers it over the hostname.
 */
package com.calretro.pacs.serverrole.config;

import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name="host")
public class HostConfig {

	private String id;
	private String hostname;
	/**
	 * This is null when unset, and isExternal reports that as false.
	 */
	private Boolean external;
	private List<RoleConfig> roles = new ArrayList<>();
	private List<IpAddress> ipAddress = new ArrayList<IpAddress>();

	public HostConfig() {
	}

	public HostConfig(String id, String hostname) {
		this.id = id;
		this.hostname = hostname;
	}

	@XmlAttribute
	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	@XmlAttribute
	public Boolean isExternal() {
		// A missing attribute reads as false rather than null.
		return external == null ? false : external;
	}

	public void setExternal(Boolean external) {
		this.external = external;
	}

	@XmlElement(name="role")
	public List<RoleConfig> getRoles() {
		return roles;
	}
	
	/**
	 * Joins the role types with '; '. Roles Stream and Media first give '; Stream; Media', then
	 * the first two characters are cut, leaving 'Stream; Media'. A host with no roles gives an
	 * empty string.
	 */
	public String getRolesAsString() {
		String ret = "";
		for (RoleConfig rc : this.roles) {
			ret = ret + "; " + rc.getType().toString();
		}
		if (ret.length() >= 2) {
			ret = ret.substring(2);
		}
		return ret;
	}

	@XmlAttribute
	public String getId() {
		// Without an explicit id, the short hostname serves as the id: 'node1.site' gives 'node1'.
		// The field itself stays null, so equals and hashCode still see null.
		if (id == null && hostname != null) {
			int dot = hostname.indexOf('.');
			// Unqualified hostname is already the short name
			return dot < 0 ? hostname : hostname.substring(0, dot);
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the first role config of that type, or null when the host lacks the role.
	 */
	public RoleConfig getRoleConfig(Role roleType) {

		for (RoleConfig rc : roles) {
			if (rc.getType().equals(roleType)) {
				return rc;
			}
		}
		return null;
	}

	public void setRoles(List<RoleConfig> roles) {
		this.roles = roles;
	}

	public HostConfig addRole(RoleConfig role) {
		roles.add(role);
		return this;
	}

	/**
	 * Duplicate role types collapse into a single set entry.
	 */
	public Set<Role> getRoleSet() {

		Set<Role> result = new HashSet<>();
		for (RoleConfig rc : this.roles) {
			result.add(rc.getType());
		}
		return result;
	}

	/**
	 * Read Server Config/role for the local host
	 */
	public static HostConfig getLocal() {

		// The id comes from the dotcom self id, and the hostname comes from SERVERNAME.
		String serverName = IMEnvBase.getEnv("SERVERNAME");
		String id = DotcomConfig.staticReadSelfID();
		HostConfig hostConfig = new HostConfig(id, serverName);

		// Get roles
		for (Role role : ServerRole.getLocalRoles()) {
			RoleConfig roleConfig = RoleConfig.getLocal(role);
			hostConfig.addRole(roleConfig);
		}

		Enumeration<NetworkInterface> nets = null;
		try {
			nets = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {			
			Helper.EXCEPTIONLOG(e);
		}

		// Interfaces that are down or loopback are skipped. A SocketException while checking one
		// interface only skips that interface.
		for (NetworkInterface nif : Collections.list(nets)) {

			try {
				if (!nif.isUp()) {
					continue;
				}
				try {
					if (nif.isLoopback()) {
						continue;
					}
				} catch (SocketException e) {
					Helper.DEBUG(e);
					continue;
				}

				for (InetAddress ia : Collections.list(nif.getInetAddresses())) {
					if (ia instanceof Inet6Address) {
						// Skip IPv6
						continue;
					}
					// Only IPv4 addresses with a non-blank text form are recorded.
					if (ia.getHostAddress() == null || ia.getHostAddress().isBlank()) {
						continue;
					}
					IpAddress ipa = new IpAddress(ia.getHostAddress());
					hostConfig.addIpAddress(ipa);
					// Each recorded address is made primary in turn, which clears the flag on the
					// others. The last IPv4 address found therefore ends up primary.
					hostConfig.setPrimaryIpAddress(ipa.getAddress());
				}
			} catch (SocketException e) {
				Helper.DEBUG(e);
			}
		}
		return hostConfig;
	}

	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		try {
			// If marshalling fails, the error is logged and whatever text was written so far is
			// returned, possibly an empty string.
			JAXBContext context = JAXBContext.newInstance(HostConfig.class);
			Marshaller m = context.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			m.marshal(this, sw);
		} catch (Exception ex) {
			Helper.EXCEPTIONLOG(ex);
		}
		return sw.toString();
	}
	
	public static HostConfig fromXml(String xml) throws JAXBException {
        StringReader sr = new StringReader(xml);
        JAXBContext jaxbContext = JAXBContext.newInstance(HostConfig.class);
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        HostConfig config = (HostConfig) jaxbUnmarshaller.unmarshal(sr);
		return config;
	}

	@Override
	public int hashCode() {
		// Uses the id field alone, matching equals, so hostname, roles and addresses do not affect
		// it.
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HostConfig other = (HostConfig) obj;
		return Objects.equals(id, other.id);		
	}

	@XmlElement
	public List<IpAddress> getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(List<IpAddress> ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	public HostConfig addIpAddress(IpAddress ipa) {
		this.ipAddress.add(ipa);
		return this;
	}
	
	@XmlTransient
	public String getPrimaryIpAddress() {
		
		// The primary flag is read from the addresses themselves, so this value is derived and not
		// written to XML on its own. Returns null when no address is primary.
		for (IpAddress ipa : getIpAddress()) {
			if (ipa.isPrimary()) {
				return ipa.getAddress();
			}
		}		
		return null;
	}
	
	/**
	 * Sets the primary IP address to the specified one.
	 * If specified IP address is not in the list of IP addresses
	 * of this host, no address is left primary and false is returned.
	 * @param origin
	 * @return true if the ip address is set, false otherwise.
	 */
	public boolean setPrimaryIpAddress(String origin) {

		boolean found = false;		
		for (IpAddress ipa : getIpAddress()) {
			if (ipa.getAddress().equals(origin)) {
				ipa.setPrimary(true);
				found = true;
			} else {
				ipa.setPrimary(false);
			}
		}
		return found;
	}
	
	/**
	 * Utility method to get an address that can be used for connecting
	 * to this host directly. If primary IP address is set, return it,
	 * if not return its hostname.
	 * 
	 * @return IP address if present, hostname if not
	 */
	public String getConnectionAddress() {
		String result = getPrimaryIpAddress();
		if (result == null) {
			result = getHostname();
		}
		return result;
	}

}
