/*
 * Bundles two style sheets and ten text files for the client, handed out through accessor methods
 * on one instance that GWT generates at compile time.
 */
package com.calretro.epvweb.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.TextResource;

/**
 * Client bundle with the application's style sheets and shader sources.
 */
public interface Resources extends ClientBundle {
  /**
   * GWT.create builds the bundle implementation by deferred binding, so callers share this
   * instance instead of creating their own.
   */
  Resources INSTANCE = GWT.create(Resources.class);
  
  /**
   * NotStrict lets the sheet use class names that have no matching accessor method. The styles
   * apply only after ensureInjected() is called on the returned resource.
   */
  @Source("EPVWeb.css")
  @CssResource.NotStrict
  CssResource epvwebCss();
  
  @Source("main.css")
  @CssResource.NotStrict
  CssResource mainCss();
    
  /*
   * Shader Sources
   */
  @Source("FragmentShaderM8.txt")
  TextResource fragmentShaderM8();
  
  @Source("FragmentShaderM16.txt")
  TextResource fragmentShaderM16();

  @Source("FragmentShaderM8_IE11.txt")
  TextResource fragmentShaderM8_IE11();
  
  @Source("FragmentShaderM16_IE11.txt")
  TextResource fragmentShaderM16_IE11();
    
  @Source("FragmentShaderC24.txt")
  TextResource fragmentShaderC24();
  
  @Source("FragmentShaderA8.txt")
  TextResource fragmentShaderA8();
  
  @Source("FragmentShaderRGBA.txt")
  TextResource fragmentShaderRGBA();
  
  @Source("FragmentShaderFlat.txt")
  TextResource fragmentShaderFlat();
  
  @Source("VSFlat.txt")
  TextResource flatVertexShader();
  
  @Source("VSImage.txt")
  TextResource imageVertexShader();
  
}
