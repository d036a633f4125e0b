/*
 * GWT DockPanel that also holds a column id string, which stays null until setColId is called and
 * is returned as stored.
 */
package com.calretro.pacs.evo.client.list.gui.top;

import com.google.gwt.user.client.ui.DockPanel;

public class DockPanelWithColId extends DockPanel
{

//=============================================================================
   private String colId;
//=============================================================================

   public String getColId()
   {
      return colId;
   }

   public void setColId(String colId)
   {
      this.colId = colId;
   }

}
