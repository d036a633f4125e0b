/*
 * Three-way result of AccessList.getAccess for one right: allowed, restricted, or neither.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

public enum Access
{
    ALLOW,
    RESTRICT,
    DONTCARE
}
