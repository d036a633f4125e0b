/*
 * Carries the two flags of a retrieve action, forceLocal and forceLocalDisplayable, with the type
 * fixed to RETRIEVE. Both flags start out false.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

public class ActionRetrieveEditData extends ActionEditData {
    private static final long serialVersionUID = 1L;

    protected boolean forceLocal;
    protected boolean forceLocalDisplayable;

    /**
     * This path sets only the type and leaves listOwner, listName and editType null.
     */
    public ActionRetrieveEditData() {
        setType(ActionType.RETRIEVE);
    }

    public ActionRetrieveEditData(String listOwner, String listName) {
        super(ActionType.RETRIEVE, listOwner, listName);
    }

    public boolean isForceLocal() {
        return forceLocal;
    }

    public void setForceLocal(boolean forceLocal) {
        this.forceLocal = forceLocal;
    }

    public boolean isForceLocalDisplayable() {
        return forceLocalDisplayable;
    }

    public void setForceLocalDisplayable(boolean forceLocalDisplayable) {
        this.forceLocalDisplayable = forceLocalDisplayable;
    }

}
