/*
 * Gathers the phonebook's erase information for a given collection of studies from this device and
 * from peers of the PC types. Each device contributes its own map of RmiEraseInfo.
 */
package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiEraseInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class EraseInfoCollector extends AbstractDataCollectorByPeerType<HashMap<String, RmiEraseInfo>>{

	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = CALLPREFIX+"EraseInfo";

	Collection<String> studies;

	/**
	 * The collection is kept by reference and travels with the call.
	 */
	public EraseInfoCollector( Collection<String> studies )
	{
		this.studies = studies;
	}

	@Override
	protected HashMap<String, RmiEraseInfo> runSingle( RMIContext context ) throws Exception {
		return RmiSubstituteStub.getPhonebook().collectEraseInfo( context, studies );
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}
	
	@Override
	public Set<RmiPeerType> getDevTypesToCall() {
		return RmiPeerType.PC;
	}
}
