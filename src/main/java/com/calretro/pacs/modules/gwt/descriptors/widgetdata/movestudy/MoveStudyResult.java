package com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy;

import java.io.Serializable;
import java.util.List;

/**
 * The outcome of starting a study move: the message to show and the ids of the started jobs.
 */
public class MoveStudyResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String message;
    private List<String> jobIds;

    public MoveStudyResult() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setJobIds(List<String> jobIds) {
        this.jobIds = jobIds;
    }
}
