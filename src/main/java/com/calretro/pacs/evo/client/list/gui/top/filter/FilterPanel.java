/*
 * Filter panel that picks its header from a flag, re-queries the list after a box is filled when
 * auto-query is on, and passes domain changes to its context menu.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.tab.SaveListHeader;
import com.calretro.pacs.evo.client.list.gui.top.ListTitle;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

/**
 * The FilterPanel contains all 'member' panels for setting the search.
 *
 */

public class FilterPanel extends FilterPanelBase
{  
   public FilterPanel()
   {
   }

   public FilterPanel(BasePanel basePanel, boolean saveFiltersShown)
   {
      // True gives a SaveListHeader tied to the panel's list type; false gives a plain ListTitle.
      super(basePanel, saveFiltersShown ? new SaveListHeader(basePanel, basePanel.getListType(), Messages.INSTANCE.EPSERV_WORKLISTPANEL_HEADER()) : new ListTitle(Messages.INSTANCE.EPSERV_FILTERPANEL_TITLE()));
   }

   protected void filledBox()
   {
      // With no basePanel set, nothing is refreshed.
      if (basePanel != null && basePanel.getListParams().isAutoQuery())
         basePanel.refreshList(basePanel.getListElem(), false);
   }

   public void domainChanged() {
      getContextMenu().domainChanged();
   }

}
