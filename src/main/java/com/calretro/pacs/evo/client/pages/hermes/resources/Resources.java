/*
 * Declares a GWT client bundle whose single accessor serves the common main.css stylesheet.
 */
package com.calretro.pacs.evo.client.pages.hermes.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

/**
 * A bundle holding the common CSS resource.
 */
public interface Resources extends ClientBundle {
  Resources INSTANCE = GWT.create(Resources.class);

  /**
   * NotStrict lets the stylesheet contain class names that no accessor method declares.
   */
  @Source("main.css")
  @CssResource.NotStrict
  CssResource cssCommon();
}
