/*
 * Abstract base for study-related log events. It carries a StudyLogInfo whose fields getParams
 * adds as database log columns on top of the inherited ones. Two static helpers turn the partial
 * flag and the modality into suffixes for subclass information text.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventUtils;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

import java.util.Map;

/**
 * An event related to the logging of a study.
 * <p/>
 * Contains a StudyLogInfo object.
 */
public abstract class LoggedStudyEvent extends LogToFileEvent {
    private static final long serialVersionUID = 1L;

    public static final String PARAM_STUDY = "study";

    protected StudyLogInfo study;

    /**
     * Leaves study null; getParams dereferences study, so setStudy must be called before
     * parameters are read.
     */
    public LoggedStudyEvent() {
    }

    public LoggedStudyEvent(String ident, EventType type, String userId, String sessionId, StudyLogInfo study) {
        super(ident, type, userId, sessionId);
        this.study = study;
    }

    public LoggedStudyEvent(String ident, EventType type, LogPriorities priority, LEVEL level, String userId,
                            String sessionId, StudyLogInfo study) {
        super(ident, type, priority, level, userId, sessionId);
        this.study = study;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> ret = super.getParams();
        // Each column is written only when the study's value is non-null, so a missing attribute
        // leaves its column out of the map instead of mapping it to null.
        EventUtils.putIfNotNull(ret, DbLogEventParam.STUDY_UID.getColId(), study.getStudyUid());
        EventUtils.putIfNotNull(ret, DbLogEventParam.PATIENT_NAME.getColId(), study.getPatientName());
        EventUtils.putIfNotNull(ret, DbLogEventParam.ACCESSION_NO.getColId(), study.getAccno());
        EventUtils.putIfNotNull(ret, DbLogEventParam.PEER_DEVICE.getColId(), study.getHost());
        EventUtils.putIfNotNull(ret, DbLogEventParam.STATUS.getColId(), study.getStatus());
        EventUtils.putIfNotNull(ret, DbLogEventParam.DERIVED.getColId(), study.getDerived());
        EventUtils.putIfNotNull(ret, DbLogEventParam.PARTIAL_RULES.getColId(), study.getPartial());
        EventUtils.putIfNotNull(ret, DbLogEventParam.PATIENT_ID.getColId(), study.getPatientId());
        EventUtils.putIfNotNull(ret, DbLogEventParam.MODALITY.getColId(), study.getModality());
        EventUtils.putIfNotNull(ret, DbLogEventParam.BODY_PART.getColId(), study.getBodypart());
        EventUtils.putIfNotNull(ret, DbLogEventParam.DESCRIPTION.getColId(), study.getDescription());
        EventUtils.putIfNotNull(ret, DbLogEventParam.STUDY_DATE.getColId(), study.getStudyDate());

        return ret;
    }

    public StudyLogInfo getStudy() {
        return study;
    }

    public void setStudy(StudyLogInfo study) {
        this.study = study;
    }

    protected static String getPartialMessage(String partialData) {
        // Null or "-" means not partial and gives an empty string; any other value, e.g. "Y",
        // gives " partial".
        return (partialData != null && !"-".equals(partialData)) ? " partial" : "";
    }

    protected static String getModalityMessage(String modalityData) {
        // "CT" gives " [CT]"; null, an empty string or "=" gives " [ no modality ]".
        return (null != modalityData && !"".equals(modalityData) && !"=".equals(modalityData) ?
                " [" + modalityData + "]" : " [ no modality ]");
    }

}
