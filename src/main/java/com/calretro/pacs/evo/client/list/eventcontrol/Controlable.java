package com.calretro.pacs.evo.client.list.eventcontrol;

/**
 * Receives the value sent when a registered control fires.
 */
public interface Controlable {
    /**
     * Notify, when object are changed or fired
     *
     * @param newValue the value passed with the fired control
     */
    void update(String newValue);
}
