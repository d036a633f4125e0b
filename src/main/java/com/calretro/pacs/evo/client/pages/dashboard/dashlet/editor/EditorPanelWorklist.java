/*
 * Worklist dashlets use the refresh-capable editor unchanged. Each override only forwards to
 * EditorPanelRefresh, so the panel builds, gathers and stores exactly what its parent does.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWorklist;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;

import java.util.List;

public class EditorPanelWorklist extends EditorPanelRefresh<DashletWorklist> {
  
  /**
   * The two constructors mirror the parent's: one starts from a DashletContent and one from a bare
   * DashletBase.
   */
  public EditorPanelWorklist(  App app,   DashletContent baseContent,   DashletEditor.EditorPlace place){
    super( app,   baseContent,   place);
  }
  
  public EditorPanelWorklist(  App app,   DashletBase base,   DashletEditor.EditorPlace place){
    super( app,   base,   place);
  }
  
  protected void updateBaseInfo(){
    super.updateBaseInfo();
  }
  
  protected void gatherParameters(  List<DashletParameter> dps){
    super.gatherParameters( dps);
  }
  
  protected void makeParameterLines(){
    super.makeParameterLines();
  }
}
