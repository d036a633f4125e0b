/*
 * Bundles style/Dashboard.css as a CssResource through GWT.create; NotStrict lets the stylesheet
 * hold class selectors without accessor methods.
 */
package com.calretro.pacs.evo.client.pages.dashboard;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface Resources extends ClientBundle
{
	static Resources INSTANCE = GWT.create(Resources.class);

        
        @CssResource.NotStrict
	@ClientBundle.Source("style/Dashboard.css")
	CssResource cssDashboard();
}
