/*
 * runSingle is the part of the collection that runs on each answering device: it passes the call's
 * context to the phonebook and returns the nested map built there, keyed twice with Properties at
 * the leaves. getCallName returns the shared collector prefix plus "PartitionMaps".
 */
package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.HashMap;
import java.util.Properties;

/**
 * Asks each peer for its partition (disk usage) maps.
 */
public final class PartitionMapsCollector extends AbstractDataCollectorByPeerType<HashMap<String, HashMap<String, Properties>>>
{
    public static final String CALLNAME = CALLPREFIX + "PartitionMaps";

    @Override
    protected HashMap<String, HashMap<String, Properties>> runSingle(RMIContext context) throws Exception
    {
        return RmiSubstituteStub.getPhonebook().getPartitionMaps(context);
    }

    @Override
    public String getCallName()
    {
        return CALLNAME;
    }

    private static final long serialVersionUID = 1L;
}
