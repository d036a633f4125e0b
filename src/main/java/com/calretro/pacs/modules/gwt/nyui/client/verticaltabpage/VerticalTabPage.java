/*
 * Builds a two-column tabbed page: a scrolling selector list 250 px wide on the left and a content
 * area to its right, both below a 48 px header band. Until setStructure is called a wait panel
 * fills that area; setStructure swaps it for selector items built from key and caption pairs,
 * grouping keys that report a category. Selecting an item marks it Active and empties the right
 * side, so the page must be added through setContentWidget afterwards.
 */
package com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.client.scroller.Scroller;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

public class VerticalTabPage<T> extends LayoutPanel implements HasPageChangedHandler<T>,
    RequiresResize {
  private FlowPanel selectorLeft;
  private LayoutPanel rightSide;
  private Scroller scroller;
  private Label topLabel;
  private WaitPanel waitPanel;
  /**
   * Maps each page key to its selector item; filled by setStructure and read by setContent.
   */
  private Map<T, VerticalTabSelectorItem<T>> structure;
  private PageChangedHandler<T> pageChangedHandler = null;

  private VerticalTabSelectorItem<T> currentItem;

  public VerticalTabPage(String caption) {
    Resources.INSTANCE.cssVerticalTabPage().ensureInjected();
    topLabel = new Label(caption);
    scroller = new Scroller();
    selectorLeft = new FlowPanel();
    rightSide = new LayoutPanel();
    rightSide.setStyleName("RightSide");

    setStyleName("VerticalTabPage");
    scroller.addStyleName("Selector");
    topLabel.setStyleName("Header");

    if (caption == null) {
      topLabel.setVisible(false);
      add(topLabel);
      setWidgetTopHeight(topLabel, 0, Style.Unit.PX, VerticalTabPageConstants.HEADER_HEIGHT, Style.Unit.PX);
      setWidgetLeftRight(topLabel, 0, Style.Unit.PX, 0, Style.Unit.PX);
    }

    add(waitPanel = new WaitPanel());
    setWidgetTopBottom(waitPanel, VerticalTabPageConstants.HEADER_HEIGHT, Style.Unit.PX, 0, Style.Unit.PX);
    setWidgetLeftRight(waitPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);

    scroller.setWidget(selectorLeft);
  }

  /**
   * Each entry's key becomes the item's type and its value the caption; with repeated keys each
   * gets an item, but the map keeps only the last one.
   */
  public void setStructure(KeyValueList<T, String> settings) {
    remove(waitPanel);

    Map<String, VerticalTabSelectorCategory<T>> categoryMap = new HashMap<String, VerticalTabSelectorCategory<T>>();
    structure = new HashMap<T, VerticalTabSelectorItem<T>>();
    for (int i = 0; i < settings.size(); i++) {
      VerticalTabSelectorItem<T> item = new VerticalTabSelectorItem<T>(settings.getEntry(i)
          .getKey(), settings.getEntry(i).getValue());
      item.addClickHandler(itemClickHandler);
      structure.put(item.getType(), item);
      // The first key of a category creates the group, typed with that key, at that point in the
      // list, so later keys of the same category join it even with other items between. Example: A
      // (cat X), B (none), C (cat X) yield group X holding A and C, then B.
      if (settings.getEntry(i).getKey() instanceof HasCategories) {
        String categoryName = ((HasCategories) settings.getEntry(i).getKey()).getCategory();
        if (categoryName != null) {
          VerticalTabSelectorCategory<T> category = categoryMap.get(categoryName);
          if (category == null) {
            category = new VerticalTabSelectorCategory<T>(settings.getEntry(i).getKey(), categoryName);
            categoryMap.put(categoryName, category);
            selectorLeft.add(category);
          }
          category.add(item);
        } else {
          selectorLeft.add(item);
        }
      } else {
        selectorLeft.add(item);
      }
    }

    add(scroller);
    add(rightSide);

    setWidgetTopBottom(scroller, VerticalTabPageConstants.HEADER_HEIGHT, Style.Unit.PX, 0, Style.Unit.PX);
    setWidgetLeftWidth(scroller, 0, Style.Unit.PX, VerticalTabPageConstants.SELECTOR_WIDTH, Style.Unit.PX);

    setWidgetLeftRight(rightSide, VerticalTabPageConstants.SELECTOR_WIDTH, Style.Unit.PX, 0, Style.Unit.PX);
    setWidgetTopBottom(rightSide, VerticalTabPageConstants.HEADER_HEIGHT, Style.Unit.PX, 0, Style.Unit.PX);

    // Forcing layout makes the column constraints just set take effect before the first item is
    // selected.
    forceLayout();

    trySetContent((VerticalTabSelectorItem<T>) selectorLeft.getWidget(0));
  }

  private void updateSelection() {
    if (currentItem == null) {
      return;
    }
    clearSelections();
    Widget parent = currentItem.getParent();
    if (parent instanceof VerticalTabSelectorCategory) {
      parent = parent.getParent();
    }
    currentItem.addStyleName("Active");
  }

  /**
   * Records the item, moves the Active style to it and empties the right side; the new page is not
   * added here.
   */
  public void trySetContent(VerticalTabSelectorItem<T> selectedItem) {
    currentItem = selectedItem;
    updateSelection();
    rightSide.clear();
  }

  /**
   * An unknown key falls back to whichever entry the HashMap iterator yields first, which need not
   * be the first key given to setStructure. Layout is forced again once the current event's code
   * has finished.
   */
  public void setContent(T selectedItem) {
    if (structure.isEmpty()) {
      return;
    }
    VerticalTabSelectorItem<T> item = structure.get(selectedItem);
    if (item == null) {
      item = structure.entrySet().iterator().next().getValue();
    }
    trySetContent(item);
    Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {
      @Override
      public void execute() {
        forceLayout();
      }
    });
  }

  /**
   * Walks one level into category groups, removing Active from every child, caption label
   * included, and from each top-level item.
   */
  private void clearSelections() {
    for (int i = 0; i < selectorLeft.getWidgetCount(); i++) {
      if (selectorLeft.getWidget(i) instanceof VerticalTabSelectorCategory) {
        for (int j = 0; j < ((FlowPanel) selectorLeft.getWidget(i)).getWidgetCount(); j++) {
          ((FlowPanel) selectorLeft.getWidget(i)).getWidget(j).removeStyleName("Active");
        }
      } else {
        selectorLeft.getWidget(i).removeStyleName("Active");
      }
    }
  }

  /**
   * Shared by every item. Without a page-changed handler a click selects the item directly; with
   * one, only the item's key is passed on and nothing is selected here.
   */
  private ClickHandler itemClickHandler = new ClickHandler() {
    @Override
    public void onClick(ClickEvent event) {
      @SuppressWarnings("unchecked")
      VerticalTabSelectorItem<T> item = (VerticalTabSelectorItem<T>) event.getSource();
      if (null == pageChangedHandler) {
        trySetContent(item);
      } else {
        pageChangedHandler.onPageChanged(item.getType());
      }
    }
  };

  public FlowPanel getSelectorLeft() {
    return selectorLeft;
  }

  /**
   * Call after a selection, since trySetContent clears the right side.
   */
  public void setContentWidget(VerticalTabPageContent w) {
    rightSide.add(w);
  }

  @Override
  public void setPageChangedHandler(PageChangedHandler<T> handler) {
    this.pageChangedHandler = handler;
  }

}
