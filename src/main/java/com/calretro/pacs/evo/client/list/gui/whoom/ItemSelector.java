/*
 * Shows the current selection of Batchable objects as a count label, a "Remove all" link and a
 * striped container of Item rows that starts with a "..." marker. Adding appends an Item styled
 * odd or even. Removing animates the matching Item to zero size, tells the owning WhoomPopup to
 * drop it by ID, and restyles the remaining rows so the stripes keep alternating. The count shown
 * comes from the WhoomPopup, and "Remove all" delegates to the popup's clearAllItems.
 */
package com.calretro.pacs.evo.client.list.gui.whoom;

import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.modules.gwt.animator.client.Animation;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.animator.client.HeightAnimation;
import com.calretro.pacs.modules.gwt.animator.client.MaxWidthAnimation;
import com.calretro.pacs.modules.gwt.animator.client.UnitValue;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemSelector extends FlowPanel {

    private Label textLabel;
    private Label removeAll;
    private FlowPanel itemContainer;
    private Label dotdot;
    private WhoomPopup whoomPopup;

    public ItemSelector(WhoomPopup whoomPopup) {
        this.whoomPopup = whoomPopup;
        this.textLabel = new Label("");
        this.removeAll = new Label("Remove all");
        this.itemContainer = new FlowPanel();
        this.dotdot = new Label();
        dotdot.setStyleName("Dotdotdot");
        dotdot.setText("...");
        // The marker stays the container's first child here and after clear, and remove only
        // removes Item widgets, so the container is never empty when add reads its last widget.
        this.itemContainer.add(dotdot);
        setStyleName("ItemSelector");
        itemContainer.setStyleName("ItemContainer");
        textLabel.setStyleName("TextLabel");
        removeAll.setStyleName("RemoveAllLink");
        removeAll.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                ItemSelector.this.whoomPopup.clearAllItems();
            }
        });

        Animator.addTransitionProperty(textLabel,
                new ArrayList<Animator.Transition>(Arrays.asList(new Animator.Transition(Animator.CssProperty.HEIGHT, new Animator.TransitionTiming(400)))));
        Animator.addTransitionProperty(removeAll,
                new ArrayList<Animator.Transition>(Arrays.asList(new Animator.Transition(Animator.CssProperty.HEIGHT, new Animator.TransitionTiming(400)))));

        add(textLabel);
        add(removeAll);
        add(itemContainer);
    }

    public void add(Batchable obj) {
        // The new row is odd if the popup's count is odd or the last row is not odd. For example,
        // with only the marker present, "Dotdotdot" lacks "odd", so the first row gets "odd".
        boolean odd = (whoomPopup.getItemCount() % 2 == 1) || (!itemContainer.getWidget(itemContainer.getWidgetCount() - 1).getStyleName().contains("odd"));
        Item item = new Item(obj);
        item.addStyleName(odd ? "odd" : "even");
        itemContainer.add(item);
        updateTextLabel();
    }

    public void remove(final Batchable obj) {
        // Stripes are reassigned from the top, starting with odd, skipping the marker and any
        // matched Item, so the surviving rows alternate as if the removed row were already gone.
        boolean odd = true;
        for (int i = 0; i < itemContainer.getWidgetCount(); i++) {
            Widget w = itemContainer.getWidget(i);
            if (w instanceof Item) {
                if (((Item) w).equals(obj)) {
                    final Widget widget = w;
                    List<Animation> animList = new ArrayList<Animation>();
                    animList.add(new HeightAnimation(new UnitValue(0, Style.Unit.PX), false));
                    animList.add(new MaxWidthAnimation(new UnitValue(0, Style.Unit.PX), false));
                    // The popup and the label are updated at once; only the widget's detachment
                    // waits for the animation to finish.
                    whoomPopup.removeFromMap(obj.getID());
                    updateTextLabel();
                    Animator.animate(widget, animList, new AnimationCallback() {
                        @Override
                        public void onBeforeAnimation() {
                        }

                        @Override
                        public void onAnimationCompleted() {
                            // Detaches the row only after the shrink completes, so during the
                            // animation it still counts among the container's widgets.
                            itemContainer.remove(widget);
                        }
                    });
                } else {
                    // Styles are touched only when the wanted class is missing, which avoids
                    // needless class changes on rows that already have the right stripe.
                    if (odd) {
                        if (!w.getStyleName().contains("odd")) {
                            w.removeStyleName("even");
                            w.addStyleName("odd");
                        }
                    } else {
                        if (!w.getStyleName().contains("even")) {
                            w.removeStyleName("odd");
                            w.addStyleName("even");
                        }
                    }
                    odd = !odd;
                }
            }
        }
    }

    public void updateTextLabel() {
        // Chooses singular text only for exactly one item, e.g. "1 item selected", "0 items
        // selected", "3 items selected".
        textLabel.setText(whoomPopup.getItemCount() + (whoomPopup.getItemCount() == 1 ? " item selected" : " items selected"));
    }

    @Override
    public void clear() {
        // Only the item rows are cleared; the count label and "Remove all" link remain, and the
        // marker is put back so add keeps working.
        itemContainer.clear();
        itemContainer.add(dotdot);
        updateTextLabel();
    }
}
