package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

/**
 * Setting that carries only its id.
 */
public class SettingProductMarkings extends SettingType implements Serializable {

    public SettingProductMarkings() {
    }

    public SettingProductMarkings(String id) {
        super(id);
    }

}
