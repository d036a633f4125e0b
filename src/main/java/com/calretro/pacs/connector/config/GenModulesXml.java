/*
 * Builds a model of one local machine, the hosts it runs and the modules on each host, from the
 * components that the local server roles map to, and writes that model as formatted XML through
 * JAXB. generateModuleConfig builds the model, marshal serializes it, and generateModuleXml writes
 * it to a file by way of a temporary sibling file. main either writes the fixed path when the
 * first argument is "-F", exiting with 0 or 1, or prints the XML to standard output. In single
 * server mode no configuration is produced.
 */
package com.calretro.pacs.connector.config;

import com.calretro.pacs.serverrole.Components;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;

import mellevex.imsession.IMEnvBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class GenModulesXml
{
   static SystemConfig generateModuleConfig()
   {
      Set<Role> roles = ServerRole.getLocalRoles();

      // Takes the union of the components over all local roles; the set collapses a component
      // shared by several roles into one entry.
      Set<String> allComponents = roles.stream()
              .flatMap(r -> Components.get().getComponents(r).stream())
              .collect(Collectors.toSet());

      SystemConfig systemConfig = new SystemConfig();

      int rmiPort = 1099; /* default when RMIREGISTRY_PORT is not set or invalid */
      try
      {
         rmiPort = Integer.parseInt(IMEnvBase.getEnv("RMIREGISTRY_PORT"));
      }
      catch (Throwable e)
      {
         /* Ignore error */
      }

      MachineConfig localConfig = new MachineConfig("local", "127.0.0.1", null, rmiPort);
      systemConfig.addMachine(localConfig);
      // "apache" wins over "services": when both are present, only the tomcat and hermes hosts are
      // added. The servicecontroller host carries the tomcat modules minus SERVICEOBSERVER.
      if (allComponents.contains("apache"))
      {
         HostConfig tomcat = new HostConfig("tomcat");
         tomcat.setMaxDBConnections(32);
         localConfig.addHost(tomcat
            .addModule(new ModuleConfig(ModuleType.TABLEBROKER))
            .addModule(new ModuleConfig(ModuleType.USERMANAGER))
            .addModule(new ModuleConfig(ModuleType.EVENTDISPATCHER))
            .addModule(new ModuleConfig(ModuleType.SETTINGS))
            .addModule(new ModuleConfig(ModuleType.LOGGER))
            .addModule(new ModuleConfig(ModuleType.LICENSING))
            .addModule(new ModuleConfig(ModuleType.SERVICEOBSERVER)));
         HostConfig hermes = new HostConfig("hermes");
         hermes.setMaxDBConnections(32);
         ModuleConfig hermesModule = new ModuleConfig(ModuleType.HERMES);
         hermesModule.setMaxCrashDirNum(10);
         localConfig.addHost(hermes.addModule(hermesModule));
      }
      else if (allComponents.contains("services"))
      {
         localConfig.addHost(new HostConfig("servicecontroller")
            .addModule(new ModuleConfig(ModuleType.TABLEBROKER))
            .addModule(new ModuleConfig(ModuleType.USERMANAGER))
            .addModule(new ModuleConfig(ModuleType.EVENTDISPATCHER))
            .addModule(new ModuleConfig(ModuleType.SETTINGS))
            .addModule(new ModuleConfig(ModuleType.LOGGER))
            .addModule(new ModuleConfig(ModuleType.LICENSING)));
      }

      // Checked apart from the branch above, so taskd can be the only host or can sit next to
      // either group.
      if (allComponents.contains("taskd"))
      {
         localConfig.addHost(new HostConfig("taskd", 8765)
            .addModule(new ModuleConfig(ModuleType.TASKD)));
      }
      return systemConfig;
   }

   static void marshal(SystemConfig systemConfig, OutputStream out) throws JAXBException
   {
      JAXBContext jaxbContext = JAXBContext.newInstance(SystemConfig.class);

      Marshaller marshaller = jaxbContext.createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

      marshaller.marshal(systemConfig, out);
   }

   static boolean generateModuleXml(Path file) throws IOException, JAXBException
   {
      if (ServerRole.isSingleServerMode())
      {
         /* No generated file in single server mode */
         Files.deleteIfExists(file);
         return false;
      }

      SystemConfig systemConfig = generateModuleConfig();

      // For example, generated_modules.xml gets generated_modules.xml.tmp in the same directory.
      // Keeping it in that directory lets ATOMIC_MOVE replace the target without leaving a
      // half-written file in its place.
      Path tempFile = file.resolveSibling(file.getFileName().toString() + ".tmp");
      try
      {
         try (OutputStream out = Files.newOutputStream(tempFile, StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING))
         {
            marshal(systemConfig, out);
         }
         Files.move(tempFile, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
      }
      finally
      {
         // After a successful move the temporary file is gone and this does nothing; after a
         // failure it removes the partial output.
         Files.deleteIfExists(tempFile);
      }
      return true;
   }

   /**
    * Returns the process exit status. The boolean from generateModuleXml is ignored, so the single
    * server deletion also yields 0, and any exception yields 1.
    */
   static int generateModulesXml()
   {
      try
      {
         generateModuleXml(Paths.get("/home/medsrv/var/conf/generated_modules.xml"));
         return 0;
      }
      catch (Throwable e)
      {
         System.err.println("Generating /home/medsrv/var/conf/generated_modules.xml failed");
         e.printStackTrace();
         return 1;
      }
   }

   public static void main(String[] args) throws JAXBException
   {
      try
      {
         // When no argument is given, args[0] throws. The catch swallows that, and execution falls
         // through to printing the XML.
         if ("-F".equals(args[0]))
         {
            System.exit(generateModulesXml());
         }
      }
      catch (Throwable e)
      {
         // Go ahead
      }

      if (ServerRole.isSingleServerMode())
      {
         System.out.println("Single server");
         System.exit(0);
      }

      SystemConfig systemConfig = generateModuleConfig();

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      marshal(systemConfig, stream);
      // The XML bytes are turned into a String with the platform default charset.
      System.out.println(stream.toString());
   }
}
