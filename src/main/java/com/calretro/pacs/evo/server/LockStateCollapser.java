/*
 * Merges all lock-state requests in a task list into one combined request before sending, and
 * splits the combined answer back into per-request answers afterwards. collapse keeps one list
 * slot per input message so that positions stay aligned, and uncollapse relies on each request's
 * UID to split the answer.
 */
package com.calretro.pacs.evo.server;

import com.calretro.pacs.services.hermes.client.descriptors.CollapsedGetLockStateMessage;
import com.calretro.pacs.services.hermes.client.descriptors.DummyIDOnlyMessage;
import com.calretro.pacs.services.hermes.client.descriptors.GetLockStateMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesRequestType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LockStateCollapser {

	public static List<HermesMessage> collapse(List<HermesMessage> tasks) {
		List<HermesMessage> result = new ArrayList<HermesMessage>();
		CollapsedGetLockStateMessage collapsedMsg = null;
		for (HermesMessage message : tasks) {
			if (message.getHermesType().equals(HermesRequestType.GETLOCKSTATE)) {
				// Each lock-state message gets a request UID, a fresh random one if it had none,
				// and that UID is written back onto the message itself.
				String uuid = message.getProposedRequestUID() == null ? 
						UUID.randomUUID().toString() : message.getProposedRequestUID();
				message.setProposedRequestUID(uuid);
				// For input [A lock, B other, C lock] the result is [combined(A's UID), B,
				// placeholder(C's UID)], with A and C both stored inside the combined message.
				if(collapsedMsg == null) {
					//this is the first GetLockStateMessage => it is also the master
					collapsedMsg = new CollapsedGetLockStateMessage();
					collapsedMsg.setProposedRequestUID(uuid);
					collapsedMsg.setAppID(message.getAppID());
					result.add(collapsedMsg);
				}else {
					//add only a receipt UUID
					result.add(new DummyIDOnlyMessage(uuid));
				}
				collapsedMsg.addMessage(uuid, (GetLockStateMessage) message);
			}else {
				result.add(message);
			}
		}
		return result;
	}

	public static List<HermesAnswer> uncollapse(List<HermesAnswer> doneList) {
		List<HermesAnswer> result = new ArrayList<HermesAnswer>();
		for (HermesAnswer answer : doneList) {
			if (answer.getMessage() instanceof CollapsedGetLockStateMessage) {
				// One answer is made per stored message, keyed by that message's UID and sharing
				// the combined answer's success flag.
				for (Map.Entry<String, GetLockStateMessage> entry : ((CollapsedGetLockStateMessage) answer.getMessage()).getResult().entrySet()) {
					HermesAnswer ans = new HermesAnswer(entry.getValue());
					ans.setRequestUID(entry.getKey());
					ans.setSuccess(answer.isSuccess());
					result.add(ans);
				}
			}else {
				result.add(answer);
			}
		}
		return result;
	}
}
