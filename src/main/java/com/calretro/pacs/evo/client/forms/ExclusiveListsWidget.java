/*
 * A GWT composite showing two multi-choice lists side by side, with arrow buttons between them
 * that move the checked entries from one list to the other. Each side also has a search dropdown
 * and a check-all toggle above its list. The constructor builds all the child widgets, attaches
 * their handlers, then lays them out as left panel, button column and right panel. Every move ends
 * in setValues, which reloads both choice widgets and rebuilds both search dropdowns, so search
 * entries match what each list now holds. Callers fill the lists through setValues and read them
 * back through getLeftValues and getRightValues.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntryStringComparator;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class ExclusiveListsWidget extends Composite {
	
	private static final String DEFAULT_LEFTTORIGHTBUTTON_TOOLTIP = "Move selected items to right";
	private static final String DEFAULT_RIGHTTOLEFTBUTTON_TOOLTIP = "Move selected items to left";
	
	private FlowPanel leftPanel;
	private FlowPanel rightPanel;
	
	private Widget leftHeader;
	private Widget rightHeader;
	
	private JDropDownWidget leftSearch;
	private JDropDownWidget rightSearch;
	
	private ImageButtonToggle leftCheckAll;
	private ImageButtonToggle rightCheckAll;
	
	private StringMultiChoiceWidget leftChoice;
	private StringMultiChoiceWidget rightChoice;
	
	private ImageButton leftToRightButton;
	private ImageButton rightToLeftButton;
	
	/**
	 * Creates exclusive lists with the default header labels.
	 * @param leftLabelText 	The text of the left label.
	 * @param rightLabelText 	The text of the right label.
	 */
	public ExclusiveListsWidget(String leftLabelText, String rightLabelText) { 
		// Delegates to the widget-header constructor, which assigns leftHeader and rightHeader, so
		// the style calls below must come after it.
		this( new Label(leftLabelText), 
			  new Label(rightLabelText) );
		
		leftHeader.setStyleName("Label");
		rightHeader.setStyleName("Label");
	}
	
	/**
	 * Every child widget is created and wired before the layout is built, and initWidget runs
	 * last, once the outer panel is complete.
	 */
	public ExclusiveListsWidget(Widget leftHeader, Widget rightHeader) {
		this.leftHeader = leftHeader;
		this.rightHeader = rightHeader;
		
		leftSearch = new JDropDownWidget();
		leftCheckAll = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
		leftChoice = new StringMultiChoiceWidget(true);
		leftToRightButton = new ImageButton(ImageButtonType.ARROW_RIGHT, Messages.INSTANCE.EXCLUSIVELISTS_DEFAULT_L2R_TOOLTIP());
		
		rightSearch = new JDropDownWidget();
		rightCheckAll = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
		rightChoice = new StringMultiChoiceWidget(true);
		rightToLeftButton = new ImageButton(ImageButtonType.ARROW_LEFT, Messages.INSTANCE.EXCLUSIVELISTS_DEFAULT_R2L_TOOLTIP());
		
		// Focus on the matching checkbox
		leftSearch.addModifiedHandler(new ModifiedHandler() {
			@Override
			public void onModified(ModifiedEvent event) {				
				// Acts only when the search has a selection whose label has an enabled checkbox in
				// the list. The list's selection is then replaced by that single value and focus
				// moves to that checkbox.
				if (!leftSearch.isEmpty() && leftChoice.isCheckboxEnabled(leftSearch.getSelectedLabel())) {
					List<String> selectedElements = new ArrayList<String>();
					selectedElements.add(leftSearch.getValue());
					
					leftChoice.setSelected(selectedElements);
					leftChoice.setFocus(leftSearch.getSelectedLabel());
				}
			}
		});

		// Focus on the matching checkbox
		rightSearch.addModifiedHandler(new ModifiedHandler() {
			@Override
			public void onModified(ModifiedEvent event) {
				if (!rightSearch.isEmpty() && rightChoice.isCheckboxEnabled(rightSearch.getSelectedLabel())) {
					List<String> selectedElements = new ArrayList<String>();
					selectedElements.add(rightSearch.getValue());
					
					rightChoice.setSelected(selectedElements);
					rightChoice.setFocus(rightSearch.getSelectedLabel());
				}
			}
		});
		
		leftCheckAll.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				// Boolean.TRUE.equals makes a false or null toggle value deselect everything
				// rather than throw.
				if (Boolean.TRUE.equals(event.getValue())) {
					leftChoice.selectAll();
				} else {
					leftChoice.deselectAll();
				}
			}
		});
		
		rightCheckAll.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				if (Boolean.TRUE.equals(event.getValue())) {
					rightChoice.selectAll();
				} else {
					rightChoice.deselectAll();
				}
			}
		});
		
		leftToRightButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The comparator is used only to re-sort the receiving list after the move.
				SimpleEntryStringComparator cmp = new SimpleEntryStringComparator();
				KeyValueList<String, String> leftValues = leftChoice.getValueList();
				KeyValueList<String, String> rightValues = rightChoice.getValueList();

				// Get selected items on left MultiChoice
				List<String> selectedKeys = new ArrayList<String>(leftChoice.getAllSelectedKeys());
				
				for (int i = 0; i < selectedKeys.size(); i++) {
					// Get selected element's value
					String key = selectedKeys.get(i);
					// The value is read from the left list before removeItem takes the entry out,
					// so it can be re-added on the right unchanged.
					String value = leftValues.get(key);
					
					// Move it to the right
					leftChoice.removeItem(key);
					rightChoice.addItem(key, value);
				}
				
				// Re-sort rightValues
				rightValues.sort(cmp);
				setValues(leftValues, rightValues);
				
				// Reselecting the moved keys after setValues leaves them checked in their new
				// list, so the user sees what arrived.
				rightChoice.setSelectedByKey(selectedKeys);
			}
		});
		
		rightToLeftButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Mirror of the left-to-right handler, with the two sides swapped.
				SimpleEntryStringComparator cmp = new SimpleEntryStringComparator();
				KeyValueList<String, String> leftValues = leftChoice.getValueList();
				KeyValueList<String, String> rightValues = rightChoice.getValueList();
				
				// Get selected items on right MultiChoice
				List<String> selectedKeys = new ArrayList<String>(rightChoice.getAllSelectedKeys());
				
				for (int i = 0; i < selectedKeys.size(); i++) {
					// Get selected element's value
					String key = selectedKeys.get(i);
					String value = rightValues.get(key);
					
					// Move it to the left
					rightChoice.removeItem(key);
					leftChoice.addItem(key, value);
				}
				
				// Re-sort leftValues
				leftValues.sort(cmp);
				setValues(leftValues, rightValues);
				
				leftChoice.setSelectedByKey(selectedKeys);
			}
		});
		
		// Build left search panel: left search and left check-all toggle
		FlowPanel leftSearchPanel = new FlowPanel();
		// The search row reuses the list's class names (MultiChoice, KeyValuePair, Value), so it
		// is styled like a row of the list below it.
		leftSearchPanel.addStyleName("MultiChoice ReadOnly");
		FlowPanel mimicLeftKeyValuePair = new FlowPanel();
		mimicLeftKeyValuePair.addStyleName("KeyValuePair");
		mimicLeftKeyValuePair.add(leftSearch);
		leftSearch.setWidth("100%");
		mimicLeftKeyValuePair.add(leftCheckAll);
		leftCheckAll.addStyleName("Value");
		leftSearchPanel.add(mimicLeftKeyValuePair);
		
		// Build right search panel: right search and right check-all toggle
		FlowPanel rightSearchPanel = new FlowPanel();
		rightSearchPanel.addStyleName("MultiChoice ReadOnly");
		FlowPanel mimicRightKeyValuePair = new FlowPanel();
		mimicRightKeyValuePair.addStyleName("KeyValuePair");
		mimicRightKeyValuePair.add(rightSearch);
		rightSearch.setWidth("100%");
		mimicRightKeyValuePair.add(rightCheckAll);
		rightCheckAll.addStyleName("Value");
		rightSearchPanel.add(mimicRightKeyValuePair);
		
		// Children are added to outer in the order left panel, button column, right panel, which
		// fixes their order on screen.
		FlowPanel outer = new FlowPanel();
		
		// Add left header, left search and left multichoice to left panel
		leftPanel = new FlowPanel();
		leftPanel.add(leftHeader);
		leftPanel.add(leftSearchPanel);
		leftPanel.add(leftChoice);
		outer.add(leftPanel);
		
		// Add leftToRightButton and rightToLeftButton to center panel
		VerticalPanel moveButtonPanel = new VerticalPanel();
		moveButtonPanel.add(leftToRightButton);
		moveButtonPanel.add(rightToLeftButton);		
		outer.add(moveButtonPanel);
		
		// Add right header to right panel; right search to right panel; right multichoice to right panel
		rightPanel = new FlowPanel();	
		rightPanel.add(rightHeader);
		rightPanel.add(rightSearchPanel);
		rightPanel.add(rightChoice);
		outer.add(rightPanel);
		
		initWidget(outer);
	}

	/**
	 * Loads both lists into their choice widgets, then rebuilds each search dropdown from scratch.
	 * Each dropdown gets one entry per key-value pair in list order, followed by a final entry
	 * whose key and label are both empty.
	 */
	public void setValues(KeyValueList<String, String> leftValues, KeyValueList<String, String> rightValues) {
		leftChoice.setValue(leftValues);
		rightChoice.setValue(rightValues);
			
		// Add left search item
		leftSearch.clear();
		for (int i = 0; i < leftValues.size(); i++)
			leftSearch.addEntry(leftValues.getEntry(i).getKey(), leftValues.getEntry(i).getValue());
		leftSearch.addEntry("", ""); 
		
		// Add right search item
		rightSearch.clear();
		for (int i = 0; i < rightValues.size(); i++)
			rightSearch.addEntry(rightValues.getEntry(i).getKey(), rightValues.getEntry(i).getValue());
		rightSearch.addEntry("", ""); 
	}
	
	/**
	 * Exposes the side panels so callers can style them or add their own widgets.
	 */
	public FlowPanel getLeftPanel() {
		return leftPanel;
	}
	
	public FlowPanel getRightPanel() {
		return rightPanel;
	}
	
	public StringMultiChoiceWidget getLeftMultiChoice() {
		return leftChoice;
	}
	
	public StringMultiChoiceWidget getRightMultiChoice() {
		return rightChoice;
	}
	
	/**
	 * Reads the current contents from the choice widget, so the result includes any moves made
	 * with the arrow buttons.
	 */
	public KeyValueList<String, String> getLeftValues() {
		return this.leftChoice.getValueList();
	}
	
	public KeyValueList<String, String> getRightValues() {
		return this.rightChoice.getValueList();
	}

}
