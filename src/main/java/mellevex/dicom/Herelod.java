/*
 * Bridges Java to a native daemon client that is loaded from libHerelodjni.so during class
 * initialization. One lazily created instance wraps the native connection and records the daemon
 * PID from herelod.pid when it is made. process sends one request through herel and, on a timeout,
 * rereads the PID file to detect a restarted daemon and retry once. GetConvertedResult decodes the
 * returned bytes using a trailing marker that names a DICOM character set, mapped through
 * DCM_CHARSET_REGISTRY.
 */
package mellevex.dicom;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point for the Herelod library.
 * It provides methods for communicating with the daemon, the C++ portion of the library.
 */
public class Herelod {

    /**
     * Static fields initialize in textual order, so configuredCharset must stay above
     * DCM_DEFAULT_CHARSET, whose initializer reads it. The registry block further down also relies
     * on DCM_DEFAULT_CHARSET being set already.
     */
    final static String configuredCharset = IMProperties.readValueFromFile(IMEnvBase.getEnv("CONF") + "/charset.cfg", "PB_CHARSET", "ISO-8859-1");
    final static Charset DCM_DEFAULT_CHARSET = getConfiguredDefaultCharset();
    final static boolean overrideCharset = "true".equalsIgnoreCase(IMProperties.readValueFromFile(IMEnvBase.getEnv("CONF") + "/charset.cfg", "PB_CHARSET_OVERRIDE"));
    public final static Map<String,Charset> DCM_CHARSET_REGISTRY;

    /**
     * An unknown name from charset.cfg is logged and replaced by ISO-8859-1, so bad configuration
     * does not fail class initialization.
     */
    private static Charset getConfiguredDefaultCharset() {
        Charset tmpCharset;
        try {
            tmpCharset = Charset.forName(configuredCharset);
        } catch (Throwable th) {
            Helper.ERRORLOG("Herelod", "failed to configure default charset to " + configuredCharset);
            Helper.defaultCatch(th);
            tmpCharset = Charset.forName("ISO-8859-1");
        }
        return tmpCharset;
    }

    private static volatile Herelod instance = null;
    private static Object obj = new Object();
    private static File pidFile = new File(IMEnvBase.getEnv("RUN") + "/herelod.pid");
    /**
     * Holds the daemon PID from when the current instance was created; process compares it with
     * the PID file after a timeout.
     */
    private static int daemonPid = -1;
    private long nativeStuff;

    /**
     * Scans backward for three consecutive '<' bytes, leaving firstBracket at the leftmost of
     * them. The charset name then runs from firstBracket+3 to the next '>', counting no further
     * than three bytes before the array end. Only the bytes before firstBracket are decoded, so
     * the marker is not returned.
     */
    public static String GetConvertedResult(byte[] resultBytes) {

        int i = resultBytes.length - 1;
        int bracketsFound = 0;
        int firstBracket = -1;
        while (i > 0) {
            if (resultBytes[i] == (byte) '<') {
                bracketsFound++;
                if (bracketsFound == 3) {
                    firstBracket = i;
                    break;
                }
            } else {
                bracketsFound = 0;
            }
            i--;
        }

        String objCharset;
        // With the override flag set, the whole array, marker included, is decoded with the
        // default charset. The same happens when no marker is found.
        if (overrideCharset || i <= 0) {
            objCharset = "";
        } else {
            // parse specific charset from the last <charset>
            i += 3;
            int count = 0;
            while (i < resultBytes.length - 3 && resultBytes[i] != (byte) '>') {
                i++;
                count++;
            }
            objCharset = new String(resultBytes, firstBracket + 3, count);
        }

        if (objCharset.isEmpty()) {
            return new String(resultBytes, DCM_DEFAULT_CHARSET);
        } else {
            Charset charset;
            // For a compound value such as "ISO 2022 IR 6\ISO 2022 IR 100", only the part before
            // the first backslash is looked up.
            int backslash_pos = objCharset.indexOf('\\');
            if( backslash_pos != -1 ) {
                Helper.ERRORLOG("RegisterDicomFile", "ERROR: unsupported compound DICOM character encoding [" + objCharset + "]");
                objCharset = objCharset.substring(0, backslash_pos);
                Helper.ERRORLOG("RegisterDicomFile", "       will attempt to treat as [" + objCharset + "] instead");
            }
            charset = DCM_CHARSET_REGISTRY.get( objCharset );
            if (charset == null) {
                Helper.ERRORLOG("RegisterDicomFile", "ERROR: unknown DICOM character encoding [" + objCharset + "]");
                Helper.ERRORLOG("RegisterDicomFile", "       will attempt to treat as [ISO_IR 100]");
                charset = DCM_DEFAULT_CHARSET;
            }
            return new String(resultBytes, 0, firstBracket, charset);
        }
    }

