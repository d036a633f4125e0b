/*
 * Type for nuked-studies text-file results; declares nothing beyond Result.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.result.Result;

public interface NukedStudiesTextFileResult extends Result {
}
