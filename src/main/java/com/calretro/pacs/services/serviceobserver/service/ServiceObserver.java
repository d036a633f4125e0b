/*
 * Watches a remote Hermes service by pinging it every five minutes on a timer thread, and when a
 * ping returns false or throws, it collects diagnostics and then prunes old crash directories.
 * Diagnostics are collected only when Hermes's pid file exists and the services ctrl script
 * reports RUNNING. The collected files are a jstack thread dump, a jmap heap dump and the moved
 * service log, all placed in one timestamped crash directory. start creates the timer that stop
 * cancels, so start must run first.
 */
package com.calretro.pacs.services.serviceobserver.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.hermes.client.interfaces.HermesFacade;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceObserver extends Service {

    public static final File CRASHDIR = new File(IMEnvBase.getEnv("OBSERVER_CRASH_HOME"));

    /**
     * Minute resolution means two dumps of the same pid within one minute share one directory
     * name.
     */
    private static DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmm");

    Timer pingTimer;


    public void restartHermes() {

        // A missing pid file yields null and skips the dump, but purging below still runs; trim
        // removes the trailing newline a pid file usually has.
        String pid = Helper.readTextFile(IMEnvBase.getEnv("RUN") + "/hermes.service.pid");
        if (pid != null) {
            pid = pid.trim();
            // Dumping is attempted only while ctrl reports Hermes as RUNNING, since jstack and
            // jmap need a live process.
            if (isRunning()) {
                File dir = new File(CRASHDIR.getPath() + "/" + LocalDateTime.now().format(dateFormatter) + ".hermes." + pid);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                String[] cmd = new String[]{IMEnvBase.getEnv("JAVA_HOME") + "/bin/jstack", "-l", pid};
                String ret = run(cmd);
                Helper.writeTextFile(dir.getPath() + "/threads.log", ret);

                // jmap writes heap.bin itself, so its stdout is discarded.
                cmd = new String[]{IMEnvBase.getEnv("JAVA_HOME") + "/bin/jmap", "-dump:format=b,file=" + dir.getPath() + "/heap.bin", pid};
                run(cmd);
                try {
                    // The log is moved rather than copied; a failed move is only printed and the
                    // error entry is still written.
                    Helper.renameTo(new File(IMEnvBase.getEnv("HOME") + "/var/log/hermes.service.log"), new File(dir.getPath() + "/hermes.service.log"));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Helper.ERRORLOG("Hermes ping does not answer. Dump is created.");
            }
        }

        // Runs on every call, whether or not a dump was taken.
        purgeOldCrashDirs();
    }

    public void stop() {
        this.pingTimer.cancel();
    }

    private boolean isRunning() {
        String[] cmd = new String[]{IMEnvBase.getEnv("SERVICES_HOME") + "/ctrl", "status", "hermes"};

        String ret = run(cmd);

        // The match is exact after trimming, so any extra text in the status output counts as not
        // running.
        return ret != null && "RUNNING".equals(ret);
    }

    /**
     * Any Throwable from the command is printed and turned into a null return, so callers see a
     * failure the same way as no output.
     */
    private String run(String[] cmd) {
        String stdout = null;
        try {
            RunCommandResult res = Helper.runCommandEx(cmd, null);
            stdout = res.getOutput();
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return stdout == null ? null : stdout.trim();
    }

    public void start() throws Exception {
        pingTimer = new Timer("ObserverPingTimer");
        // The timer exists even on this early return, so stop can still cancel it.
        if (Connector.getInstance().isLocal(HermesFacade.Caller)) {
            log("Hermes is configured as internal service, refusing to observe!");
            return;
        }

        Connector.getInstance().getModuleConfig(HermesFacade.Caller);
        // The first ping runs five minutes after start and then every 300000 ms; both a false
        // reply and an exception lead to restartHermes.
        pingTimer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   try {
                                       HermesFacade hermes = Connector.getInstance().get(HermesFacade.Caller);
                                       if (!hermes.ping()) {
                                           log("Pinging Hermes returned false");
                                           restartHermes();
                                       }
                                   } catch (Exception e) {
                                       log("Pinging Hermes failed, because:");
                                       e.printStackTrace();
                                       restartHermes();
                                   }
                               }
                           }
                , 5 * 60 * 1000, 5 * 60 * 1000);
    }

    public void log(String logText) {
        System.out.println(LocalDateTime.now() + " [OBSERVER] " + logText);
    }


    public void purgeOldCrashDirs() {

        int maxCrashDirNum = Connector.getInstance().getModuleConfig(HermesFacade.Caller).getMaxCrashDirNum();
        // A negative limit disables purging entirely.
        if (maxCrashDirNum > -1) {
            log("purging old log files ... (" + maxCrashDirNum + ")");
            // keep only the newest maxCrashDirNum crash directories
            String[] cmd = new String[]{"/bin/sh", "-c", "ls -dt ~/crashlog/*/ | tail -n+" + (maxCrashDirNum + 1) + " | xargs rm -rf"};
            // With a limit of 3, tail -n+4 skips the three newest directories and deletes the
            // rest; with 0, tail -n+1 passes every directory to rm.
            run(cmd);
        }
    }

    @Override
    public ModuleType getType() {
        return ModuleType.SERVICEOBSERVER;
    }
}
