/*
 * Serializable carrier for one report lookup: the study, the caller's stamp, the trigger server
 * and the chosen ID column. It travels with remote calls, so flags that a receiving method sets,
 * such as useTriggerServer, reach later hops.
 */
package mellevex.layout.datasource;

import java.io.Serializable;

public class SrLoadContext implements Serializable {
	private static final long serialVersionUID = 1L;
	
	String study = null;
	/**
	 * Compared against the local "PBACQDATE_PBACQTIME" stamp to detect an out-of-date owner copy.
	 */
	String stamp = null;
	String triggerServer = null;
	/**
	 * When true, staticGetReportData routes to the trigger server rather than the study owner.
	 */
	boolean useTriggerServer = false;
	String idField = null;
	
	public SrLoadContext(){}
	
	public String getStudy() {
		return study;
	}
	public void setStudy(String study) {
		this.study = study;
	}
	public String getStamp() {
		return stamp;
	}
	public void setStamp(String stamp) {
		this.stamp = stamp;
	}
	public String getTriggerServer() {
		return triggerServer;
	}
	public void setTriggerServer(String triggerServer) {
		this.triggerServer = triggerServer;
	}
	public boolean isUseTriggerServer() {
		return useTriggerServer;
	}
	public void setUseTriggerServer(boolean useTriggerServer) {
		this.useTriggerServer = useTriggerServer;
	}
	
	public void setIdField(String colid){
		this.idField = colid;
	}
	public String getIdField(){
		return this.idField;
	}
	
	@Override
	public String toString(){
		return "{" + study + "/" + stamp + "/" 
			+ triggerServer + "/" + useTriggerServer + "}";
	}
}
