/*
 * Fallback widget the factory returns for action data matching none of its classes: it displays
 * the data's type after a fixed prefix and returns null from getValue, so it contributes no data.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.modules.gwt.descriptors.actionconf.BaseActionData;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class ActionWidgetDummy
extends ActionWidget< BaseActionData >
{
  public ActionWidgetDummy(
      final BaseActionData                    actionData,
      final Label                          warningLine )
  {
    super( actionData, warningLine );
  }



  @Override
  protected Widget createWidget(
      final BaseActionData                    actionData,
      final Label                          warningLine )
  {
    return new Label( "TODO: " + actionData.getType() );
  }



  @Override
  public BaseActionData getValue()
  {
    return null;
  }
}
