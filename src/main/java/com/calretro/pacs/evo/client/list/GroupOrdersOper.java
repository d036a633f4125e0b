/*
 * Handles grouping and ungrouping of orders in a list. Both handlers collect the selection with
 * getObjectList, sort its keys into OrderGroupSelection buckets with classifySelection, and send
 * it through LIST_SERVICE. They then clear the whoom popup's items straight away, without waiting
 * for the reply. A false result shows an error, but any success callback refreshes the base panel
 * 500 ms later. The row ID and display names come from the PSYU, PANM and DATE columns of the
 * current row data.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchParams;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchStudies;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.OrderGroupSelection;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupOrdersOper extends ListOper {

  private final App app;

  public GroupOrdersOper(App app) {
    this.app = app;
  }

  public GroupOrdersOper(App app, ToolBar toolBar) {
    super(toolBar);
    this.app = app;
  }

  @Override
  public ClickHandler getHandler(ListAction action, final Batchable object) {
    switch (action.getType()) {
      case UNGROUP:
        return new ClickHandler() {
          @Override
          public void onClick(ClickEvent event) {
            Map<String, Batchable> objects = getObjectList(object, event.getSource());
            // Ungrouping needs at least one selected item, while grouping below needs at least
            // two.
            if (objects.isEmpty()) {
              NotificationManager.warning("You have to select an order or a group first");
            } else {
              OrderGroupSelection selected = classifySelection(objects);
              // The toolbar always sends false for reGroup, and the flag is passed unchanged to
              // the server.
              unGroupOrders(selected, false);
              // The selection is cleared right after the request is sent, before the server
              // replies or reports failure.
              getBasePanel().getWhoomPopup().clearAllItems();
            }
          }
        };

      case GROUP:
        return new ClickHandler() {
          @Override
          public void onClick(ClickEvent event) {
            Map<String, Batchable> objects = getObjectList(object, event.getSource());
            // For example, a single selected order gives the merge warning, and no RPC is sent.
            if (objects.size() < 2) {
              NotificationManager.warning(Messages.INSTANCE.EXCEPTION_CASES_ORDERS_MERGE());
            } else {
              OrderGroupSelection selected = classifySelection(objects);
              groupOrders(selected);
              getBasePanel().getWhoomPopup().clearAllItems();
            }
          }
        };

      default:
        return super.getHandler(action, object);
    }
  }

  @Override
  public ClickHandler getHandler(ListAction action) {
    return getHandler(action, null);
  }

  @Override
  public List<Widget> getTopWidgets() {
    return new ArrayList<>();
  }

  @Override
  public Batchable.Type getBatchType() {
    return Batchable.Type.GROUPORDER;
  }

  public void groupOrders(OrderGroupSelection selected) {
    RPC.LIST_SERVICE.groupOrders(selected, new AsyncCallback<Boolean>() {

      @Override
      public void onSuccess(Boolean result) {
        // A false result is reported, but the list is still refreshed afterwards.
        if (!result) {
          NotificationManager.error(Messages.INSTANCE.EXCEPTION_CASES_ORDERS_MERGE_GROUP_ERROR());
        }
        Timer timer = new Timer() {
          public void run() {
            getBasePanel().listModified();
          }
        };
        // The refresh runs once, 500 ms after a successful reply. onFailure skips it.
        timer.schedule(500);
      }

      @Override
      public void onFailure(Throwable caught) {
        NotificationManager.exception(caught);
      }
    });
  }

  public void unGroupOrders(OrderGroupSelection selected, final boolean reGroup) {
    RPC.LIST_SERVICE.ungroupOrders(selected, reGroup, new AsyncCallback<Boolean>() {

      @Override
      public void onSuccess(Boolean result) {
        if (!result) {
          NotificationManager.error(Messages.INSTANCE.EXCEPTION_CASES_ORDERS_SPLIT_GROUP_ERROR());
        }
        Timer timer = new Timer() {

          public void run() {
            getBasePanel().listModified();
          }
        };
        timer.schedule(500);
      }

      @Override
      public void onFailure(Throwable caught) {
        NotificationManager.exception(caught);
      }
    });
  }

  /**
   * Sorts by map key, not by getID. A TableRow without a detail panel is an ungrouped order, and
   * one with a detail panel is a whole group. Any other Batchable, such as a detail checkbox, is
   * an order inside a group. For example, {A: plain row, B: row with details, C: checkbox} gives
   * ordersUnGrouped [A], orderGroups [B] and ordersGrouped [C]. An empty map gives an empty
   * selection.
   */
  public OrderGroupSelection classifySelection(Map<String, Batchable> objs) {
    OrderGroupSelection result = new OrderGroupSelection();
    for (Map.Entry<String, Batchable> entry : objs.entrySet()) {
      if (entry.getValue() instanceof TableRow) {
        if (((TableRow) entry.getValue()).getDetailPanel() == null) { //ungrouped
          result.ordersUnGrouped.add(entry.getKey());
        } else { //since the group was passed, bypass the details selectboxes
          result.orderGroups.add(entry.getKey());
        }
      } else { //a detail selection
        result.ordersGrouped.add(entry.getKey());
      }
    }
    return result;
  }

  public String getRowId() {
    if (getRowData() != null && getFields() != null) {
      // Returns the PSYU column of the current row, or null when the row data or fields are unset.
      return (String) getRowData().get(getFields().getIndex("PSYU"));
    }
    return null;
  }

  @Override
  public String getPrimaryDisplayName() {
    if (getRowData() != null && getFields() != null) {
      // The PANM cell is formatted by the shared type of the PANM domain element. DATE below is
      // handled the same way.
      String result = DomainColId.getDomainElem("PANM").getSharedType().displayText((String) getRowData().get(getFields().getIndex("PANM")));
      return result;
    }
    return null;
  }

  @Override
  public String getPrimaryDisplayColId() {
    return "PANM";
  }

  @Override
  public String getSecondaryDisplayName() {
    if (getRowData() != null && getFields() != null) {
      String result = DomainColId.getDomainElem("DATE").getSharedType().displayText((String) getRowData().get(getFields().getIndex("DATE")));
      return result;
    }
    return null;
  }

  @Override
  public String getSecondaryDisplayColId() {
    return "DATE";
  }

  @Override
  public List<ImageButton> getTopButtons() {
    return new ArrayList<>();
  }


  @Override
  public QuickSearchParams getQuickSearchParams() {
    // Orders are searched with the study quick-search parameters.
    return new QuickSearchStudies();
  }
}
