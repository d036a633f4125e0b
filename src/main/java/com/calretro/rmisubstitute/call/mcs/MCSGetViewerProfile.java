/*
 * Retrieves the viewer profile of profileUser for requestingUser from the device named by pacs. On
 * that device the MCS phonebook returns a Result filled through its setters. On any other device,
 * run looks up the next MEDIA_PACS device with RmiDirection.LOCAL_ONLY and throws
 * RedirectCallException naming it, or LocalException if none is found. getDevTypesToCall returns
 * RmiPeerType.A.
 */
package com.calretro.rmisubstitute.call.mcs;

import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RedirectCallException;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.AbstractSingleCall;
import com.calretro.rmisubstitute.iface.DeviceTypeOverride;
import com.calretro.rmisubstitute.param.FileResource;
import com.calretro.rmisubstitute.param.core.RmiDirection;

import java.io.Serializable;
import java.util.Set;

public class MCSGetViewerProfile extends AbstractSingleCall<MCSGetViewerProfile.Result> implements DeviceTypeOverride
{
    private static final long serialVersionUID = 1L;
    public static final String CALLNAME = "Single.MCSGetViewerProfile";

    /**
     * A mutable holder with no explicit constructor: it is created empty, and its profile, INI
     * file resource and language are filled through setters, so each stays null until set.
     */
    public static class Result implements Serializable
    {
        public String getProfile()
		{
			return profile;
		}

		public void setProfile(String profile)
		{
			this.profile = profile;
		}

		public FileResource getIniFile()
		{
			return iniFile;
		}

		public void setIniFile(FileResource iniFile)
		{
			this.iniFile = iniFile;
		}

		public String getLanguage()
		{
			return language;
		}

		public void setLanguage(String language)
		{
			this.language = language;
		}

		String profile;
        FileResource iniFile;
        String language;

        private static final long serialVersionUID = 1L;
    }

    String pacs, profileUser, requestingUser;

    /**
     *
     * @param pacs id of the mcs to ask
     * @param profileUser user who's profile needs to be retrieved
     * @param requestingUser the app user who wants to get the profile
     */
    public MCSGetViewerProfile(String pacs, String profileUser, String requestingUser)
    {
    	this.pacs = pacs;
    	this.profileUser = profileUser;
    	this.requestingUser = requestingUser;
    }

	@Override
    public Set<RmiPeerType> getDevTypesToCall()
    {
		return RmiPeerType.A;
    }

	@Override
    public Result run(RMIContext context) throws Exception
    {
		// A null pacs never equals the self ID and falls through to the lookup branch.
		if (DOTCOMHELPER.getSelfDeviceID().equals(pacs))
		{
			return RmiSubstituteStub.getMCSPhonebook().mcsGetViewerProfile(context, profileUser, requestingUser);
		}
		else
		{
			// Unlike the other MCS calls here, which search upward for a MEDIA_CREATOR, this
			// lookup targets MEDIA_PACS with LOCAL_ONLY.
			String redir = DOTCOMHELPER.getNextToExtended(RmiPeerType.MEDIA_PACS, pacs, RmiDirection.LOCAL_ONLY);
			if (redir != null)
			{
				throw new RedirectCallException(redir);
			}
			throw new LocalException("Target device " + pacs + " could not be found in hierarchy");
		}
    }

	@Override
    public String getCallName()
    {
        return CALLNAME;
    }
}
