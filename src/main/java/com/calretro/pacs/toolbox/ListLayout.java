package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutCell;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutCol;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility methods to gather column IDs used in layout's cells
 */
public class ListLayout {
  /**
   * Extract column IDs from a list layout.
   * {@link WlLayoutCell} instances are searched recursively within the passed layout and column IDs are returned as an array
   */
  public static String[] getColids(WlLayoutElem layout) {
    // Order follows a depth-first walk of the layout, and duplicates are kept.
    List<String> list = new ArrayList<>();
    setListFromLayout(layout, list);

    // A null layout or one with no cells gives an empty array, never null.
    return list.toArray(new String[0]);
  }

  /**
   * Extract the colid used in the layoutcell, or, if layoutelem is a row or column, visit each element in the collection.
   * Add the values to the list provided.
   */
  private static void setListFromLayout(WlLayoutElem wlLayoutElem, List<String> list) {
    // Elements of any other type are skipped without error, so a null element adds nothing.
    if (wlLayoutElem instanceof WlLayoutCell) {
      list.add(((WlLayoutCell) wlLayoutElem).getColId());
    } else if (wlLayoutElem instanceof WlLayoutRow) {
      for (WlLayoutElem elem : ((WlLayoutRow) wlLayoutElem).getList()) {
        setListFromLayout(elem, list);
      }
    } else if (wlLayoutElem instanceof WlLayoutCol) {
      for (WlLayoutElem elem : ((WlLayoutCol) wlLayoutElem).getList()) {
        setListFromLayout(elem, list);
      }
    }
  }

  /**
   * Get the union of two sets passed as String[]. If one of the sets is null, the distinct values of the other set are returned.
   * If both sets are null, an empty String[] is returned. Duplicates are removed and the order of first occurrence is kept.
   */
  public static String[] union(String[] list1, String[] list2) {
    if (list1 == null && list2 == null) {
      return new String[0];
    }

    // Copied into an ArrayList because Arrays.asList returns a fixed-size list that addAll would
    // reject.
    List<String> list = new ArrayList<>(Arrays.asList(list1 != null ? list1 : list2));
    if (list1 != null && list2 != null) {
      list.addAll(Arrays.asList(list2));
    }
    // Null entries survive the dedup; LinkedHashSet keeps one null like any other value. For
    // {"a","b"} and {"b","c"} the result is {"a","b","c"}.
    Set<String> setItems = new LinkedHashSet<>(list); // preserve ordering
    list.clear();
    list.addAll(setItems);

    return list.toArray(new String[0]);
  }

}
