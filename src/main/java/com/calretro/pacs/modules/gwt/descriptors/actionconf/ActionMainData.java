package com.calretro.pacs.modules.gwt.descriptors.actionconf;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of an action: its elements in order, and an optional further part shown below them.
 */
public class ActionMainData extends BaseActionData {
    private static final long serialVersionUID = 1L;

    private List<BaseActionData> content = new ArrayList<BaseActionData>();
    private ActionMainData plus;

    public ActionMainData() {
    }

    public ActionMainData(String name) {
        super(name);
    }

    public List<BaseActionData> getContent() {
        return content;
    }

    public ActionMainData getPlus() {
        return plus;
    }

    public void addElem(BaseActionData elem) {
        content.add(elem);
    }

    public void addPlusData(ActionMainData plus) {
        this.plus = plus;
    }
}
