/*
 * Collects the studies for one delete request, keyed by study UID, each with its own keep-report
 * and immediate flags, plus two request-wide flags, forceDelete and noDelete. Callers fill it with
 * addStudy or setStudies and read it back through the getters.
 */
package com.calretro.pacs.services.settings.client.descriptors.params;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DeleteStudyParams implements Serializable {
    public static class Record implements Serializable {
        public boolean keepReport;
        public boolean immediate;

        public Record() {

        }

        public Record(boolean keepReport, boolean immediate) {
            this.keepReport = keepReport;
            this.immediate = immediate;
        }
    }

    private Map<String, Record> studies = new HashMap<String, Record>();
    private boolean forceDelete;
    private boolean noDelete;

    public void addStudy(String studyUid, boolean keepReport, boolean immediate) {
        // HashMap.put replaces any earlier Record for the same UID, so the last call for a study
        // wins.
        studies.put(studyUid, new Record(keepReport, immediate));
    }

    /**
     * Returns the field itself, so changes made through it alter this request.
     */
    public Map<String, Record> getStudies() {
        return studies;
    }

    public void setStudies(Map<String, Record> studies) {
        this.studies = studies;
    }

    public boolean isForceDelete() {
        return forceDelete;
    }

    public void setForceDelete(boolean forceDelete) {
        this.forceDelete = forceDelete;
    }

    public boolean isNoDelete() {
        return noDelete;
    }

    public void setNoDelete(boolean noDelete) {
        this.noDelete = noDelete;
    }
}
