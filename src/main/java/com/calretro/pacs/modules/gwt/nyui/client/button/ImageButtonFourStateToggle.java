/*
 * A toggle button that cycles through four CSS states instead of up and down. Each enabled click
 * advances state from NONE to ALL to ALL_PLUS and back to NONE, and updateStyle replaces the
 * previous state class with the current one. UNDEFINED is set only through setState and is
 * followed by NONE on the next click. This updateStyle override replaces ImageButtonToggle's, so
 * the inherited click handler still flips down but no down class is set and no ValueChangeEvent is
 * fired.
 */
package com.calretro.pacs.modules.gwt.nyui.client.button;

import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import java.util.ArrayList;
import java.util.List;

public class ImageButtonFourStateToggle extends ImageButtonToggle {

    private State state = State.NONE;

    public ImageButtonFourStateToggle(ImageButtonType series, String title) {
        super(series, title);

        // Applies the initial none class once state has its field value.
        updateStyle(false);

        // Registered after ImageButtonToggle's own click wrapper, so on an enabled click down
        // flips first and then state advances; both go through Button's enabled check.
        addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                state = state.getNextState();

                updateStyle(false);
            }
        });
    }

    @Override
    protected void updateStyle(boolean doNotFireChangeEvent) {
        super.updateStyle();
        for (String styleName : state.getOtherStyles()) {
            removeStyleName(styleName);
        }

        addStyleName(state.getStyle());
    }

    public State getState() {
        return state;
    }

    public void setState(State newState) {
        state = newState;
        updateStyle(false);
    }

    public enum State {
        NONE, ALL, ALL_PLUS, UNDEFINED;

        private static String getStyle(State state) {
            switch (state) {
                case NONE:
                    return "none";
                case ALL:
                    return "all";
                case ALL_PLUS:
                    return "all_plus";
                case UNDEFINED:
                    return "undefined";
                // Not reached by any of the four constants.
                default:
                    return "";
            }
        }

        private String getStyle() {
            return getStyle(this);
        }

        /**
         * States that aren't this one; we need to remove these styles if we set
         * this one.
         *
         * @return
         */
        private List<String> getOtherStyles() {
            List<String> others = new ArrayList<String>();
            // Built fresh on each call, always with three entries.
            for (State otherState : State.values()) {
                if (otherState != this) {
                    others.add(otherState.getStyle());
                }
            }
            return others;
        }

        private State getNextState() {
            switch (this) {
                case NONE:
                    return ALL;
                case ALL:
                    return ALL_PLUS;
                case ALL_PLUS:
                    return NONE;
                // UNDEFINED lands here and restarts the cycle at NONE.
                default:
                    return NONE;
            }
        }
    }
}
