/*
 * Entry point that fetches the skin through the general RPC service and, once it arrives, applies
 * it and then injects the button stylesheet; if the call fails, neither happens.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.common.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.common.modules.gwt.skin.client.SkinProvider;
import com.calretro.pacs.common.modules.gwt.skin.shared.Skin;
import com.calretro.pacs.common.services.rpc.client.GeneralService;
import com.calretro.pacs.common.services.rpc.client.GeneralServiceAsync;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class NyUICss implements EntryPoint {
	@Override
	public void onModuleLoad() {		
		// The service proxy is created here with GWT.create, not taken from an App instance.
		GeneralServiceAsync generalService = GWT.create(GeneralService.class);
		generalService.getSkin(new AsyncCallback<Skin>() {
			@Override
			public void onSuccess(Skin result) {
				SkinProvider.applySkin(result);
				
				// button styles are injected only once the skin is applied
				Resources.INSTANCE.cssCssButton().ensureInjected();
			}
			
			@Override
			public void onFailure(Throwable caught) {
			}
		});
	}
}
