/*
 * Callback told which page key was chosen; the key arrives as cpageType.
 */
package com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage;

public interface PageChangedHandler<T> {

  public void onPageChanged(T cpageType);

}
