/*
 * Base for widgets that render one piece of action configuration and read the user's edits back. A
 * subclass builds its UI in createWidget, which each constructor calls and wraps with initWidget.
 * It then reports the edited data through getValue, which may return null. The static getWidget
 * picks the subclass from the runtime class of the data, and the coercion-rules widget also uses
 * it for nested parts.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionButtonData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionCheckBoxData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionCoertionRulesData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionMainData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionScheduleData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionSelectData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionSelectFilterData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionTableData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionTextData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionTextListData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.BaseActionData;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public  abstract class ActionWidget < T extends BaseActionData >
extends Composite
{
  /**
   * Copied from the data only after createWidget returns, so createWidget cannot use getName; it
   * stays null for null data. The getValue implementations label their result with it.
   */
  private String                                name;
  private ActionPopup                           actionPopup;
  private String                                listOwner;
  private String                                listName;



  public ActionWidget(
      final T                                 actionData,
      final Label                             warningLine )
  {
    // createWidget runs inside the super constructor, before the subclass's field initializers;
    // any subclass field it assigns must therefore have no initializer, or that initializer would
    // overwrite the value afterwards.
    initWidget( createWidget( actionData, warningLine ) );

    if ( actionData != null )
    {
      name = actionData.getName();
    }
  }



  /**
   * For widgets that also need the popup they sit in and the list the action belongs to; these are
   * set before createWidget runs, so createWidget may read them through the getters.
   */
  protected ActionWidget(
      final T                                 actionData,
      final ActionPopup                       actionPopup,
      final String                            listOwner,
      final String                            listName )
  {
    this.actionPopup = actionPopup;
    this.listOwner = listOwner;
    this.listName = listName;
    // No warning label is passed here, so a subclass created through this constructor must accept
    // a null warningLine in createWidget.
    initWidget( createWidget( actionData, ( Label )null ) );
    if ( actionData != null )
    {
      name = actionData.getName();
    }
  }



  protected abstract Widget createWidget(
      T actionData,
      Label warningLine );

  public abstract T getValue();



  public static ActionWidget< ? > getWidget(
      final BaseActionData actionData,
      final Label warningLine )
  {
    // The instanceof checks run in order and the first match wins; a data class extending another
    // listed class would need its check placed earlier.
    if ( actionData instanceof ActionMainData )
    {
      return new ActionWidgetMain( ( ActionMainData )actionData, warningLine );
    }
    else if ( actionData instanceof ActionCheckBoxData )
    {
      return new ActionWidgetCheckbox( ( ActionCheckBoxData )actionData, warningLine );
    }
    else if ( actionData instanceof ActionScheduleData )
    {
      return new ActionWidgetSchedule( ( ActionScheduleData )actionData, warningLine );
    }
    else if ( actionData instanceof ActionSelectData )
    {
      return new ActionWidgetSelect( ( ActionSelectData )actionData, warningLine );
    }
    else if ( actionData instanceof ActionTextData )
    {
      return new ActionWidgetText( ( ActionTextData )actionData, warningLine );
    }
    else if ( actionData instanceof ActionTextListData )
    {
      return new ActionWidgetListText( ( ActionTextListData )actionData, warningLine );
    }
    else if ( actionData instanceof ActionCoertionRulesData )
    {
      return new ActionWidgetCoercionRules( ( ActionCoertionRulesData )actionData, warningLine );
    }
    else if ( actionData instanceof ActionButtonData )
    {
      return new ActionWidgetButton( ( ActionButtonData )actionData, warningLine );
    }
    else if ( actionData instanceof ActionTableData )
    {
      return new ActionWidgetTable( ( ActionTableData )actionData, warningLine );
    }
    else if ( actionData instanceof ActionSelectFilterData )
    {
      return new ActionWidgetSelectFilter( ( ActionSelectFilterData )actionData, warningLine );
    }

    // Data matching none of the classes above gets the placeholder widget instead of an error.
    return new ActionWidgetDummy( actionData, warningLine );
  }



  public String getName()
  {
    return name;
  }



  protected ActionPopup getActionPopup()
  {
    return actionPopup;
  }



  protected String getListOwner()
  {
    return listOwner;
  }



  protected String getListName()
  {
    return listName;
  }
}
