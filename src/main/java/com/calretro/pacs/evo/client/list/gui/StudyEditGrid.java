/*
 * Builds a form of label and editor pairs, one per column id in the given StudyEditStuff that has
 * a domain element, and keeps the value widgets for validation. For each column the constructor
 * takes the prefilled value unless in batch mode, gets the edit widget from the column's EPType,
 * may replace enum choices with values supplied at run time, applies status, modality, mandatory
 * and disabled rules, and adds a StudyEditKeyValuePair to the grid. validate checks the collected
 * widgets and marks each failing one with an error bubble.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.eptypes.enumeration.EPTypeEnum;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.StudyEditKeyValuePair;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.StatusWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnumInput;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.editstudy.LayoutType;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.editstudy.StudyEditStuff;
import com.calretro.pacs.modules.gwt.nyui.client.Enableable;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Composite to show a grid with editors for the given colIds
 */
public class StudyEditGrid extends Composite {

	private static final DebugLogEnum debugLogger = DebugLogEnum.StudyEditGrid;

	/**
	 * Number of fields added to the grid; columns without a domain element, and modality columns
	 * skipped in batch layouts, are not counted.
	 */
	private int listNum = 0;

	private List<StudyEditKeyValuePair> fieldList;

	/**
	 * Filled only when mandatoryFields is not null, so with null validate has nothing to check and
	 * returns true.
	 */
	private List<ValueWidget<?>> validationList;

	private ImageButtonToggle shredButton;

	/**
	 * Uses the order layout, not batch, no disabled fields, and treats the study as new.
	 */
	public StudyEditGrid(StudyEditStuff editStuff, List<String> mandatoryFields) {
		this(editStuff, false, mandatoryFields, LayoutType.ORDER, new HashMap<String, String>(), true);
	}

