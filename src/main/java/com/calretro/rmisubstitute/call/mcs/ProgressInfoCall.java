/*
 * Reads progress for mediaId as a pair of scores from the hub device. On the hub, the MCS
 * phonebook's getProgressInfo builds the Result. On any other device, the call forwards itself
 * through invokeThere to the next peer toward hub and returns that peer's Result.
 */
package com.calretro.rmisubstitute.call.mcs;

import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.AbstractSingleCall;

import java.io.Serializable;

public class ProgressInfoCall extends AbstractSingleCall<ProgressInfoCall.Result>
{
    private static final long serialVersionUID = 1L;
    public static final String CALLNAME = "Single.ProgressInfo";

    /**
     * Two int scores set once by the constructor; nothing here relates them or checks that
     * actualScore stays within maxScore.
     */
    public static class Result implements Serializable
    {
        public Result(int maxScore, int actualScore)
        {
			this.maxScore = maxScore;
			this.actualScore = actualScore;
		}
		public int getMaxScore()
		{
			return maxScore;
		}
		public int getActualScore()
		{
			return actualScore;
		}
		int maxScore, actualScore;

        private static final long serialVersionUID = 1L;
    }

    String mediaId, hub;

    public ProgressInfoCall(String mediaId, String hub)
    {
    	this.mediaId = mediaId;
    	this.hub = hub;
    }

	@Override
    public Result run(RMIContext context) throws Exception
	{
		if (DOTCOMHELPER.getSelfDeviceID().equals(hub))
		{
			return RmiSubstituteStub.getMCSPhonebook().getProgressInfo(context, mediaId);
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
