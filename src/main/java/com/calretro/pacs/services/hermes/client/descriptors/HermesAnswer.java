/*
 * Wraps one HermesMessage with a request UID and a success flag that starts false. Ordering comes
 * from the message priority, and isSameAs from the message's equals.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import java.io.Serializable;

public class HermesAnswer implements Serializable, Comparable<HermesAnswer> {
	
	private static final long serialVersionUID = 1L;
	private HermesMessage message;
	private String requestUID;
	private boolean success;
	
	public HermesAnswer() {
		
	}

	public HermesAnswer(HermesMessage message) {
		this.message = message;
		this.success = false;
	}
	
	public String getRequestUID() {
		return requestUID;
	}
	

	public void setRequestUID(String uuid) {
		requestUID = uuid;
	}

	public HermesMessage getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@Override
	public int compareTo(HermesAnswer o) {
		return message.compareTo(o.message);
	}
	
	public boolean isSameAs(HermesAnswer obj) {
		return obj.getMessage().equals(message);
	}
	
	/**
	 * Copies the success flag, then lets this message take the other's result through its own
	 * cloneResult, a no-op for messages that do not override it.
	 */
	public void cloneResult(HermesAnswer answer) {
		this.success = answer.success;
		message.cloneResult(answer.message);
	}
	
}
