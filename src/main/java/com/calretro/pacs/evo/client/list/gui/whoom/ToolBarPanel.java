/*
 * A GWT toolbar of image buttons, built one per action descriptor and then re-evaluated against
 * the current list selection. Buttons are added through add(ActionDescriptor), which wires each
 * one to a click handler taken from the current ListOper and records which descriptor it came
 * from. updateIcons walks every recorded button and settles its state in three passes. The first
 * pass is a shared rule check on the selection, the second picks a style from single or multiple
 * selection, and the third applies the button mode; when the operation is a WorklistOper,
 * per-action rules then run and can change the result.
 */
package com.calretro.pacs.evo.client.list.gui.whoom;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.eptypes.EPTypelac;
import com.calretro.pacs.evo.client.list.ListOper;
import com.calretro.pacs.evo.client.list.WorklistOper;
import com.calretro.pacs.evo.client.list.gui.box.SyntheticTableRow;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.box.prelude.SummaryBox;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonConfirmation;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

public class ToolBarPanel extends FlowPanel
{
    /**
     * Each button created by add(ActionDescriptor) mapped to its descriptor; updateIcons iterates
     * this map, so buttons are visited in HashMap order, not insertion order.
     */
    private Map<ImageButton, ToolBar.ActionDescriptor> buttons
        = new HashMap<>();
    /**
     * Action type to button; a later button with the same action type replaces the earlier entry.
     */
    private Map<ListAction.ActionType, ImageButton> buttonsByType
        = new HashMap<>();
    /**
     * Supplies click handlers in add, and its runtime type decides whether updateIcons applies the
     * worklist-only rules.
     */
    private ListOper oper;
    /**
     * Written at the end of updateIcons with that call's single-selection flag.
     */
    private boolean single = false;

    public ToolBarPanel( ListOper oper )
    {
        this.oper = oper;
    }

    /**
     * Buttons added before this call stay wired to the handlers of the previous operation, so they
     * are dropped from both the descriptor map and the panel; descriptors must be added again
     * afterwards.
     */
    public void changeOper( ListOper oper )
    {
        this.oper = oper;
        buttons.clear();
        this.clear();
    }

    /**
     * A confirmation-style button is chosen only when the column's EPType is an EPTypelac and
     * returns a non-null confirmation string for that column; every other case gets a plain
     * ImageButton with the same icon type and message.
     */
    public void add( ToolBar.ActionDescriptor actionDescriptor )
    {
        String actionDescription = null;
        EPType type = EPType.getTypeFor
            ( actionDescriptor.getColId() );
        if( type instanceof EPTypelac )
            actionDescription = ((EPTypelac)type).getConfirmationString
                ( actionDescriptor.getColId() );
        ImageButton imgButton;
        if( actionDescription == null )
        {
            imgButton = new ImageButton
                ( actionDescriptor.getAction().getImageButtonType(),
                    actionDescriptor.getDisplayMessage() );
        }
        else
        {
            imgButton = new ImageButtonConfirmation
                ( actionDescriptor.getAction().getImageButtonType(),
                    actionDescriptor.getDisplayMessage() );
            ((ImageButtonConfirmation)imgButton).setActionDescription
                ( actionDescription );
        }
        // The operation may have no handler for an action; the button is still added and can be
        // enabled, but clicking it does nothing.
        ClickHandler handler = oper.getHandler( actionDescriptor.getAction() );
        if( handler != null )
            imgButton.addClickHandler( handler );
        imgButton.setTitle(actionDescriptor.getDisplayMessage());
        // Registering the button here is what lets updateIcons reach it; a button added through
        // add(ImageButton) alone is shown but never updated.
        buttons.put( imgButton, actionDescriptor );
        buttonsByType.put
            ( actionDescriptor.getAction().getType(), imgButton );
        add( imgButton );
    }

    /**
     * Places a ready-made button on the panel without a descriptor, so updateIcons leaves it
     * untouched.
     */
    public void add( ImageButton button )
    {
        super.add( button );
    }

