/*
 * Holds the cluster's set of HostConfig entries as the JAXB "servers" root and answers which hosts
 * run which roles. load and write read and write the shared role config file while holding a named
 * local lock. from parses an XML string, and getLocal builds a one-host config for this machine.
 * Host identity in the set follows HostConfig equality, which compares stored ids.
 */
package com.calretro.pacs.serverrole.config;

import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;

import mellevex.util.Helper;
import mellevex.util.LockSimpleLocal;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "servers")
public class ServerRoleConfig {
	private Set<HostConfig> hosts;

	public ServerRoleConfig() {
		hosts = new HashSet<HostConfig>();
	}

	@XmlElement(name = "host")
	public Set<HostConfig> getHosts() {
		return hosts;
	}

	public void setHosts(Set<HostConfig> hosts) {
		this.hosts = hosts;
	}
	
	public ServerRoleConfig addHost(HostConfig host) {
		// HashSet.add keeps an existing equal element, so the old entry is removed first to let
		// the new object replace a host with the same id.
		if (this.hosts.contains(host))
			this.hosts.remove(host);
		this.hosts.add(host);
		return this;
	}

	/**
	 * Compares against getId, which may be the derived short name, and returns null when no host
	 * matches.
	 */
	public HostConfig getHost(String hostId) {
		for (HostConfig host : hosts) {
			if (host.getId().equals(hostId))
				return host;
		}
		return null;
	}

	public void removeHost(String hostId) {
		// Objects.equals makes this null-tolerant: a null hostId removes hosts whose getId is
		// null.
		this.hosts.removeIf(host -> Objects.equals(host.getId(), hostId));
	}

	public static ServerRoleConfig load() throws Exception  {
		File file = new File(ServerRole.ROLE_CONFIG_FILE);
		// Takes the same named lock as write, holding it for the whole read.
		try (LockSimpleLocal lock = new LockSimpleLocal("role_config_file", 30000)) {

			JAXBContext jaxbContext = JAXBContext.newInstance(ServerRoleConfig.class);

			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			ServerRoleConfig config = (ServerRoleConfig) jaxbUnmarshaller.unmarshal(file);
			return config;
		} catch (Exception ex) {
			// Any failure, including one from the lock, is rethrown as a plain Exception that
			// names the file and keeps the cause.
			throw new Exception("Error reading server role config (" + ServerRole.ROLE_CONFIG_FILE + "): " + ex.getMessage(), ex);
		}
	}

	public static ServerRoleConfig from(String xml) throws JAXBException {
		StringReader sr = new StringReader(xml);
		JAXBContext jaxbContext = JAXBContext.newInstance(ServerRoleConfig.class);

		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		ServerRoleConfig config = (ServerRoleConfig) jaxbUnmarshaller.unmarshal(sr);
		return config;
	}

	public void write() throws JAXBException {
		File file = new File(ServerRole.ROLE_CONFIG_FILE);
		try (LockSimpleLocal lock = new LockSimpleLocal("role_config_file", 30000)) {

			JAXBContext jaxbContext = JAXBContext.newInstance(ServerRoleConfig.class);

			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

			jaxbMarshaller.marshal(this, file);
		} catch (JAXBException jb) {
			throw jb;
		} catch (Exception e) {
			Helper.EXCEPTIONLOG(e);
		}

	}

	static public ServerRoleConfig getLocal() {
		ServerRoleConfig src = new ServerRoleConfig();
		src.addHost(HostConfig.getLocal());
		return src;
	}

	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		try {
			JAXBContext context = JAXBContext.newInstance(ServerRoleConfig.class);
			Marshaller m = context.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			m.marshal(this, sw);
		} catch (Exception ex) {
			Helper.EXCEPTIONLOG(ex);
		}
		return sw.toString();
	}	

	public List<HostConfig> getHosts(Role role) throws NullPointerException {
		// EnumSet.of rejects a null role with a NullPointerException.
		return getHosts(EnumSet.of(role));
	}
	
	
	public List<HostConfig> getHosts(EnumSet<Role> roles) {
		List<HostConfig> result = new ArrayList<>();
		// A null or empty role set yields an empty list.
		if (roles == null || roles.isEmpty())
		{
			return result;
		}
		for (HostConfig host : this.getHosts()) {
			for(RoleConfig rc: host.getRoles()) {
				if(roles.contains(rc.getType())) {
					result.add(host);
					// The break adds each host once, even when several of its roles match.
					break;
				}
			}
		}
		return result;
	}
	

	/**
	 * A host appears under every role it runs, and roles with no host have no key in the map.
	 */
	public Map<Role, List<HostConfig>> getHostsByRole() {
		Map<Role, List<HostConfig>> result = new HashMap<>();
		for(HostConfig hc: getHosts()) {
			for(RoleConfig rc: hc.getRoles()) {
				if(result.containsKey(rc.getType())) {
					result.get(rc.getType()).add(hc);
				} else {
					List<HostConfig> list = new LinkedList<>();
					list.add(hc);
					result.put(rc.getType(), list);
				}
			}
		}
		return result;		
	}
}
