/*
 * Holds the settings of one module entry, which JAXB reads from and writes to the attributes of a
 * module element through the annotated getters and their setters. JAXB uses the no-argument
 * constructor when reading, so any field whose attribute is absent keeps its initial value.
 */
package com.calretro.pacs.connector.config;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * System configuration for a module, example:<br>
 * <br>
 * <code>&lt;module name="usermanager" disabled="false"/&gt;</code>
 */
@XmlRootElement
public class ModuleConfig {
	/**
	 * Matched against the XmlEnumValue strings of ModuleType, so name="usermanager" becomes
	 * USERMANAGER, and an unknown string does not map to any constant.
	 */
	private ModuleType name;
	private boolean disabled;
	private boolean debug = false; // debug level on/off for specific
									// module
	private int maxCrashDirNum;
	/**
	 * Both this field and workerThreads stay -1 when their attribute is missing, whereas
	 * maxCrashDirNum falls back to 0.
	 */
	private int pingTimeout = -1;
	private int workerThreads = -1;

	public ModuleConfig() {
	}

	public ModuleConfig(ModuleType moduleType) {
		// Modules created through this constructor start enabled.
		this(moduleType, false);
	}

	public ModuleConfig(ModuleType moduleType, boolean disabled) {
		name = moduleType;
		this.disabled = disabled;
	}

	@XmlAttribute
	public ModuleType getName() {
		return name;
	}

	public void setName(ModuleType name) {
		this.name = name;
	}

	@XmlAttribute
	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	@XmlAttribute
	public int getMaxCrashDirNum() {
		return maxCrashDirNum;
	}

	public void setMaxCrashDirNum(int maxCrashDirNum) {
		this.maxCrashDirNum = maxCrashDirNum;
	}

	@XmlAttribute
	public int getPingTimeout() {
		return pingTimeout;
	}

	public void setPingTimeout(int pingTimeout) {
		this.pingTimeout = pingTimeout;
	}

	@XmlAttribute
	public int getWorkerThreads() {
		return workerThreads;
	}

	public void setWorkerThreads(int workerThreads) {
		this.workerThreads = workerThreads;
	}

	/**
	 * Returns true if debug level on for specific module.
	 * 
	 * @return true if debug level is on
	 */
	@XmlAttribute
	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
