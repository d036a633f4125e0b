/*
 * Subtype of IMFieldManager that declares no members of its own.
 */
package com.calretro.pacs.common.interfaces.table;

public interface IMSQLFieldManager extends IMFieldManager{
}
