/*
 * Entity that carries a key of type T, returned by getId.
 */
package com.calretro.pacs.entities;

public abstract class BaseEntityId<T> extends BaseEntity
{
    public abstract T getId();
}
