package com.calretro.pacs.connector.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * System Configuration of LalConnector environment
 */
@XmlRootElement(name = "system")
public class SystemConfig {
	List<MachineConfig> machines = new ArrayList<MachineConfig>();

	@XmlElement(name = "machine")
	public List<MachineConfig> getMachines() {
		return machines;
	}

	public void setMachines(List<MachineConfig> machines) {
		this.machines = machines;
	}

	public SystemConfig addMachine(MachineConfig machine) {
		machines.add(machine);
		return this;
	}

	/** Loads a modules file that has to exist and be valid. */
	public static SystemConfig load(String modulesXml) throws ConnectorConfigException {
		return load(modulesXml, true);
	}

	/**
	 * @param modulesXml
	 *            - complete path to file
	 * @param mandatory
	 *            - true if the file has to exist and be valid
	 * @return the loaded config, or null if the file is not mandatory and
	 *         missing or unreadable
	 * @throws ConnectorConfigException
	 *             if the file is mandatory and cannot be read
	 */
	public static SystemConfig load(String modulesXml, boolean mandatory) throws ConnectorConfigException {
		File file = new File(modulesXml);

		// A missing optional file gives null without creating a JAXB context.
		if (!mandatory && !file.exists()) {
			return null;
		}

		try {
			// A new context is built on each call, so repeated loads pay its setup cost each time.
			JAXBContext jaxbContext = JAXBContext.newInstance(SystemConfig.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			SystemConfig config = (SystemConfig) jaxbUnmarshaller.unmarshal(file);
			return config;
		} catch (Exception ex) {
			// ignore if file is not mandatory
			if (mandatory == false) {
				return null;
			}

			// The path and cause message go into the text so the failing file is named in logs.
			throw new ConnectorConfigException(
					"Error reading Connector config (" + modulesXml + "): " + ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the first machine whose id equals machineId, or null if none match.
	 */
	public MachineConfig findMachine(String machineId) {
		for (MachineConfig machineConfig : machines) {
			// A machine with a null id throws NullPointerException here, so every machine needs an
			// id.
			if (machineConfig.getId().equals(machineId)) {
				return machineConfig;
			}
		}

		return null;
	}
}
