package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * A button of the action popup; it may open a window with the given address, name and features.
 */
public class ActionButtonData extends BaseActionData {
    private static final long serialVersionUID = 1L;

    private String altName;
    private String windowUrl;
    private String windowName;
    private String windowParams;

    public ActionButtonData() {
    }

    public ActionButtonData(String name, String title) {
        super(name, title);
    }

    public String getAltName() {
        return altName;
    }

    public String getWindowUrl() {
        return windowUrl;
    }

    public String getWindowName() {
        return windowName;
    }

    public String getWindowParams() {
        return windowParams;
    }

    public boolean hasOpenWindowParam() {
        return windowUrl != null;
    }
}
