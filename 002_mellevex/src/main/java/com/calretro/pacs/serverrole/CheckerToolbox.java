/*
 * Runs health checks on this host and returns each outcome as a reply holding an accumulated
 * message and an error flag. checkIP reads the long name, short name and address via the hostname
 * command, then resolves both names through checkLookupWithIP and merges the LookupResult it
 * returns. checkMySQL compares the @@hostname of the global and local databases with the
 * configured host names. Only if both match, it has a task write a test refcount row, looks for
 * that row in both databases and deletes it. checkTomcat only checks for a leftover init marker
 * file. Problems are added to the message rather than thrown.
 */
package com.calretro.pacs.serverrole;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.serverrole.config.HostConfig;
import com.calretro.pacs.serverrole.generated.CheckIPReply;
import com.calretro.pacs.serverrole.generated.CheckMySQLReply;
import com.calretro.pacs.serverrole.generated.CheckTomcatReply;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLSyntaxErrorException;
import java.util.List;
import java.util.StringTokenizer;

/**
 * All methods are static and keep no state between calls; each builds its message and error flag
 * in local variables.
 */
public class CheckerToolbox
{

  /**
   * The reply is an error if any hostname call fails or prints nothing, if the short and long
   * names are equal, or if either nslookup check fails. With verbose set, the values found are
   * added to the message as well.
   */
  public static CheckIPReply checkIP(boolean verbose)
  {
    String message = "";
    boolean error = false;

    String hostname = "";
    String hostnameS = "";
    String IP = "";
    String lookup = "";

    // The same array serves all three hostname calls; only the option in cmd[1] changes between
    // them.
    String[] cmd = new String[2];
    cmd[0] = "hostname";

    cmd[1] = "-f";
    // A non-zero exit code marks an error and leaves hostname empty, which later keeps the name
    // comparison and the lookups from running.
    RunCommandResult rcr = Helper.runCommandEx(cmd, new String[0]);
    if (rcr.getExitCode() != 0)
    {
      error = true;
      message += " hostname -f failed!\n";
    }
    else
    {
      hostname = rcr.getOutput();
      if (hostname == null || hostname.length() == 0)
      {
        error = true;
        message += " hostname -f result is null or empty!\n";
      }
      else
      {
        // Trimmed so that a trailing newline or space in the command output cannot break the
        // equals comparisons and the nslookup argument below.
        hostname = hostname.trim();
        if (verbose)
          message += " Long hostname found: " + hostname + "\n";
      }
    }
    
    cmd[1] = "-s";
    rcr = Helper.runCommandEx(cmd, new String[0]);
    if (rcr.getExitCode() != 0)
    {
      error = true;
      message += " hostname -s failed!\n";
    }
    else
    {
      hostnameS = rcr.getOutput();
      if (hostnameS == null || hostnameS.length() == 0)
      {
        error = true;
        message += " hostname -s result is null or empty!\n";
      }
      else
      {
        hostnameS = hostnameS.trim();
        if (verbose)
          message += " Short hostname found: " + hostnameS + "\n";
      }
    }
    
    // Compared only when all earlier calls succeeded, so empty names from a failed call do not add
    // this second error. Equal names mean -f returned no qualified name, e.g. 'pacs1' for both
    // calls.
    if (!error && hostname.equals(hostnameS))
    {
      error = true;
      message += " Short hostname equals Long hostname: " + hostname + " (probably bad etc/hosts file)\n";
    }

    cmd[1] = "-i";
    rcr = Helper.runCommandEx(cmd, new String[0]);
    if (rcr.getExitCode() != 0)
    {
      error = true;
      message += " hostname -i failed!\n";
    }
    else
    {
      IP = rcr.getOutput();
      if (IP == null || IP.length() == 0)
      {
        error = true;
        message += " hostname -i result is null or empty!\n";
      }
      else
      {
        IP = IP.trim();
        if (verbose)
          message += " IP found: " + IP + "\n";

        String[] IPs = IP.split("[\t ]");
        if (IPs != null && IPs.length > 1)
        {
          IP = IPs[0];
          if (verbose)
            message += " We get the first from multiple IPs: " + IP + "\n";
        }
      }
    }

    LookupResult lr;
    
    // The lookups need both names and the IP, so they run only when all three hostname calls
    // succeeded. The first result overwrites error, which is false at this point, and the second
    // can only set it, so either failure makes the reply an error.
    if (!error)
    {
      lr = checkLookupWithIP(hostname, IP, verbose);
      error = lr.error;
      message += lr.message;

      lr = checkLookupWithIP(hostnameS, IP, verbose);
      if (lr.error)
        error = true;
      message += lr.message;
    }
    
    CheckIPReply reply = CheckIPReply.newBuilder().setMessage(message).setIsError(error).build();
    return reply;
  }

