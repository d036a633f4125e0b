package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * A filter choice of the action popup, on one column.
 */
public class ActionSelectFilterData extends BaseActionData {
    private static final long serialVersionUID = 1L;

    private String colid;

    public ActionSelectFilterData() {
    }

    public ActionSelectFilterData(String name, String title) {
        super(name, title);
    }

    public String getColid() {
        return colid;
    }
}
