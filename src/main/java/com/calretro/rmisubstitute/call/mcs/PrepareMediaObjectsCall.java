/*
 * Prepares media objects on the hub device. On the hub, the MCS phonebook's prepareMediaObjects
 * gets the script context, media and master. On any other device, the call passes itself to
 * invokeThere for the next peer toward hub and returns that peer's Boolean.
 */
package com.calretro.rmisubstitute.call.mcs;

import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.AbstractSingleCall;
import com.calretro.rmisubstitute.param.RmiScriptContext;
import com.calretro.rmisubstitute.param.mcs.RMIMedia;

public class PrepareMediaObjectsCall extends AbstractSingleCall<Boolean>
{
    private static final long serialVersionUID = 1L;
    public static final String CALLNAME = "Single.PrepareMediaObjects";

    RMIMedia media;
    String master, hub;
    RmiScriptContext rsc;

    public PrepareMediaObjectsCall(RmiScriptContext rsc, RMIMedia media, String master, String hub)
    {
    	this.rsc = rsc;
    	this.media = media;
    	this.master = master;
    	this.hub = hub;
    }

	@Override
    public Boolean run(RMIContext context) throws Exception
	{
		if (DOTCOMHELPER.getSelfDeviceID().equals(hub))
		{
			return RmiSubstituteStub.getMCSPhonebook().prepareMediaObjects(context, rsc, media, master);
		}
		else
		{
			// A null peer means hub is not in the known hierarchy, so a LocalException stops the
			// call rather than invoking a missing peer.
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
