package com.calretro.pacs.connector.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * System configuration for a host, example:<br>
 * <br>
 * <code>
 * &lt;host name="tomcat" &gt; <br>
 *      &lt;module name="tablebroker"/&gt; <br>
 *      &lt;module name="usermanager"/&gt; <br>
 *   &lt;/host&gt;
 * </code>
 */
@XmlRootElement(name = "host")
public class HostConfig {
	private String name;
	/**
	 * Starts empty rather than null so addModule works on a host built by either constructor.
	 */
	private List<ModuleConfig> modules = new ArrayList<ModuleConfig>();
	/**
	 * Null means the host serves no web sockets; null omits the websocket-port attribute on
	 * output.
	 */
	private Integer webSocketPort; // set if host used for Web Sockets

	public HostConfig() {
	}

	public HostConfig(String name) {
		// A host created by name alone has no web socket port.
		this(name, null);
	}

	public HostConfig(String name, Integer webSocketPort) {
		this.name = name;
		this.webSocketPort = webSocketPort;
	}

	@XmlAttribute
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement(name = "module")
	public List<ModuleConfig> getModules() {
		return modules;
	}

	public void setModules(List<ModuleConfig> modules) {
		this.modules = modules;
	}

	@XmlAttribute(name = "websocket-port")
	public Integer getWebSocketPort() {
		return webSocketPort;
	}

	public void setWebSocketPort(Integer webSocketPort) {
		this.webSocketPort = webSocketPort;
	}

	/**
	 * Returns this so hosts can be built in one chained expression.
	 */
	public HostConfig addModule(ModuleConfig module) {
		modules.add(module);
		return this;
	}
}
