/*
 * Collects per-peer user statistics by handing each peer's work to the phonebook's getStatUsers,
 * with an activity timeout fixed when the collector is built.
 */
package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.ArrayList;
import java.util.HashMap;

public final class StatUsersCollector extends AbstractDataCollectorByPeerType<HashMap<String, ArrayList<String>>>
{
    public static final String CALLNAME = "DataCollector.StatUsers";

    /**
     * Passed unchanged to getStatUsers on every peer run, so its unit is whatever getStatUsers
     * expects.
     */
    private final int m_activityTimeout;

    public StatUsersCollector(int activityTimeout)
    {
        m_activityTimeout = activityTimeout;
    }

    @Override
    protected HashMap<String, ArrayList<String>> runSingle(RMIContext context) throws Exception
    {
        return RmiSubstituteStub.getPhonebook().getStatUsers(context, m_activityTimeout);
    }

    @Override
    public String getCallName()
    {
        return CALLNAME;
    }

    private static final long serialVersionUID = 1L;
}
