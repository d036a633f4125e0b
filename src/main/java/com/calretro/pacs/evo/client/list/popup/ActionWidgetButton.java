/*
 * Wraps a button built from ActionButtonData, with an optional element id and tooltip. When the
 * data carries window parameters, a click opens a browser window and then moves focus to a chosen
 * widget. getValue yields no data; other widgets attach their behaviour through addHandler.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionButtonData;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class ActionWidgetButton
extends ActionWidget< ActionButtonData >
{
  /**
   * Assigned in createWidget during the super constructor; addHandler and the other members rely
   * on it being set.
   */
  private Button                                btn;
  /**
   * Read at click time, so setFocusTo also works after construction, as the coercion-rules editor
   * uses it.
   */
  private FocusWidget                           wFocusTo;



  public ActionWidgetButton(
      final ActionButtonData                  actionData,
      final Label                             warningLine )
  {
    super( actionData, warningLine );
  }



  @Override
  protected Widget createWidget(
      final ActionButtonData                  actionData,
      final Label                          warningLine )
  {
    btn = new Button( actionData.getTitle() );

    if ( actionData.getId() != null )
    {
      btn.getElement().setId( actionData.getId() );
    }

    if ( actionData.getAltName() != null )
    {
      btn.setTitle( actionData.getAltName() );
    }

    if ( actionData.hasOpenWindowParam() )
    {
      btn.addClickHandler( new ClickHandler()
      {
        @Override
        public void onClick(
            final ClickEvent event )
        {
          Window.open( actionData.getWindowUrl(), actionData.getWindowName(), actionData.getWindowParams() );

          if ( wFocusTo != null )
          {
            wFocusTo.setFocus( true );
          }
        }
      } );
    }

    btn.setStyleName( "Button" );

    return btn;
  }



  public void addHandler(
      final ClickHandler handler )
  {
    // A null handler is ignored instead of being registered.
    if ( handler != null )
    {
      btn.addClickHandler( handler );
    }
  }



  public void setFocusTo(
      final FocusWidget widget )
  {
    wFocusTo = widget;
  }



  @Override
  public ActionButtonData getValue()
  {
    return null;
  }
}
