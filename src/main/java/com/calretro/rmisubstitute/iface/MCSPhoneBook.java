/*
 * Lists the eight media-creation operations a device serves. Each one takes the call's RMIContext
 * first and may throw any Exception. Each is keyed by a media id string or carries an RMIMedia
 * request, and most result types are nested classes of the matching call classes.
 */
package com.calretro.rmisubstitute.iface;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.call.mcs.MCSCreateMedia;
import com.calretro.rmisubstitute.call.mcs.MCSGetProgressInfo;
import com.calretro.rmisubstitute.call.mcs.MCSGetViewerProfile;
import com.calretro.rmisubstitute.call.mcs.NotifyMasterCall;
import com.calretro.rmisubstitute.call.mcs.ProgressInfoCall;
import com.calretro.rmisubstitute.param.RmiScriptContext;
import com.calretro.rmisubstitute.param.mcs.RMIMedia;

/**
 * The media creation calls a device serves, run by the media creation service's implementation.
 */
public interface MCSPhoneBook {

	Boolean prepareMediaObjects(RMIContext context, RmiScriptContext rsc, RMIMedia media, String master) throws Exception;

	Boolean deleteChildMedia(RMIContext context, String mediaId, String master) throws Exception;

	/**
	 * The result of a NotifyMasterCall is passed in here, so it has to be built before this method
	 * is called.
	 */
	Boolean notifyMaster(RMIContext context, String mediaId, String hub, NotifyMasterCall.Result result) throws Exception;

	ProgressInfoCall.Result getProgressInfo(RMIContext context, String mediaId) throws Exception;

	MCSCreateMedia.Result mcsCreateMedia(RMIContext context, RMIMedia media) throws Exception;

	MCSGetProgressInfo.Result mcsGetProgressInfo(RMIContext context, String mediaId) throws Exception;

	Boolean mcsDeleteMedia(RMIContext context, String mediaId) throws Exception;

	MCSGetViewerProfile.Result mcsGetViewerProfile(RMIContext context, String profileUser, String requestingUser) throws Exception;

}
