/*
 * GWT client bundle exposing the schedule page stylesheet. NotStrict lets the CSS compile without
 * declaring accessor methods for its classes, so widgets refer to its class names as plain
 * strings.
 */
package com.calretro.pacs.evo.client.pages.schedule.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface Resources extends ClientBundle
{
    public static final Resources INSTANCE = GWT.create(Resources.class);

    @CssResource.NotStrict
    @ClientBundle.Source("ScheduleOrderPage.css")
    public CssResource cssScheduleOrderPage();

}
