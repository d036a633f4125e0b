/*
 * Fills a dropdown with the order statuses and then the study statuses from a StatusElem, each
 * group under a heading row that has a null value. It preselects the first entry whose key equals
 * the current value. The layout type and the new-order flag decide which group is disabled or
 * styled Warning, and which message its entries carry. The constructor only stores the inputs;
 * initWidget adds the entries.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.StatusElem;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.editstudy.LayoutType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;

public class StatusWidget extends DropDown<String> {

  StatusElem statusElem;
  String currentValue;

  public StatusWidget(StatusElem statusElem, String currentValue) {
    this.statusElem = statusElem;
    this.currentValue = currentValue;
  }

  public void initWidget(LayoutType layoutType, boolean isNewOrder) {

    // sel holds the dropdown index of the match and cnt the index of the last row added. Both
    // count the heading rows, which is why cnt also goes up at the study heading.
    int sel = -1;
    int cnt = 0;
    String studyStyle = (isNewOrder ? "Warning" : null);

    boolean orderDisabled = false;
    boolean studyDisabled = false;
    String orderMsg = null;
    String studyMsg = null;
    if (isNewOrder) {
      studyDisabled = true;
      studyMsg = Messages.INSTANCE.ALT_TEXT_STATUS_NEW_ORDER();
    }
    else {
      // A batch conflict shows one heading that names the layout and no statuses, so nothing is
      // selected.
      if (layoutType == LayoutType.BATCH_CONFLICT) {
        add("Conflict? " + layoutType, null, null, true, -1, false, null);
        return;
      }

      if (layoutType.isOrder()) {
        // Order layout: study statuses stay selectable but carry a warning
        studyStyle = "Warning";
        studyMsg = Messages.INSTANCE.ALT_TEXT_STATUS_ORDER_TO_STUDY();
      }
      else {
        // Study layout: order statuses are disabled
        orderDisabled = true;
        orderMsg = Messages.INSTANCE.ALT_TEXT_STATUS_STUDY_TO_ORDER();
      }
    }

    add(statusElem.getOrderGroupLabel(), null, null, true, -1, false, null);
    KeyValueList<String, String> orderValues = statusElem.getOrderStatusList();
    for (SimpleEntry<String, String> status : orderValues.getItems()) {
      cnt++;
      String value = status.getKey();
      String label = status.getValue();
      add(label, value, null, false, -1, orderDisabled, orderMsg);
      // Only the first match is kept, so a key found in both lists selects the order entry.
      // Example: with two order statuses at indices 1 and 2 and the study heading at 3, the second
      // study status is at index 5.
      if (sel == -1 && value.equals(currentValue)) {
        sel = cnt;
      }
    }
    cnt++;
    add(statusElem.getStudyGroupLabel(), null, null, true, -1, false, null);
    KeyValueList<String, String> studyValues = statusElem.getStudyStatusList();
    for (SimpleEntry<String, String> status : studyValues.getItems()) {
      cnt++;
      String value = status.getKey();
      String label = status.getValue();
      add(label, value, studyStyle, false, -1, studyDisabled, studyMsg);
      if (sel == -1 && value.equals(currentValue)) {
        sel = cnt;
      }

    }
    // With no match, sel stays -1 and no selection is set.
    if (sel >= 0) {
      setSelectedIndex(sel, false);
    }

  }

}
