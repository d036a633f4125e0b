/*
 * Contract for results that may be cut off by a limit; the defaults supply the localized
 * partial-results message and no extra message.
 */
package com.calretro.pacs.app.broker.table.internals;

import mellevex.util.LocalizedMessage;

public interface Limited {
    public boolean isComplete();
    public int getLimit();
    public boolean isPostLimit();
    public default String partialMessage(){return LocalizedMessage.getSimpleMessage("TABLE_PARTIAL_RESULTS");}
    public default String getMessage() {return null;};
}
