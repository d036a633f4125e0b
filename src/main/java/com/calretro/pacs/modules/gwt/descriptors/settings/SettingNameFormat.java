/*
 * Describes a name format setting: dropdown items as key/label pairs, the chosen format parts and
 * a sample name.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class SettingNameFormat extends SettingType implements Serializable {


    private KeyValueList<String, String> dropItems = new KeyValueList<String, String>();
    private String[] format;
    /**
     * The default sample, kept until setSampleName replaces it.
     */
    private String sampleName = "Jones^John^J^Mr^Jr";

    public SettingNameFormat() {
    }

    public SettingNameFormat(String id) {

        super(id);
    }

    public KeyValueList<String, String> getDropItems() {
        return dropItems;
    }

    public void setDropItems(KeyValueList<String, String> dropItems) {
        this.dropItems = dropItems;
    }

    public String[] getFormat() {
        return format;
    }

    /**
     * Stores the array reference itself, so later changes to listFormat show through getFormat.
     */
    public void setFormat(String[] listFormat) {

        format = listFormat;
    }

    public String getSampleName() {
        return sampleName;
    }

    public void setSampleName(String sampleName) {
        this.sampleName = sampleName;
    }
}
