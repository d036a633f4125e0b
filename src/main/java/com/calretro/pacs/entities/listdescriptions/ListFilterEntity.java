/*
 * Holds one filter row of a list description: a column id and a match value. A null `condBgid`
 * marks a plain filter; otherwise it is the position of the conditional background the filter
 * belongs to.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.BaseEntity;

public class ListFilterEntity extends BaseEntity {
    private String descid;
    private Integer condBgid;
    private String colid;
    /**
     * May hold a tagged string such as "<T>abc</T>" that `ListDescription` builds from an XML
     * condition.
     */
    private String value;

    public String getDescid() {
        return descid;
    }

    public void setDescid(String descid) {
        this.descid = descid;
    }

    public Integer getCondBgid() {
        return condBgid;
    }

    public void setCondBgid(Integer condBgid) {
        this.condBgid = condBgid;
    }

    public String getColid() {
        return colid;
    }

    public void setColid(String colid) {
        this.colid = colid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
