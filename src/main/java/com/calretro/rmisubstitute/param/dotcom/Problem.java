/*
 * Describes one warning or error that one device reports about another. It can carry a list of
 * earlier problems as its cause, so problems can nest into a tree.
 */
package com.calretro.rmisubstitute.param.dotcom;

import java.io.Serializable;
import java.util.List;

public class Problem implements Serializable {

	private static final long serialVersionUID = 1L;
	String reportingDevice;
    String affectedDevice;
    Severity severity;
    String message;
    List<Problem> cause;
    
    public static enum Severity {WARNING, ERROR};

    public Problem(String reportingDevice, String affectedDevice, Severity severity, String message, List<Problem> cause) {
        this.reportingDevice = reportingDevice;
        this.affectedDevice = affectedDevice;
        this.severity = severity;
        this.message = message;
        this.cause = cause;
    }
    
    /**
     * Same as the full constructor with no cause, so getCause returns null rather than an empty
     * list.
     */
    public Problem(String reportingDevice, String affectedDevice, Severity severity, String message) {
        this(reportingDevice, affectedDevice, severity, message, null);
    }
    
    public String getReportingDevice() {
        return reportingDevice;
    }

    public String getAffectedDevice() {
        return affectedDevice;
    }
    
    public Severity getSeverity() {
        return severity;
    }
    
    public String getMessage() {
        return message;
    }

    public List<Problem> getCause() {
        return cause;
    }

}
