/*
 * Gathers raw system measurements for one check pass, computing each value lazily on first request
 * and caching it in the instance. The disk flag comes from a file's existence, the load from the
 * output of the "w" command, and task counts from a single TaskNumCollector run.
 */
package com.calretro.pacs.system;

import mellevex.imsession.IMEnvBase;
import mellevex.tools.TaskNumCollector;
import mellevex.util.Helper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;

public class SystemResources {
    Integer tasksMin = null;
    Integer tasksMax = null;
    Integer tasksAvg = null;
    Integer tasksSum = null;
    Double serverLoad = null;
    Boolean diskFull = null;

    TaskNumCollector taskCollector = null;
    Exception taskCollectorEx = null;

    /**
     * Full means the file named by DISK_FULL_FLAG_FILE exists; its contents are not read.
     */
    public Boolean getDiskFull() {
        if (diskFull == null) {
            Path path = Paths.get(IMEnvBase.getEnv("DISK_FULL_FLAG_FILE"));
            diskFull = Files.exists(path);
        }
        return diskFull;
    }

    /**
     * Scans whitespace-separated tokens for "load" followed by "average:" and takes the next
     * token. For "load average: 1.25, 0.80, 0.60" that token is "1.25,", so the comma is stripped
     * to give 1.25.
     */
    public Double getServerLoad() {
        String[] cmd = {"w"};
        String out;
        if (serverLoad == null) {
            out = Helper.runCommand(cmd, null);
            try (Scanner scanner = new Scanner(out)) {
                while (true) {
                    String token = scanner.next();
                    if (null == token)
                        break;
                    if ("load".equals(token)) {
                        if ("average:".equals(scanner.next())) {
                            token = scanner.next();
                            serverLoad = Double.valueOf(token.replaceAll(",", ""));
                            break;
                        }
                    }
                }
            }
        }
        return serverLoad;
    }

    /**
     * The collector runs at most once per instance. A failure is logged once and stored, and every
     * later call rethrows it instead of rerunning the collector; the task getters turn that into
     * null.
     */
    void calcTasks() throws Exception {
        if (taskCollector == null) {
            taskCollector = new TaskNumCollector();
            try {
                taskCollector.calculate();
            } catch (Exception e) {
                Helper.ERRORLOG("Collecting task counts failed: " + e.toString());
                taskCollectorEx = e;
            }
        }
        if (taskCollectorEx != null)
            throw taskCollectorEx;
    }

    public Integer getTasksMin() {
        try {
            calcTasks();
        }  catch (Exception e) {
            return null;
        }
        return taskCollector.getTasksMin();
    }

    public Integer getTasksMax() {
        try {
            calcTasks();
        }  catch (Exception e) {
            return null;
        }
        return taskCollector.getTasksMax();
    }

    public Integer getTasksSum() {
        try {
            calcTasks();
        }  catch (Exception e) {
            return null;
        }
        return taskCollector.getTasksSum();
    }

    public Double getTasksAvg() {
        try {
            calcTasks();
        }  catch (Exception e) {
            return null;
        }
        return taskCollector.getTasksAvg();
    }
}
