/*
 * Creates a media item on the device named by mcs and returns its media ID and download URL. On
 * that device the MCS phonebook does the work. On any other device, run looks up the next
 * MEDIA_CREATOR device upward toward mcs and throws RedirectCallException naming it, rather than
 * forwarding the call itself. If there is no such device, it throws LocalException.
 * getDevTypesToCall returns RmiPeerType.PM.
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
import com.calretro.rmisubstitute.param.mcs.RMIMedia;

import java.io.Serializable;
import java.util.Set;

public class MCSCreateMedia extends AbstractSingleCall<MCSCreateMedia.Result> implements DeviceTypeOverride
{
    private static final long serialVersionUID = 1L;
    public static final String CALLNAME = "Single.MCSCreateMedia";

    /**
     * A value pair set once in the constructor; only getters are offered publicly.
     */
    public static class Result implements Serializable
    {
        public Result(String mediaId, String downloadUrl)
        {
			this.mediaId = mediaId;
			this.downloadUrl = downloadUrl;
		}
		public String getMediaId()
		{
			return mediaId;
		}
		public String getDownloadUrl()
		{
			return downloadUrl;
		}
		String mediaId, downloadUrl;
        private static final long serialVersionUID = 1L;
    }

    RMIMedia media;
    String mcs;

    public MCSCreateMedia(RMIMedia media, String mcs)
    {
    	this.media = media;
    	this.mcs = mcs;
    }

	@Override
    public Result run(RMIContext context) throws Exception
    {
		// Unlike the sibling calls, equals is invoked on mcs here, so mcs must not be null or this
		// line throws NullPointerException.
		if (mcs.equals(DOTCOMHELPER.getSelfDeviceID()))
		{
			return RmiSubstituteStub.getMCSPhonebook().mcsCreateMedia(context, media);
		}
		else
		{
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
