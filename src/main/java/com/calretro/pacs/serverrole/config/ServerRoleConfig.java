/*
 * Holds the server role model for all hosts as a <servers> XML document and reads and writes it to
 * the file named by ServerRole.ROLE_CONFIG_FILE. Hosts live in a set that compares them by id, so
 * adding a host with a known id replaces it and removal needs only the id. load and write take the
 * same named local lock around file access, while from parses XML text directly. The query methods
 * select hosts by role or group them by role.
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
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "servers")
public class ServerRoleConfig  {

	private Set<HostConfig> hosts = new HashSet<>();	

	public ServerRoleConfig() {
	}
	
	@XmlElement(name = "host")
	public Set<HostConfig> getHosts() {
		return hosts;
	}

	public void setHosts(Set<HostConfig> hosts) {
		this.hosts = hosts;
	}
	
	/**
	 * Adds a host into the server role model.
	 * If the host already exists it replaces it!
	 * 
	 * @param host
	 * @return this
	 */
	public ServerRoleConfig addHost(HostConfig host) {
		// HashSet.add keeps the existing element when an equal one is present. The old entry is
		// removed first so the new object takes its place.
		if (this.hosts.contains(host)) {
			this.hosts.remove(host);			
		}
		this.hosts.add(host);
		return this;
	}
	
    /**
     * 
     * @param hostId
     * @return host config for the specified host id. Returns null if not exists
     */
    public HostConfig getHost(String hostId) {

    	for (HostConfig host : hosts) {
			// Compares against getId, so a host without an explicit id is found by its short
			// hostname.
			if (host.getId().equals(hostId)) {
				return host;										
			}
		}
    	return null;
    }

	
	public void removeHost(String hostId) {
		// Do not care about hostname
		this.hosts.remove(new HostConfig(hostId, hostId));			
	}

	public static ServerRoleConfig load() throws Exception {

		File file = new File(ServerRole.ROLE_CONFIG_FILE);
		
		// Takes the same named lock as write while the file is unmarshalled.
		try (LockSimpleLocal lock = new LockSimpleLocal("role_config_file", 30000) ) {
			
			JAXBContext jaxbContext = JAXBContext.newInstance(ServerRoleConfig.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

			ServerRoleConfig config = (ServerRoleConfig) jaxbUnmarshaller.unmarshal(file);
			return config;
			
		} catch (Exception ex) {
			// Any failure, including one from the lock, is rethrown as a plain Exception whose
			// message names the config file.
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
		// This is the same lock that load takes, held while the file is marshalled.
		try (LockSimpleLocal lock = new LockSimpleLocal("role_config_file", 30000)) {
			JAXBContext jaxbContext = JAXBContext.newInstance(ServerRoleConfig.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();			
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			jaxbMarshaller.marshal(this, file);

		} catch (JAXBException jb) {
			// JAXB errors reach the caller. Any other failure is only logged, and write returns
			// normally.
			throw jb;
		} catch (Exception e) {
			Helper.EXCEPTIONLOG(e);
		}
	}

	public static ServerRoleConfig getLocal() {
		ServerRoleConfig src = new ServerRoleConfig();
		// The resulting model holds only the local host.
		src.addHost(HostConfig.getLocal());
		return src;
	}

	@Override
	public String toString() {
		// If marshalling fails, the error is logged and the text written so far is returned,
		// possibly an empty string.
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

	/**
	 * Get a list of hosts that implements ANY of the specified roles
	 * @param roles
	 */
	public List<HostConfig> getHosts(EnumSet<Role> roles) {

		List<HostConfig> result = new ArrayList<>();
		
		// A null or empty role set gives an empty list.
		if (roles == null || roles.isEmpty()) {
			return result;
		}

		for (HostConfig host : this.getHosts()) {
			for (RoleConfig rc : host.getRoles()) {
				if (roles.contains(rc.getType())) {
					result.add(host);
					// break stops after the first matching role, so each host appears in the
					// result at most once.
					break;
				}
			}
		}
		return result;

	}

	/**
	 * Returns map of host configs indexed by their role.
	 */
	public Map<Role, List<HostConfig>> getHostsByRole() {

		// Each host is listed under every role it has, and roles no host has get no key. The lists
		// follow the iteration order of the host set.
		Map<Role, List<HostConfig>> result = new HashMap<>();

		for (HostConfig hc : this.getHosts()) {
			for (RoleConfig rc : hc.getRoles()) {
				if (result.containsKey(rc.getType())) {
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
