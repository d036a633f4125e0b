/*
 * Reports an OK or ERROR result, together with the media and hub IDs, to the master device. On the
 * master, the MCS phonebook's notifyMaster receives them. On any other device, the call hands
 * itself to invokeThere for the next peer toward master and returns that Boolean.
 */
package com.calretro.rmisubstitute.call.mcs;

import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.AbstractSingleCall;

public class NotifyMasterCall extends AbstractSingleCall<Boolean>
{
    private static final long serialVersionUID = 1L;
    public static final String CALLNAME = "Single.NotifyMaster";

    /**
     * Only two outcomes exist, and the chosen value is passed unchanged to notifyMaster.
     */
    public enum Result {OK, ERROR};

    String media, master, hub;
    Result result;

    public NotifyMasterCall(String media, String master, String hub, Result result)
    {
    	this.media = media;
    	this.master = master;
    	this.hub = hub;
    	this.result = result;
    }

	@Override
    public Boolean run(RMIContext context) throws Exception
	{
		if (DOTCOMHELPER.getSelfDeviceID().equals(master))
		{
			return RmiSubstituteStub.getMCSPhonebook().notifyMaster(context, media, hub, result);
		}
		else
		{
			String peer = DOTCOMHELPER.getServerNameTowards(master);
			if (peer == null)
			{
				throw new LocalException("Target device " + master + " could not be found in hierarchy");
			}
			return RMISubstituteCore.invokeThere(context, peer, this);
		}
    }

	@Override
	public String getCallName()
    {
        return CALLNAME;
    }
}
