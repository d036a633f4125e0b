/*
 * Edits a media-export setting in which a dropdown picks the engine, and only the rows for that
 * engine are shown. setValue builds the rows on its first call, fills the engine and server
 * dropdowns from the setting's lists, loads every input and sets row visibility. The engine
 * dropdown's change handler repeats the same visibility rules. getValue builds a new setting from
 * the current inputs, copying only the fields of the selected engine. originalValue is the shared
 * baseline: setValue replaces it, setAsOriginal overwrites it with a snapshot, and resetToOriginal
 * reloads from it.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.localization.EnumDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMediaExport;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.TimeUnit;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.MediaEngine;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

public class MediaSettingsWidget extends ValueWidget<SettingMediaExport>
{
    /**
     * Root panel wrapped by initWidget; setValue treats a widget count of zero as the sign that
     * initGui has not yet run.
     */
    private FlowPanel base = new FlowPanel();
    private MultiChoiceWidget<MediaEngine> engineDropDown = new MultiChoiceWidget<MediaEngine>(false);
    /**
     * Last setting given to setValue or snapshotted by setAsOriginal; getValue takes its read-only
     * flag from here and resetToOriginal reloads from it.
     */
    private SettingMediaExport originalValue;
    /**
     * Each *Kvp field is a labelled row created in initGui and is null until then; the visibility
     * code toggles these rows rather than the inputs inside them.
     */
    private KeyValuePair engineKvp;

    private IntegerWidget legacyMaxProcessNumber = new IntegerWidget();
    private KeyValuePair legacyMaxProcessKvp;

    private IntegerWidget legacyMaxIsoImageNumber;
    private KeyValuePair legacyMaxIsoImageKvp;

    private IntegerWidget legacyMaxSpaceNumber;
    private KeyValuePair legacyMaxSpaceKvp;

    private IntegerWidget legacyExpiredNumber;
    private KeyValuePair legacyExpiredKvp;

    private MeasurementWidget<TimeUnit> localPurgeDownloaded;
    private KeyValuePair localPurgeDownloadedKvp;

    private MeasurementWidget<TimeUnit> localPurgeCompleted;
    private KeyValuePair localPurgeCompletedKvp;

    private MultiChoiceWidget<String> remoteServerDropDown;
    private KeyValuePair remoteServerKvp;

    public MediaSettingsWidget()
    {
        // The inputs are created and sized here but are placed into labelled rows only in initGui.
        legacyMaxProcessNumber.setIntBoxWidth("50px");

        legacyMaxIsoImageNumber = new IntegerWidget();
        legacyMaxIsoImageNumber.setIntBoxWidth("50px");

        legacyMaxSpaceNumber = new IntegerWidget();
        legacyMaxSpaceNumber.setIntBoxWidth("50px");
        legacyMaxSpaceNumber.setUnit("MB");

        legacyExpiredNumber = new IntegerWidget();
        legacyExpiredNumber.setIntBoxWidth("50px");
        legacyExpiredNumber.setUnit(Messages.INSTANCE.termHOURS());

        localPurgeDownloaded = new MeasurementWidget<TimeUnit>();
        localPurgeDownloaded.setIntBoxWidth("50px");

        localPurgeCompleted = new MeasurementWidget<TimeUnit>();
        localPurgeCompleted.setIntBoxWidth("50px");

        remoteServerDropDown = new MultiChoiceWidget<String>(false);



        // A single handler is shared by every child and re-fires each modified event with this
        // widget as the source, so listeners on this widget hear edits in any field.
        ModifiedHandler mh = new ModifiedHandler()
        {
            @Override
            public void onModified(ModifiedEvent event)
            {
                ModifiedEvent.fire(MediaSettingsWidget.this, event);
            }
        };

        engineDropDown.addModifiedHandler(mh);
        legacyMaxProcessNumber.addModifiedHandler(mh);
        legacyMaxIsoImageNumber.addModifiedHandler(mh);
        legacyMaxSpaceNumber.addModifiedHandler(mh);
        legacyExpiredNumber.addModifiedHandler(mh);
        localPurgeDownloaded.addModifiedHandler(mh);
        localPurgeCompleted.addModifiedHandler(mh);
        remoteServerDropDown.addModifiedHandler(mh);



        //
        //  Attach dependent switches
        //

        engineDropDown.addValueChangeHandler(new ValueChangeHandler<KeyValueList<String, MediaEngine>>()
        {
            public void onValueChange(ValueChangeEvent<KeyValueList<String, MediaEngine>> event)
            {
                // For example, choosing LOCAL_MCS hides the four legacy rows and the remote-server
                // row and shows the two purge rows; setValue applies the same rules, so the two
                // blocks must be kept in step.
                MediaEngine engine = engineDropDown.getSelected();

                legacyMaxProcessKvp.setVisible(engine == MediaEngine.LEGACY);
                legacyMaxIsoImageKvp.setVisible(engine == MediaEngine.LEGACY);
                legacyMaxSpaceKvp.setVisible(engine == MediaEngine.LEGACY);
                legacyExpiredKvp.setVisible(engine == MediaEngine.LEGACY);

                localPurgeDownloadedKvp.setVisible(engine == MediaEngine.LOCAL_MCS);
                localPurgeCompletedKvp.setVisible(engine == MediaEngine.LOCAL_MCS);

                remoteServerKvp.setVisible(engine == MediaEngine.REMOTE_MCS);
            }
        });


        // base is still empty at this point, because rows are added later by initGui.
        initWidget(base);
    }

    /**
     * Adds rows in a fixed order: engine, four legacy rows, two local purge rows, then the remote
     * server. setValue calls this only when base is empty; a second call would add another set of
     * rows and repoint the *Kvp fields.
     */
    public void initGui()
    {
        FlowPanel enginePanel = new FlowPanel();
        enginePanel.add(engineDropDown);
        engineKvp = new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_MEDIA_ENGINE(), enginePanel);
        base.add(engineKvp);


        legacyMaxProcessKvp = new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_SIMULTANEOUS_MEDIA_EXPORT(), legacyMaxProcessNumber);
        base.add(legacyMaxProcessKvp);

        legacyMaxIsoImageKvp = new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_UNDOWNLOADED_MEDIA_EXPORT(), legacyMaxIsoImageNumber);
        base.add(legacyMaxIsoImageKvp);

        legacyMaxSpaceKvp = new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_MEDIA_DISK_SPACE_THRESHOLD(), legacyMaxSpaceNumber);
        base.add(legacyMaxSpaceKvp);

        legacyExpiredKvp = new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_MEDIA_EXPORT_DOWNLOAD_TIMEOUT(), legacyExpiredNumber);
        base.add(legacyExpiredKvp);

        localPurgeDownloadedKvp = new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_MCS_PURGE_DOWNLOADED(), localPurgeDownloaded);
        base.add(localPurgeDownloadedKvp);

        localPurgeCompletedKvp = new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_MCS_PURGE_COMPLETED(), localPurgeCompleted);
        base.add(localPurgeCompletedKvp);

        remoteServerKvp = new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_MCS_REMOTE_SERVER(), remoteServerDropDown);
        base.add(remoteServerKvp);

        addStyleName("SimpleKeyValueList");
    }

    /**
     * Clears the dirty state, then snapshots the current inputs, so a later resetToOriginal
     * returns to what is on screen now. The snapshot's read-only flag comes from the previous
     * originalValue through getValue.
     */
    public void setAsOriginal()
    {
        clearDirty();
        originalValue = getValue();
    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }

    @Override
    public void resetToOriginal()
    {
        // The base reset runs first, then setValue reloads every input from originalValue, and
        // finally each child's own resetToOriginal runs.
        super.resetToOriginal();

        setValue(originalValue);

        engineDropDown.resetToOriginal();
        localPurgeDownloaded.resetToOriginal();
        localPurgeCompleted.resetToOriginal();
        legacyMaxProcessNumber.resetToOriginal();
        legacyMaxIsoImageNumber.resetToOriginal();
        legacyMaxSpaceNumber.resetToOriginal();
        legacyExpiredNumber.resetToOriginal();
        remoteServerDropDown.resetToOriginal();
    }

    public SettingMediaExport getValue()
    {
        // Fields of engines that are not selected are left at SettingMediaExport's defaults. For
        // example, a setting loaded with legacy numbers and REMOTE_MCS selected comes back
        // carrying only the server name. The engine and server choice lists are not copied into
        // the result.
        SettingMediaExport result = new SettingMediaExport();

        // The read-only flag comes from originalValue, not from the state of the child widgets.
        result.setReadOnly(originalValue.isReadOnly());

        MediaEngine engine = engineDropDown.getSelected();
        result.setSelectedEngine(engine);

        // There is no default branch, so any other engine leaves only the engine and the read-only
        // flag set.
        switch (engine)
        {
            case LEGACY:
            {
                result.setLegacyMaxProcess(legacyMaxProcessNumber.getValue());
                result.setLegacyMaxIsoImage(legacyMaxIsoImageNumber.getValue());
                result.setLegacyMaxSpace(legacyMaxSpaceNumber.getValue());
                result.setLegacyExpired(legacyExpiredNumber.getValue());
                break;
            }
            case LOCAL_MCS:
            {
                result.setLocalPurgeCompleted(localPurgeCompleted.getValue());
                result.setLocalPurgeDownloaded(localPurgeDownloaded.getValue());
                break;
            }
            case REMOTE_MCS:
            {
                result.setSelectedMediaServer(remoteServerDropDown.getSelected());
                break;
            }
        }

        return result;
    }

    /**
     * value must not be null, since its lists and fields are read directly.
     */
    public void setValue(SettingMediaExport value)
    {
        // Stored before anything else, so that getValue and resetToOriginal use this argument.
        originalValue = value;

        if (base.getWidgetCount() == 0)
        {
            initGui();
        }

        // The dropdowns
        KeyValueList<String, MediaEngine> items = new KeyValueList<String, MediaEngine>();

        // Each descriptor supplies the label as the key and the enum as the value, which lets
        // getSelected return a MediaEngine.
        for (EnumDescriptor<MediaEngine> descriptor : value.getEngines())
        {
            items.add(descriptor.getDisplayName(), descriptor.getEnumValue());
        }

        engineDropDown.clear();
        engineDropDown.setValue(items);

        MediaEngine engine = value.getSelectedEngine();
        engineDropDown.setSelected(engine);
        engineDropDown.setReadOnly(value.isReadOnly());

        KeyValueList<String, String> remoteServers = new KeyValueList<String, String>();

        // Each server name is both label and value, so getValue receives the name itself from
        // getSelected.
        for (String device : value.getMediaServers())
        {
            remoteServers.add(device, device);
        }

        remoteServerDropDown.clear();
        remoteServerDropDown.setValue(remoteServers);

        // The selection is set only when the setting names a server; otherwise the dropdown keeps
        // whatever selection it defaults to.
        if (value.getSelectedMediaServer() != null)
        {
            remoteServerDropDown.setSelected(value.getSelectedMediaServer());
        }

        remoteServerDropDown.setReadOnly(value.isReadOnly());

        // the number boxes
        legacyMaxProcessNumber.setValue(value.getLegacyMaxProcess());
        // All inputs are loaded whatever the engine, so switching engines in the dropdown reveals
        // values from this setting rather than blanks.
        legacyMaxProcessNumber.setReadOnly(value.isReadOnly());

        legacyMaxIsoImageNumber.setValue(value.getLegacyMaxIsoImage());
        legacyMaxIsoImageNumber.setReadOnly(value.isReadOnly());

        legacyMaxSpaceNumber.setValue(value.getLegacyMaxSpace());
        legacyMaxSpaceNumber.setReadOnly(value.isReadOnly());

        legacyExpiredNumber.setValue(value.getLegacyExpired());
        legacyExpiredNumber.setReadOnly(value.isReadOnly());

        localPurgeCompleted.setValue(value.getLocalPurgeCompleted());
        localPurgeCompleted.setReadOnly(value.isReadOnly());

        localPurgeDownloaded.setValue(value.getLocalPurgeDownloaded());
        localPurgeDownloaded.setReadOnly(value.isReadOnly());

        //
        //  Set the dependent switches
        //

        legacyMaxProcessKvp.setVisible(engine == MediaEngine.LEGACY);
        // These are the same visibility rules as in the constructor's handler, applied here for
        // the engine just loaded.
        legacyMaxIsoImageKvp.setVisible(engine == MediaEngine.LEGACY);
        legacyMaxSpaceKvp.setVisible(engine == MediaEngine.LEGACY);
        legacyExpiredKvp.setVisible(engine == MediaEngine.LEGACY);

        localPurgeDownloadedKvp.setVisible(engine == MediaEngine.LOCAL_MCS);
        localPurgeCompletedKvp.setVisible(engine == MediaEngine.LOCAL_MCS);

        remoteServerKvp.setVisible(engine == MediaEngine.REMOTE_MCS);
    }

    /**
     * Focus and blur are tied only to the engine dropdown, not to the other inputs.
     */
    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler)
    {
        return engineDropDown.addFocusHandler(handler);
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler)
    {
        return engineDropDown.addBlurHandler(handler);
    }
}
