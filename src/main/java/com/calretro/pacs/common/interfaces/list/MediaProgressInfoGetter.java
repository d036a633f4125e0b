package com.calretro.pacs.common.interfaces.list;

import com.calretro.pacs.modules.gwt.descriptors.mcs.MediaProgressInfo;
import com.calretro.pacs.services.usermanager.client.Session;

/**
 * Interface to unify modules which can deliver media progress information
 */
public interface MediaProgressInfoGetter {
	/**
	 * Returns progress information for the media job identified by jobGUID, within the given
	 * session.
	 */
	public MediaProgressInfo getProgressInfo(Session session, String jobGUID);
}
