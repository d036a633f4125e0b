/*
 * Persisted record for one sort of a list description, read and written through inherited
 * accessors keyed by ListSortEntityEnum. getSortOrderValue joins direction and column id with an
 * underscore, the line format ListDescription writes and parses.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.DVCLEntity;

import mellevex.layout.datasource.DBLDSRecord;

public class ListSortEntity extends DVCLEntity<ListSortEntityEnum> {

    public static final ListSortEntityManager MANAGER = new ListSortEntityManager();

    /**
     * Starts from a fresh record created by the shared MANAGER.
     */
    public ListSortEntity() {
        this(MANAGER.createNewRecord());
    }

    public ListSortEntity(DBLDSRecord rec) {
        super(rec);
    }

    public String getDescid() {
        return getValue(ListSortEntityEnum.descid);
    }

    public void setDescid(String val) {
        setValue(ListSortEntityEnum.descid, val);
    }

    /**
     * Position among the description's sorts, counted from 0 when ListDescription builds it.
     */
    public Integer getOrder() {
        return getIntObjValue(ListSortEntityEnum.order);
    }

    public void setOrder(Integer val) {
        setValue(ListSortEntityEnum.order, val);
    }

    public String getColid() {
        return getValue(ListSortEntityEnum.colid);
    }

    public void setColid(String val) {
        setValue(ListSortEntityEnum.colid, val);
    }

    public String getDirection() {
        return getValue(ListSortEntityEnum.direction);
    }

    public void setDirection(String val) {
        setValue(ListSortEntityEnum.direction, val);
    }

    public String getSortOrderValue() {
        return getDirection() + "_" + getColid();
    }

    @Override
    public String toString() {
        return getSortOrderValue();
    }

}
