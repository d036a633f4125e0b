/*
 * Kinds of study correction that a web-service trigger can name, each with a display label.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices.ws;

public enum CorrectionType {
    Auto("Auto-correction"),
    Late("Late-correction"),
    Manual("Manual correction");

    String label;

    CorrectionType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
