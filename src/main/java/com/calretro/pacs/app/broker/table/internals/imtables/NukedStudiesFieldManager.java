/*
 * Adds no members to IMFieldManager; it only gives this table's field manager its own type.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.table.IMFieldManager;

public interface NukedStudiesFieldManager extends IMFieldManager
{
}