  /**
   * Resolves hostname with nslookup and compares the second 'Address:' line of the output with IP.
   * In the usual nslookup layout the first such line belongs to the DNS server queried. If there
   * is no second Address line, nothing is compared and error stays false.
   */
  private static LookupResult checkLookupWithIP(String hostname, String IP, boolean verbose)
  {
    String message = "";
    boolean error = false;
    
    if (verbose)
      message += " Checking hostname " + hostname + " with IP\n";
    
    String[] cmd = new String[2];
    cmd[0] = "nslookup";
    cmd[1] = hostname;
    RunCommandResult rcr = Helper.runCommandEx(cmd, new String[0]);
    
    // The output of a failed run is still added between START and END markers, or noted as null,
    // so the reply shows why the lookup failed.
    if (rcr.getExitCode() != 0)
    {
      String lookup = rcr.getOutput();
      error = true;
      message += " nslookup " + hostname + " command FAILED!\n" +
        "------ nslookup output " + (lookup == null ? " is null\n" : " START ------\n" + lookup.trim() + "\n------ nslookup output END ------\n\n");
    }
    else
    {
      String lookup = rcr.getOutput();
      if (lookup == null || lookup.length() == 0)
      {
        error = true;
        message += " nslookup " + hostname + " result is null or empty!\n";
      }
      else
      {
        if (verbose)
          message += " nslookup " + hostname + " found\n" +
            "------ nslookup output START ------\n" + lookup.trim() + "\n------ nslookup output END ------\n\n";

        // Only 'Address:' lines are counted and only the second is compared; later ones, e.g. for
        // a name with several addresses, are ignored.
        StringTokenizer st = new StringTokenizer(lookup, "\n");
        int addrnum = 0;
        while (st.hasMoreTokens())
        {
          String line = st.nextToken();
          if (line.startsWith("Address:"))
          {
            addrnum++;
            if (addrnum == 2)
            {
              String lookupIP = line.substring("Address:".length()).trim();
              if (IP.equals(lookupIP))
              {
                if (verbose)
                  message += " IP in nslookup is the same as our IP: " + IP + " \n";
              }
              else
              {
                error = true;
                message += " nslookup " + hostname + " check FAILED! IP in nslookup: '" + lookupIP + "' doesn't match the IP got from hostname -i: '" + IP + "'\n";
              }
            }
          }
        }
      }
    }
    
    return new LookupResult(message, error);
  }

