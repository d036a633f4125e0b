/*
 * Merges all lock-state requests in a task list into one combined request, then expands its answer
 * into per-request answers. collapse keeps list order: the combined message sits where the first
 * lock-state request stood, and each later one leaves an ID-only placeholder.
 */
package com.calretro.pacs.services.hermes.service;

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

		for (HermesMessage message: tasks) {
			if (message.getHermesType().equals(HermesRequestType.GETLOCKSTATE)) {
				// A missing UID gets a random one, written back onto the input message so the
				// message, its placeholder and its key agree.
				String uuid = message.getProposedRequestUID()==null ? UUID.randomUUID().toString() : message.getProposedRequestUID();
				message.setProposedRequestUID(uuid);
				if (collapsedMsg==null) {
					collapsedMsg = new CollapsedGetLockStateMessage();
					collapsedMsg.setProposedRequestUID(uuid);
					result.add(collapsedMsg);
				} else {
					// Example: [A lock, B other, C lock] becomes [combined(A's UID), B,
					// placeholder(C's UID)], with A and C both inside combined.
					result.add(new DummyIDOnlyMessage(uuid));
				}
				collapsedMsg.addMessage(uuid,(GetLockStateMessage)message);
			} else {
				result.add(message);
			}
		}

		
		return result;
	}

	public static List<HermesAnswer> uncollapse(List<HermesAnswer> doneList) {
		List<HermesAnswer> result = new ArrayList<HermesAnswer>();

		for (HermesAnswer answer: doneList) {
			if (answer.getMessage() instanceof CollapsedGetLockStateMessage) {
				// Each result entry becomes its own answer keyed by its UID, and all of them copy
				// the combined answer's success flag.
				for (Map.Entry<String,GetLockStateMessage> entry : ((CollapsedGetLockStateMessage)answer.getMessage()).getResult().entrySet()) {
					HermesAnswer ans = new HermesAnswer(entry.getValue());
					ans.setRequestUID(entry.getKey());
                    ans.setSuccess(answer.isSuccess());
					result.add(ans);
				}
			} else {
				result.add(answer);
			}
		}

		return result;
	}

}
