package com.calretro.pacs.toolbox;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.StringJoiner;

/**
 * Process-wide stop state. The set is a plain HashSet, so concurrent register and unregister calls
 * are not synchronized here.
 */
public class ServerStopToolbox {
    protected static Set<String> runningServices = new HashSet<>();
    protected static boolean stopping = false;

    /**
     * Checks that the tomcat stop file belongs to the current process, marks the server as stopping
     * and removes the stop file.
     * @return the space separated names of the registered running services
     * @throws Exception if the stop file is missing, unreadable, unparsable or belongs to another process
     */
    public static String mayStop() throws Exception {
        // The stop file holds a PID. Only a file naming this process allows a stop, so a file left
        // from an earlier run is rejected.
        File stopFile = new File(IMEnv.getEnv("VAR") + "/run/tomcat.stop");
        if (!stopFile.exists()) {
            Helper.INFOLOG("Stop process called without tomcat stop file.");
            throw  new Exception("Stop process called without tomcat stop file.");
        }

        String filePID;
        try {
            filePID = Files.readString(stopFile.toPath());
            filePID = filePID.trim();
        } catch (IOException e) {
            Helper.INFOLOG("Stop process unable to read tomcat stop file.");
            throw  new Exception("Stop process unable to read tomcat stop file.");
        }

        boolean samePid;
        try {
            // The PID is trimmed before parsing, so a trailing newline is accepted. Text that is
            // not a number ends up as the parse exception below.
            samePid = (ProcessHandle.current().pid() ==
                    Long.valueOf(filePID));
        } catch (NumberFormatException nfe) {
            Helper.INFOLOG("Stop process unable to parse tomcat stop file..");
            throw  new Exception("Stop process unable to parse tomcat stop file.");
        }

        if (!samePid) {
            Helper.INFOLOG("Stop process found old tomcat stop file: " + filePID);
            throw  new Exception("Stop process found old tomcat stop file: " + filePID);
        }
        // The stopping flag is set before the file is deleted, and the delete result is ignored,
        // so a failed delete still counts as stopping.
        stopping=true;
        stopFile.delete();
        // return a list of running services
        StringJoiner ret = new StringJoiner(" ");
        // The order follows HashSet iteration, not registration order. An empty set gives "".
        for(String service: runningServices) {
            ret.add(service);
        }
        return ret.toString();
    }

    public static void registerService(String name) {
        runningServices.add(name);
    }

    public static void unregisterService(String name) {
        runningServices.remove(name);
    }

    public static boolean isStopping() { return stopping; }
}
