/*
 * Carries the settings of a compress-data action: the chosen compression type, override rule and
 * gain rate, plus ordered maps of the available choices for the first two. The type is
 * COMPRESS_DATA whichever constructor builds it.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionCompressDataEditData extends ActionEditData {
    private static final long serialVersionUID = 1L;

    protected String compressionType;
    protected String overrideRule;
    /**
     * Boxed so that it can stay null when no rate is set, which is distinct from zero.
     */
    protected Integer gainRate;
    protected Map<String, String> compressionTypes;
    protected Map<String, String> overrideRules;

    public ActionCompressDataEditData() {
        setType(ActionType.COMPRESS_DATA);
    }

    public ActionCompressDataEditData(String listOwner, String listName) {
        super(ActionType.COMPRESS_DATA, listOwner, listName);
    }

    public String getCompressionType() {
        return compressionType;
    }

    public void setCompressionType(String compressionType) {
        this.compressionType = compressionType;
    }

    public String getOverrideRule() {
        return overrideRule;
    }

    public void setOverrideRule(String overrideRule) {
        this.overrideRule = overrideRule;
    }

    public Integer getGainRate() {
        return gainRate;
    }

    public void setGainRate(Integer gainRate) {
        this.gainRate = gainRate;
    }

    /**
     * Creates an empty insertion-ordered map on the first call and returns that same live map
     * afterwards. There is no setter, so callers fill in the choices by putting entries into it.
     */
    public Map<String, String> getCompressionTypes() {
        if (compressionTypes == null) {
            compressionTypes = new LinkedHashMap<>();
        }

        return compressionTypes;
    }

    public Map<String, String> getOverrideRules() {
        if (overrideRules == null) {
            overrideRules = new LinkedHashMap<>();
        }

        return overrideRules;
    }
}
