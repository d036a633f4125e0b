/*
 * Adds reheat-only settings to the shared action edit data: a cache flag, a relPri value, a
 * ReheatDeleteMode and a cold-only flag. Both constructors set the action type to REHEAT.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

public class ActionReheatEditData extends ActionEditData {
    private static final long serialVersionUID = 1L;

    protected boolean preserveCache;
    protected int relPri;
    protected ReheatDeleteMode reheatDeleteMode;
    protected boolean isColdOnly;

    /**
     * Sets the type through the setter but, unlike the two-argument form, leaves editType null,
     * because the CREATE marking happens only in the parent's three-argument constructor.
     */
    public ActionReheatEditData() {
        setType(ActionType.REHEAT);
    }

    public ActionReheatEditData(String listOwner, String listName) {
        super(ActionType.REHEAT, listOwner, listName);
    }

    public boolean isPreserveCache() {
        return preserveCache;
    }

    public void setPreserveCache(boolean preserveCache) {
        this.preserveCache = preserveCache;
    }

    public int getRelPri() {
        return relPri;
    }

    public void setRelPri(int relPri) {
        this.relPri = relPri;
    }

    public ReheatDeleteMode getReheatDeleteMode() {
        return reheatDeleteMode;
    }

    public void setReheatDeleteMode(ReheatDeleteMode reheatDeleteMode) {
        this.reheatDeleteMode = reheatDeleteMode;
    }

	public void setColdOnly(boolean coldOnly) {
		isColdOnly = coldOnly;
	}

	public boolean isColdOnly() {
		return isColdOnly;
	}
}
