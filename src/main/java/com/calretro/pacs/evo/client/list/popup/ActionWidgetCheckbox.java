/*
 * Shows a toggle checkbox with a label, initialised from the data's checked and disabled flags,
 * and can alert a warning on each click. getValue builds fresh data carrying the name, the current
 * state and the original value, but only while the box is enabled; a disabled box yields null.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionCheckBoxData;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class ActionWidgetCheckbox
extends ActionWidget< ActionCheckBoxData >
{
  private FlowPanel                             base;
  /**
   * The data's value is kept unchanged and echoed back by getValue; the widget itself never edits
   * it.
   */
  private String                                value;
  private String                                warning;
  private Label                                 label;
  private ImageButtonToggle                     chBox;




  public ActionWidgetCheckbox(
      final ActionCheckBoxData                actionData,
      final Label                          warningLine )
  {
    super( actionData, warningLine );
  }



  @Override
  protected Widget createWidget(
      final ActionCheckBoxData                actionData,
      final Label                          warningLine )
  {
    base = new FlowPanel();
    this.label = new Label( actionData.getTitle() );
    this.chBox = new ImageButtonToggle( ImageButtonType.TOGGLE_CHECKBOX, actionData.getTitle() );

    // A disabled flag in the data starts the box disabled, which also makes getValue return null
    // until setEnabled(true) is called.
    this.chBox.setValue( actionData.isChecked() );
    this.chBox.setEnabled( !actionData.isDisabled() );

    if ( actionData.getId() != null )
    {
      this.chBox.getElement().setId( actionData.getId() );
    }

    this.value = actionData.getValue();

    if ( actionData.getWarning() != null )
    {
      this.warning = actionData.getWarning();
      // The alert runs on every click, whether the box is being checked or cleared.
      this.chBox.addClickHandler( new ClickHandler()
      {
        @Override
        public void onClick(
            final ClickEvent event )
        {
          Window.alert( warning );
        }
      } );
    }

    this.base.add( this.chBox );
    this.base.add( this.label );
    this.base.addStyleName( "Checkbox" );

    return this.base;
  }



  public void setHandler(
      final ClickHandler handler )
  {
    // Adds a handler next to any warning handler; existing handlers are kept.
    this.chBox.addClickHandler( handler );
  }



  public boolean isChecked()
  {
    return this.chBox.getValue();
  }



  public void setChecked(
      final boolean checked )
  {
    this.chBox.setValue( checked );
  }



  public void setEnabled(
      final boolean enabled )
  {
    this.chBox.setEnabled( enabled );
  }



  public boolean isEnabled()
  {
    return this.chBox.isEnabled();
  }



  @Override
  public ActionCheckBoxData getValue()
  {
    if ( isEnabled() )
    {
      // Example: an enabled box named "n" that is checked, with value "v", yields data named "n",
      // checked, with value "v"; a null value is left unset.
      final ActionCheckBoxData cb = new ActionCheckBoxData( getName(), null );

      cb.setChecked( isChecked() );

      if ( this.value != null )
      {
        cb.setValue( this.value );
      }

      return cb;
    }

    return null;
  }
}
