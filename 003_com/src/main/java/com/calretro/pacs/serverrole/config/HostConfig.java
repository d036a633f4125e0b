/*
 * Describes one server as a JAXB "host" element: an id, a hostname, the roles it runs and its IPv4
 * addresses, one of which may be flagged primary. getLocal builds this description for the current
 * machine from the environment, the local role list and the network interfaces. toString and
 * fromXml convert it to and from XML. Equality rests on the stored id alone, and
 * ServerRoleConfig's host set relies on that to keep one entry per id.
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

	private List<RoleConfig> roles = new ArrayList<>();
	private List<IpAddress> ipAddress = new ArrayList<>();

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

	@XmlElement(name = "role")
	public List<RoleConfig> getRoles() {
		return roles;
	}

	/**
	 * Joins role types with "; ": Stream and Registration give "; Stream; Registration", and
	 * cutting the leading separator leaves "Stream; Registration". With no roles the result is "".
	 */
	public String getRolesAsString() {
		String ret = "";
		for (RoleConfig rc : roles) {
			ret += "; " + rc.getType().toString();
		}
		if (ret.length() >= "; ".length()) {
			ret = ret.substring("; ".length());
		}
		return ret;
	}

	@XmlAttribute
	public String getId() {
		// When no id is stored, the short host name stands in: "srv1.lan" gives "srv1", and a
		// hostname without dots is returned whole.
		if (id == null && hostname != null) {
			// short host name: the part before the first dot
			int dot = hostname.indexOf('.');
			return dot < 0 ? hostname : hostname.substring(0, dot);
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the first role whose type equals roleType, or null when the host has none.
	 */
	public RoleConfig getRoleConfig(Role roleType) {
		for (RoleConfig rc : roles) {
			if (rc.getType().equals(roleType))
				return rc;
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
	 * Duplicate role entries collapse into a single set member.
	 */
	public Set<Role> getRoleSet() {
		Set<Role> result = new HashSet<>();
		for (RoleConfig rc : roles) {
			result.add(rc.getType());
		}
		return result;
	}

	public static HostConfig getLocal() {
		String serverName = IMEnvBase.getEnv("SERVERNAME");
		String id = DotcomConfig.staticReadSelfID();
		HostConfig hostConfig = new HostConfig(id, serverName);
		// Adds one RoleConfig per local role, each built by RoleConfig.getLocal.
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
		// When the interfaces cannot be listed, the host is returned with its roles but no
		// addresses.
		if (nets == null)
			return hostConfig;
		for (NetworkInterface nif : Collections.list(nets)) {
			try {
				// Interfaces that are down or loopback are skipped, and so is any interface whose
				// state cannot be read.
				if (!nif.isUp())
					continue;
				if (nif.isLoopback())
					continue;
			} catch (SocketException se) {
				Helper.DEBUG(se);
				continue;
			}

			for (InetAddress ia : Collections.list(nif.getInetAddresses())) {
				// Only IPv4 addresses with a non-blank text form are kept.
				if (ia instanceof Inet6Address)
					continue;
				if (ia.getHostAddress() == null || ia.getHostAddress().isBlank())
					continue;
				IpAddress ipa = new IpAddress(ia.getHostAddress());
				hostConfig.addIpAddress(ipa);
				// Each newly added address is marked primary and the flag is cleared on all
				// earlier ones, so the last address found ends up primary.
				hostConfig.setPrimaryIpAddress(ipa.getAddress());
			}
		}

		return hostConfig;
	}

	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		// If marshalling fails, the error is logged and whatever was written so far is returned,
		// possibly an empty string.
		try {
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
		// Hash and equality use the stored id field, not getId's short-name fallback, so two hosts
		// with a null id compare equal.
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

	@XmlElement()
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

	/**
	 * XmlTransient keeps this derived value out of the XML; the primary flag is carried on each
	 * IpAddress instead.
	 */
	@XmlTransient
	public String getPrimaryIpAddress() {
		for (IpAddress ipa : getIpAddress()) {
			if (ipa.isPrimary()) {
				return ipa.getAddress();
			}
		}
		return null;
	}

	/**
	 * Marks every address equal to origin as primary and clears the flag on all others. When
	 * origin is absent, it returns false and no address is left primary.
	 */
	public boolean setPrimaryIpAddress(String origin) {
		boolean found = false;
		for (IpAddress ipa : this.getIpAddress()) {
			if (ipa.getAddress().equals(origin)) {
				ipa.setPrimary(true);
				found = true;
			} else {
				ipa.setPrimary(false);
			}
		}
		return found;
	}

	public String getConnectionAddress() {
		// Prefers the primary IP and falls back to the hostname when no address is primary.
		String result = getPrimaryIpAddress();
		if (result == null) {
			result = getHostname();
		}
		return result;
	}

}
