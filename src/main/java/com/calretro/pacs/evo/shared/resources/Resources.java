/*
 * Bundles the client stylesheets as GWT CSS resources, with one accessor per file and each file
 * path given by @Source; @NotStrict relaxes GWT's strict CSS checking, so class names in a file
 * need no matching accessor methods.
 */
package com.calretro.pacs.evo.shared.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.NotStrict;

public interface Resources extends ClientBundle {
	/**
	 * GWT.create builds the bundle through deferred binding, and this single shared instance
	 * serves all callers; a stylesheet is applied only after ensureInjected() is called on its
	 * resource.
	 */
	public static final Resources INSTANCE = GWT.create(Resources.class);

	@Source("style/ColorTester.css")
	@NotStrict
	CssResource cssColorTester();

	@Source("style/control/ColorPicker.css")
	@NotStrict
	CssResource cssColorPicker();

	@Source("style/control/DatePicker.css")
	@NotStrict
	CssResource cssDatePicker();

	@Source("style/control/SimpleDataRow.css")
	@NotStrict
	CssResource cssSimpleDataRow();

	@Source("style/control/WhoomPopup.css")
	@NotStrict
	CssResource cssWhoomPopup();

	@Source("style/List.css")
	@NotStrict
	CssResource cssList();

	@Source("style/NotificationWidgets.css")
	@NotStrict
	CssResource cssNotificationWidgets();

	@Source("style/NukedStudies.css")
	@NotStrict
	CssResource cssNukedStudies();

	@Source("style/PatientFolder.css")
	@NotStrict
	CssResource cssPatientFolder();

	@Source("style/TopBar.css")
	@NotStrict
	CssResource cssTopBar();

	@Source("style/control/BackgroundTask.css")
	@NotStrict
	CssResource cssBackgroundTask();
}
