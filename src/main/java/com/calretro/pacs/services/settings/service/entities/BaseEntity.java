package com.calretro.pacs.services.settings.service.entities;

/**
 * Base entity class. All entities should extend it
 * @param <T> type of the entity identifier
 */
public abstract class BaseEntity<T> {
    /**
     * Used by BaseEntityManager as the value bound to the primary key column when checking,
     * fetching or deleting a row.
     */
    public abstract T getId();
}
