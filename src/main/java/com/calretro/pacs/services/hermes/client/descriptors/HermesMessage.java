/*
 * Base Hermes request: a request type, a priority defaulting to NORMAL, an optional proposed
 * request UID, a register-only flag and an app ID. Subclasses add request fields and a result,
 * extend equals and hashCode from the type check here, and may override cloneResult.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import java.io.Serializable;
import java.util.Objects;

public class  HermesMessage implements Serializable, Comparable<HermesMessage>  {
		
	private static final long serialVersionUID = 1L;
	protected HermesRequestType hermesType;
	private HermesPriority priority = HermesPriority.NORMAL;
	private String proposedRequestUID;
	private boolean registerOnly = false;
	private String appID;
	
	public HermesMessage() {
		
	}
	
	public HermesMessage(HermesRequestType hermesType) {
		this.hermesType = hermesType;
	}
	
	public HermesRequestType getHermesType() {
		return hermesType;
	}

	/**
	 * Sorts by enum declaration order, so SYSTEM comes first; HIGH compared with NORMAL gives a
	 * negative value.
	 */
	@Override
	public int compareTo(HermesMessage o) {
		return priority.compareTo(o.priority);
	}

	public HermesPriority getPriority() {
		return priority;
	}
	
	public void setPriority(HermesPriority priority) {
		this.priority = priority;
	}

	public String getProposedRequestUID() {
		return proposedRequestUID;
	}

	public void setProposedRequestUID(String proposedRequestUID) {
		this.proposedRequestUID = proposedRequestUID;
	}
	
	/**
	 * Needs a non-null type, which the no-argument constructor leaves unset.
	 */
	@Override
	public String toString() {
		return hermesType.toString();
	}

	public boolean isRegisterOnly() {
		return registerOnly;
	}

	public void setRegisterOnly(boolean registerOnly) {
		this.registerOnly = registerOnly;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}
	
	public void cloneResult(HermesMessage message) {		
	}


	/**
	 * Only the type counts, so priority, UIDs, the register-only flag and app ID never affect
	 * equality or hashing.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(hermesType);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (!(obj instanceof HermesMessage)) {
			return false;
		}
		
		HermesMessage other = (HermesMessage) obj;
		
		return hermesType == other.hermesType;
	}

}
