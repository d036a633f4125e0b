package com.calretro.pacs.evo.client.pages.licensing.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

/**
 * Bundle for the licensing page stylesheet.
 */
public interface Resources extends ClientBundle {
  Resources INSTANCE = GWT.create(Resources.class);

  /**
   * NotStrict accepts CSS classes that have no accessor.
   */
  @Source("LicensingPage.css")
  @CssResource.NotStrict
  CssResource cssLicensingView();
}
