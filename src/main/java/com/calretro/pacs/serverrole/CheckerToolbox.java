/*
 * Runs health checks for a server node and returns each result as a generated reply holding an
 * accumulated text message and an error flag. The host check runs hostname and nslookup as
 * external commands and requires the long name, short name and reported IP to agree. The MySQL
 * check compares each database connection's own reported hostname with the configured hosts. It
 * then has a background task write a test row, confirms that the row is in the global database and
 * not the local one, and deletes it. The Tomcat check only looks for a leftover init marker file.
 * In every check, verbose adds progress lines, while problems are appended whether or not verbose
 * is set.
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

public class CheckerToolbox {

    /**
     * Runs hostname -f, -s and -i in turn, reusing one argument array whose second slot is swapped
     * between runs. A failed command or empty output sets the error flag and appends a note, but
     * the later commands still run. The nslookup comparison only happens when nothing before it
     * failed.
     */
    public static CheckIPReply checkIP(boolean verbose) {

        String message = "";
        boolean error = false;


        //check hostname -f:
        String hostname = "";
        String hostnameS = "";

        String IP = "";
        String lookup = "";
        RunCommandResult rcr;



        String[] cmd = new String[2];
        cmd[0] = "hostname";
        cmd[1] = "-f";



        rcr = Helper.runCommandEx(cmd, new String[]{});
        if (rcr.getExitCode() != 0) {
            error = true;
            message += " hostname -f failed!\n";


        } else {
            hostname = rcr.getOutput();
            if (hostname == null || hostname.length() == 0) {
                error = true;
                message += " hostname -f result is null or empty!\n";

            } else {
                // Command output keeps its trailing newline, so it is trimmed before being
                // compared with the short name or passed to nslookup.
                hostname = hostname.trim();
                if (verbose) {
                    message += " Long hostname found: " + hostname + "\n";
                }

            }
        }

        //check hostname -s:
        cmd[1] = "-s";
        rcr = Helper.runCommandEx(cmd, new String[]{});
        if (rcr.getExitCode() != 0) {
            error = true;
            message += " hostname -s failed!\n";


        } else {
            hostnameS = rcr.getOutput();
            if (hostnameS == null || hostnameS.length() == 0) {
                error = true;
                message += " hostname -s result is null or empty!\n";

            } else {
                hostnameS = hostnameS.trim();
                if (verbose) {
                    message += " Short hostname found: " + hostnameS + "\n";
                }


            }
        }
        // Equal long and short names mean hostname -f gave no domain part, e.g. both 'node1'. This
        // is checked only when both commands succeeded, so two empty strings are never compared.
        if (!error && hostname.equals(hostnameS)) {
            error = true;
            message += " Short hostname equals Long hostname: " + hostname + " (probably bad etc/hosts file)\n";
        }




        //check hostname -i:
        cmd[1] = "-i";
        rcr = Helper.runCommandEx(cmd, new String[]{});
        if (rcr.getExitCode() != 0) {
            error = true;
            message += " hostname -i failed!\n";


        } else {
            IP = rcr.getOutput();
            if (IP == null || IP.length() == 0) {
                error = true;
                message += " hostname -i result is null or empty!\n";


            } else {
                IP = IP.trim();
                if (verbose) {
                    message += " IP found: " + IP + "\n";
                }

                String[] IPs = IP.split("[ \t]");
                if (IPs != null && IPs.length > 1) {
                    //pick the first one:
                    IP = IPs[0];
                    if (verbose) {
                        message += " We get the first from multiple IPs: " + IP + "\n";
                    }
                }

            }
        }

        //now compare the resolved IPs with the long and short hostnames:
        if (!error) {
            // Both the long and short names must resolve to the same IP. The second lookup can
            // only add an error and never clears one set by the first.
            LookupResult lr = checkLookupWithIP(hostname, IP, verbose);
            error = lr.error;
            message += lr.message;

            lr = checkLookupWithIP(hostnameS, IP, verbose);
            if (lr.error) {
                error = true;
            }
            message += lr.message;




        }




        CheckIPReply reply = CheckIPReply.newBuilder().
                setMessage(message).
                setIsError(error).
                build();

        return reply;
    }

    /**
     * Runs nslookup for one name and checks its answer against the IP taken from hostname -i. It
     * returns its own message and flag in a LookupResult rather than touching the caller's
     * variables, so checkIP decides how to merge the two lookups.
     */
    private static LookupResult checkLookupWithIP(String hostname, String IP, boolean verbose) {

        String message = "";
        boolean error = false;
        RunCommandResult rcr;



        if (verbose) {
            message += " Checking hostname " + hostname + " with IP\n";
        }



        String lookup = "";
        String[] cmd = new String[2];
        cmd[0] = "nslookup";
        cmd[1] = hostname;

        rcr = Helper.runCommandEx(cmd, new String[]{});
        if (rcr.getExitCode() != 0) {
            // A failing nslookup may still print text such as the resolver's error, so that text
            // is quoted in the message when present.
            lookup = rcr.getOutput(); //can be null
            error = true;
            message += " nslookup " + hostname + " command FAILED!\n------ nslookup output " + (lookup == null ? " is null\n" : " START ------\n" + lookup.trim() + "\n------ nslookup output END ------\n\n");
        } else {
            lookup = rcr.getOutput();
            if (lookup == null || lookup.length() == 0) {
                error = true;
                message += " nslookup " + hostname + " result is null or empty!\n";

            } else {
                if (verbose) {
                    message += " nslookup " + hostname + " found\n------ nslookup output START ------\n" + lookup.trim() + "\n------ nslookup output END ------\n\n";
                }

                // nslookup prints the queried DNS server's own Address: line first, so the second
                // Address: line is the first answer for the name. With fewer than two such lines
                // nothing is compared and no error is raised, and a third or later answer is
                // ignored.
                StringTokenizer st = new StringTokenizer(lookup, "\n");
                int addrnum = 0;
                String line;
                String lookupIP;

                while (st.hasMoreTokens()) {
                    line = st.nextToken();
                    if (line.startsWith("Address:")) {
                        addrnum++;
                        if (addrnum == 2) {
                            //we need the IP of the server we needed to translate:
                            lookupIP = line.substring("Address:".length()).trim();
                            // Plain string equality after trimming, so the address must match
                            // character for character.
                            if (IP.equals(lookupIP)) {
                                if (verbose) {
                                    message += " IP in nslookup is the same as our IP: " + IP + " \n";
                                }

                            } else {
                                //we have a problem!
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
     * Checks that the global and local database connections reach the expected MySQL servers. Only
     * if both match does it run a write round trip through a background task. Any Throwable,
     * including SQL errors from the queries, is caught, so the method always ends by building a
     * reply.
     */
    public static CheckMySQLReply checkMySQL(boolean verbose) {

        String message = "";
        boolean error = false;
        // @@hostname is the name the MySQL server reports for its own host, so it shows which
        // server each connection actually reached.
        String query = "select @@hostname";


        try {

            //check the global DB:
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query, SmartPreparedStatement.DbType.GENERIC)) {
                try (ResultSet rs = sps.executeQuery()) {
                    // If the query returns no row, the error flag is left as it is; only a null
                    // value or a mismatch is reported.
                    if (rs.next()) {
                        String mysqlHost = rs.getString(1);
                        if (verbose) {
                            message += "\nmysqlhost global: '" + mysqlHost + "'";
                        }
                        if (mysqlHost != null) {
                            boolean found = false;
                            // Succeeds if the value equals, ignoring case, either the hostname or
                            // the id of any host configured with the Database role, and stops at
                            // the first hit. An empty host list leaves found false and so reports
                            // a problem.
                            List<HostConfig> dbs = ServerRole.getHosts(Role.Database);
                            for (HostConfig h : dbs) {
                                String globalLong = h.getHostname();
                                String globalShort = h.getId();
                                if (verbose) {
                                    message += "\nLong hostname global: '" + globalLong + "'";
                                    message += "\nShort hostname global: '" + globalShort + "'";
                                }
                                if (mysqlHost.equalsIgnoreCase(globalLong)) {
                                    if (verbose) {
                                        message += "\nmysqlhost equals long hostname";
                                    }
                                    found = true;
                                    break;
                                } else if (mysqlHost.equalsIgnoreCase(globalShort)) {
                                    if (verbose) {
                                        message += "\nmysqlhost equals short hostname";
                                    }
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                error = true;
                                message += "\nPROBLEM: global mysqlhost '" + mysqlHost + "' does NOT equal to any database hostname in Java call";
                            }
                        } else {
                            error = true;
                            message += "\nPROBLEM: global mysqlhost is null in Java call";
                        }
                    }
                }
            }

            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query, SmartPreparedStatement.DbType.LOCAL)) {
                try (ResultSet rs = sps.executeQuery()) {
                    if (rs.next()) {
                        String mysqlHost = rs.getString(1);
                        if (verbose) {
                            message += "\nmysqlhost local: '" + mysqlHost + "'";
                        }
                        if (mysqlHost != null) {

                            // The local connection must reach this node's own server, so only the
                            // local host config is compared, not the list of database hosts.
                            HostConfig localConfig = HostConfig.getLocal();
                            String localLong = localConfig.getHostname();
                            String localShort = localConfig.getId();
                            if (verbose) {
                                message += "\nLong hostname local: '" + localLong + "'";
                                message += "\nShort hostname local: '" + localShort + "'";
                            }

                            if (mysqlHost.equalsIgnoreCase(localLong)) {
                                if (verbose) {
                                    message += "\nmysqlhost equals long hostname";
                                }
                            } else if (mysqlHost.equalsIgnoreCase(localShort)) {
                                if (verbose) {
                                    message += "\nmysqlhost equals short hostname";
                                }
                            } else {
                                error = true;
                                message += "\nPROBLEM: Local mysqlhost '" + mysqlHost + "' does NOT equal to long hostname '" + localLong + "' or short hostname '" + localShort + "' in Java call";
                            }

                        } else {
                            error = true;
                            message += "\nPROBLEM: Local mysqlhost is null in Java call";

                        }
                    }
                }
            }



            // The write test and its cleanup run only when both connection checks passed; any
            // earlier error skips the whole block.
            if (!error) {

                int ret;

                //now let us run the  test task!!!!
                TaskdFacade td = (TaskdFacade) Connector.getInstance().get(TaskdFacade.Caller);
                // A nonzero return from runTask is reported, but the lookups below still run, so
                // the missing row is then reported as well.
                ret = td.runTask("mellevex.taskd.TestMysqlTask", null);
                if (ret != 0) {
                    error = true;
                    message += "\nPROBLEM: TestMysqlTask creation into db failed";

                } else {
                    if (verbose) {
                        message += "\nTestMysqlTask created test refcount into db";
                    }

                }
                // Table and column names come from the environment and the default field manager.
                // The test row is identified by the literal values TESTSTUDY and TESTTYPE, which
                // the delete below reuses.
                String query2 = "select * from " + IMEnvBase.getEnv("REFCOUNTTBL") + " where "
                        + IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.getDbName("RCID") + "='TESTSTUDY' and "
                        + IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.getDbName("RCTY") + "='TESTTYPE'";

                Helper.DEBUG("query2:" + query2);
                try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query2, SmartPreparedStatement.DbType.GENERIC)) {
                    try (ResultSet rs = sps.executeQuery()) {
                        if (rs.next()) {
                            if (verbose) {
                                message += "\nTest refcount found in Global db";
                            }

                        } else {
                            error = true;
                            message += "\nPROBLEM: Test refcount NOT found in Global db";

                        }
                    }
                }

                // localClear stays true when the local refcount table exists and the row must also
                // be deleted there. A syntax error from the local query is read as the table being
                // absent, which is the expected layout, so the local delete is then skipped.
                boolean localClear = true;
                try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query2, SmartPreparedStatement.DbType.LOCAL)) {
                    try (ResultSet rs = sps.executeQuery()) {
                        if (rs.next()) {
                            error = true;
                            message += "\nPROBLEM: Test refcount found in LOCAL db";

                        } else {
                            if (verbose) {
                                message += "\nTest refcount not found in Local db";
                            }


                        }
                    }
                } catch (SQLSyntaxErrorException se) {
                    localClear = false;
                    if (verbose) {
                        message += "\nTest refcount not found in Local db (the RefCounter table does not exist in local db, correct)";
                    }

                }

                //now delete this junk test row:
                String query3 = "delete from " + IMEnvBase.getEnv("REFCOUNTTBL") + " where "
                        + IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.getDbName("RCID") + "='TESTSTUDY' and "
                        + IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.getDbName("RCTY") + "='TESTTYPE'";

                Helper.DEBUG("query3:" + query3);
                // The global delete runs whether or not the row was found, so a failed check does
                // not leave the test row behind. An exception from either select jumps to the
                // catch below and skips this cleanup.
                try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query3, SmartPreparedStatement.DbType.GENERIC)) {
                    sps.executeUpdate();
                }

                if (localClear) {
                    try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query3, SmartPreparedStatement.DbType.LOCAL)) {
                        sps.executeUpdate();
                    }

                }

                if (verbose) {
                    if (localClear) {
                        message += "\nTest refcount deleted from local and global DBs";
                    } else {
                        message += "\nTest refcount deleted from global DBs";
                    }
                }




            }
        } catch (Throwable th) {
            // Text gathered before the failure is kept, and the exception's text is appended after
            // it.
            Helper.defaultCatch(th);
            error = true;
            message += "\nPROBLEM: " + Helper.throwable2String(th);
        }


        CheckMySQLReply reply =
                CheckMySQLReply.newBuilder().setMessage(message).setIsError(error).build();

        return reply;
    }

    /**
     * Reports an error only when the tomcat init marker file exists at its fixed path. Nothing
     * else is examined, and with no file the message is empty.
     */
    public static CheckTomcatReply checkTomcat(boolean verbose) {
        String message = "";
        boolean error = false;

        File initFile = new File("/home/medsrv/tmp/tomcat.init");
        if (initFile.exists()) {
            error = true;
            message += "\nPROBLEM: stuck /home/medsrv/tmp/tomcat.init file found. Please remove that (unless you are legally in the middle of the tomcat init process)";
        }



        CheckTomcatReply reply =
                CheckTomcatReply.newBuilder().setMessage(message).setIsError(error).build();

        return reply;

    }
}
