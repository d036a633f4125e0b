/*
 * Keeps a lazily created single registry that maps each control to its registered listeners,
 * reached only through the static methods. register appends a RegisterElem. fireControl calls
 * update on each element whose condition matches, then applies the control's settings: it may
 * rewrite conditions to the fired value, remove matching registrations of the listed controls, and
 * remove its own. Lists that become empty are dropped from the map.
 */
package com.calretro.pacs.evo.client.list.eventcontrol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventControl {

    private static EventControl eventControl;
    private Map<Controls, List<RegisterElem>> map = new HashMap<Controls, List<RegisterElem>>();


    private EventControl() {


    }

    private static EventControl getControl() {
        if (eventControl == null) {
            eventControl = new EventControl();
        }
        return eventControl;
    }

    private void registerElem(Controls control, RegisterElem elem) {
        List<RegisterElem> actList = map.get(control);
        if (actList == null) {
            map.put(control, actList = new ArrayList<RegisterElem>());
        }
        actList.add(elem);
    }

    /**
     * Removes only the first element that holds this exact listener instance (compared by
     * identity); breaking right after the removal keeps the for-each iterator from running over
     * the modified list.
     */
    private void removeElem(Controls control, Controlable process) {
        List<RegisterElem> actList = map.get(control);
        if (actList != null) {
            for (RegisterElem elem : actList) {
                if (elem.getProcess() == process) {
                    actList.remove(elem);
                    break;
                }
            }
            if (actList.size() == 0) {
                map.remove(control);
            }
            return;
        }
    }

    private void removeElem(Controls control) {
        map.remove(control);
    }

    private void removeElem(Controls control, String condition) {
        if (condition == null) {
            removeElem(control);
        }
        else {
            List<RegisterElem> actList = map.get(control);
            if (actList != null) {
                // Iterates backwards so that a removal does not shift the indexes still to be
                // visited; unlike removal by listener, every match is dropped here.
                for (int i = actList.size() - 1; i >= 0; i--) {
                    final RegisterElem elem = actList.get(i);
                    if (condition.equals(elem.getCondition())) {
                        actList.remove(elem);

                    }
                }
                if (actList.size() == 0) {
                    map.remove(control);
                }
            }
        }
    }

    private void fireControlElem(Controls control, String condition, String value) {
        List<RegisterElem> actList = map.get(control);
        if (actList != null) {
            for (RegisterElem elem : actList) {
                // A null condition on either side matches. For example, firing with "a" updates
                // elements whose condition is "a" or null and skips those with "b", while firing
                // with null updates all of them.
                if (condition != null && elem.getCondition() != null) {
                    if (!condition.equals(elem.getCondition())) {
                        continue;
                    }
                }
                elem.getProcess().update(value);
                // The condition is rewritten right after each update, so a later fire of this
                // control must pass the new value for that element to match.
                if (control.hasToChangeValueOnFire()) {
                    elem.setCondition(value);
                }
            }

            Controls[] toDelete = control.getControlsToDelete();

            if (toDelete != null) {
                for (Controls controlToDelete : toDelete) {
                    // The fired condition, which the rewrite above does not change, selects what
                    // is purged; with a null condition the listed controls lose all their
                    // registrations.
                    removeElem(controlToDelete, condition);
                }
            }

            if (control.isSelfKiller()) {
                removeElem(control, condition);
            }
        }
    }


    public static void register(Controls control, RegisterElem elem) {
        getControl().registerElem(control, elem);
    }

    public static void remove(Controls control, Controlable process) {
        getControl().removeElem(control, process);
    }

    public static void remove(Controls control) {
        getControl().removeElem(control);
    }

    public static void remove(Controls control, String condition) {
        getControl().removeElem(control, condition);
    }

    public static void fireControl(Controls control, String condition, String value) {
        getControl().fireControlElem(control, condition, value);
    }
}
