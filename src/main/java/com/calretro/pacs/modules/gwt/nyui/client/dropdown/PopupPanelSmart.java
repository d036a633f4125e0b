package com.calretro.pacs.modules.gwt.nyui.client.dropdown;

import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

/**
 * A popup that clamps its height to the window and shifts left so it does not overflow the right
 * edge. When shown via showRelative, it moves above its anchor instead of covering it.
 */
public class PopupPanelSmart extends PopupPanel implements ResizeHandler {
  private static final DebugLogEnum debugLogger = DebugLogEnum.PopupPanelSmart;

  private int minimumPopupHeight = 150;
  private int minimumPopupWidth = 200;

  private UIObject relativeElem;

  public PopupPanelSmart(boolean autoClose) {
    super(autoClose);
  }

  public PopupPanelSmart() {
    this(false);
  }

  /**
   * Remembers the anchor so later repositioning can avoid overlapping it.
   */
  public void showRelative(UIObject uio) {
    this.relativeElem = uio;
    showRelativeTo(uio);
  }

  /**
   * Positioning is only adjusted while attached, because offset sizes are zero before that. Calls
   * made while detached are dropped.
   */
  @Override
  public void setPopupPosition(int left, int top) {		
    if (isAttached()) {
      sanitizeSizeAndPosition(left, top);
    }

  }

  @Override
  public void hide(boolean autoClosed) {
    // TODO restore original height
    getElement().getStyle().setPropertyPx("maxHeight", 0);
    getElement().getStyle().clearProperty("minWidth");
    super.hide(autoClosed);
  }

  @Override
  public void hide() {
    // TODO restore original height
    getElement().getStyle().setPropertyPx("maxHeight", 0);
    getElement().getStyle().clearProperty("minWidth");
    super.hide();
  }

  /**
   * Make sure that the panel never goes beyond Window.getClientHeight() and put a minimum height too.
   * If the panel is to big we set a particular height (minimumPopupHeight minus empty height, 
   * which is usually the buttons panel for example)
   * 
   * Make sure that the panel never goes beyond Window.getClientWidth()
   * 
   * @param left
   * @param top
   */
  private void sanitizeSizeAndPosition(int left, int top) {
    // TODO be sure to restore all settings to original value

    // GET EMPTY HEIGHT TO SUBSTRACT
    getElement().getStyle().setPropertyPx("maxHeight", 0);
    getElement().getStyle().clearProperty("minWidth");
    // With maxHeight at 0 the offset height is the popup's chrome without content, e.g. padding or
    // buttons.
    int offsetHeight = getOffsetHeight();

    // If the collapsed height still exceeds the minimum, only the excess counts as chrome. For
    // example, 170 with a minimum of 150 gives 20.
    int emptyHeight = (offsetHeight > minimumPopupHeight)?(offsetHeight - minimumPopupHeight):offsetHeight;

    // GET HEIGHT TO REDUCE

    int available = Window.getClientHeight() - top;
    // When the anchor is below top, the popup opens upward, so the room available is the space
    // above the anchor.
    if(relativeElem != null && relativeElem.getAbsoluteTop() > top){
      available = relativeElem.getAbsoluteTop();
    }

    int diff = available - emptyHeight;

    int contentHeight = getWidget().getOffsetHeight();

    // The cap is at least the smaller of the minimum and the natural height, and grows to the free
    // space. For example, available 600 minus chrome 20 gives 580, and max(min(150, 300+20), 580)
    // = 580.
    int widgetMaxHeight = Math.max( Math.min(minimumPopupHeight, contentHeight + emptyHeight), diff);

    // SUBSTRACT HEIGHT AND SET MAX HEIGHT
    debugLogger.console("popupPanelSmart.sanitizeSizeAndPosition: " + "emptyH=offsetH("+offsetHeight+")" + "[-minPopupH("+minimumPopupHeight+")]");
    debugLogger.console("popupPanelSmart.sanitizeSizeAndPosition: " + "available=Window.clientH("+Window.getClientHeight()+")-" + "top("+top+")");
    debugLogger.console("popupPanelSmart.sanitizeSizeAndPosition: " + "diff=available("+available+")-emptyH("+emptyHeight+")");
    debugLogger.console("popupPanelSmart.sanitizeSizeAndPosition: " + "new maxHeight=max( min( minimumPopupH("+minimumPopupHeight+"), contentH("+contentHeight+")" 
        + "+empty("+emptyHeight+") ), diff="+diff+" ) =" + widgetMaxHeight );								

    // TODO remove max-height and letting it to stylesheet?
    if(getWidget() instanceof HasOneWidget){
      ((HasOneWidget)getWidget()).getWidget().getElement().getStyle().setPropertyPx("maxHeight", Math.max( Math.min(minimumPopupHeight, contentHeight + emptyHeight), diff));
    }

    getWidget().getElement().getStyle().setPropertyPx("maxHeight", widgetMaxHeight);
    // Trident also needs an explicit height, otherwise the content does not size.
    if(isIE11()){
      getWidget().getElement().getStyle().setPropertyPx("height", Math.max( minimumPopupHeight, contentHeight + emptyHeight));			
    }

    // CHECK Possible INNER SCROLLBAR
    getElement().getStyle().setPropertyPx("minWidth", minimumPopupWidth); // set minwidth to check inner scroll
    // A clientWidth smaller than offsetWidth means a vertical scrollbar is present. The width is
    // widened by the scrollbar width plus 5px so the content is not clipped.
    if(getElement().getClientWidth() != getElement().getOffsetWidth()){
      getElement().getStyle().setPropertyPx("minWidth", getElement().getOffsetWidth() + 
          ( getElement().getOffsetWidth()-getElement().getClientWidth()  ) + /*EXTRA*/5);
    }

    // SET POSITION
    getElement().getStyle().clearProperty("maxHeight");

    // Shifts left by the right-edge overflow, e.g. a window of 1000 with left 900 and width 200
    // moves left to 800.
    diff = Window.getClientWidth() - (left + getOffsetWidth());
    if (diff < 0) {
      left += diff;
    }

    if (relativeElem != null) {
      debugLogger.console(
          "popupPanelSmart.sanitizeSizeAndPosition: " + 
              "rel.AbsTop(" + relativeElem.getAbsoluteTop() + ")>top("+top+") && " + 
              "rel.AbsTop(" + relativeElem.getAbsoluteTop() + ")<top("+top+")+" + 
              "elem.OffsetH(" + getElement().getOffsetHeight() + ")=" + 
              ( top + getElement().getOffsetHeight() )
          );
    }

    // If the popup sits above the anchor but its bottom overlaps it, the popup is raised so its
    // bottom meets the anchor's top.
    if (
        	(this.relativeElem != null) // relative element defined
        	&& (relativeElem.getAbsoluteTop() > top) // panel is above relative element
        	&& (relativeElem.getAbsoluteTop() < top + getElement().getOffsetHeight()) // rel.elem is under top+panel.height
        )
    {
      // top = relative element top - panel height
      top = relativeElem.getAbsoluteTop() - getElement().getOffsetHeight();
      debugLogger.console( "popupPanelSmart.sanitizeSizeAndPosition: new top=" + top);
    }

    super.setPopupPosition(left, top);		
  }

