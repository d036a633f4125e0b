/*
 * Shared base for the custom-label views. It keeps the owning popup and the session, makes sure
 * the stylesheet is injected, and manages a messages panel at the top of the form. Subclasses call
 * staticInit first to reset the form. They then report problems through warn, errorBubble and
 * handleFailure, and implement load and getTitleText themselves.
 */
package com.calretro.pacs.evo.client.pages.settings.customizelabels;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.list.popup.CustLabelsPopup;
import com.calretro.pacs.evo.client.pages.settings.customizelabels.resources.Resources;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.session.ClientSession;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

public abstract class CustLabelsBaseView extends FlowPanel {
    //parent
    protected CustLabelsPopup parentPopup;

    //for user right checking
    protected ClientSession session;
    //messages etc
    protected FlowPanel messagesPanel = new FlowPanel();

    public CustLabelsBaseView(CustLabelsPopup parentPopup) {
        // ensureInjected adds the CSS only on its first call, so each new view can call it without
        // duplicating styles.
        Resources.INSTANCE.cssCustomizeLabels().ensureInjected();
        this.parentPopup = parentPopup;
    }

    /**
     * Warnings accumulate as separate labels until clearMessages runs.
     */
    protected void warn(String s) {
        Label warningLabel = new Label();
        warningLabel.setText(s);
        warningLabel.setStyleName(CustLabelsCssStyles.WARNINGLABEL);
        messagesPanel.add(warningLabel);
    }

    protected void errorBubble(final ValueWidget<?> widget, String message) {
        ErrorBubblePopup tbp = new ErrorBubblePopup(message);
        tbp.showRelativeToElement(widget.getElement(), null, null);
        widget.flash();
    }

    protected void clearMessages() {
        messagesPanel.clear();
    }

    protected void handleFailure(Throwable t) {
        clearMessages();
        // Only a UserlandException has its own message shown; any other failure shows the generic
        // error text.
        if (t instanceof UserlandException) {
            warn(t.getMessage());
        } else {
            warn(Messages.INSTANCE.CUST_LABELS_UNEXPECTED_ERROR_TOUSER());
        }
    }

    //abstract methods

    /**
     * must be implemented
     */
    public abstract void load(String selectedTable, String colId, String label);

    public abstract String getTitleText();

    /**
     * Builds the common form parts
     */
    protected void staticInit(final String mainFormStyle) {
        // Removing the existing children lets the form be rebuilt without duplicate rows; the
        // recreated messages panel is added first, so it sits at the top.
        clear();

        setStyleName("Form " + mainFormStyle);

        //messages
        messagesPanel = new FlowPanel();
        add(messagesPanel);

        App app = App.getInstance();
        session = app.getSession();
        // A session without the admin right gets a warning in the new messages panel.
        if (!session.getRights().hasAdminRight()) {
            //security check
            warn(Messages.INSTANCE.CUST_LABELS_UNEXPECTED_ERROR_TOUSER());
            return;
        }
    }
}
