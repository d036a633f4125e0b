/*
 * runSingle runs on each answering device: it passes the call's context to the phonebook and
 * returns its map from a key to a task count. getCallName returns the shared collector prefix plus
 * "StatTasksInfo".
 */
package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.HashMap;

/**
 * Asks each peer for the numbers of its tasks.
 */
public final class StatTasksInfoCollector extends AbstractDataCollectorByPeerType<HashMap<String, Integer>>
{
    public static final String CALLNAME = CALLPREFIX + "StatTasksInfo";

    @Override
    protected HashMap<String, Integer> runSingle(RMIContext context) throws Exception
    {
        return RmiSubstituteStub.getPhonebook().getStatTasksInfo(context);
    }

    @Override
    public String getCallName()
    {
        return CALLNAME;
    }

    private static final long serialVersionUID = 1L;
}
