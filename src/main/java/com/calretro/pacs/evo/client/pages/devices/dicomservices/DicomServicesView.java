/*
 * Builds the DICOM settings form: two integer fields framed by localized text, a promiscuous-mode
 * checkbox, and a row of per-service checkboxes that is visible only while that checkbox is
 * ticked. setSettings fills the widgets and records whether promiscuous mode is configurable. That
 * flag later decides whether getSettings reads the service toggles. The service toggles are
 * rebuilt from the supported list on every load and kept in an EnumMap, so getSettings can collect
 * the ticked ones; the presenter calls validate before getSettings.
 */
package com.calretro.pacs.evo.client.pages.devices.dicomservices;

import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.evo.client.pages.devices.BaseContentWithSaveButton;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.evo.client.pages.settings.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomSettings;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DicomServicesView extends BaseContentWithSaveButton implements DicomServicesPresenter.Display {
    private IntegerWidget mwCheckFrom;
    private IntegerWidget mwCheckTo;
    /**
     * Starts true and is overwritten by each setSettings call. When it is false, getSettings skips
     * the service toggles and sends an empty service set.
     */
    private boolean isPmscEnabled = true;
    private ImageButtonToggle chkPromiscuous;
    private VerticalPanel pmscServicesPanel;
    /**
     * Null until initPromiscuousServices runs. Keying by service lets getSettings read each toggle
     * back.
     */
    private EnumMap<DicomService, ImageButtonToggle> pmscServicesToggle;
    private KeyValuePair pmscServicesRow;

    public DicomServicesView() {
        super("Dicom settings");
        Resources.INSTANCE.cssSettings().ensureInjected();
        String label1 = "";
        String label2 = "";
        String label3 = "";

        // The message is formatted with "@" in both argument slots and split on "@", which yields
        // the text before, between and after the two fields. For example, "Check @ to @ days"
        // gives "Check ", " to " and " days".
        String[] labelsText = Messages.INSTANCE.MELVILOR_DICOM_SERVICES_MW_CHECK_FORM("@", "@").split("@");
        // split drops trailing empty strings, so a message ending with the second field yields
        // only two parts. label1 and label2 are set before index 2 throws, and label3 keeps its
        // empty default.
        try {
            label1 = labelsText[0];
            label2 = labelsText[1];
            label3 = labelsText[2];
        } catch (IndexOutOfBoundsException e) {
            // do nothing
        }

        mwCheckFrom = new IntegerWidget();
        mwCheckFrom.setIntBoxWidth("30px");
        mwCheckTo = new IntegerWidget();
        mwCheckTo.setIntBoxWidth("30px");

        mwCheckFrom.addStyleName("MwlCheck");
        mwCheckTo.addStyleName("MwlCheck");

        Widget mwlChkWidget = FormsBuilder.FormGroup()
                .setHorizontal(true)
                .add(Builder.Label(label1).addStyleName("MwlLabel").build())
                .add(mwCheckFrom)
                .add(Builder.Label(label2).addStyleName("MwlLabel").build())
                .add(mwCheckTo)
                .add(Builder.Label(label3).addStyleName("MwlLabel").build())
                .build()
                .asWidget();

        FormBuilder fb = (FormBuilder) FormsBuilder.Form().addStyleName("SettingsGrid");

        GroupBuilder configBuilder = FormsBuilder.FormGroup();
        configBuilder.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_DICOM_SERVICES_MW_CHECK_LABEL())
                .setControl(mwlChkWidget)
                .build());
        chkPromiscuous = Builder
                .ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "")
                .build();
        // Ticking or unticking shows or hides the service row immediately, without waiting for a
        // save.
        chkPromiscuous
                .addValueChangeHandler(new ValueChangeHandler<Boolean>() {
                    @Override
                    public void onValueChange(ValueChangeEvent<Boolean> event) {
                        onPromiscuousModeChanged(event.getValue());
                    }
                });
        configBuilder.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_DICOM_PROMISCUOUS_MODE()).setControl(chkPromiscuous).build());
        pmscServicesPanel = new VerticalPanel();
        pmscServicesRow = FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_DICOM_PROMISCUOUS_SERVICES())
                .setControl(pmscServicesPanel)
                .build();
        configBuilder.add(pmscServicesRow);
        configBuilder.add(Builder.Label("Warning: dicom component will be restarted!").build());

        fb.add(configBuilder.build());

        add(fb.build());
    }

    void onPromiscuousModeChanged(Boolean newValue) {
        pmscServicesRow.setVisible(newValue);
    }


    @Override
    public void setSettings(DicomSettings dicomSettings) {
        mwCheckFrom.setValue(dicomSettings.getMwCheckFrom());
        mwCheckTo.setValue(dicomSettings.getMwCheckTo());
        isPmscEnabled = dicomSettings.isPromiscuousModeConfigurable();
        // When configurable, the checkbox, the service toggles and the row visibility all follow
        // the loaded values, and the row is shown only if promiscuous mode is on.
        if (isPmscEnabled) {
            chkPromiscuous.setValue(dicomSettings.getPromiscuousMode());
            chkPromiscuous.setEnabled(true);
            chkPromiscuous.setVisible(true);
            initPromiscuousServices(dicomSettings.getSupportedServices(), dicomSettings.getActualServices());
            pmscServicesRow.setVisible(dicomSettings.getPromiscuousMode());
        } else {
            pmscServicesRow.setVisible(false);
            chkPromiscuous.setValue(false);
            chkPromiscuous.setEnabled(false);
        }
    }

    void initPromiscuousServices(List<DicomService> supported, Set<DicomService> actual) {
        // A fresh map and an emptied panel on each call keep repeated loads from stacking rows.
        // Only services in supported get a toggle, so an actual service missing from supported is
        // left out of the next save. A service listed twice gets two rows, but only the later
        // checkbox stays in the map.
        pmscServicesToggle = new EnumMap<>(DicomService.class);
        pmscServicesPanel.clear();
        for (DicomService srv : supported) {
            ImageButtonToggle chkBox = Builder.ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "")
                    .build();
            chkBox.setDown(actual.contains(srv));
            pmscServicesToggle.put(srv, chkBox);
            pmscServicesPanel.add(FormsBuilder.FormGroup()
                    .setHorizontal(true)
                    .add(Builder.Label(srv.getGuiLabel()).addStyleName("MwlLabel").build())
                    .add(chkBox)
                    .build());

        }
    }

    @Override
    public DicomSettings getSettings() {
        DicomSettings dicomSettings = new DicomSettings();
        dicomSettings.setPromiscuousMode(chkPromiscuous.getValue());
        dicomSettings.setMwCheckFrom(mwCheckFrom.getValue());
        dicomSettings.setMwCheckTo(mwCheckTo.getValue());
        // Services are collected from each toggle's down state whether or not promiscuous mode is
        // ticked, so toggles hidden by an unticked box are still sent. Only the configurable flag
        // suppresses them.
        Set<DicomService> services = new HashSet<>();
        if (isPmscEnabled) {
            for (DicomService srv : pmscServicesToggle.keySet()) {
                if (pmscServicesToggle.get(srv).isDown()) {
                    services.add(srv);
                }
            }
        }
        dicomSettings.setActualServices(services);
        return dicomSettings;
    }

    @Override
    public void setSaveAjaxState(Button.AjaxState ajaxState) {
        setSaveButtonAjaxState(ajaxState);
    }

    @Override
    public boolean validate() {
        // Both fields are checked without stopping at the first failure, so an empty From and an
        // empty To each get their own error bubble in one click.
        boolean valid = true;
        if (mwCheckFrom.getValue() == null) {
            valid = false;
            DeviceUtils.createErrorBubble("Value cannot be empty!", mwCheckFrom.getElement());
        }
        if (mwCheckTo.getValue() == null) {
            valid = false;
            DeviceUtils.createErrorBubble("Value cannot be empty!", mwCheckTo.getElement());
        }
        return valid;
    }

}
