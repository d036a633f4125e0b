package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.services.settings.client.descriptors.dashlet.editor.DashletParameter;

import java.io.Serializable;
import java.util.List;

// this class contains base properties shared by all basic dahboard objects
public class DashletBase implements Serializable {

    /**
     * Dashlet content kind. Subclasses return their own constant from getType() and
     * getContentType(). Type has no toString override, so it prints the upper-case name, which
     * becomes the prefix of the default rec file name.
     */
    public enum Type {
        EMPTY,
        GENERIC_TABLE,
        WORKLIST,
        TWITTER,
        WEBPAGE,
        STAT,
        MESSAGES,
        TASKS,
        TEST
    };
    
    /**
     * Data collection hooks. On this base, getData and storeData throw ClassCastException, so
     * callers must check isCollectingData first.
     */
    public boolean isCollectingData() { return false; }
    public List getData() { throw new ClassCastException(); }
    public void storeData(UpdateResult result) { throw new ClassCastException(); }
    
    public void start() {}

    /**
     * Parameter keys. toString gives the lower-case name, e.g. GROUP_POS becomes "group_pos", and
     * that string is the key getParameters writes.
     */
    public enum Properties {

        TAB,
        FORCE_FOREGROUND,
        GROUP,
        GROUP_POS,
        CAPTION,
        DASHLET_TYPE,
        VISIBLE,
        POS_X,
        POS_Y,
        SIZE_X,
        SIZE_Y,
        Z,

        FULLSCREEN;

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }
    

    
    private int tab = 0;// tab in settings list appearing in
    
    private String group;// string for groupping panels in tabs
    private int group_pos = -1; // -1 means no position specified
    private String caption;
    /**
     * Subclasses declare their own contentType field and override getContentType, so
     * setContentType changes only this field, not what they report.
     */
    private Type contentType = Type.EMPTY;
    private Coord position = new Coord(0, 0);
    /**
     * Layout position and size, kept apart from the pixel values below. A new dashlet starts at
     * 0,0 with size 1 by 1.
     */
    private Coord size = new Coord(1, 1);
    private Coord pixelSize;
    private Coord pixelPos;
    private int counterValue;
    private String recFileName; // recomendation Image file Name
    private boolean isVisible; // panel visible


    private boolean newDashlet = false; // dashlet was just added
    

    private int tileIndex; // tileIndex for placement reference 
    
    public void setTileIndex(int i) {
        tileIndex= i;
    }
    public int getTileIndex( ) {
        return tileIndex;
    }
        
    /**
     * @return the caption
     */
    public String getCaption() {
        return caption;
    }

    /**
     * @param caption the caption to set
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * @return the contentType
     */
    public Type getContentType() {
        return contentType;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(Type contentType) {
        this.contentType = contentType;
    }

    /**
     * @return the position
     */
    public Coord getPosition() {
        return position;
    }

    /**
     * @param position the position to set
     */
    public void setPosition(Coord position) {
        this.position = position;
    }

    /**
     * @return the size
     */
    public Coord getSize() {
        return size;
    }

    /**
     * @param size the size to set
     */
    public void setSize(Coord size) {
        this.size = size;
    }

    /**
     * @return the counterValue
     */
    public int getCounterValue() {
        return counterValue;
    }

    /**
     * @param counterValue the counterValue to set
     */
    public void setCounterValue(int counterValue) {
        this.counterValue = counterValue;
    }

    // replaces characters not allowed in file names with underscores
    private String clearCaption(){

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
     * @return the recFileName
     */
    public String getRecFileName() {
        // Built on the first call and cached in the field; a name given through setRecFileName
        // takes precedence. Later caption changes do not rename it. The prefix comes from this
        // class's contentType field (EMPTY unless setContentType was called), not from
        // getContentType().
        if (recFileName == null || "".equals(recFileName)){
            // Example: type STAT, stat type cpu_usage, caption "Load" gives
            // "STAT_cpu_usage_Load.rec". Other dashlets skip the stat part.
            recFileName = contentType.toString();
            if (this instanceof DashletStat ){
                recFileName += "_" + ((DashletStat)this).getStatType().toString();
            }
            recFileName += "_" + clearCaption() + ".rec";
        }
        
        return recFileName;
    }

    /**
     * @param recFileName the recFileName to set
     */
    public void setRecFileName(String recFileName) {
        this.recFileName = recFileName;
    }

    /**
     * @return the isVisible
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * @param vis the isVisible to set
     */
    public void setVisible(boolean vis) {
        this.isVisible = vis;
    }

    /**
     * @return the pixelSize
     */
    public Coord getPixelSize() {
        return pixelSize;
    }

    /**
     * @param pixelSize the pixelSize to set
     */
    public void setPixelSize(Coord pixelSize) {
        this.pixelSize = pixelSize;
    }

    /**
     * @return the pixelPos
     */
    public Coord getPixelPosition() {
        return pixelPos;
    }

    /**
     * @param pixelPos the pixelPos to set
     */
    public void setPixelPosition(Coord pixelPos) {
        this.pixelPos = pixelPos;
    }

    /**
     * @return the group
     */
    public String getGroup() {
        return group;
    }

    /**
     * @param group the group to set
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * @return the group_pos
     */
    public int getGroupPos() {
        return group_pos;
    }

    /**
     * @param group_pos the group_pos to set
     */
    public void setGroupPos(int group_pos) {
        this.group_pos = group_pos;
    }

    /**
     * Appends the base properties as text name/value pairs. A null group is written as an empty
     * string, and caption as is. position and size must be non-null; numbers become text, e.g. x 2
     * gives "2".
     */
    public void getParameters(List<DashletParameter> list)
    {
        list.add(new  DashletParameter(Properties.TAB.toString(),null, getTab() + "", null));
        list.add(new  DashletParameter(Properties.CAPTION.toString(),null, getCaption() , null));
        list.add(new  DashletParameter(Properties.GROUP_POS.toString(),null, getGroupPos() + "" , null));
        list.add(new  DashletParameter(Properties.GROUP.toString(),null, getGroup() == null ? "" : getGroup() , null));
        list.add(new  DashletParameter(Properties.VISIBLE.toString(),null, isVisible() + "" , null));
        list.add(new  DashletParameter(Properties.POS_X.toString(),null, getPosition().getX() + "", null));
        list.add(new  DashletParameter(Properties.POS_Y.toString(),null, getPosition().getY()+ "", null));
        list.add(new  DashletParameter(Properties.SIZE_X.toString(),null, getSize().getX()+ "", null));
        list.add(new  DashletParameter(Properties.SIZE_Y.toString(),null, getSize().getY()+ "", null));

    }

    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    /**
     * @return the newDashlet
     */
    public boolean isNewDashlet() {
        return newDashlet;
    }

    /**
     * @param newDashlet the newDashlet to set
     */
    public void setNewDashlet(boolean newDashlet) {
        this.newDashlet = newDashlet;
    }
}
