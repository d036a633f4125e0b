/*
 * Bundles one stylesheet, RepoVisualizer.css, for GWT client code, reached through a single shared
 * generated instance.
 */
package com.calretro.pacs.evo.client.pages.settings.repoHandler.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface Resources extends ClientBundle{
  /**
   * GWT.create builds the bundle implementation when the GWT client is compiled.
   */
  public static Resources INSTANCE = GWT.create(Resources.class);
  
  /**
   * NotStrict is needed because the plain CssResource type declares no class-name accessors, which
   * strict mode would reject.
   */
  @Source("RepoVisualizer.css")
  @CssResource.NotStrict
  CssResource cssRepoVisualizer();
}
