/*
 * Describes a study update event that carries a Mode, UPDATE or REINDEX, writes it into the
 * parameter map, restores it in fromParams and appends it to a command line.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StudyUpdatedEvent extends StudyEvent {

    private static final long serialVersionUID = 1L;

    public enum Mode {
        UPDATE,

        REINDEX
    }

    public static final String PARAM_MODE = "mode";

    /**
     * Filled once by the static block with "study" and "mode".
     */
    public static Set<String> ParameterNames = new HashSet<String>();

    static {
        ParameterNames.add("study");
        ParameterNames.add(PARAM_MODE);
    }

    /**
     * The mode that this update event was triggered by.
     */
    Mode m_mode;

    public StudyUpdatedEvent() {

    }

    public StudyUpdatedEvent(String study, Mode mode) {
        super(EventType.STUDY_UPDATE, study);
        m_mode = mode;

    }

    @Override
    public boolean fromParams(Date date, Map<String, String> params) {
        if (!super.fromParams(date, params)) {
            return false;
        }
        boolean ret = false;
        try {
            Mode pMode = Mode.valueOf(params.get(PARAM_MODE));
            if (pMode != null) {
                m_mode = pMode;
                ret = true;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> ret = super.getParams();
        // m_mode must already be set, by the two-argument constructor or a successful fromParams.
        ret.put(PARAM_MODE, m_mode.toString());
        return ret;
    }

    public Mode getMode() {
        return m_mode;
    }

    @Override
    public void appendCmdParams(StringBuilder cmd, String optionString) {
        super.appendCmdParams(cmd, optionString);
        // With optionString "-o" and mode REINDEX this appends: -o "UpdateMode:REINDEX", quoted as
        // one argument.
        cmd.append(" ").append(optionString).append(" \"");
        cmd.append("UpdateMode:").append(m_mode.name().toUpperCase());
        cmd.append("\"");
    }

}
