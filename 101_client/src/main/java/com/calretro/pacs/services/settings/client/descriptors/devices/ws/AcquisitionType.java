/*
 * Kinds of study acquisition that a web-service trigger can name, each with a display label.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices.ws;

public enum AcquisitionType {
    Order("New Order"),
    Acquire("Acquisition"),
    Import("Import"),
    Retrieve("Retrieve");

    String label;

    AcquisitionType(String label)   {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
