/*
 * Deletes a child media item on the hub device. On the hub it deletes through the MCS phonebook;
 * on any other device it hands this call object to invokeThere for the peer on the route toward
 * the hub and returns that Boolean.
 */
package com.calretro.rmisubstitute.call.mcs;

import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.AbstractSingleCall;

public class DeleteChildMediaCall extends AbstractSingleCall<Boolean>
{
    private static final long serialVersionUID = 1L;
    public static final String CALLNAME = "Single.DeleteChildMedia";

    String media, master, hub;

    public DeleteChildMediaCall(String media, String master, String hub)
    {
    	this.media = media;
    	this.master = master;
    	this.hub = hub;
    }

	@Override
    public Boolean run(RMIContext context) throws Exception
	{
		// Calling equals on the self ID means a null hub simply fails the match instead of
		// throwing here.
		if (DOTCOMHELPER.getSelfDeviceID().equals(hub))
		{
			return RmiSubstituteStub.getMCSPhonebook().deleteChildMedia(context, media, master);
		}
		else
		{
			String peer = DOTCOMHELPER.getServerNameTowards(hub);
			if (peer == null)
			{
				throw new LocalException("Target device " + hub + " could not be found in hierarchy");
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
