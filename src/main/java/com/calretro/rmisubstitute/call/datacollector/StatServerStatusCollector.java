/*
 * runSingle runs on each answering device: it passes the call's context to the phonebook and
 * returns its map from a key to an array of status strings. getCallName returns the shared
 * collector prefix plus "StatServerStatus".
 */
package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.HashMap;

/**
 * Asks each peer for the status of its servers.
 */
public final class StatServerStatusCollector extends AbstractDataCollectorByPeerType<HashMap<String, String[]>>
{
    public static final String CALLNAME = CALLPREFIX + "StatServerStatus";

    @Override
    protected HashMap<String, String[]> runSingle(RMIContext context) throws Exception
    {
        return RmiSubstituteStub.getPhonebook().getStatServerStatus(context);
    }

    @Override
    public String getCallName()
    {
        return CALLNAME;
    }

    private static final long serialVersionUID = 1L;
}
