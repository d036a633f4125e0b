/*
 * Base setting with a single pending flag, set in the constructor and changeable through
 * setPending; the pending contact and pending password settings extend it.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public class SettingPendingFields extends SettingType {

    private static final long serialVersionUID = 1L;
    private boolean pending;

    protected SettingPendingFields() {
    }

    public SettingPendingFields(String id, boolean pending) {
        super(id);
        this.pending = pending;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean contactPending) {
        this.pending = contactPending;
    }
}
