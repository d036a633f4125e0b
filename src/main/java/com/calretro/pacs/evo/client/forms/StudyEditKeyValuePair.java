/*
 * Form row that can be switched off and on, showing its state through the Disabled and
 * BatchEditLine CSS classes. Clicking the row background or its label toggles the disabled flag. A
 * click elsewhere in the row, or a value-change or modified event from the value widget, turns the
 * row back on. Batch mode forces the row off, so in that mode each row starts disabled until it is
 * clicked or edited.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Widget;

public class StudyEditKeyValuePair extends KeyValuePair implements HasClickHandlers {
    private boolean disabled = false;
    private boolean batchMode = false;
    private EPType type;

    public StudyEditKeyValuePair(String fieldName, Widget valueWidget, EPType type) {
        super(fieldName, valueWidget);
        this.type = type;

        updateStyle();

        addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The event target is compared with the row's own element and the label's element;
                // any other target, such as the value widget, counts as using the field and
                // enables the row.
                if (event.getNativeEvent().getEventTarget().equals(StudyEditKeyValuePair.this.getElement()) ||
                        event.getNativeEvent().getEventTarget().equals(StudyEditKeyValuePair.this.labelLabel.getElement())) {
                    setDisabled(!isDisabled());
                } else {
                    setDisabled(false);
                }
            }
        });

        if (valueWidget instanceof HasValueChangeHandlers) {
            ((HasValueChangeHandlers) valueWidget).addValueChangeHandler(new ValueChangeHandler() {
                @Override
                public void onValueChange(ValueChangeEvent event) {
                    setDisabled(false);
                }
            });
        }

        if (valueWidget instanceof HasModifiedHandlers) {
            ((HasModifiedHandlers) valueWidget).addModifiedHandler(new ModifiedHandler() {
                @Override
                public void onModified(ModifiedEvent event) {
                    setDisabled(false);
                }
            });
        }
    }

    /**
     * Registered as a DOM handler, so clicks on any child element bubble up to it.
     */
    @Override
    public HandlerRegistration addClickHandler(ClickHandler handler) {
        return addDomHandler(handler, ClickEvent.getType());
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        updateStyle();
    }

    /**
     * Enables or disables the row; a disabled row shows the reason as its tooltip.
     */
    public void setEnabled(boolean enabled, String reason) {
        setDisabled(!enabled);
        setTitle(enabled ? null : reason);
    }

    /**
     * Keeps the CSS classes in step with both flags; it runs after every change to either one.
     */
    private void updateStyle() {
        if (disabled) {
            addStyleName("Disabled");
        } else {
            removeStyleName("Disabled");
        }
        if (batchMode) {
            addStyleName("BatchEditLine");
        } else {
            removeStyleName("BatchEditLine");
        }
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    /**
     * Turning batch mode on also disables the row; turning it off leaves the disabled flag as it
     * is.
     */
    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
        if (batchMode) {
            disabled = true;
        }
        updateStyle();
    }

    public EPType getType() {
        return type;
    }
}
