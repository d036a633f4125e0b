/*
 * One states-editor context-menu entry; its modification key picks, in getCommand, which of four
 * popup panels is shown: edit, insert after, insert before or delete. In each panel,
 * getPopupContent builds the widgets and registers them under string keys, and setResultStateSwh
 * later reads the input back under the same keys. setResultStateSwh then checks the input, builds
 * or reuses a StateWidgetHelper and hands it to menu.perform together with the key. The private
 * helpers lay out the popup, split a reference range for inserts and detect whether an edit
 * changed anything.
 */
package com.calretro.pacs.evo.client.pages.settings.stateseditor.contextmenu;

import com.calretro.pacs.evo.client.list.gui.top.filter.EPFilterSRMinMax;
import com.calretro.pacs.evo.client.pages.settings.stateseditor.StateEditor;
import com.calretro.pacs.evo.client.pages.settings.stateseditor.StateLocalization;
import com.calretro.pacs.evo.client.pages.settings.stateseditor.StateWidgetHelper;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.contextmenu.ContextTypeBase;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class ContextTypeModifyStates extends ContextTypeBase<StatesContextMenu> {

	/**
	 * Passed to StateLocalization.lookup by getLocalName to get the menu label.
	 */
	private String typeName;
	/**
	 * Compared with the ContextMenuItems constants in getCommand, and forwarded to menu.perform so
	 * the menu knows which change to apply.
	 */
	private String modificationKey;
	
	public ContextTypeModifyStates(String typeName, String modificationConst) {
		this.typeName = typeName;
		this.modificationKey = modificationConst;
	}
	
	public String getModificationConst() {
		return modificationKey;
	}
	
	@Override
	public Scheduler.ScheduledCommand getCommand(final StatesContextMenu menu) {
		if (modificationKey == null) {
			return null;
		}
		
		if(modificationKey.equals(ContextMenuItems.EDIT_MODIFICATION)) {
			return new PopupItemStatesPanel(menu, this) {
				
				@Override
				public void setResultStateSwh() {
					StateWidgetHelper referenceState = getReferenceState();
					// On the HL7 side, the name keeps the reference state's value and both flags
					// are forced to false, so only the range can count as a change.
					boolean bHl7Side = this.menu.isHl7Side();
					final String strStateName;
					if(bHl7Side)
						strStateName = referenceState.getStateName();
					else
						strStateName = getInputFieldValueAsString("stateName");
					final int[] rangeMinMax = getInputFieldValueAsIntArray("rangeMinMax");
					final boolean bDisabledFontForDate, bStatFirstHighBoundary;
					boolean bOtherPropChanged;
					if(bHl7Side) {
						bStatFirstHighBoundary = false;
						bDisabledFontForDate = false;
						bOtherPropChanged = false;
					}
					else {
						String strIsChecked = getInputFieldValueAsString("statFirstHighBoundary");
						// A missing value counts as false; Boolean.valueOf gives true only for
						// "true", ignoring case.
						bStatFirstHighBoundary = strIsChecked != null ? Boolean.valueOf(strIsChecked) : false;
						strIsChecked = getInputFieldValueAsString("disabledFontForDate");
						bDisabledFontForDate = strIsChecked != null ? Boolean.valueOf(strIsChecked) : false;
						// True when either checkbox differs from the reference, so a flag-only
						// edit still passes the check below.
						bOtherPropChanged = referenceState.isDisabledFontForDate() != bDisabledFontForDate || referenceState.isStatFirstHighBoundary() != bStatFirstHighBoundary;
					}
					
					// A blank name, a range array that is not two long, or input identical to the
					// reference all end here with an error message and no perform.
					if(ContextTypeModifyStates.this.isChangedAfterEdit(strStateName, rangeMinMax, bOtherPropChanged, referenceState) == false) {
						StateEditor.createAndShowErrorMessage("SE_CONTEXT_ERROR_EDIT_NO_MODIFY", null);
						return;
					}
					
					// Index 0 is the minimum and index 1 the maximum; isChangedAfterEdit has
					// already required exactly two entries.
					final StateWidgetHelper swh = new StateWidgetHelper(strStateName, rangeMinMax[0], rangeMinMax[1]);
					swh.setOtherProperties(bStatFirstHighBoundary, bDisabledFontForDate);

					this.menu.perform(((ContextTypeModifyStates)type).getModificationConst(), swh);
				}
				
				@Override
				public Widget getPopupContent() {
					Label titleLabel = getTitleLabel("SE_EDIT_POPUP_TITLE");
					HorizontalPanel stateNameHP = getInputFieldForStateNameHP("SE_EDIT_POPUP_STATE_NAME_LABEL");
					// The name field is the first TextBox inside the row; its key "stateName" must
					// match the key read in setResultStateSwh.
					TextBox stateNameTextBox = ContextTypeModifyStates.this.getTextBoxFromHP(stateNameHP);
					EPFilterSRMinMax rangeMinMaxEPFMM = new EPFilterSRMinMax();
					ImageButtonToggle cbStatFirstHighBoundary = getPropertyCheckBox("SE_EDIT_POPUP_SFHB");
					ImageButtonToggle cbDisabledFontForDate = getPropertyCheckBox("SE_EDIT_POPUP_DFFD");
					
					putInputWidgetToMap("stateName", stateNameTextBox);
					putInputWidgetToMap("titleLabel", titleLabel);
					putInputWidgetToMap("rangeMinMax", rangeMinMaxEPFMM);
					putInputWidgetToMap("statFirstHighBoundary", cbStatFirstHighBoundary);
					putInputWidgetToMap("disabledFontForDate", cbDisabledFontForDate);					
					
					// Boolean.FALSE selects the edit layout, which also adds the range filter and
					// the checkbox column after the name row.
					return ContextTypeModifyStates.this.getPopupContentForInsertOrForDelete(Boolean.FALSE, stateNameHP, titleLabel, rangeMinMaxEPFMM, cbStatFirstHighBoundary, cbDisabledFontForDate);					
				}
			};
		}
		else if(modificationKey.equals(ContextMenuItems.INSERT_AFTER_MODIFICATION)) {
			return new PopupItemStatesPanel(menu, this) {
				@Override
				public void setResultStateSwh() {
					StateWidgetHelper referenceState = getReferenceState();
					final String strStateName = getInputFieldValueAsString("stateName");
					// Takes the upper part of the reference range; null means a blank name or a
					// missing reference.
					StateWidgetHelper swh = ContextTypeModifyStates.this.getResultSwhToInsert(false/*bInsertBefore*/, referenceState, strStateName);					
					if(swh == null) {
						StateEditor.createAndShowErrorMessage("SE_CONTEXT_ERROR_INSERT_BLANK_NAME", null);
						return;
					}
					this.menu.perform(((ContextTypeModifyStates)type).getModificationConst(), swh);
				}
								
				@Override
				public Widget getPopupContent() {
					Label titleLabel = getTitleLabel("SE_INSERT_AFTER_POPUP_TITLE");
					HorizontalPanel stateNameHP = getInputFieldForStateNameHP("SE_INSERT_POPUP_STATE_NAME_LABEL");					
					TextBox stateNameTextBox = ContextTypeModifyStates.this.getTextBoxFromHP(stateNameHP);

					putInputWidgetToMap("stateName", stateNameTextBox);
					putInputWidgetToMap("titleLabel", titleLabel);					
					
					
					// Boolean.TRUE gives the insert layout: title and name row only.
					return ContextTypeModifyStates.this.getPopupContentForInsertOrForDelete(Boolean.TRUE, stateNameHP, titleLabel);					
				}
			};
		} else if(modificationKey.equals(ContextMenuItems.INSERT_BEFORE_MODIFICATION)) {
			return new PopupItemStatesPanel(menu, this) {
				@Override
				public void setResultStateSwh() {
					StateWidgetHelper referenceState = getReferenceState();
					final String strStateName = getInputFieldValueAsString("stateName");
					// Takes the lower part of the reference range.
					StateWidgetHelper swh = ContextTypeModifyStates.this.getResultSwhToInsert(true/*bInsertBefore*/, referenceState, strStateName);
					
					if(swh == null) {
						StateEditor.createAndShowErrorMessage("SE_CONTEXT_ERROR_INSERT_BLANK_NAME", null);
						return;
					}
					this.menu.perform(((ContextTypeModifyStates)type).getModificationConst(), swh);
				}
								
				@Override
				public Widget getPopupContent() {
					Label titleLabel = getTitleLabel("SE_INSERT_BEFORE_POPUP_TITLE");
					HorizontalPanel stateNameHP = getInputFieldForStateNameHP("SE_INSERT_POPUP_STATE_NAME_LABEL");					
					TextBox stateNameTextBox = ContextTypeModifyStates.this.getTextBoxFromHP(stateNameHP);
					
					putInputWidgetToMap("stateName", stateNameTextBox);
					putInputWidgetToMap("titleLabel", titleLabel);					
					
					return ContextTypeModifyStates.this.getPopupContentForInsertOrForDelete(Boolean.TRUE, stateNameHP, titleLabel);					
				}
			};
		} else if(modificationKey.equals(ContextMenuItems.DELETE_MODIFICATION)) {
			return new PopupItemStatesPanel(menu, this) {
				@Override
				public void setResultStateSwh() {
					StateWidgetHelper referenceState = getReferenceState();
					
					// Without a reference state there is nothing to delete, so the popup does
					// nothing and shows no message.
					if(referenceState == null) {
						return;
					}					
					// Delete passes the reference state itself rather than a new helper.
					this.menu.perform(((ContextTypeModifyStates)type).getModificationConst(), referenceState);
				}
								
				@Override
				public Widget getPopupContent() {
					Label titleLabel = getTitleLabel("SE_DELETE_POPUP_TITLE");
					putInputWidgetToMap("titleLabel", titleLabel);					
					
					// A null flag stops the layout after the title, so the delete popup has no
					// inputs.
					return ContextTypeModifyStates.this.getPopupContentForInsertOrForDelete(null, null, titleLabel);					
				}
			};
		}
		// Any other key yields no command.
		return null;
	}	
		
	// splits the range of the reference state; returns null for a missing reference or a blank name
	private StateWidgetHelper getResultSwhToInsert(boolean bInsertBefore, StateWidgetHelper referenceState, String strStateName) {
		
		if(referenceState == null ||  strStateName == null || strStateName.isEmpty()) {
			return null;
		}
		int stateRangeMin = referenceState.getStateRangeMinValue();
		int stateRangeMax = referenceState.getStateRangeMaxValue();
		// Integer division rounds the midpoint down; for example, [0,7] has size 7 and midpoint 3.
		int stateRangeSize = stateRangeMax - stateRangeMin;
		int stateRangeHalfValue = stateRangeMin + stateRangeSize/2;
		int minSecureSize = 5; 
		boolean toCheck = false;
		
		// A range of size 1 is not split, so the new state gets the whole reference range, for
		// example [4,5].
		if(stateRangeSize == 1) {
			StateWidgetHelper swh = new StateWidgetHelper(strStateName, stateRangeMin, stateRangeMax); 
			return swh;
		}
		// Because size 1 has already returned, and Java's % gives a negative result for negative
		// odd sizes, this is true only for size 3.
		if(stateRangeSize%2==1 && stateRangeSize < minSecureSize) { // odd < minSecSize
			toCheck = true;
		}
		// Before: the new state ends at the midpoint, so [0,10] gives [0,5] and [0,7] gives [0,3].
		if(bInsertBefore) {
			if(toCheck && stateRangeMax - stateRangeHalfValue == 1 && stateRangeHalfValue - stateRangeMin > 1) { // if there is "normal" odd value - shift it to the previous one
				stateRangeHalfValue--;
			}
			stateRangeMax = stateRangeHalfValue;
		} else { // insert after
			// For [0,3] the midpoint is 1, which is moved to 2, so insert-after gives [2,3]
			// instead of [1,3].
			if(toCheck && stateRangeHalfValue - stateRangeMin == 1 && stateRangeMax - stateRangeHalfValue > 1) {
				stateRangeHalfValue++;
			}
			// After: the new state starts at the midpoint, so [0,10] gives [5,10].
			stateRangeMin = stateRangeHalfValue;
		}
		StateWidgetHelper swh = new StateWidgetHelper(strStateName, stateRangeMin, stateRangeMax); 
		return swh;
	}
	
	/**
	 * Builds the popup in this order: title, then name row, then for edit only the extra widgets.
	 * Checkbox toggles are collected into a nested column added last, while other widgets are
	 * added directly in argument order.
	 */
	private VerticalPanel getPopupContentForInsertOrForDelete(Boolean bInsert, HorizontalPanel inputFieldForStateNameHP, Label titleLabel, Widget ... moreInputWidgets) {
		VerticalPanel vPanel = new VerticalPanel();
		
		if(titleLabel != null) {
			vPanel.add(titleLabel);
		}
		if(bInsert == null) { // delete item
			return vPanel;
		}
		
		VerticalPanel vpForCheckBox = null;
		if(inputFieldForStateNameHP != null) {
			vPanel.add(inputFieldForStateNameHP);
		}		
		// for edit item only 
		if(!bInsert && moreInputWidgets != null && moreInputWidgets.length != 0) {
			for(Widget currWidget: moreInputWidgets) {
				if(currWidget != null) {
					if(currWidget instanceof ImageButtonToggle) {
						if(vpForCheckBox == null) {
							vpForCheckBox = new VerticalPanel();
						}
						// each checkbox we put into parent HP
						Widget parentWidget = currWidget.getParent();
						// A toggle that sits in a HorizontalPanel is replaced by that panel, so
						// the whole row is moved into the checkbox column.
						if(parentWidget != null && parentWidget instanceof HorizontalPanel) {
							currWidget = parentWidget;
						}
						vpForCheckBox.add(currWidget);
					} else {
						vPanel.add(currWidget);
					}
				}
			}
			if(vpForCheckBox != null) {
				vPanel.add(vpForCheckBox);
			}			
		}
		return vPanel;
	}
		
	/**
	 * Returns the first TextBox child of the row, or null if the row is null or holds none.
	 */
	private TextBox getTextBoxFromHP(HorizontalPanel hp) {
		TextBox textBox = null;
		if(hp == null) {
			return null;
		}		
		for(int i =0;i < hp.getWidgetCount(); i++) {
			Widget widget = hp.getWidget(i);
			if(widget != null && widget instanceof TextBox) {
				textBox = (TextBox) widget;
				break;
			}
		}
		return textBox;
	}
	
	
	private boolean isChangedAfterEdit(String strStateName, int[] rangeMinMax, boolean bOtherPropChanged, StateWidgetHelper referenceState) {
		// Invalid input also returns false, so the caller reports it with the same no-modification
		// message.
		if(strStateName == null || strStateName.isEmpty() || rangeMinMax == null || rangeMinMax.length != 2 || referenceState == null) {
			return false;
		}
		String refStateName = referenceState.getStateName();
		int refRangeMin = referenceState.getStateRangeMinValue();
		int refRangeMax = referenceState.getStateRangeMaxValue();		
		// The edit counts as unchanged only when the name, both range bounds and both flags all
		// match; a null reference name always counts as a change.
		if(refStateName != null && strStateName.equals(refStateName) && refRangeMin == rangeMinMax[0] && refRangeMax == rangeMinMax[1] && bOtherPropChanged == false)  {
			return false;
		}
		return true;
	}	
	
	/**
	 * Resolves the menu label from typeName through StateLocalization.
	 */
	public String getLocalName() {
		return StateLocalization.lookup(typeName);
	}

}
