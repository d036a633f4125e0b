/*
 * Runs a validate collection in which each peer contributes an empty string. The collected map is
 * then passed to the phonebook's mergeValidateResult, and its return replaces the collected map as
 * the result.
 */
package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.HashMap;
import java.util.Set;

public class ValidateCollector extends AbstractDataCollectorByPeerType<String>
{
    public static final String CALLNAME = "DataCollector.Validate";

	@Override
	public Set<RmiPeerType> getDevTypesToCall()
	{
		// Overrides the parent's choice of peer types with RmiPeerType.C.
		return RmiPeerType.C;
	}

	@Override
    protected String runSingle(RMIContext context) throws Exception
    {
		return "";
    }

	@Override
	protected HashMap<String, String> doPostJob(RMIContext context, HashMap<String, String> result)
	{
		return RmiSubstituteStub.getPhonebook().mergeValidateResult(result);
	}


	@Override
	public String getCallName()
    {
        return CALLNAME;
    }

    private static final long serialVersionUID = 1L;
}
