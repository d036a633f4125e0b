/*
 * Contract for results whose rows can be expanded into several single-row results by expand mode,
 * reporting whether expansion happened and how many rows it produced.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.SingleRowResult;

public interface ExpandableResult {
    Result.ExpandMode getExpMode();
    public boolean isExpanded();
    public Result.ExpandMode[] getExpandModes();
    public SingleRowResult[] expandRow(boolean bCompleteResult, ListDescriptor listDescriptor);
    public int getExpandedRowCount();
}
