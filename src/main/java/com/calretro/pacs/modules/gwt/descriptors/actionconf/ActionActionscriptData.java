package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * The script lines of an action, as the popup shows them.
 */
public class ActionActionscriptData extends BaseActionData {
    private static final long serialVersionUID = 1L;

    private String[] textList;

    public ActionActionscriptData() {
    }

    public ActionActionscriptData(String name, String title) {
        super(name, title);
    }

    public String[] getTextList() {
        return textList;
    }
}
