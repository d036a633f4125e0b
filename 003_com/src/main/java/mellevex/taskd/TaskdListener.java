/*
 * Runs a local TCP listener for the task daemon and executes script commands. run binds a
 * ServerSocket on localhost at the configured port, retrying with backoff when the bind fails,
 * then loops accepting connections and hands each socket to a new TaskSession thread. The static
 * doScriptCommand splits a line into action, script name and arguments, prints, cleans up or runs
 * the script obtained from Taskd.getScript, and writes a one-line status to the writer.
 * TaskSession calls doScriptCommand for every line it does not handle itself.
 */
package mellevex.taskd;

import mellevex.imsession.IMEnvBase;
import mellevex.util.DrWatson;
import mellevex.util.Helper;

import java.io.BufferedWriter;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;

/**
 * This is the listener, constantly running and accepting connections to the
 * Taskd (and here doing some commands).
 */
public class TaskdListener implements Runnable {
    
    /**
     * Defaults to 5555; the constructor replaces it with JAVA_SERVER_PORT when that value parses
     * as an integer, and any failure leaves the default in place.
     */
    int m_port;
    int m_backLog = 10;
    /**
     * Remains null until a bind succeeds; run's first loop treats null as not yet bound.
     */
    ServerSocket m_serverSocket = null;

    public TaskdListener() {
        m_port = 5555;
        try {
            m_port = Integer.parseInt(IMEnvBase.getEnv("JAVA_SERVER_PORT"));
        } catch (Throwable th) {
            // use default
        }
        m_backLog = 10;
    }

    public void run() {
        Helper.DEBUG("Taskd Listener v1.0 started");
        Helper.DEBUG("Port: " + m_port);
        Helper.DEBUG("Max Backlog: " + m_backLog);

        // Retry trace: each of the first ten failures sleeps 2^n*5 ms for n = 1..10, that is 10,
        // 20, ... 5120 ms. Each later failure increments the counter in both conditions, so it
        // rises by 2 per attempt; that gives 145 one-second retries, after which run prints a
        // count of 302 and returns.
        int bindAttemptCounter = 0;
        while (m_serverSocket == null) {
            try {
                m_serverSocket = new ServerSocket(m_port, m_backLog, InetAddress.getByName("localhost"));
                // With a 150 ms timeout, accept throws SocketTimeoutException regularly; the outer
                // loop swallows it and calls accept again.
                m_serverSocket.setSoTimeout(150);
            } catch (BindException beEx) {
                System.err.println("Cannot bind:" + beEx);
                if (bindAttemptCounter++ < 10) {
                    // Let wait this exponential in power of two times some 5 msecs.
                    int sleepMSec = (int) Math.pow(2.0, bindAttemptCounter) * 5;
                    System.err.println("Retry binding after " + sleepMSec + " msecs");
                    try {
                        Thread.sleep(sleepMSec);
                    } catch (InterruptedException irx) {
                        ;
                    }
                } else if (bindAttemptCounter++ < 300) {
                    System.err.println("Retry binding after 1000 msecs");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException irx) {
                        ;
                    }
                } else {
                    System.err.println("Cannot bind for " + bindAttemptCounter + " time. Exiting");
                    return;
                }
            } catch (IOException e) {
                System.err.println("Cannot create socket:" + e);
                return;
            }
        }

        // This loop never exits: timeouts are ignored, every other Throwable is logged through
        // defaultCatch, and accepting then resumes.
        while (true) {
            try {
                Socket socket;
                while (true) {
                    socket = m_serverSocket.accept();
                    // Each connection runs on its own thread; the listener keeps no reference to
                    // the thread and never joins it.
                    TaskSession ts = new TaskSession(socket);
                    new Thread(ts).start();
                    ts = null;
                    socket = null;
                }
            } catch (SocketTimeoutException sox) {
            } catch (Throwable th) {
                Helper.defaultCatch(th);
            }
        }
    }

    /**
     * Closes the server socket only if the garbage collector finalizes this object.
     */
    protected void finalize() {
        Helper.DEBUG("Taskd Listener has been stopped");
        if (m_serverSocket != null) {
            try {
                m_serverSocket.close();
            } catch (IOException iox) {
                Helper.defaultCatch(iox);
            }
        }
        System.gc();
        Helper.DEBUG("Taskd Listener shutdown (2)");
    }

    /**
     * This method does a command.
     * Result printout to writer if not null.
     * return true if success
     */
    public static boolean doScriptCommand(String command, BufferedWriter writer) {
        String error = null;
        int res = -1;
        boolean succ = true;
        boolean stopped = false;
        try {
            // The expected form is "<action> <script> {args}", where action is "print", "cleanup"
            // or a retry number; a line with fewer than two tokens makes cmd.get(1) throw, and the
            // catch below reports that as ERROR.
            Vector<String> cmd = IMScript.parseCommandLine(command);
            if (cmd == null) {
                throw new Throwable("Error when parsing commandline.");
            }
            String actionName = cmd.get(0);

            String scriptName = cmd.get(1);
            String argv[] = cmd.subList(2, cmd.size()).toArray(new String[0]);
            if (scriptName == null) {
                throw new Throwable("Missing scriptname.");
            }
            int retryNum = 0;
            boolean doPrint = false;
            boolean doCleanup = false;
            if ("print".equals(actionName)) {
                doPrint = true;
            } else if ("cleanup".equals(actionName)) {
                doCleanup = true;
            } else {
                try {
                    retryNum = Integer.parseInt(actionName);
                } catch (Throwable iex) {
                }
            }
            IMScript script = Taskd.getScript(scriptName);
            if (doPrint) {
                if (writer != null) {
                    script.print(writer, argv);
                }
                res = 0;
            } else if (doCleanup) {
                script.cleanup(argv);
                res = 0;
            } else {
                // While the daemon is stopping, the script does not run, and the reply is STOPPED
                // with a return of false.
                if (Taskd.isStopped()) {
                    Helper.INFOLOG("TaskdListener: command while stopping: '" + command + "' Not executed. ");
                    stopped = true;
                } else {
                    res = script.run(argv, retryNum, null, null);
                    DrWatson watsonMessage = script.getWatsonMessage(argv, retryNum, res);
                    if (watsonMessage != null) {
                        watsonMessage.CheckAndSend();
                    }
                    // Zero triggers cleanup. A positive result is replaced by the retry delay for
                    // this retry number, so a script returning 3 on retry 2 sends "OK " +
                    // getRetrySec(2). A negative result is sent unchanged.
                    if (res == 0) {
                        script.cleanup(argv);
                    } else if (res > 0) {
                        res = script.getRetrySec(retryNum);
                    }
                }
            }
        } catch (Throwable th) {
            error = th.toString();
            if (error == null) {
                error = "Exception caught.";
            }
        }
        Helper.DEBUG("END command: " + command);
        try {
            // The reply is exactly one newline-terminated line: "STOPPED", "OK <res>" or "ERROR
            // <message>"; without a writer only errors are logged, and the method returns true
            // only for the OK case.
            if (error == null) {
                if (stopped) {
                    succ = false;
                    if (writer != null) {
                        writer.write("STOPPED\n");
                    }
                } else {
                    if (writer != null) {
                        writer.write("OK " + res + "\n");
                    }
                }
            } else {
                succ = false;
                if (writer != null) {
                    writer.write("ERROR " + error + "\n");
                } else {
                    Helper.ERRORLOG("doScriptCommand error:" + error);
                }
            }
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException iox) {
            Helper.ERRORLOG("IO Exception" + iox);
            succ = false;
        }
        return succ;
    }

}
