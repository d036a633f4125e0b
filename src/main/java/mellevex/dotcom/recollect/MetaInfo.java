package mellevex.dotcom.recollect;

import com.calretro.rmisubstitute.param.dotcom.Problem;

import mellevex.dotcom.DotcomConfig;
import mellevex.util.Helper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Statistics for one collection run, rendered as an HTML comment header.
 */
public class MetaInfo {

    static Logger logger = LogManager.getLogger(MetaInfo.class);

	/** ID to identify the server executing the process that generated this meta-information. */
    String selfId;

    /** When information process was started. */
    Calendar startTime;

    /** When information process ended */
    Calendar endTime;

    /** Track count of devices, thats per device data received successfully. */
    int numDevices;

    /**
     * Count of servers, raised by incrementServers.
     */
    int numServers;

    /** Devices that encountered error during get information process. */
    HashSet<String> errorDevices;

    /** Devices encountering a warning situation. */
    HashSet<String> warningDevices;


    public MetaInfo() {
        // Falls back to reading the id statically when the configured self id is null.
        selfId = DotcomConfig.selfId();
        if (selfId == null) {
            selfId = DotcomConfig.staticReadSelfID();
        }
        errorDevices = new HashSet<>();
        warningDevices = new HashSet<>();
        numDevices = 0;
        numServers = 0;
    }

    public String getSelfId() {
        return selfId;
    }

    public void onStart() {
        startTime = Calendar.getInstance();
    }

    public void onEnd() {
        endTime = Calendar.getInstance();
    }

    public void incrementServers() {
        numServers++;
    }

    public void incrementDevices() {
        numDevices++;
    }

	/** Collect all impacted device ids.
	 * 
	 * Helper method to collect all device ids get impacted by problems.
	 * Strips duplicates.
	 */
	public void addProblems(Collection<Problem> problems) {
		// Problems with no affected device are skipped along with their causes.
		for (Problem problem: problems) {
            logger.debug("Problem received: [" + problem.getReportingDevice() + ": "+ 
    					problem.getAffectedDevice() + "/" + problem.getSeverity() + 
    					"] " + problem.getMessage());
			if (problem.getAffectedDevice() != null) {
				// Only ERROR and WARNING are recorded; a device can appear in both sets.
				switch (problem.getSeverity()) {
				case ERROR:
					errorDevices.add(problem.getAffectedDevice());
					break;
				case WARNING:
					warningDevices.add(problem.getAffectedDevice());
					break;
                default:
                    // do not handle other states
				}

				// process cause(s)
				if (problem.getCause() != null) {
					// Causes are walked recursively, so a cyclic cause chain would not end.
					addProblems(problem.getCause());
				}
			}
		}
	}

    private void printHeader(PrintWriter w) {
        w.println("<!--");
        // Labels are left-aligned and padded to 20 characters; a null self id prints as "N/A".
        w.format("   %1$-20s: %2$s", "Collect server", Helper.htmlEncode(selfId == null ? "N/A" : selfId));
        w.println();
        // startTime and endTime stay null unless onStart and onEnd were called.
        w.format("   %1$-20s: %2$tF %2$tT", "Collect started", startTime);
        w.println();
        w.format("   %1$-20s: %2$tF %2$tT", "Collect ended", endTime);
        w.println();
        w.format("   %1$-20s: %2$d", "Server count", numServers);
        w.println();
        w.format("   %1$-20s: %2$d", "Device count", numDevices);
        w.println();
        // Device sets print only when not empty.
        if (!errorDevices.isEmpty()) {
            w.format("   %1$-20s: %2$s", "Error device(s)", errorDevices.toString());
            w.println();
        }
        if (!warningDevices.isEmpty()) {
            w.format("   %1$-20s: %2$s", "Warning device(s)", warningDevices.toString());
            w.println();
        }
        w.println("-->");
    }

    public String getHeader() {
        StringWriter headerWriter = new StringWriter(256);
        // Closing the PrintWriter flushes it into the StringWriter before the text is read.
        try (PrintWriter w = new PrintWriter(headerWriter)) {
            printHeader(w);
        }
        return headerWriter.toString();
    }
}
