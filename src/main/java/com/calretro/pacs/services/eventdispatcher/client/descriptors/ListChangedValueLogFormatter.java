package com.calretro.pacs.services.eventdispatcher.client.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;

import java.util.List;

//formats the filters of ListElem objects for logging, either a single list or an
//original list followed by the changed one.
public class ListChangedValueLogFormatter extends DefaultChangedValueLogFormatter {

  /**
   * Returns an empty string for a null list rather than "Filter=[]".
   */
  public static String format(ListElem listElem) {
    StringBuilder sb = new StringBuilder();
    if (listElem != null) {
      sb.append("Filter=" + formatFilters(listElem.getFilters()));
    }

    return sb.toString();
  }

  //formats as "Filter=[original]->[changed]"
  public static String format(ListElem originalListElem, ListElem listElem) {
    StringBuilder sb = new StringBuilder();
    // The prefix is written once if either side is present; with only a changed list the output
    // has no "->".
    if ((originalListElem != null) || (listElem != null)) {
      sb.append("Filter=");
    }

    if (originalListElem != null) {
      // With only an original list the result ends with "->", for example "Filter=[a:1]->".
      sb.append(formatFilters(originalListElem.getFilters()) + "->");
    }

    if (listElem != null) {
      sb.append(formatFilters(listElem.getFilters()));
    }

    return sb.toString();
  }

  //formats filters as "[colId:value, colId:value]"
  private static String formatFilters(List<FilterElem> filters) {
    StringBuilder sb = new StringBuilder();
    // Throws NullPointerException if getFilters() returns null; an empty list yields "[]".
    for (FilterElem filter : filters) {
      sb.append(filter.getColId() + ":" + filter.getValue() + ", ");
    }

    if (sb.length() > 0) {
      // Removes the trailing ", ", so two filters give "[c1:x, c2:y]" rather than "[c1:x, c2:y,
      // ]".
      sb.setLength(sb.length() - ", ".length());
    }

    return "[" + sb.toString() + "]";
  }
}
