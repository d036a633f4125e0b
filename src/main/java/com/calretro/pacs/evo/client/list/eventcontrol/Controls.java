/*
 * Declares the controls that EventControl dispatches, each with three settings read when it fires:
 * whether its registrations take the fired value as their new condition, which other controls lose
 * matching registrations, and whether it removes its own. WORKLIST_NAME_CHANGE rewrites
 * conditions, while WORKLIST_NAME_DELETE purges matching WORKLIST_NAME_CHANGE registrations.
 */
package com.calretro.pacs.evo.client.list.eventcontrol;

public enum Controls {
    WORKLIST_NAME_CHANGE(true),
    WORKLIST_NAME_DELETE(false, new Controls[]{WORKLIST_NAME_CHANGE});

    private boolean hasToChangeValueOnFire;
    /**
     * Controls whose registrations are removed after this one fires; null means none are removed.
     */
    private Controls[] prev;
    private boolean selfKiller;

    Controls() {
        this(false);
    }

    Controls(boolean hasToChange) {
        this(hasToChange, null);
    }

    Controls(boolean hasToChange, Controls[] controlToDelete) {
        this(hasToChange, controlToDelete, false);
    }

    Controls(boolean hasToChange, Controls[] controlToDelete, boolean selfKiller) {
        hasToChangeValueOnFire = hasToChange;
        prev = controlToDelete;
        this.selfKiller = selfKiller;
    }

    /**
     * Get if the value condition have to be changed after fire event
     *
     * @return true if have to be changed
     */
    public boolean hasToChangeValueOnFire() {
        return hasToChangeValueOnFire;
    }

    public Controls[] getControlsToDelete() {
        return prev;
    }

    public boolean isSelfKiller() {
        return selfKiller;
    }
}
