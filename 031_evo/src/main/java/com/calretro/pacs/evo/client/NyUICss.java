package com.calretro.pacs.evo.client;

import com.calretro.pacs.common.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.common.modules.gwt.skin.client.SkinProvider;
import com.calretro.pacs.common.modules.gwt.skin.shared.Skin;
import com.calretro.pacs.common.services.rpc.client.GeneralService;
import com.calretro.pacs.common.services.rpc.client.GeneralServiceAsync;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The skin must be applied before the button CSS is injected. If the skin cannot be fetched, the
 * CSS is never injected.
 */
public class NyUICss implements EntryPoint {
    public void onModuleLoad() {
        GeneralServiceAsync gAsync = (GeneralServiceAsync)GWT.create(GeneralService.class);
        gAsync.getSkin(Window.Location.getHost(), new AsyncCallback<Skin>() {
            public void onSuccess(Skin result) {
                SkinProvider.applySkin(result);

                Resources.INSTANCE.cssCssButton().ensureInjected();
            }

            public void onFailure(Throwable caught) {
            }
        });
    }
}
