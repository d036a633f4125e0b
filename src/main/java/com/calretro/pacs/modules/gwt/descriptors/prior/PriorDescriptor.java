/*
 * Serializable flat bean of study fields and flags with plain getters and setters. No setter
 * checks or derives anything, so every value is exactly what the caller last stored. Most field
 * names match fields or accessors of PriorRec in the same package, but the study id here is
 * styiuid while PriorRec keeps it in syui behind getStudyUID.
 */
package com.calretro.pacs.modules.gwt.descriptors.prior;

import java.io.Serializable;

public class PriorDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Stored as given; nothing here validates or normalises it.
	 */
	private String styiuid;
    private String cellid;
    private String date;
    private String modality;
    private String bodypart;
    private String description;
    /**
     * The boolean fields default to false until a setter runs, so an unset flag cannot be told
     * apart from one set to false.
     */
    private boolean isFinal;
    private boolean isRelevant;
    private boolean isSameBodypart;
    private boolean isSameModality;
    private boolean hasKeyImages;
    private boolean hasAttachment;
    /**
     * The type and stat strings are free text, and no set of allowed values is enforced.
     */
    private String type;
    private String stat;
    private boolean hasNote;
    private String archiveDevice;
    private boolean isBase;
    private String displayStr;
    /**
     * This is an Integer rather than an int, so it stays null until setPercentLoaded runs.
     * Unboxing it before then throws NullPointerException.
     */
    private Integer percentLoaded;

    /**
     * Leaves every String and percentLoaded null and every flag false.
     */
    public PriorDescriptor() {

    }

    public String getStyiuid() {
        return styiuid;
    }
    public void setStyiuid(String styiuid) {
        this.styiuid = styiuid;
    }
    public String getCellid() {
        return cellid;
    }
    public void setCellid(String cellid) {
        this.cellid = cellid;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getModality() {
        return modality;
    }
    public void setModality(String modality) {
        this.modality = modality;
    }
    public String getBodypart() {
        return bodypart;
    }
    public void setBodypart(String bodypart) {
        this.bodypart = bodypart;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public boolean isFinal() {
        return isFinal;
    }
    public void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }
    public boolean isRelevant() {
        return isRelevant;
    }
    public void setRelevant(boolean isRelevant) {
        this.isRelevant = isRelevant;
    }
    public boolean isSameBodypart() {
        return isSameBodypart;
    }
    public void setSameBodypart(boolean isSameBodypart) {
        this.isSameBodypart = isSameBodypart;
    }
    public boolean isSameModality() {
        return isSameModality;
    }
    public void setSameModality(boolean isSameModality) {
        this.isSameModality = isSameModality;
    }
    /**
     * The accessor keeps the "is" prefix on a field named hasKeyImages, so bean property lookups
     * see the name hasHasKeyImages. The same holds for hasAttachment and hasNote.
     */
    public boolean isHasKeyImages() {
        return hasKeyImages;
    }
    public void setHasKeyImages(boolean hasKeyImages) {
        this.hasKeyImages = hasKeyImages;
    }
    public boolean isHasAttachment() {
        return hasAttachment;
    }
    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public boolean isHasNote() {
        return hasNote;
    }
    public void setHasNote(boolean hasNote) {
        this.hasNote = hasNote;
    }
    public String getArchiveDevice() {
        return archiveDevice;
    }
    public void setArchiveDevice(String archiveDevice) {
        this.archiveDevice = archiveDevice;
    }
    public boolean isBase() {
        return isBase;
    }
    public void setBase(boolean isBase) {
        this.isBase = isBase;
    }
    public String getDisplayStr() {
        return displayStr;
    }
    /**
     * The parameter is named desc, but it fills displayStr, not description.
     */
    public void setDisplayStr(String desc) {
        this.displayStr = desc;
    }
    public String getStat() {
        return stat;
    }
    public void setStat(String stat) {
        this.stat = stat;
    }
	public Integer getPercentLoaded()
	{
		return percentLoaded;
	}
	public void setPercentLoaded(Integer percentLoaded)
	{
		this.percentLoaded = percentLoaded;
	}
}
