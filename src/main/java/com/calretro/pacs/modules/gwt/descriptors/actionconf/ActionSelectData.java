/*
 * Describes a choice element: a list of value and name pairs, a flag for multiple choice, and two
 * places for the answer, one string and one set. setSelected and setMultiSelected each leave the
 * other answer untouched. Nothing here keeps either answer in step with the flag or with the
 * option list, so a caller that switches the flag decides which answer it fills.
 */
package com.calretro.pacs.modules.gwt.descriptors.actionconf;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * A choice of the action popup: its options, and the chosen one, or the chosen ones where several may be chosen.
 */
public class ActionSelectData extends BaseActionData {
    private static final long serialVersionUID = 1L;

    private List<Option> list;
    private boolean multiple;
    private String selected;
    /**
     * Being a Set, the multiple answer holds each value once; its values are not checked against
     * the option list.
     */
    private Set<String> multiSelected;

    public ActionSelectData() {
    }

    public ActionSelectData(String name, String title) {
        super(name, title);
    }

    public List<Option> getList() {
        return list;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public Set<String> getMultiSelected() {
        return multiSelected;
    }

    public void setMultiSelected(Set<String> multiSelected) {
        this.multiSelected = multiSelected;
    }

    /**
     * One option: the value stored and the localized name shown.
     */
    public static class Option implements Serializable {
        private static final long serialVersionUID = 1L;

        private String value;
        private String localName;

        public Option() {
        }

        /**
         * Stores both strings exactly as given; either may be null.
         */
        public Option(String value, String localName) {
            this.value = value;
            this.localName = localName;
        }

        public String getValue() {
            return value;
        }

        public String getLocalName() {
            return localName;
        }
    }
}
