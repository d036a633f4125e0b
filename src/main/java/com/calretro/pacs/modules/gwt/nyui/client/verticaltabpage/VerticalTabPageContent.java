/*
 * Turns headered content into a widget container: add, remove, clear and iteration all go to the
 * content holder inside the scroller, not to the outer layout. It also reports the scroller's
 * visible size and page position and passes resizes on to the base layout.
 */
package com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage;

import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;

public class VerticalTabPageContent extends HeaderedContent implements HasWidgets, RequiresResize{

  public VerticalTabPageContent() {
    getButtonContainer();
  }

  public Widget asWidget() {
    return base;
  }

  @Override
  public void add(Widget w) {
    contentHolder.add(w);
  }

  @Override
  public void clear() {
    contentHolder.clear();
  }

  @Override
  public Iterator<Widget> iterator() {
    return contentHolder.iterator();
  }

  @Override
  public boolean remove(Widget w) {
    return contentHolder.remove(w);
  }

  /**
   * Offset size of the scroller, the visible content area below the header, not the size of the
   * content itself.
   */
  public Coord getAvaliableContentSize() {
    return new Coord(contentScroller.getOffsetWidth(), contentScroller.getOffsetHeight());
  }

  public Coord getContentAnchorPosition() {
    return new Coord(contentScroller.getAbsoluteLeft(), contentScroller.getAbsoluteTop());
  }
  
  public boolean canNavigateAway() {
    // override me
    return true;
  }

  @Override
  public void onResize() {
    base.onResize();
  }
}
