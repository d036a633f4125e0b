/*
 * Builds one removable row for a Batchable: a close button followed by a content panel that holds
 * the object's primary and secondary display names. Clicking the button asks the enclosing
 * ItemSelector to remove the wrapped object. Height and max-width transitions let that removal
 * shrink the row smoothly.
 */
package com.calretro.pacs.evo.client.list.gui.whoom;

import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.Arrays;

public class Item extends FlowPanel {

    private Label label = new Label();
    private Label secondaryLabel = new Label();
    private FlowPanel content = new FlowPanel();
    private Batchable obj;

    public Item(final Batchable obj) {
        this.obj = obj;
        setStyleName("Item");
        label.setStyleName("ItemName");
        secondaryLabel.setStyleName("SecondaryName");
        content.setStyleName("Content");

        label.setText(obj.getPrimaryDisplayName());
        secondaryLabel.setText(obj.getSecondaryDisplayName());

        ImageButton eraseButton = new ImageButton(ImageButtonType.CLOSE, Messages.INSTANCE.BUTTON_REMOVE());
        eraseButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                ((ItemSelector) Item.this.getParent().getParent()).remove(obj);
            }
        });

        // These transitions, each with timing 400, let ItemSelector.remove animate height and
        // max-width to zero before it detaches the row.
        Animator.addTransitionProperty(this,
                Arrays.asList(new Animator.Transition(Animator.CssProperty.HEIGHT, new Animator.TransitionTiming(400)),
                        new Animator.Transition(Animator.CssProperty.MAXWIDTH, new Animator.TransitionTiming(400))));

        add(eraseButton);
        content.add(label);
        content.add(secondaryLabel);
        add(content);
    }

    /**
     * This overloads Object.equals rather than overriding it, so it is chosen only when the
     * argument's static type is Batchable; it compares the wrapped object, not the widget.
     */
    public boolean equals(Batchable obj) {
        return this.obj.equals(obj);
    }

}
