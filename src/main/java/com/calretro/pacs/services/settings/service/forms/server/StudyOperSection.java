/*
 * Builds and saves the study operation settings: edit, correction and delete modes kept in
 * edit.cfg under IFACE_VAR, plus a migration entry backed by MigrationSettings when the server's
 * ProcessMode is "Process". Both methods read edit.cfg with the same defaults (UserSoft, Soft,
 * removeReferences), so a missing key is shown and compared as its default. saveSettings keeps the
 * stored modes for sessions without the support right, collects every difference in one
 * ModifyServerSettingsEvent, rewrites edit.cfg through saveEditCfg, and applies migration changes
 * only for support users. The event is sent once, at the end.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.devices.MigrationMode;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMigration;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.dicom.MigrationSettings;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

public class StudyOperSection extends Section {

    /**
     * Tags the SettingSection built here as the study operation section.
     */
    public static ServerSettingsSection SECTION = ServerSettingsSection.STUDYOP;

    @Override
    public SettingSection getSettingsForm(Session session) {
        SettingSection studyOpSection = new SettingSection(SECTION);
        studyOpSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_STUDY_OPERATION_SETTINGS"));

        IMProperties editModePrp = new IMProperties();
        // The file and its defaults must stay the same as in saveSettings, or unchanged values
        // would be reported as changes.
        editModePrp.recRead(IMEnvBase.getEnv("IFACE_VAR") + "/edit.cfg");
        String editMode = editModePrp.getProperty("EditMode", "UserSoft");
        String correctionMode = editModePrp.getProperty("CorrectionMode", "Soft");
        String deleteMode = editModePrp.getProperty("DeleteMode", "removeReferences");

        // Read before the ProcessMode check but used only inside it.
        MigrationSettings migrationSettings = MigrationSettings.get();
        MigrationMode migrationMode = migrationSettings.getMigrationMode();
        int migrationAge = migrationSettings.getAgeThreshold();

        boolean isSupport = session.getRights().hasSupportRight();
        // default editmode
        SettingDropDown editModeSetting = new SettingDropDown(ServerSetting.DEFAULT_EDITMODE);
        editModeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DEFAULT_EDITMODE"));
        editModeSetting.addItem("UserSoft", LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DEFAULT_EDITMODE_USERSOFT"));
        editModeSetting.addItem("UserHard", LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DEFAULT_EDITMODE_USERHARD"));
        editModeSetting.addItem("Soft", LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DEFAULT_EDITMODE_SOFT"));
        editModeSetting.addItem("Hard", LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DEFAULT_EDITMODE_HARD"));
        editModeSetting.setValue(editMode);
        // All three drop-downs are read-only without the support right; saveSettings enforces the
        // same rule by discarding submitted modes.
        editModeSetting.setReadOnly(!isSupport);
        // correction mode
        SettingDropDown correctionModeSetting = new SettingDropDown(ServerSetting.CORRECTIONMODE);
        correctionModeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CORRECTIONMODE"));
        correctionModeSetting.addItem("Soft", LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CORRECTIONMODE_SOFT"));
        correctionModeSetting.addItem("Hard", LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CORRECTIONMODE_HARD"));
        correctionModeSetting.setValue(correctionMode);
        correctionModeSetting.setReadOnly(!isSupport);
        // delete mode
        SettingDropDown deleteSetting = new SettingDropDown(ServerSetting.DELETEMODE);
        deleteSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DELETE_MODE"));
        deleteSetting.addItem("removeReferences", LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DELETE_MODE_REMOVE_REFERENCES"));
        deleteSetting.addItem("deleteImmediately", LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DELETE_MODE_DELETE_IMMEDIATELY"));
        deleteSetting.setValue(deleteMode);
        deleteSetting.setReadOnly(!isSupport);


        studyOpSection.addSetting(editModeSetting);
        studyOpSection.addSetting(correctionModeSetting);
        studyOpSection.addSetting(deleteSetting);

        // A missing ProcessMode key defaults to "Process", so the migration entry is shown; for
        // any other value it is omitted, and saveSettings skips migration when the entry is
        // absent.
        String serverProcessMode = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "ProcessMode", "Process");
        if ("Process".equals(serverProcessMode)) {
            SettingMigration ms = new SettingMigration(ServerSetting.MIGRATED_STUDIES);
            ms.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MIGRATION_SETTINGS"));
            ms.setReadOnly(!isSupport);

            // A null or FULL mode is shown as FULL with a fixed age of 180, ignoring the stored
            // threshold; only other modes show their stored age.
            if (migrationMode == null || migrationMode == MigrationMode.FULL) {
                ms.setSelectedMigrationMode(MigrationMode.FULL);
                ms.setAgeThreshold(180);
            } else {
                ms.setSelectedMigrationMode(migrationMode);
                ms.setAgeThreshold(migrationAge);
            }
            // The same three modes are always offered, each labelled from its own message
            // resource.
            ms.addMigrationMode(MigrationMode.FULL, LocalizedMessage.getSimpleMessage(MigrationMode.FULL.getMessageResource()));
            ms.addMigrationMode(MigrationMode.PROCESS_ONLY, LocalizedMessage.getSimpleMessage(MigrationMode.PROCESS_ONLY.getMessageResource()));
            ms.addMigrationMode(MigrationMode.NONE, LocalizedMessage.getSimpleMessage(MigrationMode.NONE.getMessageResource()));
            studyOpSection.addSetting(ms);
        }
        return studyOpSection;
    }

    @Override
    public ServerSettingResult saveSettings(Session session, SettingSection section) {
        IMProperties editModePrp = new IMProperties();
        editModePrp.recRead(IMEnvBase.getEnv("IFACE_VAR") + "/edit.cfg");
        String oldEditMode = editModePrp.getProperty("EditMode", "UserSoft");
        String oldCorrMode = editModePrp.getProperty("CorrectionMode", "Soft");
        String oldDeleteMode = editModePrp.getProperty("DeleteMode", "removeReferences");
        String editMode = section.getSetting(ServerSetting.DEFAULT_EDITMODE).getStringValue();
        String corrMode = section.getSetting(ServerSetting.CORRECTIONMODE).getStringValue();
        String deleteMode = section.getSetting(ServerSetting.DELETEMODE).getStringValue();
        boolean isSupport = session.getRights().hasSupportRight();
        // Without the support right the submitted modes are replaced by the stored ones, so
        // saveEditCfg writes back exactly what was read.
        if (!isSupport) {
            editMode = oldEditMode;
            corrMode = oldCorrMode;
            deleteMode = oldDeleteMode;
        }

        ModifyServerSettingsEvent event = ModifyServerSettingsEvent
                .createStudyOperEvent("DicomSrvToolbox", session.getUser().getUserId(), session.getSessionId());
        // One event collects all changes from this save and is sent at the end whether or not
        // anything was appended.
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_STUDYOPER_EDITMODE, oldEditMode, editMode);
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_STUDYOPER_CORRECTIONMODE, oldCorrMode, corrMode);
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_STUDYOPER_DELETEMODE, oldDeleteMode, deleteMode);
        // Save
        saveEditCfg(editMode, corrMode, deleteMode);
        // Null when the form had no migration entry, for example when ProcessMode was not
        // "Process".
        SettingMigration ms = (SettingMigration) section.getSetting(ServerSetting.MIGRATED_STUDIES);
        if (isSupport && ms != null) {
            MigrationSettings migrationSettings = MigrationSettings.get();
            MigrationMode processMode = ms.getSelectedMigrationMode();
            // A missing mode is treated as FULL, matching how getSettingsForm displays a null
            // mode.
            if (processMode == null) {
                processMode = MigrationMode.FULL;
            }
            // FULL always gets age -1, and any negative age forces FULL; for example PROCESS_ONLY
            // with threshold 30 keeps mode and age 30, while PROCESS_ONLY with no threshold
            // becomes FULL with -1.
            int age = processMode != MigrationMode.FULL && ms.getAgeThreshold() != null ? ms.getAgeThreshold() : -1;
            if (age < 0) {
                processMode = MigrationMode.FULL;
            }
            boolean changed = false;
            // The check call sits left of "||" so both checks always run and append their values;
            // written as "changed || ...", the age check would be skipped once the mode had
            // changed.
            changed = LogToolbox.checkAndAppendChanged(
                    event, ChangedValueKey.SERVER_UNSOLICITED_OLD_PROCESSMODE,
                    migrationSettings.getMigrationMode(), processMode) || changed;
            changed = LogToolbox.checkAndAppendChanged(
                    event, ChangedValueKey.SERVER_UNSOLICITED_OLD_AGE,
                    migrationSettings.getAgeThreshold(), age) || changed;
            if (changed) {
                // Stored only when the mode or the age differs from the current MigrationSettings
                // values.
                migrationSettings.setMigrationMode(processMode, age);
            }

        }
        LogToolbox.sendEvent(event);
        return new ServerSettingResult();
    }

    /**
     * Re-reads edit.cfg so keys not handled here are kept, overwrites only non-null arguments, and
     * writes the file back only when the loaded properties are not empty.
     */
    void saveEditCfg(String editMode, String correctionMode, String deleteMode) {
        IMProperties editModePrp = new IMProperties();
        editModePrp.recRead(IMEnvBase.getEnv("IFACE_VAR") + "/edit.cfg");
        if (editMode != null) {
            editModePrp.setProperty("EditMode", editMode);
        }
        if (correctionMode != null) {
            editModePrp.setProperty("CorrectionMode", correctionMode);
        }
        if (deleteMode != null) {
            editModePrp.setProperty("DeleteMode", deleteMode);
        }

        if (!editModePrp.isEmpty()) {
            editModePrp.recWrite(IMEnvBase.getEnv("IFACE_VAR") + "/edit.cfg");
        }
    }

}