    /**
     * The map's keys group the selected items; the number of keys, not of items, decides single
     * versus multiple selection, so one key holding three items still counts as single.
     */
    public void updateIcons
        ( Map<String,List<Batchable>> objects )
    {
        // An empty map also counts as single; the lookup of its first item then throws
        // NoSuchElementException, which is caught below so only buttons that need no item get a
        // state.
        boolean isSingle = objects.size() <= 1;
        boolean mayEnableSpecBehav = true;
        // Each special behaviour is evaluated at most once per call: the first button carrying it
        // computes the result into this map and marks it in the set, and every later button reuses
        // the stored value, even if its own spec column differs.
        Map<ToolBar.SpecBehav,Boolean> calculatedSpecBehav
            = new HashMap<>();
        Set<ToolBar.SpecBehav> enableSpecBehavCalculated
            = new HashSet<>();
        for( Map.Entry<ImageButton,ToolBar.ActionDescriptor> entry : buttons.entrySet() )
        {
            boolean singleEnabled = false;
            ImageButton button = entry.getKey();
            ToolBar.ActionDescriptor action = entry.getValue();
            ToolBar.ButtonMode mode = entry.getValue().getMode();

            ToolBar.SpecBehav specBehav = entry.getValue().getSpecBehav();
            String specColId = entry.getValue().getSpecColId();

            // The outcome of this switch gates BATCH, SINGLE and ALWAYS modes below; behaviours
            // not listed reset the gate to true so an earlier button's false does not carry over.
            switch( specBehav )
            {
                case NOT_ADMIN_NO_GROUP:
                    if( enableSpecBehavCalculated.contains
                        ( ToolBar.SpecBehav.NOT_ADMIN_NO_GROUP ) )
                    {
                        mayEnableSpecBehav = calculatedSpecBehav.get
                            ( ToolBar.SpecBehav.NOT_ADMIN_NO_GROUP );
                    }
                    else
                    {
                        calculatedSpecBehav.put
                            ( ToolBar.SpecBehav.NOT_ADMIN_NO_GROUP,
                              Boolean.TRUE );
	                    // Admins always pass. For other users any selected row whose LUSR value
	                    // starts with "#" fails the check; the outer loop is labelled so the first
	                    // match ends the scan over all lists.
	                    if( !App.getInstance().getSession()
                                .getRights().hasAdminRight() )
	                    {
                            aggregate:
	                        for( List<Batchable> items : objects.values() )
                            {
                                for( Batchable item : items )
                                {
                                    // Items are cast to TableRow here, so this behaviour assumes
                                    // the selection holds only table rows.
                                    TableRow row = (TableRow)item;
                                    if( row.getValue( "LUSR" ).startsWith( "#" ) )
                                    {
                                        calculatedSpecBehav.put
                                            ( ToolBar.SpecBehav.NOT_ADMIN_NO_GROUP,
                                                Boolean.FALSE );
                                        break aggregate;
                                    }
                                }
                            }
                        }
                        enableSpecBehavCalculated.add
                            ( ToolBar.SpecBehav.NOT_ADMIN_NO_GROUP );
                        mayEnableSpecBehav = calculatedSpecBehav.get
                            ( ToolBar.SpecBehav.NOT_ADMIN_NO_GROUP );
                    }
                    break;
                // Passes when every selected item has the same value in the spec column; with
                // values "A", "A", "B" the third item differs and the result becomes false. A null
                // spec column, or a selection of zero or one item, passes.
                case NO_DIFF_VALUE:
                    if( enableSpecBehavCalculated.contains
                        ( ToolBar.SpecBehav.NO_DIFF_VALUE ) )
                    {
                        mayEnableSpecBehav = calculatedSpecBehav.get
                            ( ToolBar.SpecBehav.NO_DIFF_VALUE );
                    }
                    else
                    {
                        calculatedSpecBehav.put
                            ( ToolBar.SpecBehav.NO_DIFF_VALUE,
                              Boolean.TRUE );
                        if( specColId != null )
                        {
                            boolean hasValue = false;
                            String value = null;
                            aggregate:
                            for( List<Batchable> items : objects.values() )
                            {
                                for( Batchable item : items )
                                {
                                    String nextValue = item.getValue
                                        ( specColId );
                                    // The first item seeds the reference value, and later items
                                    // are compared with Objects.equals, so two null values count
                                    // as equal.
                                    if( hasValue )
                                    {
                                        if( ! Objects.equals( value, nextValue ) )
                                        {
                                            calculatedSpecBehav.put
                                                ( ToolBar.SpecBehav.NO_DIFF_VALUE,
                                                  Boolean.FALSE );
                                            break aggregate;
                                        }
                                    }
                                    else
                                    {
                                        value = nextValue;
                                        hasValue = true;
                                    }
                                }
                            }
                        }
                        enableSpecBehavCalculated.add
                            ( ToolBar.SpecBehav.NO_DIFF_VALUE );
                        mayEnableSpecBehav = calculatedSpecBehav.get
                            ( ToolBar.SpecBehav.NO_DIFF_VALUE );
                    }
                    break;
                default:
                    mayEnableSpecBehav = true;
                    break;
            }

            // With a single selection the button's per-item state goes into singleEnabled; the
            // mode switch below combines it with the special-behaviour gate.
            if( isSingle )
            {
                try
                {
                    // Only the first item of the first group is inspected, even when that group
                    // holds more items.
                    Batchable item = objects.entrySet().iterator().next()
                        .getValue().get( 0 );
                    // The lock state is fetched asynchronously, so the button is set to its
                    // waiting state first and handed to the handler together with the item id and
                    // descriptor; it counts as enabled meanwhile.
                    if( item != null &&
                        action.getAction().getType().equals(
                            ListAction.ActionType.LOCK_STATUS ) )
                    {
                        button.setAjaxState( Button.AjaxState.WAITING );
                        item.getValueAsync( action.getColId(),
                            new LockStateValueHandler
                            (item.getID(), button, action) );
                        singleEnabled = true;
                    }
                    else if ( item != null &&
                            action.getAction().getType().equals(
                                    ListAction.ActionType.USER_LOCK ) )
                    {
                        // The ULCK value is appended as an extra style name, so the CSS shows the
                        // user lock state directly on the button.
                        button.setStyleName( "CssButton USER_LOCK "
                                + item.getValue( ColidEnum.ULCK.toString() ) );
                        singleEnabled = true;
                    }
                    else if ( item != null && action.getAction().getType().equals( ListAction.ActionType.LOGIN_STATE ) )
                    {
                        button.setStyleName( "CssButton USER_LOGIN " + item
                                .getValue( "LOGN" ) );
                        singleEnabled = true;
                    }
                    else if( mode == ToolBar.ButtonMode.SINGLE
                        || mode == ToolBar.ButtonMode.ALWAYS )
                    {
                        // For SINGLE and ALWAYS modes the column's EPTypelac decides from the
                        // item; any other mode leaves singleEnabled false, which keeps a SINGLE
                        // button disabled.
                        EPTypelac type = (EPTypelac)EPType.getTypeFor
                            (entry.getValue().getColId() );

                        singleEnabled = type.isButtonEnabled( item );
                    }
                }
                catch( NoSuchElementException ex )
                {
                    //nothing selected
                }
            }
            else
            {
                // Styles set from item values in a single-selection call would otherwise persist,
                // so the multi-selection path restores the default style for the icon type; this
                // early enable is replaced by the mode switch below.
                button.setEnabled(true);
                if ( action.getAction().getType().equals( ListAction.ActionType.USER_LOCK ) )
                {
                    Batchable item = objects.entrySet().iterator().next()	//---first element of entry's iterator
                            .getValue().get( 0 );					//---first item of its list
                    if ( item != null )
                    {
                        button.setStyleName( "CssButton USER_LOCK "
                                + item.getValue( ColidEnum.ULCK
                                .toString() ) );
                    }
                    else
                    {
                        // Without a first item the user-lock button falls back to the default
                        // style of its icon type.
                        button.setStyleName( ImageButton.getStyleNameFor( entry.getValue().getAction().getImageButtonType() ) );
                    }
                }
                else
                {
                    button.setStyleName( ImageButton.getStyleNameFor( entry
                            .getValue().getAction().getImageButtonType() ) );
                    button.setTitle( entry.getValue().getDisplayMessage() );
                }
            }

            //enabled/disabled
            switch( entry.getValue().getMode() )
            {
                // HIDDEN buttons stay disabled whatever the selection.
                case HIDDEN:
                    button.setEnabled( false );
                    break;
                // BATCH buttons need a multi-key selection and a passing special-behaviour check.
                case BATCH:
                    button.setEnabled( !isSingle && mayEnableSpecBehav );
                    break;
                // SINGLE buttons are disabled for any multi-key selection.
                case SINGLE:
                    if( isSingle )
                        button.setEnabled( singleEnabled && mayEnableSpecBehav );
                    else
                        button.setEnabled( false );
                    break;
                // ALWAYS and unknown modes ignore selection size except that, for a single
                // selection, the per-item result also applies.
                case ALWAYS: default:
                    if( isSingle )
                        button.setEnabled( singleEnabled && mayEnableSpecBehav );
                    else
                        button.setEnabled( mayEnableSpecBehav );
                    break;
            }

            // The worklist rules run after the mode switch; most can only disable, but the merge
            // branch sets the enabled state outright and can enable a button the mode had
            // disabled.
            if( oper instanceof WorklistOper )
            {
                for( List<Batchable> batchables : objects.values() )
                {
                    for( Batchable batchable : batchables )
                    {
                        // An edit-type action is disabled when any selected summary box refers to
                        // a prior record that is not accessible.
                        if( batchable instanceof SummaryBox
                            && !((SummaryBox)batchable).getPriorRec().isAccessible()
                            && action.getAction().getType().isEditAction() )
                        {
                            button.setEnabled( false );
                        }
                    }
                }
                ListAction.ActionType actionType = entry.getValue().getAction().getType();
                // Splitting is refused when any selected item has WLMM set to "on"; the break ends
                // only the current group's loop, which is enough since the button is already
                // disabled.
                if ( actionType.equals( ListAction.ActionType.STUDY_SPLIT ) )
                {
                    for( List<Batchable> batchables : objects.values() )
                    {
                        for( Batchable batchable : batchables )
                        {
                            if( batchable instanceof SummaryBox )
                            {
                                if( "on".equals(((SummaryBox)batchable).getValue("WLMM") ) )
                                {
                                    button.setEnabled( false );
                                    break;
                                }
                            }
                            if( batchable instanceof TableRow )
                            {
                                if( "on".equals(((TableRow)batchable).getColIdValue("WLMM") ) )
                                {
                                    button.setEnabled( false );
                                    break;
                                }
                            }
                        }
                    }
                }
                else if ( actionType.equals( ListAction.ActionType.STUDY_MERGE ) )
                {
                    // Merge looks at the whole selection: summary boxes count as priors, and table
                    // rows count as orders or studies by their STAT value.
                    int orders = 0;
                    int studies = 0;
                    int priors = 0;
                    boolean multipleMount = false;
                    for ( List<Batchable> batchables : objects.values() )
                    {
                        for ( Batchable batchable : batchables )
                        {
                            if ( batchable instanceof SummaryBox )
                            {
                                // A WLMM of "on" marks multiple mount; the break leaves only the
                                // inner loop, but the multiple-mount outcome is checked first
                                // below, so later counting cannot change it.
                                if ( "on".equals( ( (SummaryBox) batchable ).getValue( "WLMM" ) ) )
                                {
                                    multipleMount = true;
                                    break;
                                }
                                priors++;
                            }
                            if ( batchable instanceof TableRow )
                            {
                                if ( "on".equals( ( (TableRow) batchable ).getColIdValue( "WLMM" ) ) )
                                {
                                    multipleMount = true;
                                    break;
                                }
                                /* negative status values indicate orders */
                                boolean isOrder = true;
                                try
                                {
                                    // A missing or non-numeric STAT keeps the default, so such a
                                    // row counts as an order; "-1" is an order and "3" is a study.
                                    isOrder = Integer.parseInt( ( (TableRow) batchable ).getColIdValue( "STAT" ) ) < 0;
                                }
                                catch( NumberFormatException | NullPointerException ex )
                                {
                                    //ignored
                                }
                                if ( isOrder )
                                    orders++;
                                else
                                    studies++;
                            }
                        }
                    }
                    // Each outcome sets the icon and title again because an earlier call may have
                    // switched this button to the correction or group-orders icon.
                    if ( multipleMount )
                    {
                        button.setTitle( action.getDisplayMessage() );
                        button.setIcon( action.getAction().getImageButtonType() );
                        button.setEnabled( false );
                    }
                    else if ( priors > 0 )
                    {
                        button.setIcon( action.getAction().getImageButtonType() );
                        button.setTitle( action.getDisplayMessage() );
                        button.setEnabled( false );
                    }
                    else if ( orders == 1 && studies == 1 )
                    {
                        // One order plus one study, for example STAT values "-1" and "3", turns
                        // the button into an order-to-study correction.
                        button.setIcon( ImageButtonType.CORRECTION );
                        button.setTitle( "Correct order to study" );
                        button.setEnabled( true );
                    }
                    else if ( orders > 1 && studies == 0 )
                    {
                        // Two or more orders and no studies turn it into an order-grouping action.
                        button.setIcon( ImageButtonType.GROUP_ORDERS );
                        button.setTitle( "Group orders" );
                        button.setEnabled( true );
                    }
                    else if ( orders == 0 && studies > 1 )
                    {
                        // Only studies, at least two, keep the normal merge action enabled; any
                        // other mix, such as a single study or two orders with one study, falls to
                        // the disabled default.
                        button.setTitle( action.getDisplayMessage() );
                        button.setIcon( action.getAction().getImageButtonType() );
                        button.setEnabled( true );
                    }
                    else
                    {
                        button.setTitle( action.getDisplayMessage() );
                        button.setIcon( action.getAction().getImageButtonType() );
                        button.setEnabled( false );
                    }
                }
                else if( ListAction.ActionType.STUDY_FORWARD.equals( actionType ) )
                {
                    // Forwarding is enabled once any table row or summary box is not an order; an
                    // empty selection or one with only orders leaves it true and the button
                    // disabled. Items of other types are skipped.
                    boolean onlyOrders = true;

                    for( List<Batchable> batchables : objects.values() )
                    {
                        for( Batchable batchable : batchables )
                        {
                            if( batchable instanceof TableRow )
                            {
                                /* negative status values indicate orders */
                                boolean isOrder = true;
                                try
                                {
                                    isOrder = Integer.parseInt( ( (TableRow) batchable ).getColIdValue( "STAT" ) ) < 0;
                                }
                                catch( NumberFormatException | NullPointerException ex )
                                {
                                    //ignored
                                }
                                if ( ! isOrder )
                                {
                                    onlyOrders = false;
                                    break;
                                }
                            }
                            else if ( batchable instanceof SummaryBox )
                            {
                                /* negative status values indicate orders */
                                boolean isOrder = true;
                                try
                                {
                                    // Summary boxes are read through getValue rather than
                                    // getColIdValue, but a missing or non-numeric STAT still
                                    // counts as an order.
                                    isOrder = Integer.parseInt( ( (SummaryBox) batchable ).getValue( "STAT" ) ) < 0;
                                }
                                catch( NumberFormatException | NullPointerException ex )
                                {
                                    //ignored
                                }
                                if ( ! isOrder )
                                {
                                    onlyOrders = false;
                                    break;
                                }
                            }
                        }
                    }
                    // This overrides whatever the mode switch decided for the forward button.
                    button.setEnabled( ! onlyOrders );
                }
                else if( ListAction.ActionType.STUDY_WORKSTATION_OPEN.equals( actionType )
                    || ListAction.ActionType.STUDY_WEBVIEWER_OPEN.equals( actionType )
                    || ListAction.ActionType.STUDY_WEBVIEWER_DIAG_OPEN.equals(
                    actionType )
                    || ListAction.ActionType.STUDY_WEBVIEWER_DIAG_PRIORS_OPEN.equals(
                    actionType )
                    || ListAction.ActionType.STUDY_WORKSTATION_GROUP_OPEN.equals( actionType ) )
                {
                    /*
                    Only states of -5 and above may be opened; anything lower
                    counts as an order.
                     */
                    boolean isOrder;
                    // Any single item that cannot be opened disables the button, and the break
                    // stops scanning the current group only.
                    for( List<Batchable> batchables : objects.values() )
                    {
                        for( Batchable b : batchables )
                        {
                            isOrder = true;
                            if( b instanceof TableRow )
                            {
                                if( ((TableRow) b).getColIdValue( "STAT" ) == null )
                                {
                                    button.setEnabled( false );
                                    break;
                                }
                                else
                                {
                                    try
                                    {
                                        // A STAT of "-5" passes and "-6" disables; a non-numeric
                                        // value keeps isOrder true and so disables.
                                        isOrder = Integer.parseInt(
                                            ((TableRow) b).getColIdValue( "STAT" ) ) < -5;
                                    }
                                    catch( NumberFormatException e )
                                    {
                                        //default to not allowing
                                    }
                                }
                            }
                            else if( b instanceof SummaryBox )
                            {
                                if( ( (SummaryBox) b ).getValue( "STAT" ) == null )
                                {
                                    button.setEnabled( false );
                                    break;
                                }
                                else
                                {
                                    try
                                    {
                                        isOrder = Integer.parseInt(
                                            ((SummaryBox) b).getValue( "STAT" ) ) < -5;
                                    }
                                    catch( NumberFormatException e )
                                    {
                                        //default to not allowing
                                    }
                                }
                            }
                            else if ( b instanceof SyntheticTableRow )
                            {
                                // Synthetic rows cannot be opened in a viewer or workstation.
                                button.setEnabled( false );
                                break;
                            }
                            else
                            {
                                // An item of any other type keeps isOrder true, so after this
                                // console line the check below disables the button.
                                Debug.console( "jdoe: none of the Above" );
                            }
                            // Reached only for items that were not already rejected by the
                            // null-STAT or synthetic-row checks.
                            if( isOrder )
                            {
                                button.setEnabled( false );
                                break;
                            }
                        }
                    }
                }
                else if( ListAction.ActionType.STUDY_PREPARE.equals( actionType ) )
                {
                    // Preparing is disabled as soon as any synthetic row is selected; other items
                    // leave the mode switch's result in place.
                    for( List<Batchable> batchables : objects.values() )
                    {
                        for( Batchable b : batchables )
                        {
                            if( b instanceof SyntheticTableRow )
                            {
                                button.setEnabled( false );
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Stored only after every button has been processed, so the field keeps the previous
        // call's value for the whole loop.
        this.single = isSingle;
    }
}
