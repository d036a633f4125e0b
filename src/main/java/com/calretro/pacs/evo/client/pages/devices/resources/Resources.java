/*
 * Declares a GWT ClientBundle that exposes DevicesPage.css as a CssResource through INSTANCE,
 * which GWT.create produces. Its rules apply only after ensureInjected is called on the resource.
 */
package com.calretro.pacs.evo.client.pages.devices.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface Resources extends ClientBundle
{
  public static final Resources INSTANCE =  GWT.create(Resources.class);

  /**
   * NotStrict allows CSS classes that have no matching accessor method, and this interface
   * declares none.
   */
  @CssResource.NotStrict
  @Source("DevicesPage.css")
  public CssResource cssDevicesPage();

}
