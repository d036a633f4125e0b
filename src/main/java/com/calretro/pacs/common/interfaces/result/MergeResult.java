package com.calretro.pacs.common.interfaces.result;

import com.calretro.pacs.services.usermanager.client.Session;

/**
 * A MergeResult is a kind of result which is desgined to support the OR semantics of both mearged filters.
 * It is implemented to support paging and delegatation of the most calls to the current result.
 */
public interface MergeResult  extends Result {

    /**
     * Returns -1, passes if < 0
     */
    int countAll(Session session);

    /**
     * Closes the merged results.
     */
    void close();

    /**
     * Always true returns, same for all.
     */
    boolean generateResult(Session session);

    /** Call to get the internal current result. Types supported : Worklist or FilterResult*/
    Result getCurrentResult();
}
