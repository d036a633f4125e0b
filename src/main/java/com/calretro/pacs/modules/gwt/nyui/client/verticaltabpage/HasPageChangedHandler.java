/*
 * Lets one page-changed callback be set for page keys of type T.
 */
package com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage;

public interface HasPageChangedHandler<T> {

  public void setPageChangedHandler(PageChangedHandler<T> pageChangedHandler);

}
