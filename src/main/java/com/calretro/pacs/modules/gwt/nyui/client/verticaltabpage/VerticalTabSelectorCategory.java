/*
 * A selector group: a caption label followed by the items VerticalTabPage adds to it, typed with
 * the key of the group's first item.
 */
package com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage;

import com.google.gwt.user.client.ui.Label;

public class VerticalTabSelectorCategory<T> extends VerticalTabSelectorItemBase {

  private T type;
  private Label captionLabel;

  public VerticalTabSelectorCategory(T type, String caption) {
    setType(type);
    setStyleName("Category");
    captionLabel = new Label(caption);
    add(captionLabel);
    captionLabel.setStyleName("Label");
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

}
