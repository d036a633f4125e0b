/*
 * Wraps a boolean setting checkbox in a panel with a warning button, and hands all value,
 * dirty-state, focus and blur handling to the inner BoolWidget. The constructor seeds the checkbox
 * from the setting, either from an inherited default or from an explicit value, and re-fires its
 * modified events as this widget's own. Checking the box shows a bubble with the setting's
 * sanitized check message. The button asks the server for a CSV path and loads that URL through a
 * hidden frame inside a popup.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.XhtmlSanitizer;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPermitDupContacts;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.BubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.FrameBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;

/**
 * Permit Duplicate Contacts widget.
 */
public class PermitDupContactsWidget extends ValueWidget<Boolean> {

    private FlowPanel base = new FlowPanel();

    private BoolWidget checkBox;

    private ImageButton dupContactListButton;

    public PermitDupContactsWidget(final SettingPermitDupContacts setting) {

        // The inherit flag passed here must agree with the default-handling branch below.
        checkBox = new BoolWidget(setting.isInheritDefault());
        checkBox.setFieldName(setting.getLocalizedLabel());
        // The setting must also be a SettingCheckBox, or this cast throws ClassCastException; the
        // same cast supplies the explicit value below.
        checkBox.setReadOnly(((SettingCheckBox) setting).isReadOnly());

        if (setting.isInheritDefault()) {
            // Boolean.valueOf(String) is true only for "true" in any letter case, so any other
            // string, including null, gives false.
            checkBox.setDefaultValue(Boolean.valueOf(setting.getDefaultValue()));

            if (setting.isOverwriteDefault()) {
                checkBox.setValue(Boolean.valueOf(((SettingCheckBox) setting).getValue()));
            }

            // When the default is not overwritten, the widget uses the inherited default and no
            // explicit value is set; the same flag is recorded as the original state.
            checkBox.setUseInheritedDefaultValue(!setting.isOverwriteDefault(), true);
            checkBox.setOriginalUseInheritedDefaultValue(!setting.isOverwriteDefault());
        } else {
            checkBox.setValue(Boolean.valueOf(((SettingCheckBox) setting).getValue()));
        }

        checkBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event)
            {
                // Boolean.TRUE.equals also copes with a null value, so the bubble appears only
                // when the box becomes checked, never when it is cleared.
                if (Boolean.TRUE.equals(event.getValue())) {
                    BubblePopup tbp = new BubblePopup();
                    // The server-supplied message is sanitized before it is rendered as HTML.
                    tbp.setWidget(new HTML(XhtmlSanitizer.sanitize(setting.getCheckMessage())));
                    tbp.addStyleName("NotBlue");

                    tbp.showRelativeToElement(checkBox.getElement(), "Right", null);
                }
            }
        });
        checkBox.addModifiedHandler(new ModifiedHandler() {
            public void onModified(ModifiedEvent event)
            {
                // Re-fired with this widget as the source, so listeners registered on the wrapper
                // learn of checkbox edits.
                ModifiedEvent.fire(PermitDupContactsWidget.this, event);
            }
        });

        base.add(checkBox);

        dupContactListButton = new ImageButton(ImageButtonType.YELLOW_WARN, Messages.INSTANCE.MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_CSVBUTTON());
        // Visibility is fixed at construction from the setting and is not updated later.
        dupContactListButton.setVisible(setting.isDupContacts());
        base.add(dupContactListButton);

        dupContactListButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                RPC.GENERAL_SERVICE.getDupContactsCsv(new AsyncCallback<String>()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        String url = Window.Location.getProtocol() + "//" + Window.Location.getHost() + result;
                        // The zero-size, undisplayed frame makes the browser request the URL
                        // without showing any content.
                        Frame frame = Builder.Frame(url).height("0").width("0").build();
                        frame.getElement().getStyle().setDisplay(Style.Display.NONE);
                        // The popup attaches the frame to the page so the request is made;
                        // auto-hide closes it on the next click outside.
                        PopupPanel pp = new PopupPanel(true);
                        pp.setWidget(frame);
                        pp.show();
                    }

                    @Override
                    public void onFailure(Throwable caught)
                    {
                        // Failures are logged to the console and also reported to the user.
                        Debug.console("ERROR: " + caught.getMessage());
                        NotificationManager.exception(caught);
                    }
                });
            }
        });

        // Makes the panel this widget's root; it must run after the children are added.
        initWidget(base);
    }

    /**
     * Every override below delegates to the checkbox, so this widget keeps no value or dirty state
     * of its own.
     */
    @Override
    public void setValue(Boolean value)
    {
        checkBox.setValue(value);
    }

    @Override
    public void resetToOriginal()
    {
        checkBox.resetToOriginal();
    }

    @Override
    public void setAsOriginal()
    {
        checkBox.setAsOriginal();
    }

    @Override
    public boolean isDirty()
    {
        return checkBox.isDirty();
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler focusHandler)
    {
        return checkBox.addFocusHandler(focusHandler);
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler blurHandler)
    {
        return checkBox.addBlurHandler(blurHandler);
    }

    @Override
    public Boolean getValue()
    {
        return checkBox.getValue();
    }

    @Override
    public boolean isEmpty()
    {
        return checkBox.isEmpty();
    }
}
