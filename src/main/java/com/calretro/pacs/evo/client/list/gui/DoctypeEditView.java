/*
 * Builds a form of collapsible groups for creating or editing a document type, fills it from a
 * DoctypeEditData, and reads it back into a new DoctypeEditData. The constructor lays out the
 * groups, which hold simple value widgets and two lists of access records. setDoctypeEditData must
 * run before the user edits, because it loads every choice list and the static data that the
 * access rows draw their options from. validate checks each simple widget and rejects repeated ids
 * in the two access lists, and updateDoctypeEditData copies the shown values out. The behaviour
 * choice decides whether the image attributes or the access settings are visible.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.MultiRecordWidget;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype.AccessData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype.AccessStaticData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype.DoctypeEditData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The DoctypeEditView displays the data of a data object. <br>
 * <p>
 */
public class DoctypeEditView extends Composite {
	
	private IdWidget doctypeIdBox;
	private TextWidget nameBox;
	private MultiChoiceWidget<String> behavBox;
	private IntegerWidget seriesBox;
	private BoolWidget defaultWLScanBox;
	private BoolWidget defaultWLUploadBox;
	private BoolWidget accessSystemTechBox;
	private BoolWidget accessSystemReportBox;
	private BoolWidget accessSystemThumbnailBox;
	private BoolWidget accessSystemPatientBox;
	private BoolWidget accessSystemWebViewerBox;
	/**
	 * Repeating group access rows, each created through DoctypeGroupAccessRecordWidget::new and
	 * holding one AccessData; their options come from the AccessStaticData passed in
	 * setDoctypeEditData.
	 */
	private MultiRecordWidget<DoctypeGroupAccessRecordWidget, AccessData, AccessStaticData> accessByGroupBox;
	private MultiRecordWidget<DoctypeUserAccessRecordWidget, AccessData, AccessStaticData> accessByUserBox;
	private BoolWidget modalityEditableBox;
	private MultiChoiceWidget<String> modalityBox;
	private BoolWidget studyDateEditableBox;
	private MultiChoiceWidget<String> studyDateBox;
	private BoolWidget targetHUBEditableBox;
	private MultiChoiceWidget<String> targetHUBBox;

	/**
	 * Groups are kept as fields so their visibility and collapse state can be switched after the
	 * form is built.
	 */
	private Group basicGroup, defaultsGroup, accessSystemGroup, imageAttrGroup, accessByGroupGroup, accessByUserGroup;
	/**
	 * These rows are kept so setDoctypeEditData can detach both target HUB controls from the form
	 * when the data has no target HUB values.
	 */
	private KeyValuePair targetHUBEditableRow, targetHUBRow;

	/**
	 * Simple value widgets that validate checks one by one; the two access-record lists are not in
	 * this array and are checked for duplicate ids instead.
	 */
	private ValueWidget[] widgets;
	/**
	 * Groups that collapseAll and expandAll act on; the two access-list groups are not included,
	 * so those calls leave their state unchanged.
	 */
	private Group[] groups;

    /**
     * Create a view, that can show the details of a data object.
     * GUI widgets are created and added to the view.
     */
	public DoctypeEditView() {

	    // The builder chain assigns each field inline as its control is added, so every field and
	    // group is set once the chain ends; each build() closes a key-value pair, then its group,
	    // then the whole form.
	    Widget form = ((FormBuilder) FormsBuilder.Form()
	            .styleName("Form UserEdit"))

	    .add(basicGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.GROUPEDIT_BASIC_INFORMATION()).collapsable(true)

    		.add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTUI")).setControl(doctypeIdBox = new IdWidget()).build())
    		.add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTNA")).setControl(nameBox = new TextWidget()).build())
    		.add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTBE")).setControl(behavBox = new MultiChoiceWidget<String>(false)).build())
    		.add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTSN")).setControl(seriesBox = new IntegerWidget()).build())
            .build())

