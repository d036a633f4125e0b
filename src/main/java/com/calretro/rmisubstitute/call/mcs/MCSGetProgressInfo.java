/*
 * Fetches progress information for mediaId from the device named by mcs. On that device the MCS
 * phonebook builds a Result. On any other device the call throws RedirectCallException naming the
 * next MEDIA_CREATOR device upward, or LocalException if there is none. getDevTypesToCall returns
 * RmiPeerType.PM.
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

import java.io.Serializable;
import java.util.Set;

public class MCSGetProgressInfo extends AbstractSingleCall<MCSGetProgressInfo.Result> implements DeviceTypeOverride
{
    private static final long serialVersionUID = 1L;
    public static final String CALLNAME = "Single.MCSGetProgressInfo";

    /**
     * A progress snapshot holding a status string, a float percent, a URL, a long size, and a
     * queue position and length. All six are set once by the constructor and read through getters.
     */
    public static class Result implements Serializable
    {
        /**
         * The arguments run status, percent, url, size, queuePosition, queueLength, so size comes
         * before the queue values even though its field and getter are listed last.
         */
        public Result(String status, float percent, String url, long size, int queuePosition, int queueLength)
        {
			this.status = status;
			this.percent = percent;
			this.url = url;
			this.size = size;
			this.queuePosition = queuePosition;
			this.queueLength = queueLength;
		}
		public String getStatus()
		{
			return status;
		}
		public float getPercent()
		{
			return percent;
		}
		public String getUrl()
		{
			return url;
		}
		public int getQueuePosition()
		{
			return queuePosition;
		}
		public int getQueueLength()
		{
			return queueLength;
		}
		public long getSize()
		{
			return size;
		}
		String status;
        float percent;
        String url;
        int queuePosition;
        int queueLength;
        long size;

        private static final long serialVersionUID = 1L;
    }

    String mediaId, mcs;

    public MCSGetProgressInfo(String mediaId, String mcs)
    {
    	this.mediaId = mediaId;
    	this.mcs = mcs;
    }

	@Override
    public Result run(RMIContext context) throws Exception
    {
		if (DOTCOMHELPER.getSelfDeviceID().equals(mcs))
		{
			return RmiSubstituteStub.getMCSPhonebook().mcsGetProgressInfo(context, mediaId);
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
