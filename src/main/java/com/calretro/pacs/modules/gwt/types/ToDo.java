/*
 * Tasks that can be requested, each flagged for whether it needs confirmation and whether it
 * starts switched on.
 */
package com.calretro.pacs.modules.gwt.types;

public enum ToDo {
    /**
     * MULTIHUBCLEANUP alone needs confirmation without being on by default; in every other task
     * the two flags are equal.
     */
    STORESCPRESTART(true, true), CHANGECOERCION(false, false), TASKDRESTART(true, true), RECOLLECTDOTCOM(false,
            false), MULTIHUBCLEANUP(true,
                    false), GENERATEDEVICERESOURCES(false, false), GENORIGINMAP(false, false), REPLICARESTART(true, true);

    boolean needConfirm;
    boolean defaultOn;

    ToDo(boolean needConfirm, boolean defaultOn) {
        this.needConfirm = needConfirm;
        this.defaultOn = defaultOn;
    }

    public boolean isConfirmNeeded() {
        return needConfirm;
    }

    public boolean isDefaultOn() {
        return defaultOn;
    }
}
