package com.calretro.pacs.modules.gwt.descriptors.actionconf;

import java.io.Serializable;

/**
 * Base of the data each widget of the action configuration popup shows and sends back: the
 * element's name, and its type, id and title.
 */
public class BaseActionData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private String id;
    private String title;

    public BaseActionData() {
    }

    public BaseActionData(String name) {
        this.name = name;
    }

    public BaseActionData(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The element type as the action configuration names it; null where it is not given.
     */
    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
