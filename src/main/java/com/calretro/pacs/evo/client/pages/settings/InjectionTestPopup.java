/*
 * Hosts an InjectionTestView: init builds the view with this popup as parent, adds it, and reports
 * success at once, since nothing loads remotely.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.list.gui.BasePopup;

public class InjectionTestPopup extends BasePopup {

    private InjectionTestView view;

    public InjectionTestPopup() {
        addStyleName("AdminPrefsPopup");
    }

    @Override
    public String getTitleText() {
        return "Injection test popup";
    }

    @Override
    public void init() {
        view = new InjectionTestView(this);
        this.add(view);
        callbackSuccess(true);
    }
}