    static {
        DCM_CHARSET_REGISTRY = new HashMap<>();
        // Keys are DICOM Specific Character Set terms. An empty name and "ISO-IR 6" map to the
        // configured default rather than a fixed charset.
        DCM_CHARSET_REGISTRY.put("", DCM_DEFAULT_CHARSET);
        DCM_CHARSET_REGISTRY.put("ISO-IR 6"  , DCM_DEFAULT_CHARSET );
        DCM_CHARSET_REGISTRY.put("ISO_IR 100", Charset.forName("ISO-8859-1"));     // Latin alphabet No. 1
        DCM_CHARSET_REGISTRY.put("ISO_IR 101", Charset.forName("ISO-8859-2"));     // Latin alphabet No. 2
        DCM_CHARSET_REGISTRY.put("ISO_IR 109", Charset.forName("ISO-8859-3"));     // Latin alphabet No. 3
        DCM_CHARSET_REGISTRY.put("ISO_IR 110", Charset.forName("ISO-8859-4"));     // Latin alphabet No. 4
        DCM_CHARSET_REGISTRY.put("ISO_IR 144", Charset.forName("ISO-8859-5"));     // Cyrillic
        DCM_CHARSET_REGISTRY.put("ISO_IR 127", Charset.forName("ISO-8859-6"));     // Arabic
        DCM_CHARSET_REGISTRY.put("ISO_IR 126", Charset.forName("ISO-8859-7"));     // Greek
        DCM_CHARSET_REGISTRY.put("ISO_IR 138", Charset.forName("ISO-8859-8"));     // Hebrew
        DCM_CHARSET_REGISTRY.put("ISO_IR 148", Charset.forName("ISO-8859-9"));     // Latin alphabet No. 5
        DCM_CHARSET_REGISTRY.put("ISO_IR 192", Charset.forName("UTF-8"));
        DCM_CHARSET_REGISTRY.put("GB18030"   , Charset.forName("GB18030"));
        DCM_CHARSET_REGISTRY.put("GBK"       , Charset.forName("GBK"));
    }

    static {
        // System.load needs a full path, built from DCVIEWER_HOME (or the working directory when
        // that is unset) plus /lib/libHerelodjni.so. A load failure makes Herelod's class
        // initialization fail.
        String path = IMEnvBase.getEnv("DCVIEWER_HOME");
        if (path == null)
            path = System.getProperty("user.dir");
        System.load(path + "/lib/libHerelodjni.so");
    }

    /**
     * Reads the first line of the PID file; a missing, unreadable, empty or non-numeric file gives
     * -1.
     */
    static int readDaemonPid() {
        try (BufferedReader reader = new BufferedReader(new FileReader(pidFile))) {
            return Integer.parseInt(reader.readLine());
        } catch (NumberFormatException | IOException e) {
            return -1;
        }
    }

    /**
     * The unlocked first check serves the common case, and the volatile field makes a published
     * instance fully visible. The second check, inside the lock, stops two threads from both
     * creating one. If the native init throws, instance stays null and the next call tries again.
     */
    public static Herelod getInstance() throws HerelodNotRunningException {
        Herelod result = instance;
        if (result != null)
            return result;

        synchronized (obj) {
            if (instance == null) {
                Helper.INFOLOG("Herelod.getInstance(): Creating the instance");
                result = new Herelod();
                daemonPid = readDaemonPid();
                Helper.INFOLOG("Herelod.getInstance(): Instance created : " + daemonPid);
                instance = result;
            }
            return instance;
        }
    }

    public static String process(String inputFile, String outputPrefix, String cachePrefix, boolean verbose,
                                 boolean dumpOnly, boolean escapeNewLines, boolean needOptimize,
                                 boolean noCached, int compressFlags, float thumbRate, int specificFrame)
            throws HerelodNotRunningException, HerelodTimeoutException, HerelodInternalException {

        byte[] resultBytes;

        Herelod h = Herelod.getInstance();
        try {
            resultBytes = h.herel(inputFile, outputPrefix, cachePrefix, verbose, dumpOnly, escapeNewLines,
                    needOptimize, noCached, compressFlags, thumbRate, specificFrame);
        } catch (HerelodTimeoutException toEx) {
            // Two readings of -1, as when no PID file exists, count as the same daemon, so the
            // timeout is rethrown. A second timeout after the retry propagates to the caller.
            int curPid = readDaemonPid();
            if (curPid == daemonPid) {
                throw toEx;
            }
            // the daemon was restarted: retry once with a fresh instance
            Herelod.dispose();
            h = Herelod.getInstance();
            resultBytes = h.herel(inputFile, outputPrefix, cachePrefix, verbose, dumpOnly, escapeNewLines,
                    needOptimize, noCached, compressFlags, thumbRate, specificFrame);
        }

        return GetConvertedResult(resultBytes);
    }

    private Herelod() throws HerelodNotRunningException {
        init();
    }

    /**
     * Only drops the shared reference; the old object's native deinit runs from finalize once the
     * garbage collector reclaims it.
     */
    static void dispose() {
        Helper.INFOLOG("Herelod.dispose(): removing the instance");
        synchronized (obj) {
            instance = null;
        }
    }

    private native void init() throws HerelodNotRunningException;

    private native byte[] herel(String inputFile, String outputPrefix, String cachePrefix, boolean verbose,
                                boolean dumpOnly, boolean escapeNewLines, boolean needOptimize,
                                boolean noCached, int compressFlags, float thumbRate, int specificFrame)
            throws HerelodTimeoutException, HerelodInternalException;

    /**
     * Returns raw bytes; unlike process, it applies no charset decoding and no retry after a
     * timeout.
     */
    public native byte[] batchherel(String inputFile, String outputPrefix, String cachePrefix, boolean verbose,
                                    boolean dumpOnly, boolean escapeNewLines, boolean needOptimize,
                                    boolean noCached, int compressFlags, int[] processingFrames, Object[] modifiedDicomTags,
                                    int totalFrames, float thumbRate)
            throws HerelodTimeoutException, HerelodInternalException;

    public native boolean ping() throws HerelodTimeoutException, HerelodInternalException;

    public native boolean isDaemonRunning();

    public native void setTimeout(int timeout);

    private native void deinit();

    @Override
    protected void finalize() {
        Helper.INFOLOG("Herelod.finalize(): Finalizing the instance");
        deinit();
    }
}
