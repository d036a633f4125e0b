/*
 * Serializable record of one study, with flags, link fields, counters and three lists:
 * attachments, report strings and notes. A record can first be filled partially, and update then
 * merges a second record into it: the detail fields are copied only when the source is complete,
 * the partial flag only moves away from true, and the shortcut data and study key are carried
 * over. getSourceStudy chooses between the shortcut source and the record's own syui, and isRemote
 * is derived from archiveDevice. Several pairs of accessors share one field, such as getBdyp and
 * getBodypart, getMody and getModality, and getDscr and getDescription.
 */
package com.calretro.pacs.modules.gwt.descriptors.prior;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PriorRec implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These fields have no access modifier, so code in this package can read and write them
     * directly without going through the setters.
     */
    String cellid;
    boolean isFinal;
    boolean isRelevant;
    boolean isSameBodypart;
    boolean isSameModality;
    boolean hasKeyImages;
    boolean hasAttachment;
    String type;
    String href;
    boolean hasNote;
    String archiveDevice;
    boolean isBase;
    String displayStr;
    /**
     * Stays null until it is set, so unboxing it early throws NullPointerException.
     */
    private Integer percentLoaded;

    private String syui;
    private String date;
    private String paid;
    private String panm;
    private String stat;
    private int statNum;
    private String mody;
    private String dscr;
    private String phrf;
    private String phrd;
    private String accn;
    private int nimg;
    private String bdyp;
    private List<Attachment> attachments;
    private List<String> reports;
    private List<Note> notes;
    /**
     * A new record starts partial, not a shortcut and not accessible.
     */
    private boolean isPartial = true;
    private boolean isShortcut = false;
    private String sourceStudy = null;
    /**
     * Only update or setStudyKey replaces this, and update does so only when the other record's
     * key is non-null.
     */
    private String m_studyKey = null;
    private boolean isAccessible = false;

    /**
     * The three lists start empty, so the counters and add methods work on a new record without
     * any setup.
     */
    public PriorRec() {
        this.attachments = new ArrayList<Attachment>();
        this.reports = new ArrayList<String>();
        this.notes = new ArrayList<Note>();
    }

    public String getStudyUID() {
        return syui;
    }

    /**
     * Writes syui, which getSourceStudy returns for any record that is not a shortcut.
     */
    public void setStudyUID(String styiuid) {
        syui = styiuid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPanm() {
        return panm;
    }

    public void setPanm(String panm) {
        this.panm = panm;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public int getStatNum() {
        return statNum;
    }

    public void setStatNum(int statNum) {
        this.statNum = statNum;
    }

    public String getMody() {
        return mody;
    }

    public void setMody(String mody) {
        this.mody = mody;
    }

    public String getDscr() {
        return dscr;
    }

    public void setDscr(String dscr) {
        this.dscr = dscr;
    }

    public String getPhrf() {
        return phrf;
    }

    public void setPhrf(String phrf) {
        this.phrf = phrf;
    }

    public String getPhrd() {
        return phrd;
    }

    public void setPhrd(String phrd) {
        this.phrd = phrd;
    }

    /**
     * The list passed in is stored as it is. Passing null makes getNumsOfAttachments and
     * addAttachment throw NullPointerException, and the same holds for setReports and setNotes.
     */
    public void setAttachments(List<Attachment> atts) {
        attachments = atts;
    }

    /**
     * The count comes from the list size, so it follows every later addAttachment call.
     */
    public int getNumsOfAttachments() {
        return attachments.size();
    }

    public void setReports(List<String> reps) {
        reports = reps;
    }

    public int getNumsOfReports() {
        return reports.size();
    }

    public void setNotes(List<Note> nots) {
        notes = nots;
    }

    public int getNumsOfNotes() {
        return notes.size();
    }

    /**
     * Unlike the other counters, this one is a stored number that setNumsOfImages sets, not a list
     * size.
     */
    public int getNumsOfImages() {
        return nimg;
    }

    public void setNumsOfImages(int imgs) {
        nimg = imgs;
    }

    public String getAccn() {
        return accn;
    }

    public void setAccn(String accn) {
        this.accn = accn;
    }

    public String getBdyp() {
        return bdyp;
    }

    public void setBdyp(String bdyp) {
        this.bdyp = bdyp;
    }

    /**
     * Returns the list field itself, so any change made by the caller shows up in this record.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void addAttachment(Attachment att) {
        attachments.add(att);
    }

    public List<String> getReports() {
        return reports;
    }

    public void addReport(String rep) {
        reports.add(rep);
    }

    public List<Note> getNotes() {
        return notes;
    }

    public void addNote(Note not) {
        notes.add(not);
    }

    public String getCellid() {
        return cellid;
    }

    public void setCellid(String cellid) {
        this.cellid = cellid;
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

    public boolean hasKeyImages() {
        return hasKeyImages;
    }

    public void setHasKeyImages(boolean hasKeyImages) {
        this.hasKeyImages = hasKeyImages;
    }

    public boolean hasAttachment() {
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

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public boolean hasNote() {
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

    public void setDisplayStr(String desc) {
        this.displayStr = desc;
    }


    /**
     * This reads and writes the same bdyp field as getBdyp and setBdyp. getModality uses mody and
     * getDescription uses dscr in the same way.
     */
    public String getBodypart() {
        return bdyp;
    }

    public void setBodypart(String bodypart) {
        this.bdyp = bodypart;
    }

    public String getModality() {
        return mody;
    }

    public void setModality(String modality) {
        this.mody = modality;
    }

    public String getDescription() {
        return dscr;
    }

    public void setDescription(String desc) {
        this.dscr = desc;
    }

    public boolean isPartial() {
        return isPartial;
    }

    public void setPartial(boolean isPartial) {
        this.isPartial = isPartial;
    }

    /**
     * Returns true only for a non-null, non-empty archiveDevice. For example, "" and null both
     * give false.
     */
    public boolean isRemote() {
        return this.archiveDevice != null && !this.archiveDevice.isEmpty();
    }

    /**
     * The list fields are assigned by reference, so after a complete merge both records share the
     * same lists. The cellid, flags, mody, dscr, date and syui fields are never copied.
     */
    public void update(PriorRec detailInfo) {
        // The detail fields are taken only from a complete source, so a partial detailInfo cannot
        // overwrite data this record already has.
        if (!detailInfo.isPartial) {
            setNumsOfImages(detailInfo.getNumsOfImages());
            setAttachments(detailInfo.getAttachments());
            setReports(detailInfo.getReports());
            setNotes(detailInfo.getNotes());
            setAccn(detailInfo.getAccn());
            setBdyp(detailInfo.getBdyp());
            setPanm(detailInfo.getPanm());
            setPaid(detailInfo.getPaid());
            setPhrd(detailInfo.getPhrd());
            setPhrf(detailInfo.getPhrf());
            setStatNum(detailInfo.getStatNum());
            setStat(detailInfo.getStat());
        }
        // Partial can only be cleared, never set again. A partial record merged with a complete
        // one becomes complete, while a complete record merged with a partial one stays complete.
        if (isPartial) {
            setPartial(detailInfo.isPartial);
        }
        // These two are overwritten on every merge, even when detailInfo holds false and null.
        setShortcut(detailInfo.isShortcut);
        setSourceStudy(detailInfo.sourceStudy);
        if (detailInfo.getStudyKey() != null) {
            setStudyKey(detailInfo.getStudyKey());
        }
    }

    public boolean isShortcut() {
        return isShortcut;
    }

    public void setShortcut(boolean isShortcut) {
        this.isShortcut = isShortcut;
    }

    /**
     * For a shortcut this returns sourceStudy, which may be null. Otherwise it returns syui, so a
     * record with isShortcut false and sourceStudy "A" still returns its own study UID.
     */
    public String getSourceStudy() {
        if (this.isShortcut) {
            return sourceStudy;
        }
        return syui;
    }

    public void setSourceStudy(String sourceStudy) {
        this.sourceStudy = sourceStudy;
    }

    public String getStudyKey() {
        return m_studyKey;
    }

    public void setStudyKey(String m_studyKey) {
        this.m_studyKey = m_studyKey;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public void setAccessible(boolean accessible) {
        isAccessible = accessible;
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
