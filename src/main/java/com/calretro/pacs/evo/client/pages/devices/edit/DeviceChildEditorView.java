/*
 * Editor form for child devices. It shows every resource type, the base DICOM and data-coercion
 * sections and a redirect-rules section whose widgets are prepared here. Three services are locked
 * on and nine are locked off, so the user can toggle only the rest.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomResourceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextArea;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.user.client.ui.Label;

import java.util.EnumSet;

public class DeviceChildEditorView extends DeviceBaseDicomEditorView {
    
    protected TextBox redirUrl = Builder.TextBox().build();
    protected TextArea redirTestArea = new TextArea();
    protected DropDown<String> redirDefRule;
    protected Label redirDicomHost;
    protected Label redirHelpIp;

    public DeviceChildEditorView() {
    
        redirTestArea.setVisibleLines(5);
        redirTestArea.setCharacterWidth(25);
        
        // Each item's key equals its label, so the selected value is the literal scheme "http" or
        // "https".
        redirDefRule = Builder.DropDown(String.class).
                item("http", "http").
                item("https", "https").
                build();
        
        redirDicomHost = Builder.Label("://").build();

        redirHelpIp = Builder.Label("").build();
        
        add(FormsBuilder.Form().
            setCaption(DeviceType.CHILD.getLabel()).
            add(createAeTitle()).
            add(createResources(EnumSet.allOf(DicomResourceType.class))).
            add(createServicesSettings()).
            add(createAdditionalDicomSettings()).
            add(createDataCoercion(false)).
            add(createDataCoercion(true)).
            add(createRedirectRules()).
        build());
        
        // StrU, StrP and QR_U are locked on, so every saved child device includes them.
        setUnchangeableService(EnumSet.of(DicomService.StrU, DicomService.StrP, DicomService.QR_U), true);
        // These nine services are locked off, so updateServices never adds them to a child device.
        setUnchangeableService(EnumSet.of(DicomService.AGet, DicomService.ARtv, DicomService.Sync, DicomService.UnEd, 
            DicomService.QR_P, 
            DicomService.MWLU, DicomService.MWLP, DicomService.ComU,
            DicomService.MPPS), false);
    }

    
}
