/*
 * A toggle checkbox widget that stands for one order in batch selection, reported under the
 * GROUPORDER batch type. Its ID is the order's getPtsyui value. Its primary and secondary names
 * are the order's patient name and date, formatted through EPType. Most Batchable hooks are no-ops
 * or fixed values: it is never disabled or empty, gives no per-column value, and clearSelection
 * only un-presses the toggle.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.list.gui.box.GetColidValueHandler;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.list.Order;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.user.client.ui.Widget;

public class GroupOrderDetailCheckBox extends ImageButtonToggle implements Batchable {

  private Order order;

  public GroupOrderDetailCheckBox(Order order) {
    // The empty label means only the checkbox image is shown.
    super(ImageButtonType.TOGGLE_CHECKBOX, "");
    this.order = order;
  }

  @Override
  public Batchable.Type getBatchType() {
    return Batchable.Type.GROUPORDER;
  }

  @Override
  public String getID() {
    return order.getPtsyui();
  }

  @Override
  public HasMouseOverHandlers getMouseOverTarget() {
    return this;
  }

  @Override
  public Widget getBaseWidget() {
    return this;
  }

  /**
   * The handler is never invoked, so callers that wait on it get no answer.
   */
  @Override
  public void getValueAsync(String colId, GetColidValueHandler getColidValueHandler) {
  }

  @Override
  public void setDisabled(boolean val) {
    //DO NOTHING
  }

  @Override
  public boolean isDisabled() {
    return false;
  }

  @Override
  public String getValue(String colId) {
    return null;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  public String getObjDisplayName(boolean plural) {
    return plural ? "orders" : "order";
  }

  /**
   * Does nothing. Only clearSelection changes the toggle state.
   */
  @Override
  public void setSelection() {
  }

  @Override
  public void clearSelection() {
    setDown(false);
  }

  @Override
  public Widget getBatchAnchorWidget() {
    return this;
  }

  @Override
  public Coord getRelativePosition(Widget anchor) {
    // Offset between this widget and the anchor in page coordinates. For example, the widget at
    // left 120, top 40 and the anchor at 100, 10 give Coord(20, 30).
    return new Coord(getAbsoluteLeft() - anchor.getAbsoluteLeft(), getAbsoluteTop() - anchor.getAbsoluteTop());
  }

  @Override
  public String getRadarTitle() {
    return null;
  }

  @Override
  public ImageButtonToggle getBatchCheckBox() {
    return this;
  }

  @Override
  public Coord getBatchAnchorOffset() {
    return new Coord(5, 0);
  }

  @Override
  public String getPrimaryDisplayName() {
    // The EPType is looked up from the patient-name field's column ID. The raw value is normalized
    // with getPureValue and then formatted with displayText. The date below goes through the same
    // steps.
    EPType epType = EPType.getTypeFor(order.getPatientName().getColID());
    return epType.getSharedType().displayText(epType.getSharedType().getPureValue(order.getPatientName().getRawValue()));
  }

  @Override
  public String getSecondaryDisplayName() {
    EPType epType = EPType.getTypeFor(order.getDate().getColID());
    return epType.getSharedType().displayText(epType.getSharedType().getPureValue(order.getDate().getRawValue()));
  }
}
