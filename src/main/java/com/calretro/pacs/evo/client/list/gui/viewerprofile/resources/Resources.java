/*
 * Declares a GWT client bundle whose single shared instance, made by GWT.create, exposes
 * ViewerProfile.css as a non-strict CSS resource.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface Resources extends ClientBundle {
    Resources INSTANCE = GWT.create(Resources.class);

    @Source("ViewerProfile.css")
    @CssResource.NotStrict
    CssResource cssViewerProfile();
}
