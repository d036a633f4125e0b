/*
 * Exposes a GWT client bundle whose one CSS resource, read from StepForwardMultiChoice.css, is
 * compiled without strict class-name checking.
 */
package com.calretro.pacs.evo.client.forms.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface Resources extends ClientBundle
{
    Resources INSTANCE = GWT.create(Resources.class);

    @CssResource.NotStrict
    @Source("StepForwardMultiChoice.css")
    CssResource cssStepForwardMultiChoice();
}
