/*
 * Carries an action's coercion settings to the popup as plain data: three rule texts, each paired
 * with a mapping string, two flags, a tag choice and three buttons. Nothing here parses or checks
 * the texts. Only the action's own mapping has a setter, so it is the one value a caller can write
 * back through this class.
 */
package com.calretro.pacs.modules.gwt.descriptors.actionconf;

/**
 * The coercion rules of an action: the global rules that apply before and after it, its own mapping, and the tag choice and buttons for editing it.
 */
public class ActionCoertionRulesData extends BaseActionData {
    private static final long serialVersionUID = 1L;

    /**
     * The two flags are independent; nothing here ties one to the other, so both, neither or
     * either one may be true.
     */
    private boolean action;
    private boolean global;
    private String preGlobalRules;
    private String preMapping;
    private String coercionRules;
    private String actMapping;
    private String postCoercionRules;
    private String postMapping;
    /**
     * The tag choice and the three buttons are popup elements nested inside this one; each stays
     * null unless filled from outside this class.
     */
    private ActionSelectData tags;
    private ActionButtonData bAddTag;
    private ActionButtonData bHelp;
    private ActionButtonData bSave;

    public ActionCoertionRulesData() {
    }

    public ActionCoertionRulesData(String name, String title) {
        super(name, title);
    }

    public boolean isAction() {
        return action;
    }

    public boolean isGlobal() {
        return global;
    }

    public String getPreGlobalRules() {
        return preGlobalRules;
    }

    public String getPreMapping() {
        return preMapping;
    }

    public String getCoercionRules() {
        return coercionRules;
    }

    public String getActMapping() {
        return actMapping;
    }

    /**
     * The edited mapping goes back here, while the rule texts around it keep what they held.
     */
    public void setActMapping(String actMapping) {
        this.actMapping = actMapping;
    }

    public String getPostCoercionRules() {
        return postCoercionRules;
    }

    public String getPostMapping() {
        return postMapping;
    }

    public ActionSelectData getTags() {
        return tags;
    }

    public ActionButtonData getbAddTag() {
        return bAddTag;
    }

    public ActionButtonData getbHelp() {
        return bHelp;
    }

    public ActionButtonData getbSave() {
        return bSave;
    }
}
