/*
 * Shows the printer configuration file in a single text area on a titled page with a save button,
 * and copies the text in and out of DicomPrinterConfig objects for the presenter. On each resize,
 * the text area is stretched to fill the remaining content space.
 */
package com.calretro.pacs.evo.client.pages.devices.dicomprinter;

import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextAreaWidget;
import com.calretro.pacs.evo.client.pages.devices.BaseContentWithSaveButton;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomPrinterConfig;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;

public class DicomPrinterView extends BaseContentWithSaveButton implements DicomPrinterPresenter.Display {
    private TextAreaWidget editField;

    public DicomPrinterView() {
        super("Dicom printer config file");
        addStyleName("DicomPrinterView");
        editField = new TextAreaWidget();
        add(FormsBuilder.Form()
                .add(FormsBuilder.FormGroup().add(editField).build())
                .build());
    }

    @Override
    public void setSettings(DicomPrinterConfig dicomPrinter) {
        editField.setValue(dicomPrinter.getConfigFile());
    }

    @Override
    public DicomPrinterConfig getSettings() {
        // A new config is built on each call, and the text area contents are the only field it
        // sets.
        DicomPrinterConfig dicomPrinterConfig = new DicomPrinterConfig();
        dicomPrinterConfig.setConfigFile(editField.getValue());
        return dicomPrinterConfig;
    }

    @Override
    public void setSaveAjaxState(Button.AjaxState ajaxState) {
        setSaveButtonAjaxState(ajaxState);
    }

    @Override
    public void onResize() {
        Coord contentSize = getAvaliableContentSize();
        Coord parentPos = getContentAnchorPosition();
        // Each delta is the field's offset from the content anchor plus a 20px margin. With
        // 800x600 available and the field 100px right of and 40px below the anchor, deltaX is 120,
        // deltaY is 60 and the field becomes 680x540.
        int deltaX = editField.getAbsoluteLeft() - parentPos.getX() + 20;
        int deltaY = editField.getAbsoluteTop() - parentPos.getY() + 20;
        editField.setPixelSize(contentSize.getX() - deltaX, contentSize.getY() - deltaY);
    }
}
