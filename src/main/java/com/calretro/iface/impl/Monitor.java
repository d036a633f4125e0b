/*
 * Answers an admin monitoring request with current metric values grouped by server. process()
 * first copies the metric names, forced flag, server mode and server list from the request into
 * fields through processMetricParams(). When no metric names were requested, it uses every stat id
 * of every monitor category instead. It then asks SettingMonitorToolbox for the values and passes
 * the server-to-metric map to createResponse(), which turns it into the OK response.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.MetricsType;
import com.calretro.iface.types.MonitorMetricsList;
import com.calretro.iface.types.MonitorRequest;
import com.calretro.iface.types.MonitorResponse;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorCategoryEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitorEnum;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.settings.service.monitor.SettingMonitorToolbox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Monitor extends WSOperation<MonitorResponse> {
	private static final Logger logger = LogManager.getLogger("com.calretro.epws.monitor");
	MonitorRequest m_request;
 
	Boolean forced = false;
  String serverMode = "local";
	List<String> metricParameters = null;

	List<String> servers = null;

	public Monitor(final WebServiceContext wsContext, final MonitorRequest monitor) {
		super(wsContext, monitor.getContext(), MonitorResponse.class);
		this.m_request = monitor;
	}

	/**
	 * Grants the operation only to sessions whose rights include Admin.
	 */
	@Override
	protected boolean isPermitted() {
		return m_session.getRights().hasRight(PacsRight.Admin);
	}
  /**
   * Get the conditions out of the m_request and put into members
   */

	void processMetricParams() {
		// Requested names are lowercased, so "CPU_Load" and "Mem" become "cpu_load" and "mem";
		// without metrics the field stays null and process() falls back to all stats.
		if ((m_request.getMetrics() != null) && (m_request.getMetrics().getMetric()) != null) {
			metricParameters = 
				m_request.getMetrics().getMetric().parallelStream()
      		.map( String::toLowerCase ) 
      		.collect( Collectors.toList() );
		}
		// With no options block, serverMode keeps its "local" default and servers stays null when
		// both are passed on to getCurrentStats.
		if (m_request.getOptions() != null) {
      forced = m_request.getOptions().isForced();
   		serverMode = m_request.getOptions().getServerMode().toLowerCase();
      servers = m_request.getOptions().getServer();
    }
    else {
      forced = false;
    }
		logParam(logger, metricParameters, "MetricParameters");
	}

	/**
	 * Builds the OK response with one metrics list per server.
	 */
	MonitorResponse createResponse(Map<String, Map<String, Double>> parameterValuePairs) {
	  logger.info("createresponse");
    
    // Outer map keys are server ids and inner maps hold metric name to value; each server becomes
    // one MonitorMetricsList, added in the map's iteration order.
    MonitorResponse okResponse = (MonitorResponse)m_wsResponse.ok();
    
    for (Map.Entry<String, Map<String, Double>> server : parameterValuePairs.entrySet() ) {
      MonitorMetricsList monitorMetricsList = new MonitorMetricsList();
      monitorMetricsList.setServerID(server.getKey());
      for (Map.Entry<String,Double>   metricPair : server.getValue().entrySet()) {
        MetricsType tmp  = new MetricsType();
        tmp.setMetricName(metricPair.getKey());
        tmp.setMetricValue(metricPair.getValue());
        monitorMetricsList.getMetrics().add(tmp);
        logParam(logger, metricPair.getKey(), "MetricKey");
			  logParam(logger, metricPair.getValue(), "MetricValue");
      }
      okResponse.getServer().add(monitorMetricsList);
    }
		return okResponse;
	}
	/**
	 * Reads the requested metrics (all known metrics if none are given)
	 * and returns their current values per server.
	 */
	public MonitorResponse process() {
		processMetricParams();
		logger.info("Monitor request was received from " + this.m_clientIP);
		logger.info("Monitor request has forced: " + forced);
		
		// An empty metric list is treated the same as none given, so the request asks for the full
		// set built from each category's stats.
		if (metricParameters == null || metricParameters.size() == 0) {
      metricParameters = new ArrayList<String>();
      for (SettingMonitorCategoryEnum value : SettingMonitorCategoryEnum.values()) {
        for (SettingMonitorEnum stat : value.getStats()) {
          metricParameters.add(stat.getId());
        }
      }
    }

		logger.info("metricParameters: " + metricParameters.stream().count());  
  
    // Mode, server list and forced flag come from the request options read above, so
    // processMetricParams() must have run first.
    Map<String, Map<String, Double>> parameterValuePairs = SettingMonitorToolbox.getCurrentStats(metricParameters, serverMode, servers, forced);

		logger.info("createresponse");
		MonitorResponse okResponse = (MonitorResponse)createResponse(parameterValuePairs);		
		return okResponse;
	}
}
