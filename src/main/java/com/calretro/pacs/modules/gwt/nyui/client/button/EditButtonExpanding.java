/*
 * A composite edit control that swaps between a view mode, which shows only the edit button, and
 * an edit mode, which shows confirm and cancel. The mode is not stored separately but read from
 * the edit button's visibility. switchMode sets that visibility, animates the cancel button's
 * width and opacity in or out, and fires a ValueChangeEvent carrying isEditing. Clicking edit
 * enters edit mode and clicking confirm or cancel leaves it; callers attach their own click
 * listeners through addEditHandler, addConfirmHandler and addCancelHandler.
 */
package com.calretro.pacs.modules.gwt.nyui.client.button;

import com.calretro.pacs.modules.gwt.animator.client.Animation;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.animator.client.OpacityAnimation;
import com.calretro.pacs.modules.gwt.animator.client.UnitValue;
import com.calretro.pacs.modules.gwt.animator.client.WidthAnimation;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.ArrayList;
import java.util.List;

public class EditButtonExpanding
        extends Composite
        implements HasValueChangeHandlers<Boolean> {

    private final FlowPanel base;
    private final ImageButton editButton;
    private final ImageButton confirmButton;
    private final ImageButton cancelButton;
    
    /**
     * Width 32 px to 0 together with opacity 1 to 0, applied to the cancel button when leaving
     * edit mode; fadeInAnimation is the reverse, used when entering it.
     */
    private final List<Animation> fadeOutAnimation;
    private final List<Animation> fadeInAnimation;
    
    /**
     * An edit button that can always be used.
     */
    public EditButtonExpanding() {
        this(null);
    }

    /**
     * A non-null hint disables the edit button and shows the hint as its tooltip; Button's click
     * wrapper skips disabled buttons, so clicking can then never enter edit mode.
     */
    public EditButtonExpanding(String unavailableHint) {
        base = new FlowPanel();
        base.setStyleName("ExpandingEditButton");
        
        editButton = new ImageButton(ImageButtonType.EDIT, Messages.INSTANCE.BUTTON_EDIT());
        confirmButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_CONFIRM());
        cancelButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL());
        
        if ( unavailableHint != null ) {
            editButton.setEnabled(false);
            editButton.setTitle(unavailableHint);
        }
        
        base.add(editButton);
        base.add(confirmButton);
        base.add(cancelButton);

        fadeOutAnimation = new ArrayList<Animation>();
        fadeOutAnimation.add(new WidthAnimation(new UnitValue(32, Style.Unit.PX), new UnitValue(0, Style.Unit.PX), false));
        fadeOutAnimation.add(new OpacityAnimation(1.0, 0.0));
        
        fadeInAnimation = new ArrayList<Animation>();
        fadeInAnimation.add(new WidthAnimation(new UnitValue(0, Style.Unit.PX), new UnitValue(32, Style.Unit.PX), false));
        fadeInAnimation.add(new OpacityAnimation(0.0, 1.0));
        
        // Sets the initial view mode; the ValueChangeEvent it fires reaches no handler, because
        // none can have been added yet.
        switchMode(false);
        
        editButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The edit button is visible only in view mode, so a click on it passes true and
                // switches to edit mode.
                switchMode(editButton.isVisible());
            }
            
        });
        
        confirmButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                switchMode(false);
            }
            
        });
        
        cancelButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                switchMode(false);
            }
            
        });
        
        initWidget(base);
    }
    
    /**
     * @param editMode whether we are now in edit mode
     */
    private void switchMode(boolean editMode) {
        if ( editMode ) {
            editButton.setVisible(false);
            confirmButton.setVisible(true);
            Animator.animate(cancelButton, fadeInAnimation);
        } else {
            editButton.setVisible(true);
            confirmButton.setVisible(false);
            Animator.animate(cancelButton, fadeOutAnimation);
        }
        // Fires on every call even when the mode did not change, so confirm and cancel both send
        // false.
        ValueChangeEvent.fire(this, isEditing());
    }
    
    /**
     * These listeners are added after the internal mode-switching ones from the constructor, so
     * they run in addition to the mode switch, not instead of it.
     */
    public HandlerRegistration addConfirmHandler(ClickHandler handler) {
        return confirmButton.addClickHandler(handler);
    }
    
    public HandlerRegistration addCancelHandler(ClickHandler handler) {
        return cancelButton.addClickHandler(handler);
    }
    
    public HandlerRegistration addEditHandler(ClickHandler handler) {
        return editButton.addClickHandler(handler);
    }
    
    public boolean isEditing() {
        return !editButton.isVisible();
    }

    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Boolean> handler) {
        return addHandler(handler, ValueChangeEvent.getType());
    }
}
