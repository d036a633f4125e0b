/*
 * Holds the layout and display settings that every dashlet shares: grid position and size, pixel
 * geometry, tab, group, caption, visibility and content type. Fields start at the values
 * DashletConstants lists, such as position (-1, -1) and size (2, 2). Subclasses that collect chart
 * data override isCollectingData, getData and storeData; the base versions report false and throw
 * ClassCastException. getRecFileName builds a file name from the content type, the stat type for
 * DashletStat instances, and the caption, then caches it.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;

import java.io.Serializable;
import java.util.List;

/**
 * Base class for all dashlets.
 */
public class DashletBase implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Returns a new Coord on each call, so each dashlet starts with its own position object rather
     * than a shared one.
     */
    public static Coord getDefaultPosition() {
        return new Coord(-1, -1);
    }

    public static Coord getDefaultSize() {
        return new Coord(2, 2);
    }

    protected int tab = 0;
    protected String group;
    protected int group_pos = -1;
    protected String caption;
    /**
     * Stays EMPTY when the no-argument constructor is used.
     */
    protected DashletTypeEnum contentType = DashletTypeEnum.EMPTY;
    protected Coord position = getDefaultPosition();
    protected Coord size = getDefaultSize();
    protected Coord pixelSize;
    protected Coord pixelPos;
    protected int counterValue;
    protected String recFileName;
    protected boolean isVisible = true;
    protected boolean newDashlet = false;
    protected int tileIndex;

    // noargs constructor for GWT
    public DashletBase() {
        
    }
    public DashletBase(DashletTypeEnum contentType) {
        this.contentType = contentType;
    }

    /**
     * The base lookup returns the property's own default. Subclasses override this to give their
     * own values, as DashletMessages does for HISTORY_LENGTH.
     */
    public String getDefaultValue(DashletProperties property) {
        return property.getDefaultValue();
    }

    public String toString() {
        return getClass().getSimpleName() + "{ type:" + contentType + ",caption:" + caption + " }";
    }

    //--------------------------------------------------------------------------
    // *** Collecting data *** //

    /**
     * Override this to return "true" in all dashlets, which collects data and
     * draw charts.
     *
     * @return whether this dashlet collects data
     */
    public boolean isCollectingData() {
        return false;
    }

    /**
     * Get locally collected data from dashlet for the chart drawing.
     * Override this in all subclasses, which collects data.
     *
     * @return the collected data
     */
    public List<?> getData() {
        throw new ClassCastException();
    }

    /**
     * Store update result data in input parameter in local dashlet.
     * Override this in all subclasses, which collects data.
     *
     * @param result the update result to store
     */
    public void storeData(UpdateResult result) {
        throw new ClassCastException();
    }
    //--------------------------------------------------------------------------

    public void setTileIndex(int i) {
        tileIndex = i;
    }

    public int getTileIndex() {
        return tileIndex;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(final String caption) {
        this.caption = caption;
    }

    public DashletTypeEnum getContentType() {
        return contentType;
    }

    public void setContentType(final DashletTypeEnum contentType) {
        this.contentType = contentType;
    }

    public Coord getPosition() {
        return position;
    }

    public void setPosition(Coord position) {
        this.position = position;
    }

    public Coord getSize() {
        return size;
    }

    public void setSize(Coord size) {
        this.size = size;
    }

    public int getCounterValue() {
        return counterValue;
    }

    public void setCounterValue(final int counterValue) {
        this.counterValue = counterValue;
    }

    /**
     * Replaces spaces and the characters > < : " / \ | ? * with underscores so the caption can go
     * into a file name; "CPU: a/b" becomes "CPU__a_b". caption must be non-null before this runs.
     */
    private String clearCaption() {
        String ret = caption.replace(" ", "_");
        ret = ret.replace(">", "_");
        ret = ret.replace("<", "_");
        ret = ret.replace(":", "_");
        ret = ret.replace("\"", "_");
        ret = ret.replace("/", "_");
        ret = ret.replace("\\", "_");
        ret = ret.replace("|", "_");
        ret = ret.replace("?", "_");
        ret = ret.replace("*", "_");
        return ret;
    }

    /**
     * Name of file, built from the type and caption on first use.
     */
    public String getRecFileName() {
        // Null and empty both start a rebuild, so setRecFileName("") makes the next call derive
        // the name again. Otherwise the cached name is returned unchanged, even if the caption or
        // type change later.
        if (recFileName == null || "".equals(recFileName)) {
            recFileName = contentType.toString();

            // Also true for DashletStatFloatValue; the stat type must be non-null here for its
            // toString call.
            if (this instanceof DashletStat) {
                recFileName += "_" + ((DashletStat) this).getStatType().toString();
            }

            // Gives the shape type_stattype_caption.rec for stat dashlets and type_caption.rec for
            // all others.
            recFileName += "_" + clearCaption() + ".rec";
        }
        return recFileName;
    }

    public void setRecFileName(String recFileName) {
        this.recFileName = recFileName;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean vis) {
        this.isVisible = vis;
    }

    public Coord getPixelSize() {
        return pixelSize;
    }

    public void setPixelSize(Coord pixelSize) {
        this.pixelSize = pixelSize;
    }

    public Coord getPixelPosition() {
        return pixelPos;
    }

    public void setPixelPosition(Coord pixelPos) {
        this.pixelPos = pixelPos;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getGroupPos() {
        return group_pos;
    }

    public void setGroupPos(int group_pos) {
        this.group_pos = group_pos;
    }

    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public boolean isNewDashlet() {
        return newDashlet;
    }

    public void setNewDashlet(boolean newDashlet) {
        this.newDashlet = newDashlet;
    }
}
