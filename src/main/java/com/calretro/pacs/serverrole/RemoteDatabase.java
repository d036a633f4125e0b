/*
 * Sets up MySQL access between the hosts of a multi-server setup by editing key=value lines in
 * $HOME/etc/virthost.sh and by granting database rights to other hosts. setupRemoteDBServer binds
 * the local MySQL to all interfaces and grants access from every host without the Database role.
 * setupRemoteDBAccess points this host at the first configured database server, and the remove
 * methods clear those keys again. All file edits go through editVirthost and replaceOrAddLine,
 * which rewrite the whole file through a temporary copy.
 */
package com.calretro.pacs.serverrole;

import com.calretro.pacs.serverrole.config.HostConfig;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RemoteDatabase
{
  /**
   * Both paths are built once, when the class loads, from the HOME value at that moment;
   * editVirthost writes the .tmp file first and then moves it over virthost.sh.
   */
  private static Path virthostPath = Path.of(IMEnvBase.getEnv("HOME") + "/etc/virthost.sh");
  private static Path virthostTmp = Path.of(IMEnvBase.getEnv("HOME") + "/etc/virthost.sh.tmp");

  /**
   * If MySQL was stopped, it is started only so the grants can be set and is stopped again
   * afterwards, leaving its running state as it was.
   */
  public static void setupRemoteDBServer() throws SQLException
  {
    System.out.println("    ... Adding MYSQL_BIND to virthost.sh");
    List<AbstractMap.SimpleEntry<String, String>> virthostChanges = new ArrayList<>();
    virthostChanges.add(new AbstractMap.SimpleEntry("MYSQL_BIND", "0.0.0.0"));
    editVirthost(virthostChanges);

    // check mysql server status, start it if stopped:
    System.out.println("    ... Checking mysql server status");
    String[] cmd = new String[] { IMEnvBase.getEnv("HOME") + "/component/mysql/ctrl", "status" };
    RunCommandResult res = Helper.runCommandEx(cmd, null);
    boolean mysqlWasStarted = false;
    // The status is judged only by the word STOPPED in the ctrl script output; any other output
    // counts as running and nothing is started.
    if (res.getOutput().contains("STOPPED"))
    {
      System.out.println("    ... Mysql is stopped, starting");
      cmd = new String[] { IMEnvBase.getEnv("HOME") + "/component/mysql/ctrl", "start" };
      res = Helper.runCommandEx(cmd, null);
      mysqlWasStarted = true;
    }

    // create mysql user for servers:
    String url = "jdbc:mysql://localhost:3306/imagemedical";
    Connection conn = null;
    // Connects as root with the password from MYSQL_ROOT_PW, since setupGrants creates users and
    // grants privileges.
    conn = DriverManager.getConnection(url, "root", IMEnvBase.getEnv("MYSQL_ROOT_PW"));

    System.out.println("    ... Setting up grants for servers in mysql");
    setupGrants(conn);
    if (mysqlWasStarted)
    {
      cmd = new String[] { IMEnvBase.getEnv("HOME") + "/component/mysql/ctrl", "stop" };
      res = Helper.runCommandEx(cmd, null);
    }
  }

  /**
   * An empty value makes editVirthost delete the MYSQL_BIND line rather than write 'MYSQL_BIND='.
   */
  public static void removeRemoteDBServer()
  {
    List<AbstractMap.SimpleEntry<String, String>> virthostChanges = new ArrayList<>();
    virthostChanges.add(new AbstractMap.SimpleEntry("MYSQL_BIND", ""));
    editVirthost(virthostChanges);
  }

  /**
   * For each host without the Database role, creates MYSQL_USER at that host's primary IP and
   * grants it full rights on DBNAME and on the mysql schema, plus CREATE and GRANT OPTION on all
   * databases. Each statement has its own try, so a failure is printed and the next statement and
   * the next host still run.
   */
  private static void setupGrants(Connection conn) throws SQLException
  {
    String mysqlUser = IMEnvBase.getEnv("MYSQL_USER");
    String dbName = IMEnvBase.getEnv("DBNAME");

    for (HostConfig hc : ServerRole.getAllHosts())
    {
      if (hc.getRoleSet().contains(Role.Database))
        continue; // grants not needed on db server

      System.out.println("    ... Setting grants for " + hc.getId() + " (" + hc.getConnectionAddress() + "): ");

      String client = hc.getPrimaryIpAddress();

      try
      {
        System.out.print("      ... Creating DB user for " + mysqlUser + ": ");
        // IF NOT EXISTS lets a rerun pass when the user was created before.
        conn.createStatement().execute("CREATE USER IF NOT EXISTS '" + mysqlUser + "'@'" + client + "';");
        System.out.println("DONE");
      }
      catch (SQLException sqe)
      {
        System.out.println("FAILED");
        sqe.printStackTrace();
      }

      try
      {
        System.out.print("      ... Granting all priviliges to " + dbName + ": ");
        conn.createStatement().execute("GRANT ALL PRIVILEGES ON " + dbName + ".* TO '" + mysqlUser + "'@'" + client + "';");
        System.out.println("DONE");
      }
      catch (SQLException sqe)
      {
        System.out.println("FAILED");
        sqe.printStackTrace();
      }

      try
      {
        System.out.print("      ... Granting all privileges to mysql.*: ");
        conn.createStatement().execute("GRANT ALL PRIVILEGES ON mysql.* TO '" + mysqlUser + "'@'" + client + "';");
        System.out.println("DONE");
      }
      catch (SQLException sqe)
      {
        System.out.println("FAILED");
        sqe.printStackTrace();
      }

      try
      {
        System.out.print("      ... Granting CREATE and GRANT option on *.*: ");
        conn.createStatement().execute("GRANT CREATE, GRANT OPTION ON *.* TO '" + mysqlUser + "'@'" + client + "';");
        System.out.println("DONE");
      }
      catch (SQLException sqe)
      {
        System.out.println("FAILED");
        sqe.printStackTrace();
      }
    }
  }

  /*
   * Checks whether a database server is defined in the configuration file. If so, sets up grants on it when it is
   * external and this host has the application role, then writes the variables needed to reach it into virthost.sh.
   * Otherwise the remote db variables are removed from virthost.sh.
   */
  public static void setupRemoteDBAccess() throws SQLException
  {
    List<HostConfig> dbServers = ServerRole.getHosts(Role.Database);
    if (!dbServers.isEmpty())
    {
      HostConfig dbServer = dbServers.get(0); // we know now that there is at least one database server, if there is more: ignore
      System.out.println("  ... database server found in configuration: " + dbServer.getId() + "(" + dbServer.getConnectionAddress() + ")");

      if (ServerRole.getLocalRoles().contains(Role.Application) && dbServer.isExternal())
      {
        String url = "jdbc:mysql://" + dbServer.getConnectionAddress() + ":3306/imagemedical";
        Connection conn = null;
        conn = DriverManager.getConnection(url, "root", IMEnvBase.getEnv("MYSQL_ROOT_PW"));

        System.out.println("  ... database server is external, setting up grants now");
        setupGrants(conn);
      }

      System.out.print("  ... adding global db parameters to virthost.sh: ");
      List<AbstractMap.SimpleEntry<String, String>> virthostChanges = new ArrayList<>();
      virthostChanges.add(new AbstractMap.SimpleEntry("MYSQL_UNIX_PORT", "REMOTE"));
      virthostChanges.add(new AbstractMap.SimpleEntry("MYSQL_HOST", dbServers.get(0).getConnectionAddress()));
      // MYSQL_CLIENT is this host's primary IP, looked up by its own id in the server role
      // configuration. This is the same address that setupGrants uses for the user on the database
      // side.
      virthostChanges.add(new AbstractMap.SimpleEntry("MYSQL_CLIENT", ServerRole.getServerRoleConfig().getHost(DotcomConfig.staticReadSelfID())
        .getPrimaryIpAddress()));
      editVirthost(virthostChanges);
      System.out.println("DONE");
    }
    else
    {
      System.out.println("  ... no database server found in configuration file");
      removeRemoteDBAccess();
    }
  }

  /**
   * Empty values remove the three keys written by setupRemoteDBAccess, and keys that are already
   * absent stay absent.
   */
  public static void removeRemoteDBAccess()
  {
    System.out.print("    ... removing global db parameters from virthost.sh: ");
    List<AbstractMap.SimpleEntry<String, String>> virthostChanges = new ArrayList<>();
    virthostChanges.add(new AbstractMap.SimpleEntry("MYSQL_UNIX_PORT", ""));
    virthostChanges.add(new AbstractMap.SimpleEntry("MYSQL_HOST", ""));
    virthostChanges.add(new AbstractMap.SimpleEntry("MYSQL_CLIENT", ""));
    editVirthost(virthostChanges);
    System.out.println("DONE");
  }

  /**
   * Applies the changes in list order to the lines of virthost.sh, starting from an empty list
   * when the file does not exist. The original is replaced only after the full new content has
   * been written to the .tmp file. An IOException is caught and printed here, so it does not reach
   * callers.
   */
  public static void editVirthost(List<AbstractMap.SimpleEntry<String, String>> changes)
  {
    try
    {
      List<String> fileContent;
      if (virthostPath.toFile().exists())
        fileContent = new ArrayList<>(Files.readAllLines(virthostPath, StandardCharsets.UTF_8));
      else
        fileContent = new ArrayList<>();

      for (ListIterator<AbstractMap.SimpleEntry<String, String>> iter = changes.listIterator(); iter.hasNext();)
      {
        AbstractMap.SimpleEntry<String, String> change = iter.next();
        replaceOrAddLine(fileContent, change.getKey(), change.getValue());
      }

      Files.write(virthostTmp, fileContent, StandardCharsets.UTF_8);
      Files.move(virthostTmp, virthostPath, StandardCopyOption.REPLACE_EXISTING);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Every line starting with key= is replaced by key=value, or removed when the value is empty, so
   * duplicate lines all end up the same. If no line matched and the value is not empty, key=value
   * is appended at the end. Lines with leading spaces or an export prefix do not match. Example:
   * MYSQL_HOST with value db1 on ['A=1','MYSQL_HOST=old'] gives ['A=1','MYSQL_HOST=db1'].
   */
  private static void replaceOrAddLine(List<String> content, String key, String value)
  {
    boolean found = false;

    for (ListIterator<String> iter = content.listIterator(); iter.hasNext();)
    {
      String line = iter.next();
      if (line.startsWith(key + "="))
      {
        found = true;
        if ("".equals(value)) // remove this line
          iter.remove();
        else
          iter.set(key + "=" + value);
      }
    }
    if (!found && !"".equals(value))
    {
      content.add(key + "=" + value);
    }
  }
}
