/*
 * Carries the settings of a copy action: a target folder, a shortcut flag, a coercion string, a
 * list of user folders and a map of tag entries, with the type fixed to COPY.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionCopyEditData extends ActionEditData {
    private static final long serialVersionUID = 1L;

    protected String targetFolder;
    protected boolean shortcut;
    protected String coercion;
    protected List<String> userFolders;
    protected Map<String, String> dcrTags;

    public ActionCopyEditData() {
        setType(ActionType.COPY);
    }

    public ActionCopyEditData(String listOwner, String listName) {
        super(ActionType.COPY, listOwner, listName);
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public boolean isShortcut() {
        return shortcut;
    }

    public void setShortcut(boolean shortcut) {
        this.shortcut = shortcut;
    }

    public String getCoercion() {
        return coercion;
    }

    public void setCoercion(String coercion) {
        this.coercion = coercion;
    }

    /**
     * Never returns null. A null field, whether at start or after setUserFolders(null), is
     * replaced by an empty list on the next call, and that list is then kept.
     */
    public List<String> getUserFolders() {
        if (userFolders == null) {
            userFolders = new ArrayList<>();
        }

        return userFolders;
    }

    public void setUserFolders(List<String> userFolders) {
        this.userFolders = userFolders;
    }

    public Map<String, String> getDcrTags() {
        if (dcrTags == null) {
            dcrTags = new LinkedHashMap<>();
        }

        return dcrTags;
    }

    /**
     * Stores the given map itself. A null here is swapped for a fresh empty ordered map at the
     * next getDcrTags call.
     */
    public void setDcrTags(Map<String, String> dcrTags) {
        this.dcrTags = dcrTags;
    }


}
