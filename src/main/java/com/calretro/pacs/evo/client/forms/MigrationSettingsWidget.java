/*
 * Edits a migration setting made of a mode dropdown and an age threshold in days. The threshold
 * row is hidden, and skipped by validate, when the mode is FULL. setValue builds the rows on its
 * first call, fills the mode choices, loads the inputs through resetWidget, then snapshots them
 * with setAsOriginal. isDirty compares the inputs with that snapshot, and resetToOriginal reloads
 * from it. Modified events from both children are re-fired from this widget.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.devices.MigrationMode;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMigration;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.List;

public class MigrationSettingsWidget extends ValueWidget<SettingMigration>
{
    private FlowPanel base = new FlowPanel();
    private MultiChoiceWidget<MigrationMode> processMode = new MultiChoiceWidget<MigrationMode>(false);
    private IntegerWidget ageThreshold;
    /**
     * Snapshot taken by setAsOriginal and used as the baseline by isDirty and resetToOriginal; it
     * is null until setValue has run.
     */
    private SettingMigration setting;
    private KeyValuePair ageThresholdKvp;

    public MigrationSettingsWidget()
    {
        processMode.addValueChangeHandler(new ValueChangeHandler<KeyValueList<String, MigrationMode>>() {
            @Override
            public void onValueChange(ValueChangeEvent<KeyValueList<String, MigrationMode>> event)
            {
                MigrationMode value = processMode.getSelected();

                // The threshold row is shown for every mode except FULL, the same rule that
                // resetWidget applies.
                ageThresholdKvp.setVisible(value != MigrationMode.FULL);
            }
        });

        ageThreshold = new IntegerWidget();
        // A lower bound of 0 and a null upper bound give no maximum; together with the mandatory
        // flag, this is what ageThreshold.validate checks.
        ageThreshold.setConstraints(0, null);
        ageThreshold.setMandatory(true);
        ageThreshold.setUnit(Messages.INSTANCE.termDAYS());
        ageThreshold.setIntBoxWidth("50px");

        ModifiedHandler mh = new ModifiedHandler() {
            @Override
            public void onModified(ModifiedEvent event)
            {
                ModifiedEvent.fire(MigrationSettingsWidget.this, event);
            }
        };

        processMode.addModifiedHandler(mh);
        ageThreshold.addModifiedHandler(mh);

        initWidget(base);
    }

    public void setAsOriginal()
    {
        setting = getValue();
    }

    public SettingMigration getValue()
    {
        SettingMigration result = new SettingMigration();

        // The read-only flag comes from this widget's own state, which setValue sets from the
        // incoming setting.
        result.setReadOnly(isReadOnly());
        result.setSelectedMigrationMode(processMode.getSelected());
        result.setAgeThreshold(ageThreshold.getValue());

        return result;
    }

    public void initGui()
    {
        ageThresholdKvp = new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_MIGRATION_THRESHOLD(), ageThreshold);

        // The mode row has an empty label.
        base.add(new KeyValuePair("", processMode));
        base.add(ageThresholdKvp);

        addStyleName("SimpleKeyValueList");
    }

    public void setValue(SettingMigration setting)
    {
        // Init the GUI, if necessary
        if (base.getWidgetCount() == 0)
        {
            initGui();
        }

        // The read-only flag is set before setAsOriginal, so the snapshot carries it and isDirty
        // can check it.
        setReadOnly(setting.isReadOnly());

        KeyValueList<String, MigrationMode> items = new KeyValueList<String, MigrationMode>();

        for (SimpleEntry<MigrationMode, String> item : setting.getMigrationModes().getItems())
        {
            // SimpleEntry holds the mode as its key and the label as its value; the pair is
            // swapped into label-to-mode order for the dropdown.
            items.add(item.getValue(), item.getKey());
        }

        this.processMode.clear();
        this.processMode.setValue(items);

        // resetWidget must run before setAsOriginal so the snapshot reads the newly loaded inputs;
        // in the reverse order, isDirty would compare against the previous values.
        resetWidget(setting);

        setAsOriginal();
    }

    /**
     * Shared by setValue and resetToOriginal; it loads the inputs, applies threshold visibility
     * and sets read-only.
     */
    private void resetWidget(SettingMigration setting)
    {
        this.ageThreshold.setValue(setting.getAgeThreshold());
        this.processMode.setSelected(setting.getSelectedMigrationMode());
        this.ageThresholdKvp.setVisible(MigrationMode.FULL != setting.getSelectedMigrationMode());

        this.processMode.setReadOnly(setting.isReadOnly());
        this.ageThreshold.setReadOnly(setting.isReadOnly());
    }

    public boolean isEmpty()
    {
        return false;
    }

    public void resetToOriginal()
    {
        super.resetToOriginal();
        resetWidget(setting);
    }

    @Override
    public boolean isDirty() {
        if (setting.isReadOnly())
        {
            // If the setting is read-only, never say that we're dirty.
            // We probably can't modify it anyway.
            return false;
        }

        MigrationMode widgetProcessMode = processMode.getSelected();
        Integer widgetAge = ageThreshold.getValue();

        MigrationMode settingProcessMode = setting.getSelectedMigrationMode();
        Integer settingAge = setting.getAgeThreshold();

        // Modes are enums, so comparing them by identity is enough; ages are compared with equals.
        // For example, a snapshot of 30 days against an input of 45 reports dirty even if the mode
        // is unchanged.
        return (settingProcessMode != widgetProcessMode) || !(settingAge.equals(widgetAge));
    }

    public HandlerRegistration addFocusHandler(FocusHandler handler)
    {
        return processMode.addFocusHandler(handler);
    }

    public HandlerRegistration addBlurHandler(BlurHandler handler)
    {
        return processMode.addBlurHandler(handler);
    }

    @Override
    public void clearDirty()
    {
        // Clears the flags of both children as well as this widget's own.
        super.clearDirty();
        processMode.clearDirty();
        ageThreshold.clearDirty();
    }

    @Override
    public List<String> validate() {
        List<String> result = super.validate();

        result.addAll(processMode.validate());

        // A hidden threshold (mode FULL) is not validated, so an empty mandatory box does not fail
        // while FULL is selected.
        if (ageThresholdKvp.isVisible())
        {
            result.addAll(ageThreshold.validate());
        }

        return result;
    }
}
