/*
 * Adds a mandatory URL field to the dashlet editor for webpage dashlets. makeParameterLines builds
 * the field and prefills it from the descriptor. updateBaseInfo then copies its value back into
 * the descriptor, and gatherParameters adds it as a "url" parameter, so both of those need
 * makeParameterLines to have run first.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletWebpageContent;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWebpage;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class EditorPanelWebpage extends EditorPanel<DashletWebpage> {
  
  private TextWidget url;
  
  public EditorPanelWebpage(  App app,   DashletContent baseContent,   DashletEditor.EditorPlace place){
    super( app,   baseContent,   place);
  }
  
  public EditorPanelWebpage(  App app,   DashletBase base,   DashletEditor.EditorPlace place){
    super( app,   base,   place);
  }
  
  protected void updateBaseInfo(){
    super.updateBaseInfo();
    base().setUrl( url.getValue());
  }
  
  protected void gatherParameters(  List<DashletParameter> dps){
    super.gatherParameters( dps);
    dps.add( new DashletParameter( "url",  url.getValue()));
  }
  
  protected void makeParameterLines(){
    super.makeParameterLines();
    url=new TextWidget();
    url.setValue( base().getUrl());
    url.setMandatory( true);
    add( url,  new Label( Messages.INSTANCE.DASH_SETTINGS_URL()));
  }
  
  /**
   * Assumes baseContent is a DashletWebpageContent, or the cast throws, and asks that content to
   * refresh its URL.
   */
  protected void saveClick(){
    ((DashletWebpageContent)(baseContent)).updateUrl();
  }
  
  /**
   * Narrows the inherited base field so callers can use the URL accessors.
   */
  protected DashletWebpage base(){
    return (DashletWebpage)base;
  }
}
