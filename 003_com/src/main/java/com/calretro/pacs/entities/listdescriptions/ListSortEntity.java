/*
 * Holds one sort step of a list description: the column, the direction, its position in the sort
 * sequence, and the owning description id. `toString` yields the `direction_colid` form that
 * `ListDescription` joins into a newline-separated sort string.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.BaseEntity;

public class ListSortEntity extends BaseEntity {
    private String descid;
    private Integer order;
    private String colid;
    private String direction;

    public String getDescid() {
        return descid;
    }

    public void setDescid(String descid) {
        this.descid = descid;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getColid() {
        return colid;
    }

    public void setColid(String colid) {
        this.colid = colid;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * For example, direction "D" with colid "X" gives "D_X". `ListDescription` reads this back
     * with the first character as direction and the text from index 2 as column, so the direction
     * must be one character.
     */
    @Override
    public String toString() {
        return direction + "_" + colid;
    }
}
