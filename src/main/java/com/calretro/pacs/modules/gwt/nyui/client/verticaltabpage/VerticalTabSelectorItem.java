/*
 * One clickable selector entry holding a caption label and the page key it stands for.
 */
package com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Label;

public class VerticalTabSelectorItem<T> extends VerticalTabSelectorItemBase implements HasClickHandlers {
  
  private T type;
  private Label captionLabel;

  public VerticalTabSelectorItem(T type, String caption) {
    setType(type);
    captionLabel = new Label(caption);
    setStyleName("Item");
    add(getCaptionLabel());
  }

  public T getType() {
    return type;
  }

  public void setType(T type) {
    this.type = type;
  }

  public Label getCaptionLabel() {
    return captionLabel;
  }

  /**
   * Listens for native clicks on the item's element, so clicks on the caption count too, and the
   * event source is this item, which VerticalTabPage relies on when it casts the source.
   */
  @Override
  public HandlerRegistration addClickHandler(ClickHandler handler) {
    return addDomHandler(handler, ClickEvent.getType());
  }
}
