/*
 * Callback that receives each dispatched long-touch event.
 */
package com.calretro.pacs.modules.gwt.nyui.client.touch;

import com.google.gwt.event.shared.EventHandler;

public interface LongTouchHandler extends EventHandler {
  void onLongTouch(LongTouchEvent event);
}
