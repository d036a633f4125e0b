/*
 * A user access row whose id is chosen in a user-name dropdown; a new row preselects the id of the
 * user in the current session, and an existing row is set from its stored id.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.gui.UserNameFromDbDropdown;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.google.gwt.user.client.ui.Widget;

public class DoctypeUserAccessRecordWidget extends DoctypeAccessRecordWidget {
    private UserNameFromDbDropdown idBox;
    
    @Override
    public String getidName() {
        return "User ID";
    }

    @Override
    public Widget createIDBox() {
        idBox = new UserNameFromDbDropdown();
        return idBox;
    }

    @Override
    public void setStaticData(Object staticData, boolean newRecord) {
        // Only new rows are preset here, and the static data itself is not read; existing rows get
        // their id through initIdBox.
        if (newRecord) {
            idBox.initializeAndSet(App.getInstance().getSession().getUser().getUserId(), true);
        }
    }

    @Override
    public void initIdBox(String id) {
        idBox.initializeAndSet(id, true);
    }

    @Override
    public String getIdValue() {
        // Returns null when no user is chosen, which DoctypeEditView.validate reports by
        // notification instead of comparing; otherwise the id of the chosen UserGroupName.
        if (idBox.getValue() == null) { 
            return null;
        }
        return ((UserGroupName)(idBox.getValue())).getId();
    }

    @Override
    public Widget getIdBox() {
        return idBox;
    }
}
