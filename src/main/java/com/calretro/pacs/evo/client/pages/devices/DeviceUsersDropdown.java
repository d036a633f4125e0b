/*
 * Overrides the dropdown's refresh to fetch matching device user names from the server, at most
 * getMaxSize() of them.
 */
package com.calretro.pacs.evo.client.pages.devices;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.gui.UserNameFromDbDropdown;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public class DeviceUsersDropdown extends UserNameFromDbDropdown {
    @Override
    protected void refreshContent ( final String valueToMatch, final boolean setSelected, final boolean setDefaultUserGroup ) {
        // On success the original match text and both flags are passed to successfulRefresh along
        // with the result; on failure only a notification is raised.
        RPC.GENERAL_SERVICE.getMatchingDeviceUserNames ( valueToMatch, getMaxSize(), new AsyncCallback<List<UserGroupName>>() {
            @Override
            public void onSuccess ( List<UserGroupName> result ) {
                successfulRefresh ( valueToMatch, result, setSelected, setDefaultUserGroup );
            }

            @Override
            public void onFailure ( Throwable caught ) {
                NotificationManager.exception ( caught );
            }
        } );
    }
}
