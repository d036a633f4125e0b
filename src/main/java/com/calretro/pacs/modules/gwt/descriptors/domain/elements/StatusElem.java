/*
 * Collects the status choices for orders and for studies, each as an ordered list of value and
 * label pairs, with a heading label per group that defaults to "Order" and "Study". Both lists
 * exist from construction and have no setters, so callers append through the add methods or the
 * returned lists.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain.elements;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class StatusElem implements Serializable {
    KeyValueList<String, String> orderStatusList = new KeyValueList<>();
    KeyValueList<String, String> studyStatusList = new KeyValueList<>();
    String orderGroupLabel = "Order";
    String studyGroupLabel = "Study";
    private static final long serialVersionUID = 1L;

    public StatusElem() {
    }

    public String getOrderGroupLabel() {
        return orderGroupLabel;
    }

    public void setOrderGroupLabel(String orderGroupLabel) {
        this.orderGroupLabel = orderGroupLabel;
    }

    public String getStudyGroupLabel() {
        return studyGroupLabel;
    }

    public void setStudyGroupLabel(String studyGroupLabel) {
        this.studyGroupLabel = studyGroupLabel;
    }

    public KeyValueList<String, String> getOrderStatusList() {
        return orderStatusList;
    }

    public KeyValueList<String, String> getStudyStatusList() {
        return studyStatusList;
    }

    /**
     * The value is stored as the key and the label as its paired value.
     */
    public void addOrderStatus(String value, String label) {
        orderStatusList.add(value, label);
    }

    public void addStudyStatus(String value, String label) {
        studyStatusList.add(value, label);
    }
}