  /**
   * Any throwable, e.g. from a failed connection or query, ends the remaining steps and is added
   * to the message as a PROBLEM line with error set.
   */
  public static CheckMySQLReply checkMySQL(boolean verbose)
  {
    String message = "";
    boolean error = false;

    String query = "select @@hostname";
    
    try
    {
      // The GENERIC connection is the one the messages call global; try-with-resources closes the
      // result set and the statement after each query.
      try (
        SmartPreparedStatement sps = EPDBConnector.getCachedSps(query, SmartPreparedStatement.DbType.GENERIC);
        ResultSet rs = sps.executeQuery();
        )
      {
        // If the query returns no row, error is left unchanged and nothing is added to the
        // message.
        if (rs.next())
        {
          String mysqlHost = rs.getString(1);
          if (verbose)
            message += "\nmysqlhost global: '" + mysqlHost + "'";
          if (mysqlHost != null)
          {
            // A match on either the long hostname or the short id of any database host counts, and
            // the loop stops at the first match. With no database hosts configured, found stays
            // false and an error is reported.
            boolean found = false;
            List<HostConfig> dbs = ServerRole.getHosts(Role.Database);
            for (HostConfig h : dbs)
            {
              String globalLong = h.getHostname();
              String globalShort = h.getId();
              if (verbose)
              {
                message += "\nLong hostname global: '" + globalLong + "'";
                message += "\nShort hostname global: '" + globalShort + "'";
              }

              if (mysqlHost.equals(globalLong))
              {
                if (verbose)
                  message += "\nmysqlhost equals long hostname";
                found = true;
                break;
              }

              if (mysqlHost.equals(globalShort))
              {
                if (verbose)
                  message += "\nmysqlhost equals short hostname";
                found = true;
                break;
              }
            }
            if (!found)
            {
              error = true;
              message += "\nPROBLEM: global mysqlhost '" + mysqlHost + "' does NOT equal to any database hostname in Java call";
            }
          }
          else
          {
            error = true;
            message += "\nPROBLEM: global mysqlhost is null in Java call";
          }
        }
      }

      try (
        SmartPreparedStatement sps = EPDBConnector.getCachedSps(query, SmartPreparedStatement.DbType.LOCAL);
        ResultSet rs = sps.executeQuery();
        )
      {
        if (rs.next())
        {
          String mysqlHost = rs.getString(1);
          if (verbose)
            message += "\nmysqlhost local: '" + mysqlHost + "'";

          if (mysqlHost != null)
          {
            HostConfig localConfig = HostConfig.getLocal();
            String localLong = localConfig.getHostname();
            String localShort = localConfig.getId();
            if (verbose)
            {
              message += "\nLong hostname local: '" + localLong + "'";
              message += "\nShort hostname local: '" + localShort + "'";
            }

            // Unlike the global check, the local answer must match this host's own long name or
            // id; other database hosts are not accepted.
            if (mysqlHost.equals(localLong))
            {
              if (verbose)
                message += "\nmysqlhost equals long hostname";
            }
            else if (mysqlHost.equals(localShort))
            {
              if (verbose)
                message += "\nmysqlhost equals short hostname";
            }
            else
            {
              error = true;
              message += "\nPROBLEM: Local mysqlhost '" + mysqlHost + "' does NOT equal to long hostname '" + localLong + "' "
                + "or short hostname '" + localShort + "' in Java call";
            }
          }
          else
          {
            error = true;
            message += "\nPROBLEM: Local mysqlhost is null in Java call";
          }
        }
      }
      
      // The write test runs only when both hostname checks passed without error.
      if (!error)
      {
        int ret;
        // A return value other than 0 counts as failure. The lookups below still run in that case,
        // so a failed task usually also shows up as 'NOT found in Global db'.
        ret = ((TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller)).runTask("mellevex.taskd.TestMysqlTask", null);

        if (ret != 0)
        {
          error = true;
          message += "\nPROBLEM: TestMysqlTask creation into db failed";
        }
        else if (verbose)
          message += "\nTestMysqlTask created test refcount into db";

        // Selects the test row by the database column names of RCID and RCTY, resolved through the
        // default field manager; the table name comes from the REFCOUNTTBL environment value.
        query = "select * from " + IMEnvBase.getEnv("REFCOUNTTBL") + " where " +
          IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.getDbName("RCID") + "='TESTSTUDY' and " + 
          IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.getDbName("RCTY") + "='TESTTYPE'";

        Helper.DEBUG("query2:" + query);

        try (
          SmartPreparedStatement sps = EPDBConnector.getCachedSps(query, SmartPreparedStatement.DbType.GENERIC);
          ResultSet rs = sps.executeQuery();
          )
        {
          if (rs.next())
          {
            if (verbose)
              message += "\nTest refcount found in Global db";
          }
          else
          {
            error = true;
            message += "\nPROBLEM: Test refcount NOT found in Global db";
          }
        }

        // Set to false only when the local select throws SQLSyntaxErrorException; the local delete
        // below is then skipped.
        boolean localClear = true;
        
        try
        {
          try (
            SmartPreparedStatement sps = EPDBConnector.getCachedSps(query, SmartPreparedStatement.DbType.LOCAL);
            ResultSet rs = sps.executeQuery();
            )
          {
            // A row in the local database is an error, because the test row is expected only in
            // the global one.
            if (rs.next())
            {
              error = true;
              message += "\nPROBLEM: Test refcount found in LOCAL db";
            }
            else
            {
              if (verbose)
                message += "\nTest refcount not found in Local db";
            }
          }
        }
        catch (SQLSyntaxErrorException se)
          // refcount table doesn't exist in local db - which is okay
        {
          localClear = false;
          if (verbose)
            message += "\nTest refcount not found in Local db (the RefCounter table does not exist in local db, correct)";
        }

        // Uses the same table and conditions as the select, so the cleanup removes only the rows
        // with RCID TESTSTUDY and RCTY TESTTYPE.
        query = "delete from " + IMEnvBase.getEnv("REFCOUNTTBL") + " where " +
          IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.getDbName("RCID") + "='TESTSTUDY' and " + 
          IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.getDbName("RCTY") + "='TESTTYPE'";

        Helper.DEBUG("query3:" + query);

        // The global delete runs even when the lookups above reported problems, so a row written
        // by the task is removed; only an exception skips it.
        try (
          SmartPreparedStatement sps = EPDBConnector.getCachedSps(query, SmartPreparedStatement.DbType.GENERIC);
          )
        {
          sps.executeUpdate();
        }

        if (localClear)
        {
          try (
            SmartPreparedStatement sps = EPDBConnector.getCachedSps(query, SmartPreparedStatement.DbType.LOCAL);
            )
          {
            sps.executeUpdate();
          }
        }

        if (verbose)
        {
          if (localClear)
            message += "\nTest refcount deleted from local and global DBs";
          else
            message += "\nTest refcount deleted from global DBs";
        }
      }
    }
    catch (Throwable th)
    {
      // Catching Throwable puts errors as well as exceptions into the reply instead of letting
      // them reach the caller.
      Helper.defaultCatch(th);
      error = true;
      message += "\nPROBLEM: " + Helper.throwable2String(th);
    }

    CheckMySQLReply reply = CheckMySQLReply.newBuilder().setMessage(message).setIsError(error).build();
    return reply;
  }

  /**
   * Only the init marker file is checked: its presence is reported as a problem, and no other
   * Tomcat state is examined.
   */
  public static CheckTomcatReply checkTomcat(boolean verbose)
  {
    String message = "";
    boolean error = false;

    // check for tomcat.init
    File initFile = new File("/home/medsrv/tmp/tomcat.init");
    if (initFile.exists())
    {
      error = true;
      message += "\nPROBLEM: stuck /home/medsrv/tmp/tomcat.init file found. Please remove that "
        + "(unless you are legally in the middle of the tomcat init process)";
    }

    CheckTomcatReply reply = CheckTomcatReply.newBuilder().setMessage(message).setIsError(error).build();
    return reply;
  }
}
