package com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy;

import java.io.Serializable;
import java.util.List;

/**
 * What the move-study widget sends: the studies to move and the hub they go to.
 */
public class MoveStudyParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> studies;
    private String target;

    public MoveStudyParams() {
    }

    public List<String> getStudies() {
        return studies;
    }

    public void setStudies(List<String> studies) {
        this.studies = studies;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
