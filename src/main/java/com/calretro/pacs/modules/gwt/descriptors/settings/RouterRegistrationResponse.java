/*
 * Holds the three strings of a router registration result: router id, subscription name and
 * publish-subscribe topic. They are set either all at once through the full constructor or one by
 * one through the setters.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public class RouterRegistrationResponse {

	private String routerId;
	private String subscriptionName;
	private String pubSubTopic;
	
	/**
	 * Leaves all three fields null until the setters are called.
	 */
	public RouterRegistrationResponse() {
	}
	
	public RouterRegistrationResponse(String routerId, String subscriptionName, String pubSubTopic) {
		this.routerId = routerId;
		this.subscriptionName = subscriptionName;
		this.pubSubTopic = pubSubTopic;
	}
	
	public String getRouterId() {
		return routerId;
	}
	
	public void setRouterId(String routerId) {
		this.routerId = routerId;
	}
	
	public String getSubscriptionName() {
		return subscriptionName;
	}
	
	public void setSubscriptionName(String subscriptionName) {
		this.subscriptionName = subscriptionName;
	}
	
	public String getPubSubTopic() {
		return pubSubTopic;
	}
	
	public void setPubSubTopic(String pubSubTopic) {
		this.pubSubTopic = pubSubTopic;
	}
}