	public StudyEditGrid(StudyEditStuff editStuff, boolean isBatch, List<String> mandatoryFields, LayoutType layoutType, HashMap<String, String> disabledFields,
	        boolean isNew) {

		Resources.INSTANCE.cssForm().ensureInjected();
		final List<String> colidList = editStuff.getColidList();
		final Map<String, String> prefillData = editStuff.getPrefillData();

		this.validationList = new ArrayList<ValueWidget<?>>();

		FlowPanel grid = new FlowPanel();
		grid.setStyleName("Form EditGrid");
		setListNum(0);
		fieldList = new ArrayList<StudyEditKeyValuePair>();

		for (String colId : colidList) {
			ColIdElem elem = DomainColId.getDomainElem(colId);
			if (elem != null) {
				String value = "";
				// Batch edits start empty; otherwise the value may be null when the prefill map
				// lacks the column.
				if (!isBatch && prefillData != null) {
					value = prefillData.get(colId);
				}

				EPType type = EPType.getTypeFor(colId);
				Widget w = type.getEditWidget(value);

				if (type instanceof EPTypeEnum) {
					// Dynamic values replace the static choices only when the set is non-empty and
					// the widget is a MultiChoiceWidget; each entry shows the shared type's
					// display text and stores the database value. A null set on an enum input
					// falls back to the original type's widget, and other cases keep the static
					// widget.
					boolean toBeFilledDynamically = editStuff.getDynamicEnumValues().containsKey(colId);
					if (toBeFilledDynamically) {
						Set<String> dynListItems = (Set<String>) editStuff.getDynamicEnumValues().get(colId);
						if (dynListItems != null && dynListItems.size() > 0 && w instanceof MultiChoiceWidget<?>) {
							MultiChoiceWidget<String> dropdown = (MultiChoiceWidget<String>) w;
							KeyValueList<String, String> valueList = new KeyValueList<String, String>();
							for (String dbValue : dynListItems) {
								valueList.add(type.getSharedType().displayText(dbValue), dbValue);
							}
							debugLogger.console("Overwrite static dropdown values of " + colId + " with " + dynListItems.size() + " dynamic db values");
							dropdown.setValue(valueList);
							dropdown.setSelected(value, true);
						} else if (dynListItems == null && type.getSharedType() instanceof EPTypeSharedEnumInput) {
							debugLogger.console("Dropdown of " + colId
							        + " is toBeFilledDynamically but the values collection is null. Fall back to edit widget of the original type");
							type = EPType.getOriginalTypeFor(colId);
							w = type.getEditWidget(value);
						}
					}
				}

				// The status widget is set up with the layoutType argument; in batch mode a "---"
				// entry is added and selected.
				if (colId.equals("STAT")) {
					((StatusWidget) w).initWidget(layoutType, isNew);
					if (isBatch) {
						((StatusWidget) w).add("---", null);
						((StatusWidget) w).setSelected("---");
					}
				}

				// These columns are left out in batch layouts and made read-only in other
				// non-order layouts; this check reads the layout from editStuff, not from the
				// layoutType argument.
				if (colId.equals("MODA") || colId.equals("MODI") || colId.equals("MODY")) {
					if (!editStuff.getLayoutType().isOrder()) {
						if (editStuff.getLayoutType().isBatch()) {
							// Skips the field before it is counted, styled or added.
							continue;
						}
						((ValueWidget<?>) w).setReadOnly(true);
					}
				}

				// Only ValueWidgets can be marked mandatory or validated.
				if (mandatoryFields != null && w instanceof ValueWidget<?>) {
					if (mandatoryFields.contains(colId)) {
						((ValueWidget<?>) w).setMandatory(true);
					}
					validationList.add((ValueWidget<?>) w);
				}

				type.setEditColId(colId);
				setListNum(getListNum() + 1);
				w.addStyleName("editor" + colId);
				w.addStyleName("field");
				w.addStyleName("Value");
				StudyEditKeyValuePair kvp = new StudyEditKeyValuePair(elem.getFieldName(), w, type);
				kvp.setBatchMode(isBatch);
				// Disabling needs both an Enableable widget and a key in disabledFields; the pair
				// gets the map's value for that column, while the widget itself gets null.
				if (w instanceof Enableable && disabledFields.containsKey(colId)) {
					kvp.setEnabled(false, disabledFields.get(colId));
					((Enableable) w).setEnabled(false, null);
				}
				fieldList.add(kvp);

				grid.add(kvp);
			}
		}

		// Ten empty cells with the pair style are appended after the fields.
		for (int i = 0; i < 10; i++) {
			HTML dummyDiv = new HTML();
			dummyDiv.setStyleName("KeyValuePair");
			grid.add(dummyDiv);
		}

		initWidget(grid);
	}

	/** get the list number */
	public int getListNum() {
		return listNum;
	}

	/** set the list number */
	public void setListNum(int listNum) {
		this.listNum = listNum;
	}

	/** retrieve the fieldList */
	public List<StudyEditKeyValuePair> getFieldList() {
		return fieldList;
	}

	/**
	 * Runs each collected widget's validate; each non-empty message list opens an error bubble to
	 * the right of that widget and flashes it. Widgets are still checked after a failure, so all
	 * errors show at once.
	 */
	public boolean validate() {
		boolean validationSuccess = true;

		for (Widget settingWidget : validationList) {
			List<String> result = ((ValueWidget<?>) settingWidget).validate();
			if (!result.isEmpty()) {
				validationSuccess = false;

				ErrorBubblePopup tbp = new ErrorBubblePopup(result);
				tbp.showRelativeToElement(settingWidget.getElement(), "Right", null);
				((ValueWidget<?>) settingWidget).flash();
			}
		}

		return validationSuccess;
	}

	public String getEditMode() {
		// Returns "Soft" unless the shred toggle exists and is pressed.
		if (shredButton != null && shredButton.isDown()) {
			return "Hard";
		}
		return "Soft";
	}

}
