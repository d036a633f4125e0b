/*
 * Carries the settings of an edit action: a coercion string and an ordered map of tag entries,
 * with the type fixed to EDIT.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionEditEditData extends ActionEditData {
    private static final long serialVersionUID = 1L;

    protected String coercion;
    protected Map<String, String> dcrTags;

    public ActionEditEditData() {
        setType(ActionType.EDIT);
    }

    public ActionEditEditData(String listOwner, String listName) {
        super(ActionType.EDIT, listOwner, listName);
    }

    public String getCoercion() {
        return coercion;
    }

    public void setCoercion(String coercion) {
        this.coercion = coercion;
    }

    /**
     * Returns a live map, creating an empty insertion-ordered one whenever the field is null,
     * including after setDcrTags(null).
     */
    public Map<String, String> getDcrTags() {
        if (dcrTags == null) {
            dcrTags = new LinkedHashMap<>();
        }

        return dcrTags;
    }

    public void setDcrTags(Map<String, String> dcrTags) {
        this.dcrTags = dcrTags;
    }

}
