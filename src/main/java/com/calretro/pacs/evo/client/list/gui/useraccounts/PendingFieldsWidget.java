/*
 * Wraps an editor panel from a subclass in a horizontal row with a warning button beside it, shown
 * only while the held setting is pending. Clicking the button opens a multilevel confirmation
 * popup, which receives this widget, inside a notification. The setting is stored through setValue
 * and read back by getValue, isPending and isMfa. setValue must run before makeContents, because
 * makeContents reads the setting's pending flag to decide whether the button starts visible.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.multilevelconfirm.MultilevelConfirmPopup;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingContacts;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingFields;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.OpToConfirmEnum;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;

public abstract class PendingFieldsWidget<T extends SettingPendingFields> extends ValueWidget<SettingPendingFields> {
    protected static final String CSSSTYLE_BASEPANEL = "PendingFieldsBasePanel";
    protected static final String CSSSTYLE_HPANEL = "PendingFieldsHorizontalPanel";
    protected OpToConfirmEnum operation;
    protected SettingPendingFields setting;
    protected FlowPanel base;
    protected HorizontalPanel outerPanel;
    protected ImageButton pendingPopupButton;

    public PendingFieldsWidget(OpToConfirmEnum operation) {
        this.operation = operation;
    }

    public OpToConfirmEnum getOperation() {
        return operation;
    }

    /**
     * The popup is put in its loading state before the notification shows it, and marked loaded
     * only after it has been handed to the notification manager.
     */
    public void openConfirmPopup() {
        MultilevelConfirmPopup content = new MultilevelConfirmPopup(this);
        content.resetToLoading();

        NotificationManager.notify(new Notification(content));

        content.loadCompleted();
    }

    /**
     * A cell width of "0px" collapses the button's cell when it is hidden, so the editor keeps the
     * row; "50px" reserves room for the button.
     */
    protected void setPending(boolean pending) {
        pendingPopupButton.setVisible(pending);
        outerPanel.setCellWidth(pendingPopupButton, pending ? "50px" : "0px");
    }

    public boolean isPending() {
        return setting.isPending();
    }

    /**
     * Only SettingPendingContacts carries an MFA flag; any other setting, or a null one, fails the
     * instanceof test and counts as MFA.
     */
    public boolean isMfa() {
        if (setting instanceof SettingPendingContacts) return ((SettingPendingContacts) setting).isMfa();
        else return true;
    }

    /**
     * Subclasses pass in their built editor; initWidget runs last, after the panel tree is
     * complete.
     */
    protected void makeContents(FlowPanel editorPanel) {
        base = new FlowPanel();
        base.setStyleName(CSSSTYLE_BASEPANEL);
        outerPanel = new HorizontalPanel();
        outerPanel.setStyleName(CSSSTYLE_HPANEL);

        pendingPopupButton = new ImageButton(ImageButtonType.WARN, Messages.INSTANCE.MULTILEVELCONFIRM_OPEN_POPUP());
        pendingPopupButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent arg0) {
                openConfirmPopup();
            }
        });

        outerPanel.add(editorPanel);
        outerPanel.add(pendingPopupButton);
        outerPanel.setCellHorizontalAlignment(pendingPopupButton, HasAlignment.ALIGN_CENTER);
        outerPanel.setCellVerticalAlignment(pendingPopupButton, HasAlignment.ALIGN_MIDDLE);

        base.add(outerPanel);
        setPending(setting.isPending());
        initWidget(base);
    }

    @Override
    public SettingPendingFields getValue() {
        return setting;
    }

    @Override
    public void setValue(SettingPendingFields setting) {
        this.setting = setting;
    }

    /**
     * Hides the button without touching the setting, so isPending can still return true
     * afterwards.
     */
    public void timeout() {
        setPending(false);
    }
}
