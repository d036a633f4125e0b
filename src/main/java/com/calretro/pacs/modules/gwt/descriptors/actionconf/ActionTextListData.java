/*
 * Holds a list of lines plus the inherited name and title; the list has no setter here, so it
 * stays null unless filled elsewhere.
 */
package com.calretro.pacs.modules.gwt.descriptors.actionconf;

import java.util.List;

/**
 * Lines of text the action popup shows.
 */
public class ActionTextListData extends BaseActionData {
    private static final long serialVersionUID = 1L;

    private List<String> list;

    public ActionTextListData() {
    }

    public ActionTextListData(String name, String title) {
        super(name, title);
    }

    public List<String> getList() {
        return list;
    }
}
