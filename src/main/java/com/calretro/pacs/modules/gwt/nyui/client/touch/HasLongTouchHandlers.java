/*
 * Marks a widget that lets a LongTouchHandler be registered, returning a registration that can
 * later remove it.
 */
package com.calretro.pacs.modules.gwt.nyui.client.touch;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasLongTouchHandlers extends HasHandlers {
  HandlerRegistration addTouchStartHandler(LongTouchHandler handler);
}
