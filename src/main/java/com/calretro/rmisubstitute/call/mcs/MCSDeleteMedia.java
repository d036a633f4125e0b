/*
 * Deletes a media item on the device named by mcs and returns the phonebook's Boolean outcome.
 * Only that device deletes locally. Any other device asks getNextToExtended for the next
 * MEDIA_CREATOR device toward mcs and throws RedirectCallException naming it.
 */
package com.calretro.rmisubstitute.call.mcs;

import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RedirectCallException;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.AbstractSingleCall;
import com.calretro.rmisubstitute.iface.DeviceTypeOverride;
import com.calretro.rmisubstitute.param.core.RmiDirection;

import java.util.Set;

public class MCSDeleteMedia extends AbstractSingleCall<Boolean> implements DeviceTypeOverride
{
    private static final long serialVersionUID = 1L;
    public static final String CALLNAME = "Single.MCSDeleteMedia";

    String media, mcs;

    public MCSDeleteMedia(String media, String mcs)
    {
    	this.media = media;
    	this.mcs = mcs;
    }

	@Override
    public Boolean run(RMIContext context) throws Exception
    {
		if (DOTCOMHELPER.getSelfDeviceID().equals(mcs))
		{
			return RmiSubstituteStub.getMCSPhonebook().mcsDeleteMedia(context, media);
		}
		else
		{
			// A null result from the lookup (searched with RmiDirection.UP) means there is no
			// route, so a LocalException ends the call instead of a redirect.
			String redir = DOTCOMHELPER.getNextToExtended(RmiPeerType.MEDIA_CREATOR, mcs, RmiDirection.UP);
			if (redir != null)
			{
				throw new RedirectCallException(redir);
			}
			throw new LocalException("Target device " + mcs + " could not be found in hierarchy");
		}
    }

	@Override
    public String getCallName()
    {
        return CALLNAME;
    }

	@Override
    public Set<RmiPeerType> getDevTypesToCall()
    {
    	return RmiPeerType.PM;
    }
}
