/*
 * Pairs a listener with an optional condition that EventControl matches against fired conditions.
 * The condition can change because firing a value-changing control rewrites it. Each construction
 * logs the listener and its condition to the debug console.
 */
package com.calretro.pacs.evo.client.list.eventcontrol;

import com.calretro.pacs.modules.gwt.debug.client.Debug;

public class RegisterElem {
    private Controlable process;
    private String condition;


    public RegisterElem(Controlable process) {
        this(process, null);

    }

    public RegisterElem(Controlable process, String condition) {
        Debug.console("Registering autoupdate control: " + process.toString() + "//" + process.hashCode() + " - condition: " + condition);
        this.process = process;
        setCondition(condition);
    }

    public Controlable getProcess() {
        return process;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
