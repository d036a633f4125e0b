/*
 * Holds one MCS_PROGRESS row in plain, serializable form. Instances are filled from a record
 * through readFrom, either by the constructor used for a media's child rows or by load(), which
 * reads a single row by its id. The scores come from the MCPX and MCPA values that the creators
 * write when setting up the job.
 */
package com.calretro.pacs.mcs.creator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Simple class to use to access MCS_PROGRESS records
 */
public class ProgressItem implements Serializable, LDSFriendly {
    private static final long serialVersionUID = 1L;

    private String recordId;
    private String mediaId;
    private Step stepName;
    private String stepId;
    private String subStepId;
    private Status status;
    private int maxScore;
    private int actualScore;

    /**
     * Builds a data source and entry for the progress table alone and reads exactly one row by id.
     * Any failure, including a missing row, is rethrown as an MCSException.
     */
    public static ProgressItem load(Session session, String progressId) throws MCSException {
        try {
            List<String> rowId = new LinkedList<>();
            rowId.add(progressId);
            DBLayoutDataSource dblds = new DBLayoutDataSource(session, null,
                    EntryLayoutFactory.mcsProgressTable, null, null);
            DBLDSEntry entry = new DBLDSEntry(dblds);
            DBLDSRecord rec = new DBLDSRecord(EntryLayoutFactory.mcsProgressTable, entry);
            rec.initFromDB(rowId);
            return new ProgressItem(rec);
        }
        catch (Throwable th) {
            throw new MCSException("Loading progress item failed", th);
        }

    }

    /**
     * Leaves every reference field null and both scores 0 until setters or readFrom fill them.
     */
    public ProgressItem() {
    }

    protected ProgressItem(LDSRecord record) {
        readFrom(record);
    }

    public String getMedia() {
        return mediaId;
    }

    public Step getStepName() {
        return stepName;
    }

    public void setStepName(Step stepName) {
        this.stepName = stepName;
    }

    public String getStepId() {
        return stepId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public String getSubStepId() {
        return subStepId;
    }

    public void setSubStepId(String subStepId) {
        this.subStepId = subStepId;
    }

    public Status getStatus() {
        return this.status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public int getMaxScore() {
        return this.maxScore;
    }

    public int getActualScore() {
        return this.actualScore;
    }

    @Override
    public String toString() {
        // Scores are not included in this text.
        return "{" + recordId + "|" +
                mediaId + "|" +
                stepName + "|" +
                stepId + "|" +
                subStepId + "|" +
                status + "}";
    }


    @Override
    public void readFrom(LDSRecord record) {
        // The record id is the first element of the row id.
        this.recordId = (String) record.m_rowID.get(0);
        this.mediaId = record.getCurrentValue("MCID", null);
        this.stepName = Step.fromString(record.getCurrentValue("MCPN", null));
        this.stepId = record.getCurrentValue("MCPP", null);
        // The progress rows built by MediaCreator and NewMedia do not set MCP2, so this is null
        // for them.
        this.subStepId = record.getCurrentValue("MCP2", null);
        this.status = Status.fromString(record.getCurrentValue("MCPS", null));
        // A missing score reads as "0"; a non-numeric stored value makes parseInt throw
        // NumberFormatException.
        this.maxScore = Integer.parseInt(record.getCurrentValue("MCPX", "0"));
        this.actualScore = Integer.parseInt(record.getCurrentValue("MCPA", "0"));
    }
}
