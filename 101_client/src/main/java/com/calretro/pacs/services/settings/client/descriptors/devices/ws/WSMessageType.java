/*
 * Kinds of outbound web-service message, each with a display label equal to its name.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices.ws;

public enum WSMessageType {
    Order("Order"),
    Report("Report");
    
    private String label;

    WSMessageType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
