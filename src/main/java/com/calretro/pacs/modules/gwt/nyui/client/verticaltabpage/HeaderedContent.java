/*
 * Builds a layout widget with a fixed 80 px header strip, holding a caption label and a button
 * container, above a scrolling content area. The constructor wires the widget tree once: the
 * header is pinned to the top at full width, and the scroller wraps contentHolder, where
 * subclasses place their content. Callers set the header text with setCaption, add controls to the
 * button container, and can reset scrolling with scrollToTop.
 */
package com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage;

import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.nyui.client.FlowResizePanel;
import com.calretro.pacs.modules.gwt.nyui.client.scroller.Scroller;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;

public class HeaderedContent extends Composite {
  private static final DebugLogEnum debugLogger = DebugLogEnum.HeaderedContent;
  
  protected final int CONTENT_HEADER_HEIGHT = 80;
  /**
   * Works out to 160 px, two header heights stacked.
   */
  protected final int CONTENT_SECOND_HEADER_HEIGHT = CONTENT_HEADER_HEIGHT + 80;
  protected final LayoutPanel base = new LayoutPanel();
  protected final FlowResizePanel contentHolder = new FlowResizePanel();
  protected final FlowPanel headerContainer;
  protected final Scroller contentScroller = new Scroller();
  protected final Label headerLabel;
  protected final FlowPanel buttonContainer;

  public HeaderedContent() {
    this(true);
  }
  
  /**
   * When absolute is false, the scroller is added to the layout panel without any top, bottom,
   * left or right constraints from this constructor.
   */
  public HeaderedContent(boolean absolute) {
    debugLogger.console("scroller: " + contentScroller.hashCode());
    headerContainer = new FlowPanel();
    buttonContainer = new FlowPanel();
    headerLabel = new Label();

    base.setStyleName("Content");

    headerLabel.setStyleName("Caption");
    headerContainer.add(headerLabel);
    headerContainer.setStyleName("ContentHeader");
    buttonContainer.setStyleName("Buttons");
    // The button container sits inside the header after the caption, so buttons share the 80 px
    // strip with it.
    headerContainer.add(buttonContainer);

    contentScroller.setWidget(contentHolder);
    contentScroller.addStyleName("ContentScroller");

    base.add(headerContainer);
    base.add(contentScroller);

    base.setWidgetLeftRight(headerContainer, 0, Style.Unit.PX, 0, Style.Unit.PX);
    base.setWidgetTopHeight(headerContainer, 0, Style.Unit.PX, CONTENT_HEADER_HEIGHT, Style.Unit.PX);

    if (absolute) {
      base.setWidgetTopBottom(contentScroller, CONTENT_HEADER_HEIGHT, Style.Unit.PX, 0, Style.Unit.PX);
      base.setWidgetLeftRight(contentScroller, 0, Style.Unit.PX, 0, Style.Unit.PX);
    }

    initWidget(base);
  }

  public void setCaption(String caption) {
    headerLabel.setText(caption);
  }

  public FlowPanel getButtonContainer() {
    return buttonContainer;
  }

  public void scrollToTop(){ 
	  contentScroller.scrollToTop();
  }
}
