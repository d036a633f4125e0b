/*
 * Describes a report acquired for a study, holding report, device, a numeric status and an
 * optional trigger stamp and server. getParams writes these under the PARAM_ keys and fromParams
 * reads them back, each after the StudyEvent step. The constructor leaves stamp and trigger server
 * null until setTriggerContext sets them.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Date;
import java.util.Map;

public class ReportAcquisitionEvent extends StudyEvent {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Map keys shared by getParams and fromParams; renaming one stops maps written with the old
	 * key from being read.
	 */
	static final String PARAM_REPORT = "report";
	
	static final String PARAM_DEVICE = "device";
	
	static final String PARAM_STATUS =  "status";
	
	static final String PARAM_STAMP = "stamp";
	
	static final String PARAM_TRIGGER_SERVER = "trigger_server";

	String report;
	String device;
	int status;
	String stamp;
	String triggerServer;
	
	/**
	 * Default constructor for serialization
	 */
	public ReportAcquisitionEvent() {}
	
	public ReportAcquisitionEvent(String study, String report, String device, int status) {
		super(EventType.REPORT_ACQUISITION, study);
		this.report = report;
		this.device = device;
		this.status = status;
		this.stamp = null;
		this.triggerServer = null;
	}
	
	/**
	 * Set origin of the event.
	 * @param stamp
	 * @param triggeredServer
	 */
	public void setTriggerContext(String stamp,String triggeredServer) {
		// Either value may be null, in which case getParams and appendCmdParams leave it out.
		this.stamp = stamp;
		this.triggerServer = triggeredServer;
	}

	@Override
	public boolean fromParams(Date date, Map<String, String> params) {
		if (!super.fromParams(date, params))
			return false;
		
		boolean ret = false;
		try {
			report = params.get(PARAM_REPORT);
			device = params.get(PARAM_DEVICE);
			// A missing or non-numeric status makes parseInt throw, so the method returns false
			// while report and device keep the values already read.
			status = Integer.parseInt(params.get(PARAM_STATUS));
			stamp = params.get(PARAM_STAMP);
			triggerServer = params.get(PARAM_TRIGGER_SERVER);
			ret = true;
		} catch (Exception e) {
			
		}
		
		return ret;
	}
	
	@Override
	public Map<String, String> getParams() {
		// Report is stored even when null, but device, stamp and trigger server only when set;
		// status is always written in decimal, so 7 becomes "7" for fromParams to parse.
		Map<String, String> ret = super.getParams();
		ret.put(PARAM_REPORT, report);
		if (device != null) {
			ret.put(PARAM_DEVICE, device);
		}
		ret.put(PARAM_STATUS, Integer.toString(status));
		if (stamp != null) {
			ret.put(PARAM_STAMP, stamp);
		}
		if (triggerServer != null) {
			ret.put(PARAM_TRIGGER_SERVER, triggerServer);
		}
		return ret;
	}

	public String getReport() {
		return report;
	}

	public int getStatus() {
		return status;
	}

	public String getDevice() {
		return device;
	}
	
	public String getStamp() {
		return stamp;
	}
	
	public String getTriggerServer() {
		return triggerServer;
	}
	
	@Override
	public void appendCmdParams(StringBuilder cmd, String optionString) {
		super.appendCmdParams(cmd, optionString);
		
		// With optionString "-o", device "CT1" and status 2 this appends -o "Device:CT1" -o
		// "Status:2"; an empty device is skipped like a null one.
		if (device != null && !device.isEmpty()) {
			cmd.append(" ").append(optionString).append(" \"");
			cmd.append("Device:").append(device).append("\"");			
		}
		
		cmd.append(" ").append(optionString).append(" \"");
		cmd.append("Status:").append(status).append("\"");
		
		if (stamp != null) {
			cmd.append(" ").append(optionString).append(" \"");
			cmd.append("Stamp:").append(stamp).append("\"");
		}
		
		if (triggerServer != null) {
			cmd.append(" ").append(optionString).append(" \"");
			cmd.append("TriggerServer:").append(triggerServer).append("\"");
		}
	}

}
