/*
 * Abstract popup item for the states context menu: a subclass builds its content through
 * getPopupContent and registers input widgets under fixed keys, and initPopupWidget places that
 * content above an Apply/Cancel row. Each execute fills the title placeholder with the reference
 * state's name. For an "edit" modification it also loads the state's range, name and properties
 * into the registered widgets; for any other modification it clears the name box. Apply hides the
 * popup and then calls setResultStateSwh, which can read the entered values back through the
 * getInputFieldValueAs methods. On the first edit, if the menu reports the HL7 side, the rows
 * holding the name box and check boxes are removed for good.
 */
package com.calretro.pacs.evo.client.pages.settings.stateseditor.contextmenu;

import com.calretro.pacs.evo.client.list.gui.top.filter.EPFilterSRMinMax;
import com.calretro.pacs.evo.client.list.popup.PopupItem;
import com.calretro.pacs.evo.client.pages.settings.stateseditor.StateLocalization;
import com.calretro.pacs.evo.client.pages.settings.stateseditor.StateWidgetHelper;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.CellPanel;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

public abstract class PopupItemStatesPanel extends PopupItem<StatesContextMenu>
{
	/**
	 * Marker appended by getTitleLabel and replaced in execute; a message "M" yields the label "M
	 * %s", and for the state "Normal" it becomes "M Normal".
	 */
	static final String TITLE_PLACEHOLDER = "%s";

	/**
	 * These five keys are the only ones isInputKeyValid accepts; a widget put under any other key
	 * is dropped, and lookups with such a key return null.
	 */
	static final String TYPE_TITLE_LABEL = "titleLabel";
	static final String TYPE_NAME_TEXTBOX = "stateName";
	static final String TYPE_RANGE_MIN_MAX_EPFMM = "rangeMinMax";
	static final String TYPE_STAT_FIRST_HIGH_BOUNDARY_CHECKBOX = "statFirstHighBoundary";
	static final String TYPE_DISABLED_FONT_FOR_DATE_CHECKBOX = "disabledFontForDate";

	/**
	 * Created lazily on the first accepted put, so it stays null until then and every lookup
	 * checks for null.
	 */
	private Map<String, Widget> inputWidgetMap;	
	/**
	 * Raw title text saved at registration with the placeholder still in it, so that execute can
	 * substitute afresh after the label's text has been overwritten.
	 */
	private String popupItemTitleString;
	
	/**
	 * Stays null until the first "edit" execute, then caches the menu's HL7 answer so the row
	 * removal happens only once.
	 */
	private Boolean bHl7Side = null;

	public PopupItemStatesPanel(StatesContextMenu menu, ContextTypeModifyStates type)
	{
		super(menu, type);
	}
	
	/**
	 * Null widgets and unknown keys are ignored, and a later put with the same key replaces the
	 * earlier widget. The title text is captured only when the title key holds a Label.
	 */
	void putInputWidgetToMap(String inputKey, Widget inputWidget)
	{
		if(inputWidget == null)
			return;

		if(!isInputKeyValid(inputKey))
			return;

		if(inputWidgetMap == null)			
			inputWidgetMap = new HashMap<String, Widget>();

		if(inputKey.equals(TYPE_TITLE_LABEL) && inputWidget instanceof  Label) 
		{			
			Label titleLabel = (Label) inputWidget;
			popupItemTitleString = titleLabel.getText();
		}

		inputWidgetMap.put(inputKey, inputWidget);
	}

	private boolean isInputKeyValid(String inputKey)
	{
		if((inputKey == null)||(inputKey.isEmpty()))
			return false;

		if(inputKey.equals(TYPE_TITLE_LABEL) ||
				inputKey.equals(TYPE_NAME_TEXTBOX) ||
				inputKey.equals(TYPE_RANGE_MIN_MAX_EPFMM) ||
				inputKey.equals(TYPE_STAT_FIRST_HIGH_BOUNDARY_CHECKBOX) ||
				inputKey.equals(TYPE_DISABLED_FONT_FOR_DATE_CHECKBOX))
			return true;

		return false;
	} 

	StateWidgetHelper getReferenceState()
	{
		return menu.getReferenceState();
	}

