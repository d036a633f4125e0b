/*
 * Lays out and edits a vertical bar of consecutive value ranges ("states") that lie between a
 * range minimum and a range maximum. The main slider stacks a min setter button, a scale label and
 * a max setter button in an AbsolutePanel. It places each state's min and max Drag on the scale at
 * positions computed by the static StateSliderCalculator. A second slider, created through
 * getAssociatedStateSliderInstance and flagged bHl7StateSlider, reuses the scale width and the
 * same static calculator, so both bars share one range and one scale. Adding, editing or deleting
 * a state first moves neighbouring drags (makeInsertPossible,
 * validateAndGrantConsistencyForSwhSet) and then redraws through drawScrollBar and reDrawMarks. A
 * new range minimum or maximum typed into a setter popup is applied to both sliders before their
 * heights are recomputed.
 */
package com.calretro.pacs.evo.client.pages.settings.stateseditor;

import com.calretro.pacs.modules.gwt.descriptors.settings.SettingStates;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The widget's single child is absPanel, and every other part (setter buttons, their popups,
 * scale, drags, marks) is placed inside it in pixel coordinates. Offset sizes are only meaningful
 * once the widget is attached, so the constructors prepare widgets and the calculator, while
 * onLoad and the overridden setHeight do the measuring and drawing.
 */
public class StateSlider extends FocusPanel {
    /**
     * Image button that opens a popup holding a text box and an OK button. Enter in the text box
     * or a click on OK parses the text and applies it as the new range minimum or maximum,
     * depending on buttonType.
     */
    private class MinMaxSetterButton extends ImageButton {
        private static final String MIN_SETTER = "MIN";
        private static final String MAX_SETTER = "MAX";
        private MinMaxSetterPopupPanel popupPanel;
        /**
         * False until the popup has been positioned next to this button.
         * rePositionMinMaxSetterPopUp clears it after a range change, so the next show computes
         * the position again instead of reusing the old one.
         */
        private boolean bPopupPositioned;
        /**
         * Holds MIN_SETTER or MAX_SETTER and is compared with equals; any other value makes both
         * the apply and show paths do nothing.
         */
        private String buttonType;

        private MinMaxSetterButton(ImageButtonType type, String buttonType, String hoverText) {
            super(type, hoverText);
            this.buttonType = buttonType;
            bPopupPositioned = false;
            // The popup is built here with the outer absPanel, so absPanel must already exist
            // before a setter button is constructed, which the main constructor ensures.
            instantiateAndInitializePopupPanel();
        }

        private void instantiateAndInitializePopupPanel() {
            HorizontalPanel hp = new HorizontalPanel();
            TextBox textBox = new TextBox();
            String buttonCaption = Messages.INSTANCE.BUTTON_OK();
            // Falls back to an empty caption so the Button never receives a null text.
            if (buttonCaption == null) buttonCaption = "";
            final Button okButton = new Button(buttonCaption);
            hp.add(textBox);
            hp.add(okButton);
            popupPanel = new MinMaxSetterPopupPanel(hp, absPanel);

            textBox.addKeyDownHandler(new KeyDownHandler() {
                @Override
                public void onKeyDown(KeyDownEvent event) {
                    if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
                        // Trimmed so that surrounding spaces do not make Integer.parseInt fail.
                        setRangeMinimumMaximum(textBox.getText().trim());
                    }
                }
            });


            // Clicking OK moves focus out of the text box, so without the cursor check the blur
            // would hide the popup before the click reached the OK button.
            textBox.addBlurHandler(new BlurHandler() {
                @Override
                public void onBlur(BlurEvent event) {
                    // keep the popup open while the cursor is over it.
                    if (popupPanel.isCursorAbovePopup()) return;
                    popupPanel.hide();
                }
            });


            okButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    setRangeMinimumMaximum(textBox.getText().trim());
                }
            });

        }

        private MinMaxSetterPopupPanel getPopupPanel() {
            return popupPanel;
        }

        /**
         * Applies a typed range bound. It hides the popup, parses the text and lets the adjust
         * methods check it and move the first min drag or last max drag. Only then does it write
         * the bound into the calculator with the new scale height and resize the slider. Every
         * rejection shows an error message from the adjust methods and returns with the calculator
         * range unchanged.
         */
        private void setRangeMinimumMaximum(String strRangeMinOrMax) {
            boolean bMinSetter = false;
            popupPanel.hide();

            int rangeMinOrMax;
            try {
                rangeMinOrMax = Integer.parseInt(strRangeMinOrMax);
            } catch (NumberFormatException nfe) {
                // A non-numeric entry such as "abc" is reported with the raw text and nothing else
                // changes.
                StateEditor.createAndShowErrorMessage("SE_ERROR_MINMAX_NOT_PARSABLE", strRangeMinOrMax);
                return;
            }

            // Calls incrementOrInitOneStepValue(true) before the new span is measured;
            // reduceStateSliderHeight makes the same call when it does not shrink the slider.
            StateSliderCalculator.incrementOrInitOneStepValue(true);
            Integer maxValue;
            if (buttonType.equals(MIN_SETTER)) {
                maxValue = adjustFirstMinDragToRangeMinimum(rangeMinOrMax);
                // On the main slider the associated slider must accept the same minimum too. Its
                // returned span replaces this one; both read the same static calculator, so it is
                // computed from the same values.
                if (!bHl7StateSlider && associatedStateSlider != null && maxValue != null) {
                    maxValue = associatedStateSlider.adjustFirstMinDragToRangeMinimum(rangeMinOrMax);
                    if (maxValue == null) {
                        // The associated slider refused, so this slider's first min drag, already
                        // moved by adjustFirstMinDragToRangeMinimum, is put back to the unchanged
                        // calculator minimum before returning.
                        Drag firstSwhMinDrag = ((TreeSet<StateWidgetHelper>) swhSet).first().getStateRangeMinDrag();
                        firstSwhMinDrag.setCurrentValue(StateSliderCalculator.getRangeMinimum());
                    }
                }
                if (maxValue == null) {
                    return;
                }
                bMinSetter = true;
            } else if (buttonType.equals(MAX_SETTER)) {
                // Mirrors the minimum branch for the last state's max drag and the range maximum.
                maxValue = adjustLastMaxDragToRangeMaximum(rangeMinOrMax);
                if (!bHl7StateSlider && associatedStateSlider != null && maxValue != null) {
                    maxValue = associatedStateSlider.adjustLastMaxDragToRangeMaximum(rangeMinOrMax);
                    if (maxValue == null) {
                        // Restores this slider's last max drag to the calculator maximum, which
                        // has not been changed yet, after the associated slider refused.
                        Drag lastSwhMaxDrag = ((TreeSet<StateWidgetHelper>) swhSet).last().getStateRangeMaxDrag();
                        lastSwhMaxDrag.setCurrentValue(StateSliderCalculator.getRangeMaximum());
                    }
                }
                if (maxValue == null) {
                    return;
                }
            } else {
                return;
            }

            // we need to calculate scaleHeight, set scale height and then max value.
            int height = calculateSliderHeight(maxValue);
            // For example a span of 100 gives a height of 850 with markStep 8; the scale height is
            // that minus the heights of both setter buttons.
            int scaleHeight = calculateScaleHeight(height);
            if (bMinSetter) {
                StateSliderCalculator.setRangeMinimum(rangeMinOrMax, scaleHeight);
            } else {
                StateSliderCalculator.setRangeMaximum(rangeMinOrMax, scaleHeight);
            }

            // Marks are skipped here because reduceStateSliderHeight runs next; when it shrinks
            // the slider it calls setHeight, which redraws bar and marks once the widget is
            // attached.
            setMaxValue(maxValue, false); // without recalculation of marks...
            height = reduceStateSliderHeight(height);

            // The associated slider has no setter buttons, so it is sized to the main slider's
            // height less the max setter's height.
            if (!bHl7StateSlider && associatedStateSlider != null) {
                associatedStateSlider.setHeight(height - maxSetter.getOffsetHeight());
            }

            // The bar's geometry has changed, so both popups are marked for repositioning on their
            // next opening.
            minSetter.rePositionMinMaxSetterPopUp();
            maxSetter.rePositionMinMaxSetterPopUp();
        }

        private void rePositionMinMaxSetterPopUp() {
            bPopupPositioned = false;
        }

        /**
         * Finds the popup's TextBox by scanning its HorizontalPanel children, fills it with the
         * current calculator minimum or maximum, shows the popup and selects the text. The popup
         * is positioned relative to this button only on the first show after a reset; later shows
         * reuse that position.
         */
        private void showMinMaxSetterPopUp() {
            Widget childWidget = popupPanel.getWidget();
            TextBox textBox = null;

            if (childWidget instanceof HorizontalPanel) {
                HorizontalPanel hp = (HorizontalPanel) childWidget;
                for (int i = 0; i < hp.getWidgetCount(); i++) {
                    Widget widget = hp.getWidget(i);
                    if (widget instanceof TextBox) {
                        textBox = (TextBox) widget;
                        break;
                    }
                }
            }

            // Without a TextBox child there is nothing to edit, so the popup is not shown.
            if (textBox == null) {
                return;
            }

            if (buttonType.equals(MIN_SETTER)) {
                textBox.setText(StateSliderCalculator.getRangeMinimum() + "");
            } else if (buttonType.equals(MAX_SETTER)) {
                textBox.setText(StateSliderCalculator.getRangeMaximum() + "");
            }

            if (!bPopupPositioned) {
                popupPanel.setPopupPanelPositionAndShow(this);
                bPopupPositioned = true;
            } else {
                popupPanel.show();
            }

            textBox.selectAll();
            final TextBox finalTextBox = textBox;
            // Focus is set after the current browser event finishes, so the mouse-down that opened
            // the popup cannot take focus away from the text box afterwards.
            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

                @Override
                public void execute() {
                    finalTextBox.setFocus(true);
                }
            });
        }
    }

    /**
     * Plain label styled "scale"; adjustScaleSize gives it its pixel size, and drags and marks are
     * positioned over it.
     */
    private static class Scale extends Label {
        private Scale() {
            setStyleName("scale");
        }
    }

    /**
     * Smallest allowed span between range maximum and range minimum. The constructor widens
     * smaller spans by lowering the minimum, and the setter popups reject them with
     * SE_ERROR_RANGE_SIZE.
     */
    private static final int LOWEST_VALID_MAXVALUE = 50;
    /**
     * Pixels per value step used by calculateSliderHeight; static, so shared by every slider.
     */
    private static int markStep = 8;
    private Widget scale;
    private int scalesWidth;
    /**
     * Target height, set in onLoad to the space from the slider's top to the bottom of the browser
     * window; zero until then. reduceStateSliderHeight shrinks towards it.
     */
    private int desiredSsHeight;
    private String color;
    /**
     * color and delimSize keep the arguments of the first drawMarks call so reDrawMarks can draw
     * identical marks again.
     */
    private int delimSize;
    /**
     * Set only by a successful drawMarks and cleared by removeMarks; reDrawMarks acts only while
     * it is true, so no marks appear until drawMarks is called from outside.
     */
    private boolean isMarksPlaced;
    /**
     * onLoad runs on every attach, and this flag keeps the mouse-down handlers from being added to
     * the setter buttons more than once.
     */
    private boolean wasBinded;
    private MinMaxSetterButton minSetter;
    private MinMaxSetterButton maxSetter;
    /**
     * Order of insertion is the vertical order from top to bottom: min setter, scale, max setter
     * on the main slider, and only the scale on the associated one. getScaleTop, placeWidgets and
     * putWidgetsToAbsPanel all depend on this order.
     */
    private ArrayList<Widget> stateSliderWidgetList;
    private AbsolutePanel absPanel;
    /**
     * barWidth is refreshed by each getBarWidth call and read directly by putMark. barHeight is
     * the last height drawScrollBar used, and add, edit and delete redraw with it.
     */
    private int barWidth;
    private int barHeight;
    /**
     * Always a TreeSet, which first(), last() and the casts rely on. The code treats set order as
     * range order: the first state starts at the range minimum and the last ends at the range
     * maximum.
     */
    private Set<StateWidgetHelper> swhSet;
    private AbsolutePanel statesLabelPanel;

    /**
     * On the main slider this is the lazily created associated slider; on the associated slider it
     * points back to the main one. bHl7StateSlider is true only on the associated slider.
     */
    private StateSlider associatedStateSlider;
    private boolean bHl7StateSlider = false;

    /**
     * Truncates maxValue × (markStep + 0.5): with markStep 8, a span of 50 gives 425 pixels and a
     * span of 100 gives 850.
     */
    private static int calculateSliderHeight(int maxValue) {
        int height = (int) (maxValue * (markStep + 0.5));
        return height;
    }

    /**
     * Negative spans become 0: minimum 10 and maximum 5 give 0, minimum 0 and maximum 120 give
     * 120.
     */
    private static int calculateMaxValue(int rangeMinimum, int rangeMaximum) {
        int calculatedMaxValue = rangeMaximum - rangeMinimum;
        calculatedMaxValue = (calculatedMaxValue >= 0) ? calculatedMaxValue : 0;
        return calculatedMaxValue;
    }

    /**
     * Builds the main slider. The span is padded to at least LOWEST_VALID_MAXVALUE, setter buttons
     * and the scale are appended in display order, and the static calculator is created with the
     * span, minimum and scale height. The state collection is validated against that calculator;
     * an invalid collection leaves the slider with no states.
     */
    StateSlider(int rangeMinimum, int rangeMaximum, Collection<StateWidgetHelper> swhCollection) {
        this.isMarksPlaced = false;
        this.wasBinded = false;
        this.stateSliderWidgetList = new ArrayList<Widget>();
        this.absPanel = new AbsolutePanel();
        // The absolute panel is raised with z-index 2 and lets content such as the setter popups
        // extend past its bounds.
        this.absPanel.getElement().getStyle().setProperty("zIndex", "2");
        this.absPanel.getElement().getStyle().setProperty("overflow", "visible");

        int maxValue = calculateMaxValue(rangeMinimum, rangeMaximum);

        // Only the minimum is moved. For example, minimum 0 and maximum 20 give a span of 20, the
        // lack is 30, the minimum becomes -30 and the span becomes 50.
        if (maxValue < LOWEST_VALID_MAXVALUE) {
            int rangeLackSize = LOWEST_VALID_MAXVALUE - maxValue;
            rangeMinimum -= rangeLackSize;
            maxValue = LOWEST_VALID_MAXVALUE;
        }

        add(this.absPanel);

        // preparing setters...
        String minCaptionHtml = Messages.INSTANCE.SE_BUTTON_MIN_SETTER_CAPTION();
        String maxCaptionHtml = Messages.INSTANCE.SE_BUTTON_MAX_SETTER_CAPTION();
        // Min setter, scale, max setter must be appended in this order, because list order is
        // display order from top to bottom.
        setMinSetterButton(new MinMaxSetterButton(ImageButtonType.SET_MIN, MinMaxSetterButton.MIN_SETTER,
                minCaptionHtml));
        setScaleWidget(new Scale(), 10);
        setMaxSetterButton(new MinMaxSetterButton(ImageButtonType.SET_MAX, MinMaxSetterButton.MAX_SETTER,
                maxCaptionHtml));

        // at this point we have to instantiate instance of the drag.
        // and we have to set scalesHeight...
        int height = calculateSliderHeight(maxValue);

        // we need to instantiate instance-level variable: StateCalculator....
        StateSliderCalculator.instantiateSliderBarCalculator(maxValue, rangeMinimum, calculateScaleHeight(height), true);

        // Validation reads the range minimum and maximum from the calculator instantiated just
        // above, so that call must come first.
        if ((swhCollection == null) || (swhCollection.isEmpty())) {
            this.swhSet = new TreeSet<StateWidgetHelper>();
        } else {
            this.swhSet = new TreeSet<StateWidgetHelper>(swhCollection);
            boolean isOk = validateAndGrantConsistencyForSwhSet();
            if (!isOk) {
                this.swhSet.clear();
            }
        }
        // this method will call size recalculation code:
        // drawScrollBar
        setHeight(height);
        // Writes the span into the calculator; marks are not drawn, because isMarksPlaced is still
        // false on a new slider.
        setMaxValue(maxValue);
        this.associatedStateSlider = null;
        this.desiredSsHeight = 0;
    }

    /**
     * Builds the associated slider from the main one. It has no setter buttons, so its widget list
     * holds only a scale of the main slider's scale width. Its height is the main slider's scale
     * height for the calculator's current span plus the main min setter's height. super.setHeight
     * bypasses the override, so no drawing happens before attach.
     */
    private StateSlider(StateSlider stateSlider, Collection<StateWidgetHelper> swhCollection) {
        this.isMarksPlaced = false;
        this.wasBinded = false;
        this.stateSliderWidgetList = new ArrayList<Widget>();
        this.absPanel = new AbsolutePanel();

        add(this.absPanel);
        setScaleWidget(new Scale(), stateSlider.getScalesWidth());

        if ((swhCollection == null) || (swhCollection.isEmpty())) {
            this.swhSet = new TreeSet<StateWidgetHelper>();
        } else {
            this.swhSet = new TreeSet<StateWidgetHelper>(swhCollection);
            boolean isOk = validateAndGrantConsistencyForSwhSet();
            if (!isOk) {
                this.swhSet.clear();
            }
        }

        int maxValue = StateSliderCalculator.getMaxValue();
        super.setHeight(stateSlider.calculateScaleHeight(calculateSliderHeight(maxValue))
                + stateSlider.getMinSetterButton().getOffsetHeight() + "px");
        reDrawMarks();
        associatedStateSlider = stateSlider;
        this.bHl7StateSlider = true;
    }

    /**
     * Creates the associated slider only once and only from a main slider; called on an associated
     * slider it returns the main one.
     */
    StateSlider getAssociatedStateSliderInstance(Collection<StateWidgetHelper> swhCollection) {
        if ((associatedStateSlider == null) && (!bHl7StateSlider)) {
            associatedStateSlider = new StateSlider(this, swhCollection);
        }
        return associatedStateSlider;
    }

    /**
     * Returns -1 when there is no associated slider, otherwise its label panel's current offset
     * height.
     */
    int getAssociatedSliderStatesLabelPanelHeight() {
        if (associatedStateSlider == null) {
            return -1;
        } else {
            return associatedStateSlider.getStatesLabelPanel().getOffsetHeight();
        }
    }

    private boolean validateAndGrantConsistencyForSwhSet() {
        return validateAndGrantConsistencyForSwhSet(null);
    }

    /**
     * Checks a new range minimum against the current bounds and the first state. The new minimum
     * must differ from the current one, lie below the range maximum and lie below the first
     * state's max drag. It must also leave a span of at least 50. Example: range 0..100, first
     * state max 30: -20 gives span 120, moves the first min drag to -20 and returns 120. 60 gives
     * SE_ERROR_MIN_LIMIT, and 0 gives SE_ERROR_MIN_NOT_CHANGED. It does not change the calculator,
     * and TreeSet.first throws NoSuchElementException when the set is empty.
     */
    private Integer adjustFirstMinDragToRangeMinimum(int rangeMinimum) {
        StateWidgetHelper firstSwh = ((TreeSet<StateWidgetHelper>) swhSet).first();
        Drag firstSwhMinDrag = firstSwh.getStateRangeMinDrag();
        int firstSwhMaxValue = firstSwh.getStateRangeMaxDrag().getCurrentValue();

        String messageName;
        if ((rangeMinimum != StateSliderCalculator.getRangeMinimum())
                && (rangeMinimum < StateSliderCalculator.getRangeMaximum()) && (rangeMinimum < firstSwhMaxValue)) {
            Integer maxValue = calculateMaxValue(rangeMinimum, StateSliderCalculator.getRangeMaximum());

            if (maxValue < LOWEST_VALID_MAXVALUE) {
                StateEditor.createAndShowErrorMessage("SE_ERROR_RANGE_SIZE", maxValue + " < " + LOWEST_VALID_MAXVALUE);
                return null;
            }

            firstSwhMinDrag.setCurrentValue(rangeMinimum);
            return maxValue;
        } else {
            if (rangeMinimum == StateSliderCalculator.getRangeMinimum()) {
                messageName = "SE_ERROR_MIN_NOT_CHANGED";
            } else {
                messageName = "SE_ERROR_MIN_LIMIT";
            }
        }

        StateEditor.createAndShowErrorMessage(messageName, Integer.toString(rangeMinimum));
        return null;
    }

    /**
     * Mirror of the minimum check for the last state. Example: range 0..100, last state min 70:
     * 150 moves the last max drag to 150 and returns 150. 60 gives SE_ERROR_MAX_LIMIT. With last
     * state min 20, 40 passes the limit checks but gives SE_ERROR_RANGE_SIZE because 40 < 50.
     */
    private Integer adjustLastMaxDragToRangeMaximum(int rangeMaximum) {
        StateWidgetHelper lastSwh = ((TreeSet<StateWidgetHelper>) swhSet).last();
        Drag lastSwhMaxDrag = lastSwh.getStateRangeMaxDrag();
        int lastSwhMinValue = lastSwh.getStateRangeMinDrag().getCurrentValue();

        String messageName;
        if ((rangeMaximum != StateSliderCalculator.getRangeMaximum())
                && (rangeMaximum > StateSliderCalculator.getRangeMinimum()) && (rangeMaximum > lastSwhMinValue)) {
            Integer maxValue = calculateMaxValue(StateSliderCalculator.getRangeMinimum(), rangeMaximum);

            if (maxValue < LOWEST_VALID_MAXVALUE) {
                StateEditor.createAndShowErrorMessage("SE_ERROR_RANGE_SIZE", maxValue + " < " + LOWEST_VALID_MAXVALUE);
                return null;
            }

            lastSwhMaxDrag.setCurrentValue(rangeMaximum);
            return maxValue;
        } else {
            if (rangeMaximum == StateSliderCalculator.getRangeMaximum()) {
                messageName = "SE_ERROR_MAX_NOT_CHANGED";
            } else {
                messageName = "SE_ERROR_MAX_LIMIT";
            }
        }

        StateEditor.createAndShowErrorMessage(messageName, Integer.toString(rangeMaximum));
        return null;
    }

    /**
     * Closes gaps and overlaps between adjacent states. With a null argument, each state's min is
     * set to the previous max + 1, the first to the range minimum. With a helper, only its own min
     * and its follower's min are set. In both modes the last state's max is then pulled to the
     * range maximum. Example: range 0..100 with 0..30, 35..60, 61..90 becomes 0..30, 31..60,
     * 61..100.
     */
    private boolean validateAndGrantConsistencyForSwhSet(StateWidgetHelper addedSwh) {
        StateWidgetHelper lastSwh = null;
        int rangeMaximum = StateSliderCalculator.getRangeMaximum();
        int rangeMinimum = StateSliderCalculator.getRangeMinimum();
        boolean bOk = true;

        if (swhSet.isEmpty()) {
            return true;
        }

        if (addedSwh == null) {
            // this case will make sure that: range min/max, were not changed by state eraser or state adder.
            for (StateWidgetHelper currSwh : swhSet) {
                // The next expected minimum comes from this state's max drag after its min was
                // set.
                bOk = this.setMinDragValue(rangeMinimum, currSwh);
                rangeMinimum = currSwh.getStateRangeMaxDrag().getCurrentValue() + 1;
                if (!bOk) {
                    break;
                }
            }
            lastSwh = ((TreeSet<StateWidgetHelper>) swhSet).last();
        } else {
            // A helper must already be in the set; an absent one makes the method return false
            // without changing anything.
            if (!swhSet.contains(addedSwh)) {
                return false;
            }

            StateWidgetHelper[] prevNextSwhArray = getPrevAndNextSwh(addedSwh);
            if ((prevNextSwhArray == null) || (prevNextSwhArray.length != 2)) {
                return false;
            }

            StateWidgetHelper prevSwh = prevNextSwhArray[0];
            StateWidgetHelper nextSwh = prevNextSwhArray[1];

            if (prevSwh != null) {
                // The added state starts right after its predecessor; without one it keeps the
                // range minimum read above.
                rangeMinimum = prevSwh.getStateRangeMaxDrag().getCurrentValue() + 1;
            }

            bOk = this.setMinDragValue(rangeMinimum, addedSwh);

            if (nextSwh != null) {
                // The follower's min moves to the added state's max + 1; this result replaces the
                // one from the added state's own adjustment.
                bOk = this.setMinDragValue(addedSwh.getStateRangeMaxDrag().getCurrentValue() + 1, nextSwh);
            } else {
                lastSwh = addedSwh;
            }
        }

        if (!bOk) {
            return false;
        }

        // this is special case, given that no lastSwh is given:
        if ((lastSwh == null) && (addedSwh != null)) {
            // The added state has a follower, so the range maximum stays with the set's last
            // state, which this call does not touch.
            return true;
        } else if (lastSwh == null) {
            return false;
        }

        Drag lastSwhMaxDrag = lastSwh.getStateRangeMaxDrag();
        int lastSwhMinValue = lastSwh.getStateRangeMinDrag().getCurrentValue();
        int lastSwhMaxValue = lastSwhMaxDrag.getCurrentValue();
        // The last state must still have min below max and min below the range maximum; otherwise
        // the set is reported inconsistent and its max drag is left alone.
        if ((lastSwhMinValue >= lastSwhMaxValue) || (lastSwhMinValue >= rangeMaximum)) {
            return false;
        }

        if ((lastSwhMaxValue < rangeMaximum) || (lastSwhMaxValue > rangeMaximum)) {
            // make sure to reset lastSwhMaxDrag to rangeMaximum:
            lastSwhMaxDrag.setCurrentValue(rangeMaximum);
        }
        return true;
    }

    /**
     * Moves a state's min drag to exactly rangeMinimum. It fails without changing anything when
     * the state is already inverted (min ≥ max) or when its max does not exceed the requested
     * minimum. Example: state 35..60 with requested 31 becomes 31..60 and returns true; requested
     * 60 returns false.
     */
    private boolean setMinDragValue(int rangeMinimum, StateWidgetHelper swh) {
        Drag swhMinDrag = swh.getStateRangeMinDrag();
        int swhMinValue = swhMinDrag.getCurrentValue();
        int swhMaxValue = swh.getStateRangeMaxDrag().getCurrentValue();

        if ((swhMinValue >= swhMaxValue) || (swhMaxValue <= rangeMinimum)) {
            return false;
        }

        if ((swhMinValue < rangeMinimum) || (swhMinValue > rangeMinimum)) {
            swhMinDrag.setCurrentValue(rangeMinimum);
        }
        return true;
    }

    /**
     * Scale height is the slider height minus each existing setter button's offset height. On the
     * associated slider both setters are null and the height is returned unchanged; for example
     * 850 with two 20-pixel setters gives 810.
     */
    private int calculateScaleHeight(int height) {
        int scaleHeight = height;
        if (this.minSetter != null) {
            scaleHeight = scaleHeight - this.minSetter.getOffsetHeight();
        }
        if (this.maxSetter != null) {
            scaleHeight = scaleHeight - this.maxSetter.getOffsetHeight();
        }
        return scaleHeight;
    }

    /**
     * Negative heights are clamped to 0 before going through the overridden setHeight(String),
     * which redraws when attached.
     */
    private void setHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        String strHeight = height + "px";
        setHeight(strHeight);
    }

    /**
     * Bar width is the widest of the drag width, the scale width and the offset widths of the
     * other listed widgets. The result is also stored in the barWidth field that putMark reads.
     */
    private int getBarWidth() {
        this.barWidth = StateWidgetHelper.getDragOffsetWidth();

        for (int i = 0; i < stateSliderWidgetList.size(); i++) {

            if (stateSliderWidgetList.get(i) == this.scale) {
                this.barWidth = Math.max(barWidth, this.scalesWidth);
            } else {
                this.barWidth = Math.max(barWidth, stateSliderWidgetList.get(i).getOffsetWidth());
            }
        }
        this.barWidth = Math.max(barWidth, this.scalesWidth);

        return barWidth;
    }

    /**
     * The associated slider's scale fills the whole height because it has no setters. The main
     * slider subtracts the setter heights and also stores the result as the calculator's scale
     * height.
     */
    private void adjustScaleSize(int widgetHeight) {
        if (bHl7StateSlider) {
            scale.setPixelSize(this.scalesWidth, widgetHeight);
        } else {
            int scaleHeight = calculateScaleHeight(widgetHeight);
            StateSliderCalculator.setScaleHeight(scaleHeight);
            scale.setPixelSize(this.scalesWidth, scaleHeight);
        }
    }

    /**
     * Full redraw in a fixed order. The panels are emptied and widgets re-added so they can be
     * measured, then the start position and drag offsets are set, the scale and bar are sized and
     * widgets stacked. Finally both drags of every state are placed in set order. absPanel.clear
     * also removes the marks while isMarksPlaced stays true, which is why callers follow this with
     * reDrawMarks.
     */
    private void drawScrollBar(int barHeight) {
        absPanel.clear();
        clearStatesPanel();

        putWidgetsToAbsPanel();
        initVariables(barHeight);

        adjustScaleSize(barHeight);

        setWidth(getBarWidth() + "px");
        absPanel.setPixelSize(getBarWidth(), barHeight);

        placeWidgets(stateSliderWidgetList);

        int prevDragPosition = 0;
        // The associated slider uses the main slider's label panel height so both label columns
        // get the same height.
        int stateLabelPanelHeight = this.getOffsetHeight();

        if (bHl7StateSlider && (associatedStateSlider != null)) {
            stateLabelPanelHeight = associatedStateSlider.getStatesLabelPanel().getOffsetHeight();
        }

        // adding state range drags to scroll bar and state labels to panel.

        for (StateWidgetHelper swh : swhSet) {
            // Each state's drags are placed below the previous state's max drag, so drags never
            // overlap visually even when values collide.
            prevDragPosition = this.addDragsToAbsPanel(swh, prevDragPosition);
            swh.addStateLabelToPanel(statesLabelPanel, stateLabelPanelHeight, bHl7StateSlider);
        }

        // Only a label panel of type AbsolutePanelWithContextMenu gets the extra
        // addStateRangeSCVisual call.
        if (statesLabelPanel instanceof AbsolutePanelWithContextMenu) {
            ((AbsolutePanelWithContextMenu) statesLabelPanel).addStateRangeSCVisual();
        }
    }

    /**
     * Stores the bar height and centres drags horizontally within the bar; for example bar width
     * 30 and drag width 10 give a left position of 10. Only the main slider also stores the scale
     * top as the calculator's start position, so all value-to-pixel positions are measured from
     * there.
     */
    private void initVariables(int barHeight) {
        this.barHeight = barHeight;
        if (bHl7StateSlider) {
            StateWidgetHelper.setHl7RangeDragLeftPositon((getBarWidth() - StateWidgetHelper.getDragOffsetWidth()) / 2);
        } else {
            int startPosition = getScaleTop();
            StateSliderCalculator.setStartPosition(startPosition);
            StateWidgetHelper.setEpRangeDragLeftPositon((getBarWidth() - StateWidgetHelper.getDragOffsetWidth()) / 2);
        }
    }

    /**
     * Scale top is the summed offset height of the widgets listed before the scale, which on the
     * main slider is the min setter's height. If the scale were not listed, the sum of all heights
     * is returned.
     */
    private int getScaleTop() {
        int sPosition = 0;
        for (int i = 0; i < stateSliderWidgetList.size(); i++) {
            if (stateSliderWidgetList.get(i) == this.scale) {
                return sPosition;
            } else {
                sPosition += stateSliderWidgetList.get(i).getOffsetHeight();
            }
        }

        return sPosition;
    }

    /**
     * Stacks the listed widgets top to bottom, centred horizontally. The associated slider starts
     * below the main slider's min setter height so both scales line up. For example bar width 30
     * and scale width 10 put the scale at x 10.
     */
    private void placeWidgets(ArrayList<Widget> widgets) {
        int tmpPosition = 0;

        if (bHl7StateSlider && (associatedStateSlider != null)) {
            tmpPosition = associatedStateSlider.getMinSetterButton().getOffsetHeight();
        }

        int barWidth = getBarWidth();

        for (int i = 0; i < widgets.size(); i++) {

            if (widgets.get(i) == this.scale) {
                absPanel.setWidgetPosition(widgets.get(i), (barWidth - this.scalesWidth) / 2, tmpPosition);
            } else {
                absPanel.setWidgetPosition(widgets.get(i), (barWidth - widgets.get(i).getOffsetWidth()) / 2,
                        tmpPosition);
            }
            tmpPosition += widgets.get(i).getOffsetHeight();
        }
    }

    /**
     * Centres the mark horizontally and offsets it by a quarter of the drag height below its value
     * position. Example: start 20, value position 100, drag height 16 gives y 124.
     */
    private void putMark(Mark mark, int markPosition) {
        int markX = (barWidth - mark.getMarkWidth()) / 2;
        absPanel.add(mark, markX, StateSliderCalculator.getStartPosition() + markPosition
                + StateWidgetHelper.getDragOffsetHeight() / 4);
    }

    /**
     * Before attach only the style height is set and onLoad does the layout later. Once attached,
     * the bar is redrawn at the resulting offset height and the marks are redrawn.
     */
    @Override
    public void setHeight(String height) {
        super.setHeight(height);

        // adjusting scale size:
        if (isAttached()) {
            this.setBarPixelSize(this.getOffsetHeight());
            reDrawMarks();
        }
    }

    /**
     * Any requested width is ignored; the slider is always as wide as its widest part.
     */
    @Override
    public void setWidth(String width) {
        super.setWidth(getBarWidth() + "px");
    }

    /**
     * Appends the scale to the widget list, so calling it between the two setter buttons is what
     * puts the scale between them.
     */
    private void setScaleWidget(Widget scaleWidget, int scaleWidth) {
        stateSliderWidgetList.add(scaleWidget);
        this.scale = scaleWidget;
        this.scalesWidth = scaleWidth;
    }

    private int getScalesWidth() {
        return this.scalesWidth;
    }

    AbsolutePanel getStatesLabelPanel() {
        return statesLabelPanel;
    }

    private void clearStatesPanel() {
        if (statesLabelPanel != null) {
            statesLabelPanel.clear();
        }
    }

    /**
     * Label panel supplied from outside; drawScrollBar clears it and refills it with one label per
     * state.
     */
    void setStatesLabelPanel(AbsolutePanel statesPanel) {
        this.statesLabelPanel = statesPanel;
    }

    public boolean isHl7StateSlider() {
        return bHl7StateSlider;
    }

    private MinMaxSetterButton getMaxSetterButton() {
        return maxSetter;
    }

    private MinMaxSetterButton getMinSetterButton() {
        return minSetter;
    }

    /**
     * Like the min setter, the button is appended to the widget list, so call order decides
     * display order.
     */
    private void setMaxSetterButton(MinMaxSetterButton maxSetterButton) {
        stateSliderWidgetList.add(maxSetterButton);
        this.maxSetter = maxSetterButton;
    }

    private void setMinSetterButton(MinMaxSetterButton minSetterButton) {
        stateSliderWidgetList.add(minSetterButton);
        this.minSetter = minSetterButton;
    }

    /**
     * Draws one mark per slider value from 0 to the calculator's span inclusive; a span of 50
     * gives 51 marks. It does nothing while marks are already placed or the calculator does not
     * exist. In the latter case isMarksPlaced stays false and later reDrawMarks calls stay inert.
     */
    void drawMarks(String color, int delimSize) {
        if (!this.isMarksPlaced) {
            this.color = color;
            this.delimSize = delimSize;
            int markWidth = delimSize;

            int markHeight = 1;

            if (!StateSliderCalculator.isInstanceNull()) {
                for (int i = 0; i <= StateSliderCalculator.getMaxValue(); i++) {
                    Mark mark = new Mark(color, markWidth, markHeight);
                    int value = StateSliderCalculator.convertSliderValueToRangeValue(i);
                    int markPosition = StateSliderCalculator.clcAbsPositionByValue(value);
                    this.putMark(mark, markPosition);
                }

                isMarksPlaced = true;
            }
        }
    }

    /**
     * Removes only Mark children; drags, setters, popups and the scale stay in the panel.
     */
    private void removeMarks() {
        int childCount = this.absPanel.getWidgetCount();
        for (int i = 0; i < childCount; i++) {
            Widget widget = this.absPanel.getWidget(i);
            if (widget instanceof Mark) {
                this.absPanel.remove(i);
                // after removing a widget, we alter following indices,
                // that's why we need decrease both childCount and i:
                childCount--;
                i--;
            }
        }
        this.isMarksPlaced = false;
    }

    /**
     * Draws at the given pixel height, syncs the span without drawing marks, and then recomputes
     * the calculator's absolute maximum length, as setBarPixelSize does after its redraw.
     */
    private void prepare(int maxValue, int pixelSize) {
        drawScrollBar(pixelSize);
        setMaxValue(maxValue, false);
        StateSliderCalculator.setAbsMaxLength(StateSliderCalculator.calculateAbsMaxLength());
    }

    private void setMaxValue(int maxValue) {
        setMaxValue(maxValue, true);
    }

    private void setMaxValue(int maxValue, boolean bReDrawMarks) {
        // we want to ensure, that: max value, set in StateSlider is in sync with max value in StateSliderCalculator.

        maxValue = (maxValue >= 0) ? maxValue : 0;
        StateSliderCalculator.setMaxValue(maxValue);

        if (bReDrawMarks) {
            if (StateSliderCalculator.getMaxValue() <= 0) {
                return;
            }
            reDrawMarks();
        }
    }

    /**
     * Returns the smallest max − min over all states, using their stored range values rather than
     * drag positions. Null entries are skipped and -1 means there are no states. Example: 0..30
     * and 31..35 give 4.
     */
    private int getSmallestSwhRangeSize() {
        int minRangeSize = -1;
        if ((swhSet == null) || (swhSet.isEmpty())) {
            return minRangeSize;
        }

        for (StateWidgetHelper swh : swhSet) {
            if (swh == null) {
                continue;
            }
            int rangeSize = swh.getStateRangeMaxValue() - swh.getStateRangeMinValue();
            if ((minRangeSize == -1) || (rangeSize < minRangeSize)) {
                minRangeSize = rangeSize;
            }
        }
        return minRangeSize;
    }

    @Override
    protected void onLoad() {
        super.onLoad();

        // this error means that Scale is not yet set.
        if (scale == null) {
            // Every constructor sets a scale, so this Error signals a slider whose widget list was
            // never prepared.
            throw new Error("Scale widget not found...");
        }

        // The associated slider is drawn at the main slider's height less its max setter height.
        // It does nothing until linked to a main slider.
        if (bHl7StateSlider) {
            if (associatedStateSlider == null) {
                return;
            }

            int height = associatedStateSlider.getOffsetHeight() - associatedStateSlider.getMaxSetterButton().getOffsetHeight();
            drawScrollBar(height);
            reDrawMarks();
        } else {
            int stateSliderHeight = this.getOffsetHeight();
            // Example: a window 900 pixels high with the slider top at 150 gives a desired height
            // of 750.
            desiredSsHeight = Window.getClientHeight() - this.getAbsoluteTop();
            reduceStateSliderHeight(stateSliderHeight);

            if (!wasBinded) {
                // Binding happens only here, after attach and only on the main slider, since the
                // associated one has no setter buttons.
                bindEventsToMinMaxSetterButtons();
                wasBinded = true;
            }

            // Lays out at the offset height left by reduceStateSliderHeight, which may have shrunk
            // the slider.
            prepare(StateSliderCalculator.getMaxValue(), this.getOffsetHeight());
            reDrawMarks();
        }
    }

    /**
     * Shrinks the slider until it fits desiredSsHeight. Each pass enlarges the calculator's
     * one-step value, asks the calculator for the resulting span and recomputes the height from
     * it. A step larger than the smallest state range is reduced by one and ends the loop after
     * that pass. If the loop never ran, or ended with a span of 0 or less, the step value is reset
     * through incrementOrInitOneStepValue(true).
     */
    private int reduceStateSliderHeight(int stateSliderHeight) {
        int maxValue = 0;
        int oneStepValue;
        int smallestSwhRangeSize = 0;

        while (stateSliderHeight > desiredSsHeight) {
            boolean bBreak = false;
            StateSliderCalculator.incrementOrInitOneStepValue(false);
            oneStepValue = StateSliderCalculator.getOneStepValue();

            if (smallestSwhRangeSize == 0) {
                // Looked up while still 0; a result of -1 (no states) then disables the step cap
                // in the check below.
                smallestSwhRangeSize = this.getSmallestSwhRangeSize();
            }

            if ((smallestSwhRangeSize > 0) && (oneStepValue > smallestSwhRangeSize)) {
                oneStepValue--;
                StateSliderCalculator.setOneStepValue(oneStepValue);
                bBreak = true;
            }

            maxValue = StateSliderCalculator.calculateMaxValue();

            if ((maxValue < 0) || bBreak) {
                break;
            }

            // Example: a span of 80 gives 680 pixels, which ends the loop when the desired height
            // is 750.
            stateSliderHeight = calculateSliderHeight(maxValue);
        }

        if (maxValue > 0) {
            StateSliderCalculator.setMaxValue(maxValue);
            StateSliderCalculator.setScaleHeight(calculateScaleHeight(stateSliderHeight));
            // Applies the reduced height; once attached, setHeight redraws the bar and the marks.
            setHeight(stateSliderHeight);
        } else {
            StateSliderCalculator.incrementOrInitOneStepValue(true);
        }
        return stateSliderHeight;
    }

    /**
     * Repeats the first drawMarks call with its stored colour and width; it has no effect until
     * drawMarks has succeeded once.
     */
    private void reDrawMarks() {
        if (this.isMarksPlaced) {
            removeMarks();
            drawMarks(this.color, this.delimSize);
        }
    }

    private void putWidgetsToAbsPanel() {
        for (int i = 0; i < this.stateSliderWidgetList.size(); i++) {
            Widget widgetElement = stateSliderWidgetList.get(i);
            if (widgetElement.equals(minSetter) || (widgetElement.equals(maxSetter))) {
                // Each setter's popup is added to absPanel just before its button, so
                // drawScrollBar's clear and re-add keeps popup and button together.
                this.absPanel.add(((MinMaxSetterButton) widgetElement).getPopupPanel());
            }
            this.absPanel.add(widgetElement);
        }
    }

    /**
     * Replaces a state's name, range and flags with those of referenceSwh. Refused when a
     * different state in the set already equals the reference. The two flags are transferred
     * through setOtherProperty, so only one state keeps each flag. Then the neighbours are
     * adjusted in edit mode and the bar is redrawn. A makeInsertPossible refusal has already
     * removed toModifySwh from the set, and the redraw then leaves it out.
     */
    public void editStateWidgetHelper(StateWidgetHelper toModifySwh, StateWidgetHelper referenceSwh) {
        if ((referenceSwh == null) || (toModifySwh == null) || (!swhSet.contains(toModifySwh))) {
            return;
        }

        for (StateWidgetHelper swhFromSet : swhSet) {
            if ((swhFromSet != null) && (!swhFromSet.equals(toModifySwh)) && (swhFromSet.equals(referenceSwh))) {
                StateEditor.createAndShowErrorMessage("SE_CONTEXT_ERROR_CONTAINS", referenceSwh.getStateName());
                return;
            }
        }

        toModifySwh.setStateName(referenceSwh.getStateName());
        toModifySwh.setStateRangeMinMaxValue(referenceSwh.getStateRangeMinValue(), referenceSwh.getStateRangeMaxValue());

        boolean bIsSFHBToModify = toModifySwh.isStatFirstHighBoundary();
        boolean bIsDFFDToModify = toModifySwh.isDisabledFontForDate();
        boolean bIsSFHBReference = referenceSwh.isStatFirstHighBoundary();
        boolean bIsDFFDReference = referenceSwh.isDisabledFontForDate();

        if (bIsSFHBToModify != bIsSFHBReference) {
            this.setSFHBProperty(toModifySwh, bIsSFHBReference);
        }

        if (bIsDFFDToModify != bIsDFFDReference) {
            this.setDFFDProperty(toModifySwh, bIsDFFDReference);
        }

        // Edit mode uses a one-step value of 1 and may extend the previous state's max to close a
        // gap before the edited state.
        this.makeInsertPossible(toModifySwh, true);

        this.validateAndGrantConsistencyForSwhSet(toModifySwh);

        drawScrollBar(barHeight);
        reDrawMarks();
    }

    /**
     * Adds a state unless one equal to it is already present, which shows
     * SE_CONTEXT_ERROR_CONTAINS instead. The new state is fitted between its neighbours with the
     * calculator's one-step value and then checked for consistency. It is removed again if that
     * check fails. A null argument does nothing, and the bar is redrawn whether or not the insert
     * succeeded.
     */
    public void addStateWidgetHelper(StateWidgetHelper swh) {
        boolean bContains = false;

        if (swh != null) {

            for (StateWidgetHelper swhFromSet : swhSet) {
                if ((swhFromSet != null) && (swhFromSet.equals(swh))) {
                    bContains = true;
                    break;
                }
            }
        }

        if ((swh != null) && (!bContains)) {
            swhSet.add(swh);
            boolean bOk = this.makeInsertPossible(swh, false);
            if (bOk) {
                bOk = this.validateAndGrantConsistencyForSwhSet(swh);
                if (!bOk && (swh != null)) {
                    swhSet.remove(swh);
                }
            }

            drawScrollBar(barHeight);
            reDrawMarks();
        } else if (bContains) {
            StateEditor.createAndShowErrorMessage("SE_CONTEXT_ERROR_CONTAINS", swh.getStateName());
        }
    }

    public void deleteStateWidgetHelper(String stateName) {
        StateWidgetHelper swhToDelete = null;
        // The main slider may not fall below the associated slider's state count: deleting is
        // refused while the associated slider has as many states or more.
        boolean asSliderHasMore = ((associatedStateSlider != null) && (associatedStateSlider.swhSet.size() >= swhSet.size()));

        if (bHl7StateSlider || (stateName == null) || (stateName.isEmpty()) || (asSliderHasMore)) {
            if (asSliderHasMore) {
                StateEditor.createAndShowErrorMessage("SE_CONTEXT_ERROR_DELETE", null);
            }
            return;
        }

        // Deletes the first state whose name matches; names are compared with equals.
        for (StateWidgetHelper swh : swhSet) {
            if (swh.getStateName().equals(stateName)) {
                swhToDelete = swh;
                break;
            }
        }

        if (swhToDelete != null) {
            swhSet.remove(swhToDelete);
            // Re-validation closes the gap by moving following mins down. Example: deleting 31..60
            // from 0..30, 31..60, 61..100 leaves 0..30 and 31..100.
            validateAndGrantConsistencyForSwhSet();
            drawScrollBar(barHeight);
            reDrawMarks();
        }
    }

    /**
     * Returns the first state, in set order, whose drag bounds contain the value, bounds included.
     * Values outside the calculator range return null, and so do values that no state covers.
     * Example: 45 with states 0..30 and 31..60 returns the second.
     */
    public StateWidgetHelper getSuitableState(int intStatVal) {
        StateWidgetHelper swh = null;

        if ((intStatVal < StateSliderCalculator.getRangeMinimum())
                || (intStatVal > StateSliderCalculator.getRangeMaximum()) || (swhSet == null)) {
            return swh;
        }

        for (StateWidgetHelper currSwh : swhSet) {
            if ((currSwh == null) || (intStatVal < currSwh.getStateRangeMinDrag().getCurrentValue())
                    || (intStatVal > currSwh.getStateRangeMaxDrag().getCurrentValue())) {
                continue;
            }
            swh = currSwh;
            break;
        }

        return swh;
    }

    private void setSFHBProperty(StateWidgetHelper swh, boolean bSFHB) {
        this.setOtherProperty(swh, bSFHB, true);
    }

    private void setDFFDProperty(StateWidgetHelper swh, boolean bDFFD) {
        this.setOtherProperty(swh, bDFFD, false);
    }

    /**
     * Sets the chosen flag on one state in the set. Setting it to true also clears the same flag
     * on every other state, so after a true call exactly this state holds it. Setting it to false
     * touches only this state. States outside the set are ignored.
     */
    private void setOtherProperty(StateWidgetHelper swh, boolean bChecked, boolean bSFHB) {
        if ((swh == null) || (swhSet == null) || (!swhSet.contains(swh))) {
            return;
        }

        if (bSFHB) {
            swh.setStatFirstHighBoundary(bChecked);
        } else {
            swh.setDisabledFontForDate(bChecked);
        }

        if (bChecked) {
            // it means: setting SFHB or DFFD for swh. Such property can be only one...

            for (StateWidgetHelper currSwh : swhSet) {
                // making sure, that: not iterating on swh itself.
                if ((currSwh == null) || (currSwh.equals(swh))) {
                    continue;
                }

                if (bSFHB && currSwh.isStatFirstHighBoundary()) {
                    currSwh.setStatFirstHighBoundary(false);
                } else if (!bSFHB && currSwh.isDisabledFontForDate()) {
                    currSwh.setDisabledFontForDate(false);
                }
            }
        }
    }

    /**
     * Makes room for a state already in the set by moving its neighbours' drags. The end states
     * are stretched to the range bounds. Neighbours must keep at least two one-step values of
     * room, and on failure the state is removed. Refusals for missing room show
     * SE_CONTEXT_ERROR_INSERT_NO_SPACE. Other refusals return false silently.
     */
    private boolean makeInsertPossible(StateWidgetHelper insertedSwh, boolean bEdit) {
        int stateRangeMinimum = StateSliderCalculator.getRangeMinimum();
        int stateRangeMaximum = StateSliderCalculator.getRangeMaximum();

        boolean bInsSwhMinSet = false;
        boolean bInsSwgMaxSet = false;

        if ((insertedSwh == null) || (!swhSet.contains(insertedSwh))) {
            return false;
        }

        Drag insertedSwhMinDrag = insertedSwh.getStateRangeMinDrag();
        Drag insertedSwhMaxDrag = insertedSwh.getStateRangeMaxDrag();
        int insertedSwhMinDragValue = insertedSwhMinDrag.getCurrentValue();
        int insertedSwhMaxDragValue = insertedSwhMaxDrag.getCurrentValue();

        // An inverted or empty range (min ≥ max) is dropped at once, without a message.
        if (insertedSwhMinDragValue >= insertedSwhMaxDragValue) {
            swhSet.remove(insertedSwh);
            return false;
        }

        if ((insertedSwhMinDragValue < stateRangeMinimum) || (insertedSwhMaxDragValue > stateRangeMaximum)) {
            // The state is removed and re-added around the clamping, because a TreeSet does not
            // reorder an element whose values change while it is inside.
            swhSet.remove(insertedSwh);
            if (insertedSwhMinDragValue < stateRangeMinimum) {
                insertedSwhMinDragValue = stateRangeMinimum;
                insertedSwhMinDrag.setCurrentValue(insertedSwhMinDragValue);
            }

            if (insertedSwhMaxDragValue > stateRangeMaximum) {
                insertedSwhMaxDragValue = stateRangeMaximum;
                insertedSwhMaxDrag.setCurrentValue(insertedSwhMaxDragValue);
            }
            swhSet.add(insertedSwh);
        }

        StateWidgetHelper[] prevNextSwhArray = getPrevAndNextSwh(insertedSwh);
        if ((prevNextSwhArray == null) || (prevNextSwhArray.length != 2)) {
            swhSet.remove(insertedSwh);
            return false;
        }

        StateWidgetHelper prevSwh = prevNextSwhArray[0];
        StateWidgetHelper nextSwh = prevNextSwhArray[1];

        // With no predecessor the state starts at the range minimum, and with no follower it ends
        // at the range maximum. The local values keep the typed bounds, which the checks below
        // use.
        if (prevSwh == null) {
            insertedSwhMinDrag.setCurrentValue(stateRangeMinimum);
            bInsSwhMinSet = true;
        }
        if (nextSwh == null) {
            insertedSwhMaxDrag.setCurrentValue(stateRangeMaximum);
            bInsSwgMaxSet = true;
        }

        // A state with no neighbours covers the whole range and needs no further room.
        if (bInsSwhMinSet && bInsSwgMaxSet) {
            return true;
        }

        boolean bPrevMinValuesEquals = false;
        boolean bNextMinValuesEquals = false;

        if (prevSwh != null) {
            bPrevMinValuesEquals = (prevSwh.getStateRangeMinDrag().getCurrentValue()) == (insertedSwhMinDragValue);
        }
        if (nextSwh != null) {
            bNextMinValuesEquals = (nextSwh.getStateRangeMinDrag().getCurrentValue()) == (insertedSwhMinDragValue);
        }

        // Example in add mode with step 1: predecessor 0..30, follower 31..60, new state 20..55.
        // 20 is not below 0 + 2 and 55 ≤ 58, so it fits. The predecessor becomes 0..19 and the
        // follower 56..60.
        int oneStepValue = (bEdit) ? 1 : StateSliderCalculator.getOneStepValue();

        if ((!bPrevMinValuesEquals) && (!bNextMinValuesEquals)) {
            // this case is normal: either before insert, or after insert.
            // but min to min adjusting is unextpected.

            boolean bInsertedSwhNotFits = false;
            if (prevSwh != null) {
                bInsertedSwhNotFits = insertedSwhMinDragValue < (prevSwh.getStateRangeMinDrag().getCurrentValue() + 2
                        * oneStepValue);
            }

            if (nextSwh != null) {
                int maxValidValue = nextSwh.getStateRangeMaxDrag().getCurrentValue() - 2 * oneStepValue;
                // In edit mode, after an earlier failure, or when the max is within the limit, the
                // max must not exceed the follower's max − 2 steps. Otherwise the overlap is
                // subtracted from the max. The state then fits only if its min stays below that
                // limit, for example 20..59 against a limit of 58.
                if (bInsertedSwhNotFits || (insertedSwhMaxDragValue <= maxValidValue) || (bEdit)) {
                    bInsertedSwhNotFits = (bInsertedSwhNotFits || (insertedSwhMaxDragValue > maxValidValue));
                } else {
                    int overlapSize = insertedSwhMaxDragValue - maxValidValue;
                    bInsertedSwhNotFits = insertedSwhMinDragValue >= (insertedSwhMaxDragValue - overlapSize);
                }
            }

            // checks: bInsertedSwhNotFits.

            if (bInsertedSwhNotFits) {
                StateEditor.createAndShowErrorMessage("SE_CONTEXT_ERROR_INSERT_NO_SPACE", null);
                swhSet.remove(insertedSwh);
                return false;
            }

            if ((prevSwh != null) && (insertedSwhMinDragValue <= prevSwh.getStateRangeMaxDrag().getCurrentValue())) {
                prevSwh.getStateRangeMaxDrag().setCurrentValue(insertedSwhMinDragValue - 1);
            }

            if ((nextSwh != null) && (insertedSwhMaxDragValue >= nextSwh.getStateRangeMinDrag().getCurrentValue())) {
                nextSwh.getStateRangeMinDrag().setCurrentValue(insertedSwhMaxDragValue + 1);
            }

            // Only in edit mode, a gap after the predecessor is closed by extending its max to the
            // edited state's min − 1.
            if ((prevSwh != null) && bEdit
                    && (insertedSwhMinDragValue > (prevSwh.getStateRangeMaxDrag().getCurrentValue()) + 1)) {
                prevSwh.getStateRangeMaxDrag().setCurrentValue(insertedSwhMinDragValue - 1);
            }
        } else {
            // case: (min to min adjusting) or (min to max adjusting).
            // Given that value to be inserted was not in conflict with state with equal min, we need to do adjusting.
            // We'll adjust state, with which inserted swh "intersects" by min-min/min-max.
            StateWidgetHelper neighbor;

            if (bPrevMinValuesEquals) {
                neighbor = prevSwh;
            } else {
                neighbor = nextSwh;
            }

            // The neighbour must still reach at least two steps past the inserted max. Example
            // with step 1: neighbour 31..60 and inserted 31..40 need 60 ≥ 42, and the neighbour
            // then becomes 41..60.
            if ((neighbor.getStateRangeMaxDrag().getCurrentValue()) < (insertedSwhMaxDragValue + 2 * oneStepValue)) {
                StateEditor.createAndShowErrorMessage("SE_CONTEXT_ERROR_INSERT_NO_SPACE", null);
                swhSet.remove(insertedSwh);
                return false;
            }
            neighbor.getStateRangeMinDrag().setCurrentValue(insertedSwhMaxDragValue + 1);

            // When there is no follower, the max was stretched to the range maximum above; the
            // typed max is restored here.
            if (bInsSwgMaxSet) {
                // keeps the inserted swh max value as it was before it was stretched to the range maximum.
                insertedSwhMaxDrag.setCurrentValue(insertedSwhMaxDragValue);
            }
        }
        return true;
    }

    /**
     * Two-element array of nearest predecessor and nearest follower, with null at either end, or
     * null when the state is not in the set.
     */
    private StateWidgetHelper[] getPrevAndNextSwh(StateWidgetHelper swh) {
        return getAllPrecendingFollowingSwh(swh, null);
    }

    /**
     * Returns the predecessor's range minimum and the follower's range maximum from their stored
     * values, not their drags, with null at either end. Returns null when the state is not in the
     * set.
     */
    public Integer[] getPrevSwhMinAndNextSwhMax(StateWidgetHelper swh) {
        StateWidgetHelper[] prevNextSwhArray = getPrevAndNextSwh(swh);
        if ((prevNextSwhArray == null) || (prevNextSwhArray.length != 2)) {
            return null;
        }

        StateWidgetHelper prevSwh = prevNextSwhArray[0];
        StateWidgetHelper nextSwh = prevNextSwhArray[1];
        Integer[] result = new Integer[2];

        result[0] = (prevSwh == null) ? null : Integer.valueOf(prevSwh.getStateRangeMinValue());
        result[1] = (nextSwh == null) ? null : Integer.valueOf(nextSwh.getStateRangeMaxValue());

        return result;
    }

    StateWidgetHelper[] getAllPrecendingSwh(StateWidgetHelper swh) {
        return getAllPrecendingFollowingSwh(swh, Boolean.TRUE);
    }

    StateWidgetHelper[] getAllFollowingSwh(StateWidgetHelper swh) {
        return getAllPrecendingFollowingSwh(swh, Boolean.FALSE);
    }

    /**
     * A null precBoolean returns just the nearest predecessor and follower. TRUE returns all
     * preceding states nearest first, since each is added to the front. FALSE returns all
     * following states in set order. States are matched with equals, and null is returned when
     * none matches.
     */
    private StateWidgetHelper[] getAllPrecendingFollowingSwh(StateWidgetHelper swh, Boolean precBoolean) {
        boolean bFound = false;

        LinkedList<StateWidgetHelper> precendingSwhList = new LinkedList<StateWidgetHelper>();
        LinkedList<StateWidgetHelper> followingSwhList = new LinkedList<StateWidgetHelper>();

        for (Iterator<StateWidgetHelper> iterator = swhSet.iterator(); iterator.hasNext();) {
            StateWidgetHelper currSwh = iterator.next();

            // Checked before the match test in the same pass, so the matching state itself is
            // never added to the following list.
            if (bFound && ((precBoolean == null) || (!precBoolean))) {
                followingSwhList.addLast(currSwh);
                if (precBoolean == null) {
                    break;
                }
            }

            if (!currSwh.equals(swh)) {

                // case: ((precBoolean == null) || (precBoolean))

                if ((precBoolean == null) || (precBoolean)) {
                    precendingSwhList.addFirst(currSwh);
                }
            } else {
                bFound = true;
                if ((precBoolean != null) && (precBoolean)) {
                    break;
                }
            }
        }

        if (!bFound) {
            return null;
        }

        if (precBoolean == null) {
            // Because of addFirst, the head of the preceding list is the nearest predecessor.
            StateWidgetHelper prevSwh = precendingSwhList.isEmpty() ? null : precendingSwhList.getFirst();
            StateWidgetHelper nextSwh = followingSwhList.isEmpty() ? null : followingSwhList.getFirst();
            return new StateWidgetHelper[] { prevSwh, nextSwh };
        }

        if (precBoolean) {
            return precendingSwhList.toArray(new StateWidgetHelper[0]);
        }
        return followingSwhList.toArray(new StateWidgetHelper[0]);
    }

    /**
     * State names in set order; the array length equals the set size.
     */
    public String[] getAllSwhStateName() {
        String[] allSwhSateNameArray = new String[swhSet.size()];
        int i = 0;
        for (StateWidgetHelper swh : swhSet) {
            allSwhSateNameArray[i] = swh.getStateName();
            i++;
        }
        return allSwhSateNameArray;
    }

    /**
     * Builds one RangeProperty per non-null state from its locale name map, its current drag
     * values and its two flags, with null as the second argument. Returns null when there are no
     * states.
     */
    List<SettingStates.RangeProperty> getAllRangesAsRangePropertyList() {
        if ((swhSet == null) || (swhSet.isEmpty())) {
            return null;
        }

        List<SettingStates.RangeProperty> rangePropertyList = new LinkedList<SettingStates.RangeProperty>();

        for (StateWidgetHelper swh : swhSet) {
            if (swh == null) {
                continue;
            }

            SettingStates.RangeProperty rangeProp = new SettingStates.RangeProperty(swh.getLocaleStateRangeNameMap(),
                    null, swh.getStateRangeMinDrag().getCurrentValue(), swh.getStateRangeMaxDrag().getCurrentValue(),
                    swh.isStatFirstHighBoundary(), swh.isDisabledFontForDate());
            rangePropertyList.add(rangeProp);
        }
        return rangePropertyList;
    }

    /**
     * Places a state's two drags and returns the max drag's y position for the next state. The min
     * drag must sit strictly below prevDragPosition and the max drag strictly below the min drag.
     * When needed, each value is stepped up one at a time and its position recomputed until the
     * condition holds. The first recomputation uses the unchanged value.
     */
    private int addDragsToAbsPanel(StateWidgetHelper swh, int prevDragPosition) {

        swh.addStateRangeMinDrag(absPanel, 0, 0);
        swh.addStateRangeMaxDrag(absPanel, 0, 0);

        Drag minDrag = swh.getStateRangeMinDrag();
        Drag maxDrag = swh.getStateRangeMaxDrag();

        int positionMin = StateSliderCalculator.getStartPosition()
                + StateSliderCalculator.clcAbsPositionByValue(minDrag.getCurrentValue());

        int positionMax = StateSliderCalculator.getStartPosition()
                + StateSliderCalculator.clcAbsPositionByValue(maxDrag.getCurrentValue(), true);

        // fixing in case, where min and max drags of swh becomes reordered:

        int incrementValue = 0;
        while (positionMin <= prevDragPosition) {
            // fixing in case: positionMin <= prevDragPosition
            positionMin = StateSliderCalculator.getStartPosition()
                    + StateSliderCalculator.clcAbsPositionByValue(minDrag.getCurrentValue() + incrementValue);
            incrementValue++;
        }

        if (positionMin >= positionMax) {
            incrementValue = 0;
            while (positionMin >= positionMax) {
                // fixing in case: positionMin >= positionMax
                positionMax = StateSliderCalculator.getStartPosition()
                        + StateSliderCalculator.clcAbsPositionByValue(maxDrag.getCurrentValue() + incrementValue);
                incrementValue++;
            }
        }

        prevDragPosition = positionMax;
        int dragLeftPosition;

        if (!bHl7StateSlider) {
            // Drag size is measured from the first max drag placed while the size is still
            // unknown; the centred left position is then computed from it.
            if ((StateWidgetHelper.getDragOffsetHeight() == 0) || (StateWidgetHelper.getDragOffsetWidth() == 0)) {
                StateWidgetHelper.setDragOffsetHeightAndWidth(maxDrag);
                StateWidgetHelper.setEpRangeDragLeftPositon((getBarWidth() - StateWidgetHelper.getDragOffsetWidth())
                        / 2);
            }

            dragLeftPosition = StateWidgetHelper.getEpRangeDragLeftPositon();
        } else {
            dragLeftPosition = StateWidgetHelper.getHl7RangeDragLeftPositon();
            // A negative stored left position means none has been computed yet, so it is derived
            // from the bar and drag widths.
            if (dragLeftPosition < 0) {
                StateWidgetHelper.setHl7RangeDragLeftPositon((getBarWidth() - StateWidgetHelper.getDragOffsetWidth())
                        / 2);
                dragLeftPosition = StateWidgetHelper.getHl7RangeDragLeftPositon();
            }
        }

        if (minDrag.getCurrentValue() != StateSliderCalculator.getRangeMinimum()) {
            // Only a min drag at the range minimum keeps its size; the other min drags are
            // collapsed to 0 by 0 pixels.
            minDrag.setSize("0px", "0px");
        }

        absPanel.setWidgetPosition(minDrag, dragLeftPosition, positionMin);
        absPanel.setWidgetPosition(maxDrag, dragLeftPosition, positionMax);

        minDrag.setVisible(true);
        maxDrag.setVisible(true);

        return prevDragPosition;
    }

    /**
     * Redraws at the given height and then recomputes the calculator's absolute maximum length
     * from the new layout.
     */
    private void setBarPixelSize(int barPixelSize) {
        drawScrollBar(barPixelSize);
        StateSliderCalculator.setAbsMaxLength(StateSliderCalculator.calculateAbsMaxLength());
    }

    /**
     * Opens a setter popup only when the calculator exists and its span is positive.
     * preventDefault stops the mouse-down from moving browser focus, and stopPropagation keeps
     * enclosing widgets, this FocusPanel included, from handling it.
     */
    private void onMinSetterMaxSetterMouseDown(MouseDownEvent event) {
        Object eventSource = event.getSource();
        if (StateSliderCalculator.isInstanceNull() == false && StateSliderCalculator.getMaxValue() > 0
                && eventSource instanceof MinMaxSetterButton) {
            event.preventDefault();
            event.stopPropagation();
            MinMaxSetterButton minMaxSetterButton = (MinMaxSetterButton) eventSource;
            minMaxSetterButton.showMinMaxSetterPopUp();
        }
    }

    /**
     * Both setter buttons share the same handler; the casts rely on them being ImageButton widgets
     * that support mouse-down handlers.
     */
    private void bindEventsToMinMaxSetterButtons() {
        /* minSetterButton */
        Widget lessWidget = (Widget) getMinSetterButton();
        if (lessWidget != null) {
            ((HasMouseDownHandlers) lessWidget).addMouseDownHandler(new MouseDownHandler() {
                public void onMouseDown(MouseDownEvent event) {
                    onMinSetterMaxSetterMouseDown(event);
                }
            });
        }
        /* maxSetterButton */
        Widget moreWidget = (Widget) getMaxSetterButton();
        if (moreWidget != null) {
            ((HasMouseDownHandlers) moreWidget).addMouseDownHandler(new MouseDownHandler() {
                public void onMouseDown(MouseDownEvent event) {
                    onMinSetterMaxSetterMouseDown(event);
                }
            });
        }
    }

    /**
     * Removes the browser's focus outline from the slider element.
     */
    void setNotSelectedInFocus() {
        Style style = this.getElement().getStyle();
        style.setProperty("outline", "0px");
    }

    /**
     * The state currently ending at the range maximum; TreeSet.last throws NoSuchElementException
     * when the set is empty.
     */
    StateWidgetHelper getLastStateWidgetHelper() {
        StateWidgetHelper lastSwh = ((TreeSet<StateWidgetHelper>) swhSet).last();
        return lastSwh;
    }

}
