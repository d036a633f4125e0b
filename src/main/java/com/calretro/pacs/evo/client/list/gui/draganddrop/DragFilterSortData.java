/*
 * Shared base for filter and sort drag payloads that stores the display name given at
 * construction.
 */
package com.calretro.pacs.evo.client.list.gui.draganddrop;

public abstract class DragFilterSortData extends DragData {
    private String name;

    public DragFilterSortData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
