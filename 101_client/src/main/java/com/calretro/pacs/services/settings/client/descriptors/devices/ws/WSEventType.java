/*
 * Kinds of study event a trigger reacts to, one per TriggerEvent subclass, each with a display
 * label.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices.ws;

public enum WSEventType {
    StudyAcquisition("New Study"),
    StudyStatus("Study Status Change"),
    StudyCorrected("Correction");

    private String label;

    WSEventType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
