/*
 * Describes a migration setting: an age threshold, the migration modes offered with their labels,
 * and the chosen mode. The id-based constructors create an empty mode list for addMigrationMode to
 * append to; the no-arg constructor leaves it null.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.devices.MigrationMode;

import java.io.Serializable;

public class SettingMigration extends SettingType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer ageThreshold;
    private KeyValueList<MigrationMode, String> migrationModes;
    private MigrationMode selectedMigrationMode;


    public SettingMigration() {
    }

    /**
     * Delegates, using the enum constant's name as the id.
     */
    public SettingMigration(ServerSetting ss) {
        this(ss.name());
    }

    public SettingMigration(String id) {
        super(id);
        ageThreshold = null;
        migrationModes = new KeyValueList<MigrationMode, String>();
        selectedMigrationMode = null;
    }

    public KeyValueList<MigrationMode, String> getMigrationModes() {
        return migrationModes;
    }

    /**
     * Appends a mode with its label. It needs an instance built with an id, because only those
     * constructors create migrationModes.
     */
    public void addMigrationMode(MigrationMode value, String label) {
        migrationModes.add(value, label);
    }

    public MigrationMode getSelectedMigrationMode() {
        return selectedMigrationMode;
    }

    public void setSelectedMigrationMode(MigrationMode selectedMigrationMode) {
        this.selectedMigrationMode = selectedMigrationMode;
    }

    public Integer getAgeThreshold() {
        return ageThreshold;
    }

    public void setAgeThreshold(Integer ageThreshold) {
        this.ageThreshold = ageThreshold;
    }

}
