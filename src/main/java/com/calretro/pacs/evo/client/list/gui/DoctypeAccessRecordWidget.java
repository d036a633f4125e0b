/*
 * Builds a collapsible form group for one document-type access record: an ID control supplied by a
 * subclass, five checkboxes for access rights, and a delete button that detaches the widget from
 * its parent. setData copies an AccessData into the controls, and getData builds a new AccessData
 * from their current state, so the widget holds no copy of the record between those calls.
 * Subclasses decide how the ID is labelled, built, filled and read through the abstract methods,
 * which the constructor and both data methods call.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.setGetDataWidget;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype.AccessData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonConfirmation;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public abstract class DoctypeAccessRecordWidget extends Composite implements setGetDataWidget {
    /**
     * One checkbox per access flag; each is paired with the same AccessData boolean in setData and
     * getData, so adding a flag means touching the constructor and both methods.
     */
    private BoolWidget accessTechBox, accessReportBox, accessThumbnailBox, accessPatientBox, accessWebViewerBox;
    private Group basicGroup;
    private ImageButton removeButton;

    public DoctypeAccessRecordWidget() {
        // The constructor calls the abstract getidName and createIDBox before any subclass field
        // initializers have run, so their implementations must not depend on subclass instance
        // fields.
        initWidget(((FormBuilder) FormsBuilder.Form().styleName("Form UserEdit"))
                .add(basicGroup = (Group) FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.DOCTYPEEDIT_ACCESSREST())
                        .collapsable(true)
                        .add(FormsBuilder.KeyValuePair(getidName()).setControl(createIDBox()).build())
                        .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTA1")).setControl(accessTechBox = new BoolWidget()).build())
                        .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTA3")).setControl(accessReportBox = new BoolWidget()).build())
                        .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTA4")).setControl(accessThumbnailBox = new BoolWidget()).build())
                        .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTA5")).setControl(accessPatientBox = new BoolWidget()).build())
                        .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTA8")).setControl(accessWebViewerBox = new BoolWidget()).build())
                        .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.DOCTYPEEDIT_REMOVERECORD())
                                .setControl(removeButton = new ImageButtonConfirmation(ImageButtonType.DELETE, Messages.INSTANCE.DOCTYPEEDIT_REMOVERECORD(), Messages.INSTANCE.DOCTYPEEDIT_REMOVERECORD(), new ClickHandler() {
                                    @Override
                                    public void onClick(ClickEvent event) {
                                        // This only removes the widget from the UI; no server call
                                        // is made, so the record is dropped only from whatever
                                        // later reads the remaining widgets.
                                        removeFromParent();
                                    }
                                })).build())
            .build())
            .build());
    }

    public abstract String getidName();

    public abstract Widget createIDBox();

    public abstract void initIdBox(String id);

    public abstract String getIdValue();

    @Override
    public void setData(Object data) {

        // A non-AccessData argument throws ClassCastException, and null fails at acc.getid() below
        // before any control changes.
        AccessData acc = (AccessData) data;
        // The ID goes through the subclass hook, so this class never touches the ID control
        // directly.
        initIdBox(acc.getid());
        Debug.console("Access ID:" + acc.getid());
        // Each checkbox is set from its matching flag, e.g. isAccessSystemReport drives
        // accessReportBox.
        accessTechBox.setValue(acc.isAccessSystemTech());
        accessReportBox.setValue(acc.isAccessSystemReport());
        accessThumbnailBox.setValue(acc.isAccessSystemThumbnail());
        accessPatientBox.setValue(acc.isAccessSystemPatient());
        accessWebViewerBox.setValue(acc.isAccessSystemWebViewer());
    }

    @Override
    public Object getData() {
        // A fresh object is built on every call, so repeated calls return independent snapshots of
        // the controls.
        AccessData acc = new AccessData();
        acc.setid(getIdValue());
        // The (boolean) cast unboxes getValue's result; a null value would throw
        // NullPointerException here.
        acc.setAccessSystemTech((boolean) accessTechBox.getValue());
        acc.setAccessSystemReport((boolean) accessReportBox.getValue());
        acc.setAccessSystemThumbnail((boolean) accessThumbnailBox.getValue());
        acc.setAccessSystemPatient((boolean) accessPatientBox.getValue());
        acc.setAccessSystemWebViewer((boolean) accessWebViewerBox.getValue());
        return acc;
    }

    /**
     * Exposes the ID control to callers; how it relates to the widget made by createIDBox is left
     * to the subclass.
     */
    public abstract Widget getIdBox();

}
