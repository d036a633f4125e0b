/*
 * Holds one metric's id, display label and optional lower and upper bounds; fields are set only by
 * constructors and read through getters and toString.
 */
package com.calretro.pacs.services.settings.service.monitor;

import java.io.Serializable;

public class MonitorMetric implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String localizedLabel;
	/**
	 * Boxed so a missing bound can be null; the two-argument constructor leaves both limits null.
	 */
	private Double lowerLimit;
	private Double upperLimit;

	protected MonitorMetric() {
	}
	
	public MonitorMetric(String id, String localizedLabel) {
		this(id, localizedLabel, null, null);
	}
	
	public MonitorMetric(String id, String localizedLabel, Double lowerLimit, Double upperLimit) {
		this.id = id;
		this.localizedLabel = localizedLabel;
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;
	}
	
	public String getId() {
		return id;
	}

	public String getLocalizedLabel() {
		return localizedLabel;
	}

	public Double getLowerLimit() {
		return lowerLimit;
	}

	public Double getUpperLimit() {
		return upperLimit;
	}

	/**
	 * Null label or limits print as "null".
	 */
	public String toString() {
		return "MonitorMetric{ id=" + id + ", localizedLabel=" + localizedLabel
			+ ", lowerLimit=" + lowerLimit + ", upperLimit=" + upperLimit + " }";
	}
	
}
