package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.rmisubstitute.RMIContext;

/**
 * Collects the device ids of the peers, keyed by the peer that answered.
 */
public final class DotcomIDsCollector extends AbstractDataCollectorByPeerType<String>
{
    public static final String CALLNAME = CALLPREFIX + "DotcomIDs";

    @Override
    protected String runSingle(RMIContext context) throws Exception
    {
        return getSelfId();
    }

    @Override
    public String getCallName()
    {
        return CALLNAME;
    }

    private static final long serialVersionUID = 1L;
}
