/*
 * Carries the single prefetch-lite flag of a prefetch action, with the type fixed to PREFETCH
 * whichever constructor builds it. The flag starts out false.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

public class ActionPrefetchEditData extends ActionEditData {
    private static final long serialVersionUID = 1L;

    protected boolean prefetchlite;

    public ActionPrefetchEditData() {
        setType(ActionType.PREFETCH);
    }

    public ActionPrefetchEditData(String listOwner, String listName) {
        super(ActionType.PREFETCH, listOwner, listName);
    }

    public boolean isPrefetchlite() {
        return prefetchlite;
    }

    public void setPrefetchlite(boolean prefetchlite) {
        this.prefetchlite = prefetchlite;
    }
}
