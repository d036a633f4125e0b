package com.calretro.pacs.connector.config;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * Contains enumeration of all LalConnector modules that run in the LAL
 * environment. Module instances can be enabled/disabled via configuration
 * files.<br>
 * <br>
 * Each {@link ModuleConfig} has it's corresponding {@link ModuleType}
 */
@XmlEnum(String.class)
public enum ModuleType {
	/**
	 * These strings are the exact values allowed in a module name attribute; an unknown value does
	 * not map to any constant.
	 */
	@XmlEnumValue(value = "taskd")
	TASKD, @XmlEnumValue(value = "tablebroker")
	TABLEBROKER, @XmlEnumValue(value = "usermanager")
	USERMANAGER, @XmlEnumValue(value = "akac")
	AKAC, @XmlEnumValue(value = "init")
	INIT, @XmlEnumValue(value = "eventdispatcher")
	EVENTDISPATCHER, @XmlEnumValue(value = "settings")
	SETTINGS, @XmlEnumValue(value = "logger")
	LOGGER, @XmlEnumValue(value = "serviceobserver")
	SERVICEOBSERVER, @XmlEnumValue(value = "licensing")
	LICENSING, @XmlEnumValue(value = "hermes")
	HERMES
}
