package com.calretro.pacs.entities;

import mellevex.layout.datasource.DBLDSRecord;

/**
 * This is used for controlling and manipulation of
 * {@link DVCLEntity} objects, NOT DVCL objects themselves
 *
 * @param <T> The enum that implements {@link DVCLEntityEnum} interface
 */
public class DVCLEntityManager<T extends Enum<T> & DVCLEntityEnum> extends DVCLEntityManagerSingleStrId<T, DVCLEntity<T>> {

    public DVCLEntityManager(Class<T> clazz) {
        super(clazz);
    }

    /**
     * Entities of this manager are plain DVCLEntity wrappers around the record, with no extra
     * behaviour.
     */
    @Override
    public DVCLEntity<T> createNewEntity(DBLDSRecord rec) {
        return new DVCLEntity<>(rec);
    }

}
