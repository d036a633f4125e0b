/*
 * Accumulates the success and skipped messages of a retrieve, with both lists starting empty.
 */
package com.calretro.rmisubstitute.param.archive;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RMIRetrieveResult  implements Serializable {
	private static final long serialVersionUID = 1L;

	List<String> successMessages;
    List<String> skippedMessages;
    
    public RMIRetrieveResult() {
    	successMessages = new ArrayList<>();
    	skippedMessages = new ArrayList<>();
    }
    
    public void addSuccessMessages(List<String> messages) {
        successMessages.addAll(messages);
    }

    public void addSkippedMessages(List<String> messages) {
        skippedMessages.addAll(messages);
    }

    /**
     * Returns the live list, not a copy, so a caller's changes affect this result. The add methods
     * append in call order and keep duplicates.
     */
    public List<String> getSuccessMessages() {
        return successMessages;
    }

    public List<String> getSkippedMessages() {
        return skippedMessages;
    }

}