	@Override
	public Widget initPopupWidget()
	{
		// Without a modify-states type no popup widget is built at all.
		if(!(type instanceof ContextTypeModifyStates))
			return null;

		VerticalPanel vpanel = new VerticalPanel();
		vpanel.add(getPopupContent());

		HorizontalPanel hpanel = new HorizontalPanel();

		Button applyButton = new Button(Messages.INSTANCE.BUTTON_APPLY(), new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{				
				// Hiding first means setResultStateSwh runs after the popup has already closed.
				hide();	
				
				setResultStateSwh();								
			}
		});	
		applyButton.addStyleName("filter");


		Button cancelButton = new Button(Messages.INSTANCE.BUTTON_CANCEL(), new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				hide();
			}
		});		
		cancelButton.addStyleName("filter");			

		hpanel.add(applyButton);
		hpanel.add(cancelButton);
		vpanel.add(hpanel);
		vpanel.setCellHorizontalAlignment(hpanel, VerticalPanel.ALIGN_RIGHT);

		return vpanel;
	}
	
	public abstract Widget getPopupContent();
	public abstract void setResultStateSwh();
	
	@Override
	protected Object getValue()
	{
		return null;
	}

	/**
	 * Gives the text of a TextBox or "true"/"false" for an ImageButtonToggle; it returns null for
	 * an unknown key, an unregistered key or any other widget type.
	 */
	String getInputFieldValueAsString(String inputKey)
	{
		Widget widget = getSuitableWidget(inputKey);
        
		if(widget == null)
			return null;
        
       	if(widget instanceof TextBox)
		{			
			return ((TextBox)widget).getText();
		}
       	else if(widget instanceof ImageButtonToggle)        	
        {
        	boolean bCheckBoxValue = ((ImageButtonToggle)widget).getValue();
        	return Boolean.toString(bCheckBoxValue);
        }        	

		return null;    
	}

	/**
	 * Null unless the key holds an EPFilterSRMinMax; otherwise the range array comes straight from
	 * that filter.
	 */
	int[] getInputFieldValueAsIntArray(String inputKey)
	{				
		Widget widget = getSuitableWidget(inputKey);

		if((widget != null) && (widget instanceof EPFilterSRMinMax))
		{
			EPFilterSRMinMax filter = (EPFilterSRMinMax) widget;
			return filter.getRangeMinMaxValueAsIntArray();
		}

		return null;
	} 

	/**
	 * Only a null text is skipped; an empty string is still written, which clearInputField relies
	 * on.
	 */
	private void setTextToInputTextBox(String inputKey, String text, boolean bSetFocus)
	{

		if((text == null) )
			return;

		Widget widget = getSuitableWidget(inputKey);

		if((widget != null) && (widget instanceof TextBox))
		{
			TextBox textBox = (TextBox) widget;
			textBox.setText(text);
			if(bSetFocus)
				textBox.setFocus(true);			
		}
	}

	/**
	 * The current values are set first and the allowed bounds second.
	 */
	private void setTextToRangeMinMaxInputEPFMM(String inputKey, int rangeMin, int rangeMax, int possibleMin, int possibleMax)
	{						
		Widget widget = getSuitableWidget(inputKey);

		if((widget != null) && (widget instanceof EPFilterSRMinMax))
		{
			EPFilterSRMinMax filter = (EPFilterSRMinMax) widget;			
			filter.setDefaultValues(rangeMin, rangeMax);
			filter.setMinAndMax(possibleMin, possibleMax);
		}
	}

	/**
	 * Checking the box also disables it, and unchecking it enables it again, so a checked property
	 * cannot be toggled off in this popup; the enabled flag changes only when it disagrees with
	 * the new value.
	 */
	private void setOtherPropCheckBox(String inputKey, boolean bChecked) 
	{
		Widget widget = getSuitableWidget(inputKey);

		if((widget != null) && (widget instanceof ImageButtonToggle))
		{
			ImageButtonToggle checkBox = (ImageButtonToggle) widget;
			checkBox.setValue(bChecked);	

			boolean bCheckBoxEnabled = checkBox.isEnabled();
			if((bChecked) && (bCheckBoxEnabled))
				checkBox.setEnabled(false);
			else if((!bChecked) && (!bCheckBoxEnabled))
				checkBox.setEnabled(true);				
		}
	}

	private void clearInputField(String inputKey)
	{
		setTextToInputTextBox(inputKey, "", true);
	}

	private Widget getSuitableWidget(String inputKey)
	{
		if(isInputKeyValid(inputKey) && (inputWidgetMap != null))
		{
			Widget widget = inputWidgetMap.get(inputKey);
			return widget;
		}

		return null;
	}	

	/**
	 * Any early return below leaves the input fields as they were. That happens when there is no
	 * title label, when the saved title is empty, or when the reference state has no name.
	 */
	@Override
	public void execute()
	{
		super.execute();

		Widget widgetLabel = getSuitableWidget(TYPE_TITLE_LABEL);

		if((widgetLabel != null) && (widgetLabel instanceof Label))
		{
			Label popupItemTitleLabel = (Label) widgetLabel;
			String popupItemTitle = popupItemTitleString;

			if((popupItemTitle == null) || (popupItemTitle.isEmpty()))
				return;

			StateWidgetHelper referenceState = getReferenceState();
			String refStateName = referenceState.getStateName();

			if((refStateName == null) || (refStateName.isEmpty()))
				return;


			popupItemTitleLabel.setText(popupItemTitle.replace(TITLE_PLACEHOLDER, refStateName));

			if(type instanceof ContextTypeModifyStates)
			{
				String modificationConst = ((ContextTypeModifyStates)type).getModificationConst();

				if (modificationConst != null)
				{
					// Any modification other than "edit" only empties the name box and focuses it.
					if(modificationConst.equals("edit"))				        	 
					{					
						int rangeMin = referenceState.getStateRangeMinValue(); 
						int rangeMax = referenceState.getStateRangeMaxValue();										

						// Returns early, leaving the name box and check boxes unfilled, unless the
						// menu returns exactly two bounds.
						int[] possibleMinMaxArray = menu.getMinMaxValidValueforRefState(rangeMin, rangeMax);

						if((possibleMinMaxArray == null) || (possibleMinMaxArray.length != 2))
							return;

						int possibleMin = possibleMinMaxArray[0]; 
						int possibleMax = possibleMinMaxArray[1];           				           			

						setTextToRangeMinMaxInputEPFMM(TYPE_RANGE_MIN_MAX_EPFMM, rangeMin, rangeMax, possibleMin, possibleMax);

						// The HL7 check runs on the first edit only. On the HL7 side the rows are
						// removed, and the name and check boxes are never filled afterwards.
						if(bHl7Side == null)						
						{
							bHl7Side = menu.isHl7Side();
							if(bHl7Side)				        			
								removePanelContainsTextBoxAndCheckBox();				        		
						}

						if(!bHl7Side)
						{
							setTextToInputTextBox(TYPE_NAME_TEXTBOX, refStateName, false);
							setOtherPropCheckBox(TYPE_STAT_FIRST_HIGH_BOUNDARY_CHECKBOX, referenceState.isStatFirstHighBoundary());
							setOtherPropCheckBox(TYPE_DISABLED_FONT_FOR_DATE_CHECKBOX, referenceState.isDisabledFontForDate());						
						}
					}
					else					
					{
						clearInputField(TYPE_NAME_TEXTBOX);
					}	     			
				}
														          		
	    	}			
		}		 		    
	}

	
	/**
	 * Returns null for an empty name or a missing localization; otherwise the label text ends with
	 * the placeholder that execute replaces.
	 */
	protected Label getTitleLabel(String inputInfoName)
	{
		Label titleLabel = null;
		
		if((inputInfoName == null) || (inputInfoName.isEmpty()))
			return titleLabel;
		
		String inputInfoMessage = StateLocalization.lookup(inputInfoName);
		
		if(inputInfoMessage == null)
			return null;
		
		titleLabel = new Label(inputInfoMessage + " " + TITLE_PLACEHOLDER);
		
		return titleLabel;
	}	

	/**
	 * The label "message:" is added only when a localization exists. The text box is created here
	 * but not registered, so the caller has to put it into the map before it can be read.
	 */
	protected HorizontalPanel getInputFieldForStateNameHP(String stateNameInfoName)
	{
		HorizontalPanel hp = new HorizontalPanel();
		hp.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		if((stateNameInfoName != null) && (!stateNameInfoName.isEmpty()))
		{
			String stateNameInfoMessage = StateLocalization.lookup(stateNameInfoName);		

			if(stateNameInfoMessage != null)
			{
				Label lblText = new Label (stateNameInfoMessage+":");		
				hp.add(lblText);
			}
		}

		TextBox textBox = new TextBox();								
		hp.add(textBox);

		return hp;
	}
	
	/**
	 * The check box is placed in a row with its label, but only the check box is returned, so that
	 * row is its parent.
	 */
	protected ImageButtonToggle getPropertyCheckBox(String propertyInfoName)
	{
		if((propertyInfoName == null) || (propertyInfoName.isEmpty()))
			return null;
		
		String propertyInfoMessage = StateLocalization.lookup(propertyInfoName);
		
		if(propertyInfoMessage == null)
			return null;
		 		
		HorizontalPanel hp = new HorizontalPanel();
		hp.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		
		ImageButtonToggle propertyCheckBox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX,"");
		hp.add(propertyCheckBox);
		
		Label lblText = new Label (propertyInfoMessage);
		hp.add(lblText);
		
		return propertyCheckBox;
	}	
	
	/**
	 * The scan collects at most two panels, and they are removed only after it ends, so the
	 * indices used by the loop do not shift while it runs.
	 */
	private void removePanelContainsTextBoxAndCheckBox()
	{
		VerticalPanel parentVPanel = getParentVPanel();

		if(parentVPanel == null)
			return;


		CellPanel[] toRemoveCellPanelArray = new CellPanel[2];
		int removeIndex = 0;		

		for(int i = 0; i < parentVPanel.getWidgetCount(); i++)
		{
			Widget widget = parentVPanel.getWidget(i);		

			if((widget == null) || ((!(widget instanceof HorizontalPanel)) && (!(widget instanceof VerticalPanel))))
				continue;

			CellPanel panel = (CellPanel) widget;
			boolean bRemove = isRemoveNecessary(panel);

			if(bRemove)
			{
				toRemoveCellPanelArray[removeIndex] = panel;
				removeIndex++;
			}

			if(removeIndex >= 2)
				break;
		}

		for(int i = 0; i < removeIndex; i++)
		{
			parentVPanel.remove(toRemoveCellPanelArray[i]);
		}
	}

	/**
	 * For a HorizontalPanel, the first child that is not a Label decides: a TextBox or
	 * ImageButtonToggle means true, so a row [Label, TextBox] gives true and [Label, Button] gives
	 * false. For a VerticalPanel, only its first non-null child counts, and that child must be a
	 * HorizontalPanel that is checked recursively.
	 */
	private boolean isRemoveNecessary(CellPanel cellPanel)
	{
		if((cellPanel == null) || ((!(cellPanel instanceof HorizontalPanel) && (!(cellPanel instanceof VerticalPanel)))))
			return false;

		else if(cellPanel instanceof VerticalPanel)
		{
			for(int i = 0; i < cellPanel.getWidgetCount(); i++)
			{
				Widget hpWidget = cellPanel.getWidget(i);

				if(hpWidget != null)
				{
					boolean bFlag = false;
					if(hpWidget instanceof HorizontalPanel)
					{					
						bFlag = isRemoveNecessary((HorizontalPanel)hpWidget);					
						return bFlag;
					}
					else
						return false;
				}

			}
		}
		else			
		{
			for(int i = 0; i < cellPanel.getWidgetCount (); i++)
			{
				Widget panelChildWidget = cellPanel.getWidget (i);

				if((panelChildWidget != null) && (!(panelChildWidget instanceof Label)))				      
				{
					if((panelChildWidget instanceof ImageButtonToggle) || (panelChildWidget instanceof TextBox))
						return true;
					else
						return false;	
				}	       
			}
		}

		return false;
	}

	/**
	 * Only the title label's direct parent counts, so the removal works only when the title sits
	 * directly in a VerticalPanel.
	 */
	private VerticalPanel getParentVPanel()
	{
		Widget widget = getSuitableWidget(TYPE_TITLE_LABEL);

		if((widget != null) && (widget instanceof Label))
		{
			Widget parentWidget = widget.getParent();

			if((parentWidget != null) && (parentWidget instanceof VerticalPanel))
			{
				return ((VerticalPanel)parentWidget);

			}

			return null;
		}

		return null;
	}
}
