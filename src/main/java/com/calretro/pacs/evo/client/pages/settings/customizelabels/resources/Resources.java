/*
 * GWT client bundle that exposes the CustomizeLabels stylesheet as a non-strict CssResource,
 * reached through the shared INSTANCE that GWT.create builds.
 */
package com.calretro.pacs.evo.client.pages.settings.customizelabels.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface Resources extends ClientBundle
{
	public static final Resources INSTANCE = GWT.create( Resources.class );

	@Source( "CustomizeLabels.css" )
	@CssResource.NotStrict
	public CssResource cssCustomizeLabels();
}
