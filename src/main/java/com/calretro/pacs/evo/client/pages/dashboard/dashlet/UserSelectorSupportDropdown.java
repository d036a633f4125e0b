/*
 * Fills a messaging recipient drop-down with the users the messaging service returns for support
 * requests, asking the server for matches to the current filter text. The inherited refresh logic
 * calls refreshContent; the reply is passed to successfulRefresh with the caller's flags, and a
 * failure goes to the notification center.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages.MessagingTargetInterface;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class UserSelectorSupportDropdown extends MessagingRecipientDropDown
{
    public UserSelectorSupportDropdown(MessagingTargetInterface targetPanel, String fixedTitle)
    {
        super(targetPanel, fixedTitle);
    }

    @Override
    protected void refreshContent(final String filterText, final boolean selectExactMatch, final boolean setDefaultValue)
    {
        // The ignored items are copied into a new ArrayList before the call, and the request is
        // capped at getMaxSize() entries.
        RPC.MESSAGING_SERVICE.getAllUsersForSupport(filterText, getMaxSize(), new ArrayList<UserGroupName>(ignoreItems) , new AsyncCallback<List<UserGroupName>>()
        {
            @Override
            public void onSuccess(List<UserGroupName> result)
            {
                successfulRefresh(filterText, result, selectExactMatch, setDefaultValue);
            }

            @Override
            public void onFailure(Throwable caught)
            {
                NotificationManager.exception(caught);
            }
        });
    }
}
