/*
 * Shows an auto-hiding popup for creating a folder, with a name box and, for users holding the
 * admin right, a user dropdown preset to the session user. Add reads the selected user's id and
 * the folder name and warns if either is missing. Otherwise it calls LIST_SERVICE.addFolder and
 * hides the popup at once. A true reply marks the oper's list as modified, then the popup is
 * hidden and reset. Cancel hides and resets at once. The user is null whenever the dropdown is
 * absent or has no selection, and in that case only the warning is shown.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.gui.UserNameFromDbDropdown;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PopupPanel;

public class AddFolderPopup extends PopupPanel
{
    TextBox input;
    /**
     * Created only for users with the admin right and null otherwise, so every use checks it for
     * null.
     */
    UserNameFromDbDropdown dropDown;

    private final App app;

    public AddFolderPopup(final App app, final FoldersOper oper)
    {
        super();

        this.app =app;
        setStyleName("AddFolder Popup");
        // The popup also closes on outside clicks and on history navigation, without going through
        // reset.
        setAutoHideEnabled(true);
        setAutoHideOnHistoryEventsEnabled(true);

        FlowPanel base = new FlowPanel();
        if( app.getSession().getRights().hasAdminRight() ) {
            dropDown = new UserNameFromDbDropdown(null, true);
            dropDown.initializeAndSet(app.getSession().getUser().getUserId());
            base.add(dropDown);
        }

        input = new TextBox("(new folder name)");
        base.add(input);

        Button addButton = new Button("Add");
        addButton.setStyleName("Button");
        // Ties the name box to the Add button.
        input.setActionButton(addButton);
        base.add(addButton);

        Button cancelButton = new Button("Cancel");
        cancelButton.setStyleName("Button");
        base.add(cancelButton);

        addButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // Takes the id of the selected UserGroupName. The result is null if there is no
                // dropdown or nothing is selected.
                String user = dropDown != null && dropDown.getSelected() != null ? ((UserGroupName)dropDown.getSelected().value).getId() : null;
                String text = input.getText();

                // The name is not trimmed, so a name made only of spaces passes this check.
                if( user == null || text.isEmpty() )
                    NotificationManager.warning("You have to choose a user and enter a folder name first!");
                else {
                    RPC.LIST_SERVICE.addFolder(user, text, new AsyncCallback<Boolean>()
                    {
                        @Override
                        public void onSuccess(Boolean result)
                        {
                            // Only a true reply refreshes the list. The popup is hidden and reset
                            // either way.
                            if (result)
                                oper.getBasePanel().listModified();
                            hide();
                            reset();
                        }

                        @Override
                        public void onFailure(Throwable caught)
                        {
                            // UserlandException messages are shown as plain warnings and anything
                            // else as an exception. No reset happens, so the entered name and user
                            // stay for the next opening.
                            if (caught instanceof UserlandException)
                                NotificationManager.warning(caught.getMessage());
                            else
                                NotificationManager.exception(caught);
                        }
                    });
                    // Hides without waiting for the server reply. The callbacks run later against
                    // the hidden popup.
                    hide();
                }
            }
        });

        cancelButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                hide();
                reset();
            }
        });

        setWidget(base);
    }

    /**
     * Clears the name and selects the session user again, if the dropdown exists.
     */
    private void reset()
    {
        input.clear();
        if( dropDown != null )
            dropDown.initializeAndSet(app.getSession().getUser().getUserId());
    }
}
