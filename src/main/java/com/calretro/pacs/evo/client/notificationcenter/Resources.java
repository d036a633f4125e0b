/*
 * GWT client bundle that supplies the notification stylesheet, compiled in non-strict mode,
 * through one shared generated instance.
 */
package com.calretro.pacs.evo.client.notificationcenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface Resources extends ClientBundle {
	public static final Resources INSTANCE = (Resources) GWT.create(Resources.class);
	
	@Source("style/Notification.css")
	@CssResource.NotStrict
	CssResource cssNotification();
}
