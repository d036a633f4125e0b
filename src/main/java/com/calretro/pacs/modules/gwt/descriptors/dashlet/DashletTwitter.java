/*
 * Dashlet holding a script and a URL as plain strings, with its content type fixed to TWITTER by
 * the constructor. Both strings stay null until set.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;

/**
 * Dashlet embedding a twitter script.
 */
public class DashletTwitter extends DashletBase implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Property keys of this dashlet; toString gives the lowercase name, so SIZE_X prints as
     * size_x.
     */
    public enum Properties {
        CAPTION,
        DASHLET_TYPE,
        VISIBLE,
        POS_X,
        POS_Y,
        SIZE_X,
        SIZE_Y,
        Z,
        SCRIPT;

        public String toString() {
            return super.toString().toLowerCase();
        }
    }

    private String script;
    private String url;

    public DashletTwitter() {
        super(DashletTypeEnum.TWITTER);
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
