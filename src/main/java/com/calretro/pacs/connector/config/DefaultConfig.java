package com.calretro.pacs.connector.config;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * Default config which writes defaults for starting LAL Connector
 */
public class DefaultConfig {

	public static void main(String[] args) throws Exception {
		SystemConfig system = new SystemConfig().addMachine(new MachineConfig("local", "127.0.0.1", null, 1099)
				.addHost(new HostConfig("tomcat").addModule(new ModuleConfig(ModuleType.TABLEBROKER))
				.addModule(new ModuleConfig(ModuleType.USERMANAGER)))
				.addHost(new HostConfig("taskd", 8765).addModule(new ModuleConfig(ModuleType.TASKD))));

		// The output path is fixed, and marshalling to it replaces any file already there.
		File file = new File("/home/medsrv/var/conf/modules.xml");
		// The context is built only from the root class, and JAXB reaches the nested config
		// classes through its annotated getters.
		JAXBContext jaxbContext = JAXBContext.newInstance(SystemConfig.class);

		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

		// output pretty printed
		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

		jaxbMarshaller.marshal(system, file);

		System.out.println("Default config file written to: /home/medsrv/var/conf/modules.xml");
	}
}
