package com.calretro.pacs.modules.gwt.reportbuttons;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.NoLoginRequired;
import com.calretro.pacs.modules.gwt.skin.shared.Skin;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * Served at the "skin" path relative to the module base.
 */
@RemoteServiceRelativePath("skin")
public interface SkinService extends RemoteService {

    /**
	 * Get the configured skin
	 *
	 * @return skin
     * @throws EPException if the server throws exception
	 */
    @NoLoginRequired
	public Skin getSkin () throws EPException;
}
