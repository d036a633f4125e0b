/*
 * Merges several sub-results and respects the limit of each one. The merge counts as complete only
 * when every sub-result that implements Limited is complete. getMinIndex picks the sub-result
 * whose current row comes next, and returns -1 to stop merging once an incomplete limited
 * sub-result has run out of fetched rows. The merge has no limit of its own and is never
 * post-limited. m_results and m_validResults are inherited and are read in parallel by index.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;

public class LimitedMergeResult extends IMMergeResultImpl
    implements Limited
{
    public LimitedMergeResult (final Result[] results, final FieldManager fm, 
                               final TableParams tp, final String[] requiredFields)
    {
        super (results, fm, tp, requiredFields);
    }
    
    /**
     * A Merge of Limited Result is complete if all its Limited Result are complete....
     */
    public boolean isComplete ()
    {
        // A null array counts as complete. Null entries and entries that are not Limited are
        // skipped, so only a Limited sub-result can make the merge incomplete.
        if (m_results == null)
        {
            DEBUG("LimitedMergeResult::isComplete() results array is null -> true");
            return true;
        }
        for (int i = 0; i < m_results.length; i++)
        {
            if (m_results [i] != null)
            {
                DEBUG("LimitedMergeResult::isComplete() Checking result #" + i + " " + m_results [i].getClass ().getName ());
                if (m_results [i] instanceof Limited)
                {
                    if (!((Limited) m_results [i]).isComplete ())
                    {
                        return false;
                    }
                }
            }
        }
        DEBUG("LimitedMergeResult::isComplete() returns true");
        return true;
    }
    
    /**
     * -1 means the merge itself carries no limit.
     */
    public int getLimit ()
    {
        return -1;
    }
    
    /**
     * Returns the index of the valid sub-result whose current row sorts first, or -1 when no entry
     * is valid or when merging must stop. Only entries before the first valid one are checked for
     * the stop case. Example: A is invalid and complete, B is valid, and C is valid with
     * compare(B, C) > 0 and not equal; the first loop gives 1 and the second gives 2.
     */
    protected int getMinIndex(final Session session)
    {
    	DEBUG("getMinIndex()");
        int ndx = -1;
        int i = 0;
        for (i = 0; i < m_results.length; i++)
        {
            DEBUG("validResult[" + i + "] = " + m_validResults [i]);
            if (!m_validResults [i])
            {
                if ((m_results[i] instanceof Limited) && (!((Limited) m_results[i]).isComplete()))
                {
                    /**
                     * The limited subresult is not complete, but it has no more valid rows ==> the fetched part
                     * of this subresult has been fully processed, so merging stops here.
                     */
                    DEBUG("Non complete result (" + i + ") has been fully processed: stop");
                    return -1;
                }
            }
            else
            {
                ndx = i;
                break;
            }
        }
        DEBUG("ndx: " + ndx);
        // With no candidate, or a candidate in the last slot, there is nothing left to compare.
        if ((ndx == -1) || (ndx + 1 == m_results.length))
        {
        	DEBUG("END getMinIndex (middle)" + ndx);
            return ndx;
        }
        for (i = ndx + 1; i < m_results.length; i++)
        {
            DEBUG("compare " + ndx + " <==> " + i + " (" + this.m_validResults [i] + ")");
            // The candidate is replaced only when it sorts strictly after a valid later row that
            // isEqual does not treat as the same. On ties the lower index wins.
            if ((m_validResults [i]) && (compare(m_results [ndx], m_results [i]) > 0))
            {
                if (isEqual(session, m_results [ndx], m_results [i]) == false)
                {
                    ndx = i;
                }
            }
        }
        DEBUG("END getMinIndex " + ndx);
        return ndx;
    }
    
    public boolean isPostLimit ()
    {
        return false;
    }
}
