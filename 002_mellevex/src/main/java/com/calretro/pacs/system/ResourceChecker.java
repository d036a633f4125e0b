/*
 * Decides whether the machine's resources are within configured limits, both as a library
 * singleton and as a command-line tool. Thresholds come from two merged niceme.conf files, or
 * built-in defaults when no usable configuration exists. Each Attribute pulls its value from a
 * fresh SystemResources snapshot per collection pass. check caches the combined Result for
 * recheckInterval milliseconds, so frequent callers don't rerun slow probes. main calls get, then
 * check, then prints each attribute's status.
 */
package com.calretro.pacs.system;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IMPropsConfiguration;
import mellevex.util.MergingIMPropsConfigReader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResourceChecker
{
    /**
     * Merges the CONF copy with the TOOLS_HOME copy; get asks it on every call whether a reload
     * happened.
     */
    static final MergingIMPropsConfigReader CONFIG = new MergingIMPropsConfigReader(
        IMEnvBase.getEnv("CONF")+"/niceme.conf",
        IMEnvBase.getEnv("TOOLS_HOME")+"/cfg/niceme.conf"
    );
    static final int DEFAULT_CHECK_INTERVAL = 5000;

    static ResourceChecker checker = null;

    /**
     * Builds a new checker only when checkAndLoad reports 1, so an unchanged configuration reuses
     * the same instance and its cached result. If no checker exists yet, a null configuration is
     * passed, which makes the constructor fall back to defaults.
     */
    public static ResourceChecker get() {
        int res = CONFIG.checkAndLoad();
        if (res == 1)
            checker = new ResourceChecker(CONFIG.getConfiguration());
        if (checker == null)
            checker = new ResourceChecker(null);
        return checker;
    }

    List<Attribute<?>> attributes = new ArrayList<>();
    long recheckInterval = 5000; // interval of actual check in milliseconds
    long lastCheck = 0; // timestamp of last check
    Result result = null; // last result of check

    /**
     * A null config throws on getProperties, and any failure inside fillFrom also lands here.
     * Attributes added before the failure are dropped, so the checker always ends up with either
     * the full parsed set or the defaults.
     */
    private ResourceChecker(IMPropsConfiguration config) {
        try {
            fillFrom(config.getProperties());
        } catch(Throwable th) {
            attributes.clear();
            setDefaults();
        }
    }

    public void addAttribute(Attribute<?> attribute) {
        attributes.add(attribute);
    }

    /**
     * Example with an interval of 5000: after a collection at t=1000, a call at t=4000 returns the
     * cached Result, while one at t=6500 collects again. The second test inside the lock stops
     * threads that waited on it from each collecting again once the first has refreshed the
     * result.
     */
    public Result check() {
        if (result != null && System.currentTimeMillis() - lastCheck < recheckInterval)
            return result;

        synchronized(this) {
            if (result != null && System.currentTimeMillis() - lastCheck < recheckInterval)
                return result;
            result = collect();
            lastCheck = System.currentTimeMillis();
            return result;
        }
    }

    /**
     * One SystemResources instance is shared by every attribute in a pass, so values it caches,
     * such as the task counts, are computed once per pass. Every attribute is checked even after
     * one fails. With no attributes at all the result is good.
     */
    private Result collect() {
        SystemResources resources = new SystemResources();
        boolean good = true;
        for (Attribute<?> attribute: attributes) {
            if (!attribute.check(resources).isGood()) {
                Helper.DEBUG(ResourceChecker.class.getSimpleName(), "Resource above threshold: "+attribute.toString());
                good = false;
            }
            Helper.DEBUG(ResourceChecker.class.getSimpleName(), "Check "+attribute.toString());
        }
        return new Result(good, attributes);
    }

    /**
     * Used only when configuration can't be read; it also resets the interval that fillFrom may
     * have changed.
     */
    void setDefaults() {
        attributes.clear();

        addAttribute(new Attribute<Double>("Avg Tasks", res -> res.getTasksAvg(), new InclusiveThreshold<>(10.0)));
        addAttribute(new Attribute<Double>("Load", res -> res.getServerLoad(), new InclusiveThreshold<>(10.0)));
        addAttribute(new Attribute<Boolean>("Disk Full", res -> res.getDiskFull(), new BoolThreshold()));

        recheckInterval = DEFAULT_CHECK_INTERVAL;
    }

    /**
     * Each key is optional and independent. A key whose threshold can't be parsed is skipped
     * silently. The defaults are not added here, so a readable configuration without any of these
     * keys produces a checker with no attributes.
     */
    void fillFrom(IMProperties config) {
        if (config.getProperty("TasksMin") != null) {
            Threshold<Integer> threshold = getThreshold(config.getProperty("TasksMin"), Integer.class);
            if (threshold != null)
                addAttribute(new Attribute<Integer>("Min Tasks", res -> res.getTasksMin(), threshold));
        }
        if (config.getProperty("TasksMax") != null) {
            Threshold<Integer> threshold = getThreshold(config.getProperty("TasksMax"), Integer.class);
            if (threshold != null)
                addAttribute(new Attribute<Integer>("Max Tasks", res -> res.getTasksMax(), threshold));
        }
        if (config.getProperty("TasksSum") != null) {
            Threshold<Integer> threshold = getThreshold(config.getProperty("TasksSum"), Integer.class);
            if (threshold != null)
                addAttribute(new Attribute<Integer>("Sum Tasks", res -> res.getTasksSum(), threshold));
        }
        if (config.getProperty("TasksAvg") != null) {
            Threshold<Double> threshold = getThreshold(config.getProperty("TasksAvg"), Double.class);
            if (threshold != null)
                addAttribute(new Attribute<Double>("Avg Tasks", res -> res.getTasksAvg(), threshold));
        }
        if (config.getProperty("ServerLoad") != null) {
            Threshold<Double> threshold = getThreshold(config.getProperty("ServerLoad"), Double.class);
            if (threshold != null)
                addAttribute(new Attribute<Double>("Server Load", res -> res.getServerLoad(), threshold));
        }
        if (config.getProperty("DiskFull") != null) {
            Threshold<Boolean> threshold = getThreshold(config.getProperty("DiskFull"), Boolean.class);
            if (threshold != null)
                addAttribute(new Attribute<Boolean>("Disk Full", res -> res.getDiskFull(), threshold));
        }

        // A non-numeric value leaves the interval at its previous value, 5000 for a new checker.
        if (config.getProperty("CheckInterval") != null) {
            try {
                recheckInterval = Integer.parseInt(config.getProperty("CheckInterval"));
            } catch(Throwable th) {
            }
        }
    }

    /**
     * Returns null for anything unusable, which callers treat as "don't monitor". For Boolean only
     * "1", "true" or "yes" (case-insensitive for the last two) yield a threshold. For numbers,
     * "10.5[" gives an exclusive threshold of 10.5, "7" an inclusive one of 7, and "abc" fails
     * parsing and gives null. Any other class also gives null.
     */
    static <T> Threshold<T> getThreshold(String value, Class<T> clazz) {
        if (value == null)
            return null;
        if (clazz.equals(Boolean.class)) {
            if (value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"))
                return (Threshold<T>)new BoolThreshold();
            else
                return null;
        }

        try {
            boolean isExclusive = false;

            // a trailing '[' marks an exclusive threshold; brackets are stripped before parsing
            String trimmed = value;

            if (value.endsWith("[")) {
                isExclusive = true;
            }
            // Every '[' and ']' is removed wherever it appears, not just at the end, so "[7]"
            // parses as an inclusive 7.
            trimmed = value.replaceAll("[\\]\\[]", "");

            if (clazz.equals(Integer.class)) {
                if (isExclusive) {
                    return new ExclusiveThreshold<>(Integer.valueOf(trimmed));
                } else {
                    return new InclusiveThreshold<>(Integer.valueOf(trimmed));
                }
            } else if (clazz.equals(Double.class)) {
                if (isExclusive) {
                    return new ExclusiveThreshold<>(Double.valueOf(trimmed));
                } else {
                    return new InclusiveThreshold<>(Double.valueOf(trimmed));
                }
            }
        } catch(Throwable th) {
            return null;
        }
        return null;
    }

    /**
     * The exit code is 0 when the result is good and 1 otherwise. -h prints help and exits 0 even
     * if other options precede it.
     */
    public static void main(String[] argv) throws InterruptedException
    {
        boolean verbose = false;
        boolean loop    = false;
        for (String arg: argv) {
            if ("-v".equals(arg))
                verbose = true;
            else if ("-l".equals(arg))
                loop = true;
            else if ("-h".equals(arg)) {
                System.out.println("Checks if the system resources are below of the thresholds configured in the following files:");
                System.out.println("\t"+IMEnvBase.getEnv("TOOLS_HOME")+"/cfg/niceme.conf");
                System.out.println("\t"+IMEnvBase.getEnv("CONF")+"/niceme.conf");
                System.out.println();
                System.out.println("Supported options:");
                System.out.println("\t-h : prints this help");
                System.out.println("\t-v : prints verbose messages");
                System.out.println("\t-l : check the resources in an infinite loop");
                System.out.println();
                System.out.println("Exist codes:");
                System.out.println("\t0: all resources are good");
                System.out.println("\t1: any of the resources is high");
                System.exit(0);
            }
        }

        if (!loop) {
            ResourceChecker niceMe = ResourceChecker.get();
            System.exit(checkOne(niceMe, verbose));
        }
        // Loop mode forces verbose output and never exits. It calls get on each pass so
        // configuration changes take effect. Between reloads, check returns the cached result
        // until recheckInterval passes, so most of these 300 ms passes print the same result.
        while(true) {
            DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
            Date date = new Date();
            System.out.println(dateFormat.format(date));
            ResourceChecker niceMe = ResourceChecker.get();
            checkOne(niceMe, true);
            Thread.sleep(300);
        }

    }

    /**
     * Attributes that aren't good are always printed to stderr. Good ones go to stdout only in
     * verbose mode.
     */
    private static int checkOne(ResourceChecker niceMe, boolean verbose) {
        Result result = niceMe.check();
        for (Attribute<?> attr: result.getAttributes()) {
            if (attr.getStatus().isGood()) {
                if (verbose)
                    System.out.println(attr.toString());
            } else {
                System.err.println(attr.toString());
            }
        }

        if (verbose)
            System.out.println("Result: "+result.isGood());
        return result.isGood() ? 0 : 1;
    }
}
