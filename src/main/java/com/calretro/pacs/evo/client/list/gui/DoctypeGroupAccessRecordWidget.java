/*
 * A group access row whose id is picked from a single-choice list of the group ids supplied in the
 * static data. createIDBox must run before setStaticData, initIdBox, getIdValue or getIdBox, since
 * each of them uses the idBox it creates.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype.AccessStaticData;
import com.google.gwt.user.client.ui.Widget;

public class DoctypeGroupAccessRecordWidget extends DoctypeAccessRecordWidget {
    
    private MultiChoiceWidget<String> idBox;
    
    @Override
    public String getidName() {
        return  "Group Name";
    }

    @Override
    public Widget createIDBox() {
        idBox = new MultiChoiceWidget<String>(false);
        return idBox;
    }

    @Override
    public void setStaticData(Object staticData, boolean newRecord) {
        // Each id value becomes an option with the same key and label; newRecord is not used, so
        // new and existing rows get the same options.
        AccessStaticData acc = (AccessStaticData) staticData;
        KeyValueList<String, String> idData = new KeyValueList<String, String>() ;
        for (int i = 0; i < acc.getIdValues().length; i++) {
            idData.add(acc.getIdValues()[i], acc.getIdValues()[i]);
        }
        idBox.setValue(idData);
    }

    @Override
    public void initIdBox(String id) {
        idBox.setSelected(id);
    }

    @Override
    public String getIdValue() {
        // The selected key is what DoctypeEditView.validate compares across rows to find
        // duplicates.
        return idBox.getSelected();
    }

    @Override
    public Widget getIdBox() {
        return idBox;
    }
}
