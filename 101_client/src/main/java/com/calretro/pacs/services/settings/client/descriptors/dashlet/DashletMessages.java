/*
 * Describes a messages dashlet that refreshes on a timer and keeps a history length (25 by
 * default) and an expiration (90 by default). It reports that it collects data, and it stamps the
 * time of the last message with the current time on the first read. getParameters lists the common
 * layout entries followed by refresh time, expiration and history length.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import com.calretro.pacs.services.settings.client.descriptors.dashlet.editor.DashletParameter;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

// this dashlet has refresh capabilities
public class DashletMessages extends DashletBaseRefresh implements Serializable {

    /**
     * Shadows the base field, so getContentType returns MESSAGES whatever setContentType stored.
     */
    private Type contentType = Type.MESSAGES;
    private Date lastMsgDate;

    /**
     * Because toString lowercases, names shared with DashletBase.Properties, such as CAPTION,
     * yield the same key caption; TAB and GROUP are absent here, so getParameters takes those keys
     * from the base enum.
     */
    public enum Properties {

        HISTORY_LENGTH,
        EXPIRATION,
        CAPTION,
        REFRESH_TIME,
        DASHLET_TYPE,
        VISIBLE,
        POS_X,
        POS_Y,
        SIZE_X,
        SIZE_Y,
        Z;

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }

    @Override
    public boolean isCollectingData() {
        return true;
    }

    public static Type getType() {
        return Type.MESSAGES;
    }

    public Date getLastMsgDate() {
        // The first call fixes the date to the current time, and later calls return that same
        // object, since nothing in this class resets it.
        if (lastMsgDate == null) {
            lastMsgDate = new Date();
        }
        return lastMsgDate;
    }

    /**
     *
     * @return the contentType
     */
    @Override
    public Type getContentType() {
        return contentType;
    }

    /* @return the historyLength
     */
    public int getHistoryLength() {
        return historyLength;
    }

    public void setHistoryLength(int historyLength) {
        this.historyLength = historyLength;
    }

    /* @return the expiration
     */
    public int getExpiration() {
        return expiration;
    }

    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }
    /**
     * Both defaults hold until the setters run and reach the editor as decimal strings, for
     * example 25 and 90.
     */
    private int historyLength = 25;
    private int expiration = 90;

    @Override
    public void getParameters(List<DashletParameter> list) {
        list.add(new DashletParameter(DashletBase.Properties.TAB.toString(), null, getTab() + "", null));
        list.add(new DashletParameter(Properties.CAPTION.toString(), null, getCaption(), null));
        list.add(new DashletParameter(DashletBase.Properties.GROUP_POS.toString(), null, getGroupPos() + "", null));
        list.add(new DashletParameter(DashletBase.Properties.GROUP.toString(), null, getGroup() == null ? "" : getGroup(), null));
        list.add(new DashletParameter(Properties.VISIBLE.toString(), null, isVisible() + "", null));
        list.add(new DashletParameter(Properties.POS_X.toString(), null, getPosition().getX() + "", null));
        list.add(new DashletParameter(Properties.POS_Y.toString(), null, getPosition().getY() + "", null));
        list.add(new DashletParameter(Properties.SIZE_X.toString(), null, getSize().getX() + "", null));
        list.add(new DashletParameter(Properties.SIZE_Y.toString(), null, getSize().getY() + "", null));
        list.add(new DashletParameter(Properties.REFRESH_TIME.toString(), null, getRefreshTime() + "", null));
        list.add(new DashletParameter(Properties.EXPIRATION.toString(), null, expiration + "", null));
        list.add(new DashletParameter(Properties.HISTORY_LENGTH.toString(), null, historyLength + "", null));

    }
}
