/*
 * Defines a DOM touch event named LONGTOUCH whose single shared type object routes each fired
 * instance to LongTouchHandler.onLongTouch.
 */
package com.calretro.pacs.modules.gwt.nyui.client.touch;

import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.TouchEvent;

public class LongTouchEvent extends TouchEvent<LongTouchHandler> {
  /**
   * The prototype instance given here is what the DOM event system uses to dispatch native events
   * of this name.
   */
  private static final DomEvent.Type<LongTouchHandler> TYPE = new DomEvent.Type<LongTouchHandler>("LONGTOUCH", new LongTouchEvent());

  public static DomEvent.Type<LongTouchHandler> getType() {
    return TYPE;
  }

  protected LongTouchEvent() {
  }

  @Override
  public final DomEvent.Type<LongTouchHandler> getAssociatedType() {
    return TYPE;
  }

  @Override
  protected void dispatch(LongTouchHandler handler) {
    handler.onLongTouch(this);
  }
}
