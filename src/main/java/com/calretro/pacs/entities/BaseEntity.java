/*
 * Empty abstract base type for the entities handled by the managers.
 */
package com.calretro.pacs.entities;

public abstract class BaseEntity
{
}
