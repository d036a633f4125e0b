package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.HashSet;

/**
 * Asks each peer for the devices the session user may forward studies to from there.
 */
public final class ForwardDevCollector extends AbstractDataCollectorByPeerType<HashSet<String>>
{
    public static final String CALLNAME = CALLPREFIX + "ForwardDevCollector";

    @Override
    protected HashSet<String> runSingle(RMIContext context) throws Exception
    {
        return RmiSubstituteStub.getPhonebook().forwardDevCollector(context);
    }

    @Override
    public String getCallName()
    {
        return CALLNAME;
    }

    private static final long serialVersionUID = 1L;
}
