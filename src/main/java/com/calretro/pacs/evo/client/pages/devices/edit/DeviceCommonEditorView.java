/*
 * Builds the shared host part of the device editor form (id, host, port, protocol, type and
 * category) and moves values between it and a BaseDevice. The caller fills the choice lists with
 * setDeviceCategories and setStatics, loads a device with setByDevice, checks input with validate,
 * and writes it back with populateDevice. Filling the lists first gives setByDevice entries to
 * select from. changeDisable switches between creating a device and editing an existing one.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.SingleChoiceWidget;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceProtocols;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.List;

public class DeviceCommonEditorView extends FlowPanel {

    private TextWidget idEditor = new TextWidget();
    private TextWidget hostEditor;
    private IntegerWidget portEditor;
    private DropDown<DeviceProtocols> protocolEditor;
    private DropDown<Category> categoryEditor;

    private SingleChoiceWidget<DeviceType> ddTypes;

    public DeviceCommonEditorView() {
        idEditor.setMandatory(true);
        idEditor.setFieldName("Id");
        hostEditor = new TextWidget();
        hostEditor.setMandatory(true);
        hostEditor.setFieldName("IP/Host");
        portEditor = new IntegerWidget();
        // Port input is limited to the valid TCP/UDP port range of 1 to 65535.
        portEditor.setConstraints(1,65535);
        portEditor.addStyleName("DevicePort");
        portEditor.setMandatory(true);
        portEditor.setFieldName("Port");
        // The protocol, type and category widgets are created inline while the form is assembled,
        // so they are non-null only after this call. The protocol list is filled right after it.
        add(
            FormsBuilder.Form()
            .add(
                ((GroupBuilder) FormsBuilder.FormGroup()
                .setCaption("Host")
                .setHorizontal(true)
                .addStyleName("Warp"))
                .add(FormsBuilder.LabeledControl("Id").setControl(idEditor).build())
                .add(FormsBuilder.LabeledControl("IP/Host").setControl(hostEditor).build())
                .add(FormsBuilder.LabeledControl("Port").setControl(portEditor).build())
                .add(FormsBuilder.LabeledControl("Protocol").setControl(protocolEditor= new DropDown<>()).build())
                .add(FormsBuilder.LabeledControl("Type").setControl(ddTypes = new SingleChoiceWidget<>()).build())
                .add(FormsBuilder.LabeledControl("Category").setControl(categoryEditor= new DropDown<>()).build())
            .build()
            ).build()
            );
        for(DeviceProtocols dt: DeviceProtocols.values()){
            protocolEditor.add(dt.toString(), dt);
        }
        ddTypes.addStyleName("FormElement");
    }

    
    /**
     * For a new device the id can be typed and the type chosen. For an existing device the id is
     * disabled and the type is read-only, so it keeps both.
     */
    public void changeDisable(boolean isNew){
        idEditor.setEnabled(isNew);
        ddTypes.setReadOnly(!isNew);
    }  
    
    public void setDeviceCategories(List<Category> deviceCategories){
        // Clearing first makes repeated calls replace the list instead of appending duplicates.
        // Entries are shown by category name.
        categoryEditor.clear();
        for(Category categ: deviceCategories){
            categoryEditor.add(categ.getName(), categ);
        }
    }

     
    public void setByDevice(BaseDevice device){
        idEditor.setValue(device.getId());
        hostEditor.setValue(device.getHostname());
        // A stored port of 0 is treated as unset, and the editor shows 104 instead. Any other
        // value is shown as it is.
        if(device.getPort()==0){
            portEditor.setValue(104);
        }else{
            portEditor.setValue(device.getPort());
        }
        
        // A missing protocol or category falls back to the first entry of its dropdown rather than
        // leaving nothing selected. An existing category is matched by its name.
        if(device.getProtocol()!=null){
            protocolEditor.setSelectedByValue(device.getProtocol());
        }else{
            protocolEditor.selectFirst();
        }
        if(device.getCategory()!=null){
            categoryEditor.setSelected(device.getCategory().getName(), false);
        }else{
            categoryEditor.selectFirst();
        }
       
        ddTypes.setSelectedByValue(device.getType(), device.getType().getLabel());
    }

    public void populateDevice(BaseDevice device){
        // Copies every field except the type back onto the device. The type widget is only
        // reachable through getTypeChangeHandler.
        device.setId(idEditor.getValue());
        device.setHostname(hostEditor.getValue());   
        device.setPort(portEditor.getValue());
        device.setProtocol(protocolEditor.getValue());
        device.setCategory(categoryEditor.getValue());
    }

    public HasValueChangeHandlers<DeviceType> getTypeChangeHandler() {
        return ddTypes;
    }

    public boolean validate(){
        // The non-short-circuit &= runs every widget check even after one fails, so each invalid
        // field gets its own error marker at once.
        boolean valid = true;
        valid &= DeviceUtils.validateWidget(idEditor);
        String id = idEditor.getValue();
        // Rejects ids that contain any of the listed characters. For example, "dev 1" fails on the
        // space and gets an error bubble on the id field. A null id skips this check and is left
        // to the mandatory check above.
        if(id!=null && (id.contains("(") ||id.contains(")") ||id.contains(",")
                ||id.contains("\"") ||id.contains(" ") ||id.contains("\\") 
                ||id.contains("=") || id.contains("#") || id.contains("@"))){
            DeviceUtils.createErrorBubble("ID may not contain (),\" \\=#@characters.", idEditor.getElement());
            valid = false;
        }
        
        valid &= DeviceUtils.validateWidget(hostEditor);
          
        valid &= DeviceUtils.validateWidget(portEditor);
        return valid;
    }
    
    public Element getDeviceIdEditorElement() {
        return idEditor.getElement();
    }
    
    public String getDeviceId(){
        return idEditor.getValue();
    }

    public void focusDeviceId() {
        idEditor.setFocus();
    }
 
    public void setStatics(DeviceEditorInfo dei) {
        // Rebuilds the type choices from the editor info and leaves out DeviceType.UNKNOWN, so it
        // can never be picked.
        ddTypes.clear();
        for(DeviceType dt : dei.getDeviceTypes()){
            if(DeviceType.UNKNOWN.equals(dt)){
                continue;
            }
            ddTypes.add(dt.getLabel(), dt);
        }
    }
}
