/*
 * Holds one coercion setup: the rules text, the CoercionMapping constant it belongs to, a
 * key-value list of string tags and a propagate flag. With only the default constructor, every
 * field is null or false until its setter runs, and the setters store values as given without
 * validation.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class DataCoercionRules implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rules;
    private CoercionMapping mapping;
    private KeyValueList<String, String> tags;
    private boolean propagate;

    public String getRules() {
        return rules;
    }
    public void setRules(String rules) {
        this.rules = rules;
    }
    public KeyValueList<String, String> getTags() {
        return tags;
    }
    public void setTags(KeyValueList<String, String> tags) {
        this.tags = tags;
    }
    public CoercionMapping getMapping() {
        return mapping;
    }
    public void setMapping(CoercionMapping mapping) {
        this.mapping = mapping;
    }

    public boolean isPropagate() {
        return propagate;
    }
    public void setPropagate(boolean propagate) {
        this.propagate = propagate;
    }
}
