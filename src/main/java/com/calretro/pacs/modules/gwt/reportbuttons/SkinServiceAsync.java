package com.calretro.pacs.modules.gwt.reportbuttons;

import com.calretro.pacs.modules.gwt.skin.shared.Skin;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Async pair of SkinService; its method must match the synchronous signature, with the callback in
 * place of the return value.
 */
public interface SkinServiceAsync {

	/**
	 * @see com.calretro.pacs.modules.gwt.reportbuttons.SkinService
	 * @param callback the callback to handle the server returning a skin
	 */
	public void getSkin(AsyncCallback<Skin> callback);

}
