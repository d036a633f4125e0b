/*
 * Contract for widgets whose look follows an Ajax request's progress.
 */
package com.calretro.pacs.modules.gwt.nyui.client.button;

public interface HasAjaxStates {
    void setAjaxState(Button.AjaxState state);
}
