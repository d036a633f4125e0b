/*
 * Merges several lock-state requests into one GETLOCKSTATE message: each GetLockStateMessage is
 * added under a uuid, getStudyUids lists the studies to query, and setResult hands each stored
 * message its state from a map keyed by study UID.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CollapsedGetLockStateMessage extends HermesMessage {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Adding again under the same uuid replaces the earlier message.
	 */
	Map<String, GetLockStateMessage> collapsed = new HashMap<String, GetLockStateMessage>();
	
	public CollapsedGetLockStateMessage() {
		super(HermesRequestType.GETLOCKSTATE);
	}
	
	public void addMessage(String uuid, GetLockStateMessage msg) {
	
		collapsed.put(uuid, msg);
		
	}

	/**
	 * A study UID missing from res leaves that message with a null result.
	 */
	public void setResult(Map<String, LockState> res) {
		
		for (GetLockStateMessage msg : collapsed.values()) {
			msg.setResult(res.get(msg.getStudyUID()));
		}
	}
	
	public Map<String, GetLockStateMessage> getResult() {
		return collapsed;
	}
	
	/**
	 * One entry per stored message, so a study added under two uuids is listed twice.
	 */
	public List<String> getStudyUids() {
		
		ArrayList<String> uids = new ArrayList<String>();
		
		for (GetLockStateMessage msg : collapsed.values()) {
			uids.add(msg.getStudyUID());
		}
		
		return uids;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Objects.hash(collapsed);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof CollapsedGetLockStateMessage)) {
			return false;
		}
		CollapsedGetLockStateMessage other = (CollapsedGetLockStateMessage) obj;
		return Objects.equals(collapsed, other.collapsed);
	}
	
	
}
