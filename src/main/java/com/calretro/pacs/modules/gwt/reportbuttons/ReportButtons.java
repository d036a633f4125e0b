/*
 * GWT module entry point that asks the server for the configured skin over asynchronous RPC, then
 * applies it and injects the button stylesheet once the reply arrives.
 */
package com.calretro.pacs.modules.gwt.reportbuttons;

import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.skin.client.SkinProvider;
import com.calretro.pacs.modules.gwt.skin.shared.Skin;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class ReportButtons implements EntryPoint
{

	@Override
	public void onModuleLoad() {
		SkinServiceAsync skinService = GWT.create(SkinService.class);
		skinService.getSkin(new AsyncCallback<Skin>() {

			@Override
			public void onSuccess(Skin result) {
				// The skin is applied before the button CSS is injected. On failure neither
				// happens.
				SkinProvider.applySkin(result);
				Resources.INSTANCE.cssCssButton().ensureInjected();
			}

			@Override
			public void onFailure(Throwable caught) {
			}
		});
	}

}
