/*
 * Fetches the skin from the server asynchronously when the module loads, applies it, then injects
 * the button stylesheet. A failed request leaves both unapplied and reports nothing.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.reportbuttons.SkinService;
import com.calretro.pacs.modules.gwt.reportbuttons.SkinServiceAsync;
import com.calretro.pacs.modules.gwt.skin.client.SkinProvider;
import com.calretro.pacs.modules.gwt.skin.shared.Skin;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class NyUICss implements EntryPoint {
    public void onModuleLoad() {
        // GWT.create returns the generated asynchronous RPC proxy for the service interface.
        SkinServiceAsync gAsync = (SkinServiceAsync)GWT.create(SkinService.class);
        gAsync.getSkin(new AsyncCallback<Skin>() {
            public void onSuccess(Skin result) {
                SkinProvider.applySkin(result);

                // Runs only after the skin is applied, inside the success callback.
                Resources.INSTANCE.cssCssButton().ensureInjected();
            }

            public void onFailure(Throwable caught) {
            }
        });
    }
}
