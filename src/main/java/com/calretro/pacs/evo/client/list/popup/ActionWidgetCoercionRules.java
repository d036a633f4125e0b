/*
 * Edits a coercion-rules mapping in a text area, with a row below for picking a tag, inserting it
 * at the cursor, opening help and, when configured, saving. For data that is neither global nor an
 * action, labels before and after the editor show the preceding and following mapping context.
 * getValue sends back only the name and the text area's current text.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionCoertionRulesData;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;

public class ActionWidgetCoercionRules
extends ActionWidget< ActionCoertionRulesData >
{
  /**
   * Assigned in createWidget during the super constructor and read later by the button handlers
   * and by getValue.
   */
  private TextArea                              area;




  public ActionWidgetCoercionRules(
      final ActionCoertionRulesData                        actionData,
      final Label                          warningLine )
  {
    super( actionData, warningLine );
  }



  @Override
  protected Widget createWidget(
      final ActionCoertionRulesData                        actionData,
      final Label                          warningLine )
  {
    final FlowPanel panel = new FlowPanel();
    final boolean isAction = actionData.isAction();
    final boolean isGlobal = actionData.isGlobal();
    panel.add( new Label( actionData.getTitle() ) );

    // The pre- and post-mapping labels appear only when both flags are false.
    if ( !isGlobal && !isAction )
    {
      panel.add( new Label( actionData.getPreGlobalRules() + ": " + actionData.getPreMapping() ) );

      panel.add( new Label( actionData.getCoercionRules() ) );
    }

    this.area = new TextArea();

    if ( actionData.getId() != null )
    {
      area.getElement().setId( actionData.getId() );
    }

    area.setText( actionData.getActMapping() );
    area.addStyleName( "TextArea" );
    panel.add( area );

    final FlowPanel buttonLine = new FlowPanel();
    final ActionWidgetSelect selection = new ActionWidgetSelect( actionData.getTags(), warningLine );
    selection.addHandler( new ClickHandler()
    {
      @Override
      public void onClick(
          final ClickEvent event )
      {
        // Clicking the tag selector hands focus straight back to the text area.
        area.setFocus( true );
      }
    } );
    buttonLine.add( selection );
    final ActionWidgetButton btnAddTag = new ActionWidgetButton( actionData.getbAddTag(), warningLine );
    btnAddTag.addHandler( new ClickHandler()
    {
      @Override
      public void onClick(
          final ClickEvent event )
      {
        final int startPos = area.getCursorPos();
        final int selectionLength = area.getSelectionLength();
        final String insertText = selection.getSelectedValue();
        final String originalText = area.getText();

        // Replaces the current selection with the chosen tag: text "abcdef", cursor 2, selection
        // length 2 and tag "X" give "abXef".
        area.setText( originalText.substring( 0, startPos ) + insertText + originalText.substring( startPos + selectionLength ) );
        // With a selection, the inserted tag becomes selected (start 2, length 1 in the example
        // above); without one, the caret moves to just after the tag, position 3.
        if ( selectionLength > 0 )
        {
          area.setSelectionRange( startPos, insertText.length() );
        }
        else
        {
          area.setCursorPos( startPos + insertText.length() );
        }

        area.setFocus( true );
      }
    } );
    buttonLine.add( btnAddTag );

    final ActionWidgetButton btnHelp = new ActionWidgetButton( actionData.getbHelp(), warningLine );
    // If the help data opens a window, focus then returns to the text area.
    btnHelp.setFocusTo( area );
    buttonLine.add( btnHelp );

    if ( actionData.getbSave() != null )
    {
      // The save entry goes through the factory, so its widget type follows the runtime class of
      // the save data.
      buttonLine.add( ActionWidget.getWidget( actionData.getbSave(), warningLine ) );
    }

    buttonLine.setStyleName( "Row" );
    panel.add( buttonLine );

    if ( !isGlobal && !isAction )
    {
      panel.add( new Label( actionData.getPostCoercionRules() + ": " + actionData.getPostMapping() ) );
    }

    panel.setStyleName( "CoercionRules" );
    return panel;
  }



  @Override
  public ActionCoertionRulesData getValue()
  {
    final ActionCoertionRulesData cr = new ActionCoertionRulesData( getName(), null );

    cr.setActMapping( area.getText() );

    return cr;
  }
}