  /**
   * Set the property propertyName=propertyValue on element, save the original set value and return it
   * @param element
   * @param propertyName
   * @param propertyValue
   * @return original property value
   */
  private String backupAndSetProperty(Element element, String propertyName, String propertyValue){
    // Returns the previous inline value, or null if none was set, for use with
    // restoreOrClearProperty.
    final String origProperty = element.getStyle().getProperty(propertyName);
    element.getStyle().setProperty(propertyName, propertyValue);
    return origProperty;
  }

  /**
   * Set the backupProperty on element, if not null or remove it 
   * @param element
   * @param propertyName
   * @param backupProperty
   */
  private void restoreOrClearProperty(Element element, String propertyName, String backupProperty){
    if(backupProperty != null){
      element.getStyle().setProperty(propertyName, backupProperty);
    }
    else{
      element.getStyle().clearProperty(propertyName);
    }
  }

  /**
   * Escape closes the popup in addition to the base preview handling.
   */
  @Override
  protected void onPreviewNativeEvent(Event.NativePreviewEvent event) {
    super.onPreviewNativeEvent(event);
    if (event.getTypeInt() == Event.ONKEYDOWN) {
      switch (event.getNativeEvent().getKeyCode()) {
      case KeyCodes.KEY_ESCAPE:
        hide();
        break;
      default:
        break;
      }
    }
  }

  @Override
  public void onResize(ResizeEvent event) {
    sanitizeSizeAndPosition(getAbsoluteLeft(), getAbsoluteTop());
  }

  /**
   * Shows the popup hidden first so it can be measured, then places it so it stays inside the
   * given widget's bottom and right edges.
   */
  public void showInBox(Widget widget) {
    this.showPrev();
    this.showPost(this.getAbsoluteLeft(), this.getAbsoluteTop(), widget);
  }

  public void showInBox(int left, int top, Widget widget) {
    this.showPrev();
    this.showPost(left, top, widget);
  }

  private void showPrev() {
    setVisible(false); // stay hidden until positioned
    show();
  }

  private void showPost(int left, int top, Widget widget) {
    int wTop = widget.getAbsoluteTop();
    int offsetHeight = widget.getOffsetHeight();
    int widgetBottom = wTop + offsetHeight;
    int widgetRight = widget.getAbsoluteLeft() + widget.getOffsetWidth();
    int panelHeight = getOffsetHeight();
    int panelWidth = getOffsetWidth();
    // Pulls the popup up or left so it ends at the widget's bottom or right edge.
    if (widgetBottom < top + panelHeight) {
      top = widgetBottom - panelHeight;
    }
    if (widgetRight < left + panelWidth) {
      left = widgetRight - panelWidth;
    }
    setPopupPosition(left, top);
    setVisible(true); // positioned, now show
  }

  private static native boolean isIE11() /*-{
		return !!navigator.userAgent.match(/Trident/);
	}-*/;

}