    		.add(defaultsGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.DOCTYPEEDIT_SETDEFAULTS()).collapsable(true)

            .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTQD")).setControl(defaultWLScanBox = new BoolWidget()).build())
            .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTQU")).setControl(defaultWLUploadBox = new BoolWidget()).build())
            .build())

    		.add(accessSystemGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.DOCTYPEEDIT_SYSTEMACCESS()).collapsable(true)

            .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTA1")).setControl(accessSystemTechBox = new BoolWidget()).build())
            .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTA3")).setControl(accessSystemReportBox = new BoolWidget()).build())
            .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTA4")).setControl(accessSystemThumbnailBox = new BoolWidget()).build())
            .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTA5")).setControl(accessSystemPatientBox = new BoolWidget()).build())
            .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTA8")).setControl(accessSystemWebViewerBox = new BoolWidget()).build())
            .build())

    		.add(accessByGroupGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.DOCTYPEEDIT_GROUPACCESS()).collapsable(true)

    		.add(accessByGroupBox = new MultiRecordWidget<DoctypeGroupAccessRecordWidget, AccessData, AccessStaticData>(DoctypeGroupAccessRecordWidget::new))
            .build())

    		.add(accessByUserGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.DOCTYPEEDIT_USERACCESS()).collapsable(true)

    		.add(accessByUserBox = new MultiRecordWidget<DoctypeUserAccessRecordWidget, AccessData, AccessStaticData>(DoctypeUserAccessRecordWidget::new))
            .build())

            .add(imageAttrGroup = FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.DOCTYPEEDIT_IMAGEATTRIBUTES()).collapsable(true)

    		.add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTME")).setControl(modalityEditableBox = new BoolWidget()).build())
            .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTMD")).setControl(modalityBox = new MultiChoiceWidget<String>(false)).build())
    		.add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTSE")).setControl(studyDateEditableBox = new BoolWidget()).build())
            .add(FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTSD")).setControl(studyDateBox = new MultiChoiceWidget<String>(false)).build())
            .add(targetHUBEditableRow = FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTTE")).setControl(targetHUBEditableBox = new BoolWidget()).build())
            .add(targetHUBRow = FormsBuilder.KeyValuePair(GUIHelper.getLabel("DTTD")).setControl(targetHUBBox = new MultiChoiceWidget<String>(false)).build())
            .build())
            .build();

		// initWidget wraps the built form as this Composite's widget; the arrays below rely on the
		// fields assigned during the chain above.
		initWidget(form);

        widgets = new ValueWidget[] { doctypeIdBox, nameBox, behavBox, seriesBox,
                defaultWLScanBox, defaultWLUploadBox, accessSystemTechBox, accessSystemReportBox, accessSystemThumbnailBox, accessSystemPatientBox, accessSystemWebViewerBox,
                modalityEditableBox, modalityBox, studyDateEditableBox, studyDateBox, targetHUBEditableBox, targetHUBBox };
        groups = new Group[] { basicGroup, defaultsGroup, accessSystemGroup, imageAttrGroup };

        // Only basic information starts open; the other five groups start collapsed, including the
        // two access-list groups that collapseAll and expandAll never reach.
        basicGroup.setCollapseState(false);
        defaultsGroup.setCollapseState(true);
        accessSystemGroup.setCollapseState(true);
        imageAttrGroup.setCollapseState(true);
        accessByGroupGroup.setCollapseState(true);
        accessByUserGroup.setCollapseState(true);

        // Changing the behaviour swaps the visible groups: a selection of "Image" shows only the
        // image attributes among the four groups toggled here, and any other selection, including
        // none, hides image attributes and shows system, group and user access.
        behavBox.addValueChangeHandler(new ValueChangeHandler<KeyValueList<String, String>>() {
            @Override
            public void onValueChange(ValueChangeEvent<KeyValueList<String, String>> event) {
                if ("Image".equals(behavBox.getSelected())) {
                    imageAttrGroup.setVisible(true);
                    accessSystemGroup.setVisible(false);
                    accessByGroupGroup.setVisible(false);
                    accessByUserGroup.setVisible(false);
                } else {
                    imageAttrGroup.setVisible(false);
                    accessSystemGroup.setVisible(true);
                    accessByGroupGroup.setVisible(true);
                    accessByUserGroup.setVisible(true);
                }
            }
        }
        );
	}

	/**
	 * Prepares the form and static data for updating data.
	 * @param doctypeEditData Contains data and static data.
     * @param origDoctypeId is null when a new record created. Otherwise displayed doctype id.
	 */
	public void setDoctypeEditData(DoctypeEditData doctypeEditData, String origDoctypeId) {
		// Mandatory flags and field names are set here, on each load, rather than in the
		// constructor; the field name is the same label shown beside the control.
		doctypeIdBox.setMandatory(true);
		doctypeIdBox.setFieldName(GUIHelper.getLabel("DTUI"));
		nameBox.setMandatory(true);
		nameBox.setFieldName(GUIHelper.getLabel("DTNA"));

        // Each option uses the same string as key and label; for example values {"Document",
        // "Image"} become the pairs Document→Document and Image→Image.
        KeyValueList<String, String> behavData = new KeyValueList<String, String>() ;
        String[] bv = doctypeEditData.getBehavValues();
        for (int i = 0; i < bv.length; i++) {
            behavData.add(bv[i], bv[i]);
        }
        behavBox.setValue(behavData);

        KeyValueList<String, String> modalityData = new KeyValueList<String, String>() ;
        String[] mo = doctypeEditData.getModalityValues();
        for (int i = 0; i < mo.length; i++) {
            modalityData.add(mo[i], mo[i]);
        }
        modalityBox.setValue(modalityData);

        KeyValueList<String, String> studydateData = new KeyValueList<String, String>() ;
        String[] st = doctypeEditData.getStudyDateValues();
        for (int i = 0; i < st.length; i++) {
            studydateData.add(st[i], st[i]);
        }
        studyDateBox.setValue(studydateData);

        KeyValueList<String, String> targetHUBData = new KeyValueList<String, String>() ;
        String[] th = doctypeEditData.getTargetHUBValues();
        // A null target HUB array removes both target HUB rows from the form instead of hiding
        // them, and targetHUBBox gets no options; an empty array keeps the rows with an empty
        // choice list.
        if (th == null) {
            targetHUBEditableRow.removeFromParent();
            targetHUBRow.removeFromParent();
        } else {
            for (int i = 0; i < th.length; i++) {
                targetHUBData.add(th[i], th[i]);
            }
            targetHUBBox.setValue(targetHUBData);
        }

        // Static data goes to both access lists for new and existing records alike, since each row
        // fills its id choices from it.
        accessByGroupBox.setStaticData(doctypeEditData.getGroupAccessStaticData());
		accessByUserBox.setStaticData(doctypeEditData.getUserAccessStaticData());

		// A null original id marks a new record: only a few defaults are set and the access lists
		// get no rows; otherwise every field, including both access lists, is loaded from the
		// data.
		if (origDoctypeId == null) {
	        //When we create a new record we provide some default values
	        seriesBox.setValue(1000); //First number of image series
	        modalityBox.setSelected("SC");
            studyDateBox.setSelected("Scheduled Procedure Date/Study Date");
		} else {
			// values of the fields
		    doctypeIdBox.setValue(doctypeEditData.getUserDoctypeID());
			nameBox.setValue(doctypeEditData.getName());
			seriesBox.setValue(doctypeEditData.getSeriesStart());
			behavBox.setSelected(doctypeEditData.getBehaviour());
			defaultWLScanBox.setValue(doctypeEditData.isDefaultWLScan());
			defaultWLUploadBox.setValue(doctypeEditData.isDefaultWLUpload());
			accessSystemTechBox.setValue(doctypeEditData.isAccessSystemTech());
			accessSystemReportBox.setValue(doctypeEditData.isAccessSystemReport());
			accessSystemThumbnailBox.setValue(doctypeEditData.isAccessSystemThumbnail());
			accessSystemPatientBox.setValue(doctypeEditData.isAccessSystemPatient());
			accessSystemWebViewerBox.setValue(doctypeEditData.isAccessSystemWebViewer());

            modalityEditableBox.setValue(doctypeEditData.isModalityEditable());
            modalityBox.setSelected(doctypeEditData.getModality());
            studyDateEditableBox.setValue(doctypeEditData.isStudyDateEditable());
            studyDateBox.setSelected(doctypeEditData.getStudyDate());
			// Reuses th from above so the target HUB widgets are filled only when their rows were
			// kept in the form.
			if (th != null) {
                targetHUBEditableBox.setValue(doctypeEditData.isTargetHUBEditable());
                targetHUBBox.setSelected(doctypeEditData.getTargetHUB());
            }
			accessByGroupBox.setData(doctypeEditData.getGroupAccessData());
			accessByUserBox.setData(doctypeEditData.getUserAccessData());
		}

		// Initial visibility: for an existing record whose behaviour is not "Document" the system
		// access group is hidden; for a new record, or a "Document" one, the image attributes are
		// hidden instead. The group and user access groups stay visible in both cases until the
		// behaviour handler fires.
		if ((origDoctypeId != null) && !"Document".equals(doctypeEditData.getBehaviour())) {
		    accessSystemGroup.setVisible(false);
		} else {
            imageAttrGroup.setVisible(false);
		}
	}

	/**
	 * Collects and returns the data of the existing record from the form (updated by the user).
	 *
	 * @return DoctypeEditData object containing the data set by the user.
	 */
	public DoctypeEditData updateDoctypeEditData() {
		// A fresh object is built, so nothing from the data given to setDoctypeEditData reaches
		// the result except through the widgets; the option arrays are not set here.
		DoctypeEditData res = new DoctypeEditData();
		res.setUserDoctypeID(doctypeIdBox.getValue());
		res.setName(nameBox.getValue());
		res.setBehaviour(behavBox.getSelected());
		res.setSeriesStart(seriesBox.getValue());
		res.setDefaultWLScan(defaultWLScanBox.getValue());
        res.setDefaultWLUpload(defaultWLUploadBox.getValue());
		res.setAccessSystemTech(accessSystemTechBox.getValue());
		res.setAccessSystemReport(accessSystemReportBox.getValue());
		res.setAccessSystemThumbnail(accessSystemThumbnailBox.getValue());
        res.setAccessSystemPatient(accessSystemPatientBox.getValue());
        res.setAccessSystemWebViewer(accessSystemWebViewerBox.getValue());

        res.setModalityEditable(modalityEditableBox.getValue());
        res.setModality(modalityBox.getSelected());

        res.setStudyDateEditable(studyDateEditableBox.getValue());
        res.setStudyDate(studyDateBox.getSelected());

        // Target HUB values are read even when their rows were detached, in which case the widgets
        // still hold whatever they had before.
        res.setTargetHUBEditable(targetHUBEditableBox.getValue());
        res.setTargetHUB(targetHUBBox.getSelected());

        // The row data lists are copied into arrays; passing an empty array lets toArray allocate
        // one of the right size.
        res.setGroupAccessData(accessByGroupBox.getData().toArray(new AccessData[]{}));
        res.setUserAccessData(accessByUserBox.getData().toArray(new AccessData[]{}));
		return res;
	}

    /**
     * Validates the values that user wrote to the form.
     *
     * @return an empty list or list of error messages.
     */
	public List<String> validate() {
        List<String> result = new ArrayList<String>();

	    // hasError records whether any problem was found yet, so only the first failing widget or
	    // row is scrolled into view and, for the access lists, expanded, while each one still gets
	    // its own error bubble.
	    boolean hasError = false;
        for (ValueWidget widget : widgets) {
            if (widget != null) {           //could be when the item not displayed on GUI
                List<String> widgetResult = widget.validate();
                result.addAll(widgetResult);

                // Messages from the widget are added to result, then shown in a bubble to the
                // right of the widget, which also flashes.
                if (!widgetResult.isEmpty()) {
                    if (!hasError) {
                        hasError = true;
                        widget.getElement().scrollIntoView();
                    }

                    ErrorBubblePopup tbp = new ErrorBubblePopup(widgetResult);
                    tbp.showRelativeToElement(widget.getElement(), "Right", null);
                    widget.flash();
                }
            }
        }

        // Each group row is compared with every later row and the inner loop stops at the first
        // match, so a row yields at most one message: ids A, B, A, A give messages for rows 0 and
        // 2 only, since row 0 matches row 2, row 2 matches row 3 and row 3 has no later row.
        List<DoctypeGroupAccessRecordWidget> records = accessByGroupBox.getWidgets();
        for (int i = 0; i < records.size(); i++) {
            DoctypeGroupAccessRecordWidget act = records.get(i);
            String actid = act.getIdValue();
            for (int j = i + 1; j < records.size(); j++) {
                DoctypeGroupAccessRecordWidget other = records.get(j);
                if (actid.equals(other.getIdValue())) {
                    String mess = act.getidName() +  " should be unique!";
                    result.add(mess);

                    if (!hasError) {
                        hasError = true;
                        // The group is expanded before scrolling so the id box of the duplicate
                        // row can be scrolled to.
                        accessByGroupGroup.setCollapseState(false);
                        act.getIdBox().getElement().scrollIntoView();
                    }

                    ErrorBubblePopup tbp = new ErrorBubblePopup(mess);
                    tbp.showRelativeToElement(act.getIdBox().getElement(), "Right", null);
                    break;
                }
            }
        }

        // Same duplicate check for user rows, except that a row with no chosen user is left out of
        // the comparison and raises an error notification instead of adding to result.
        List<DoctypeUserAccessRecordWidget> recordsU = accessByUserBox.getWidgets();
        for (int i = 0; i < recordsU.size(); i++) {
            DoctypeUserAccessRecordWidget act = recordsU.get(i);
            String actid = act.getIdValue();
            if (actid != null) {
                for (int j = i + 1; j < recordsU.size(); j++) {
                    DoctypeUserAccessRecordWidget other = recordsU.get(j);
                    if (actid.equals(other.getIdValue())) {
                        String mess = act.getidName() +  " should be unique!";
                        result.add(mess);

                        if (!hasError) {
                            hasError = true;
                            accessByUserGroup.setCollapseState(false);
                            act.getIdBox().getElement().scrollIntoView();
                        }

                        ErrorBubblePopup tbp = new ErrorBubblePopup(mess);
                        tbp.showRelativeToElement(act.getIdBox().getElement(), "Right", null);
                        break;
                    }
                }
            } else {
                NotificationManager.error("Null a nyomorult getidvalue!");
            }
        }

        return result;
	}

    /**
     * Collapse all groups on the view of the data object.
     */
    public void collapseAll() {
        for (Group group : groups) {
            group.setCollapseState(true);
        }
    }

    /**
     * Expand all groups on the view of the data object.
     */
    public void expandAll() {
        for (Group group : groups) {
            group.setCollapseState(false);
        }
	}

    /**
     * Use this method to focus the default component.
     */
    public void focusDefault() {
        // Focus goes to the id field, the first control of the basic group, which starts expanded.
        doctypeIdBox.setFocus();
    }

    public Widget getDoctypeIdBox(){
		return doctypeIdBox;
	}
    public Widget getNameBox(){
        return nameBox;
    }
}
