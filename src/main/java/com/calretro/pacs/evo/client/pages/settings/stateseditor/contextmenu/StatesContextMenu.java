/*
 * Context menu for the states editor that adds one menu item per modify-states type. It holds a
 * reference state and a state slider that callers set. Popup items read the reference state and
 * its allowed bounds from it, and perform then applies the chosen change to the slider. Because
 * perform uses the slider without checking it, setStateSlider has to be called first.
 */
package com.calretro.pacs.evo.client.pages.settings.stateseditor.contextmenu;

import com.calretro.pacs.evo.client.pages.settings.stateseditor.StateSlider;
import com.calretro.pacs.evo.client.pages.settings.stateseditor.StateWidgetHelper;
import com.calretro.pacs.modules.gwt.nyui.client.contextmenu.ContextMenuBase;
import com.calretro.pacs.modules.gwt.nyui.client.contextmenu.ContextMenuItem;
import com.google.gwt.user.client.ui.MenuBar;

import java.util.List;

public class StatesContextMenu extends ContextMenuBase
{
	/**
	 * Keeps the last non-null value passed to setReferenceState.
	 */
	private StateWidgetHelper referenceState;
	private StateSlider stateSlider;

	public StatesContextMenu(List<ContextTypeModifyStates> items, int height)
	{
		super(height);

		MenuBar popupMenuBar = new MenuBar(true);
		for(ContextTypeModifyStates item : items)
		{
			ContextMenuItem contextMenuItem = new ContextMenuItem(item,this);	
			popupMenuBar.addItem(contextMenuItem);			
		}

		popupMenuBar.setVisible(true);

		setWidget(popupMenuBar);

		referenceState = null;
		stateSlider = null;		
	}

	StateWidgetHelper getReferenceState()
	{
		return referenceState;
	}
	
	boolean isHl7Side()
	{
		if((stateSlider != null) && (stateSlider.isHl7StateSlider()))
			return true;
		
		return false;
	}
	
	/**
	 * Returns null if the slider or the reference state is missing, or if the slider does not
	 * return two values. For example, neighbouring bounds 10 and 50 give {12, 48}, and with no
	 * previous neighbour the result is {defMin, 48}.
	 */
	int[] getMinMaxValidValueforRefState(int defMin, int defMax)
	{
		if((isStateSliderNull()) || (referenceState == null))			
			return null;
        
        Integer[] prevMinNextMaxArray = stateSlider.getPrevSwhMinAndNextSwhMax(referenceState);        
             
        if((prevMinNextMaxArray != null) && (prevMinNextMaxArray.length == 2))
        {        	
        	Integer validMin = prevMinNextMaxArray[0];
        	Integer validMax = prevMinNextMaxArray[1]; 
        	int[] result = new int[2];
        	// keep a gap of 2 to the neighbouring states' bounds
        	result[0] = ((validMin == null) ? defMin : (validMin.intValue() + 2));
        	result[1] = ((validMax == null) ? defMax : (validMax.intValue() - 2));        				
        	
        	return result;
        }
        
		return null;
	}
	
	public void setReferenceState(StateWidgetHelper paramReferenceState)
	{		        	
		if (paramReferenceState != null)
		{
			referenceState = paramReferenceState;
		}
		
	}

	public boolean isStateSliderNull()
	{
		return (stateSlider == null);
	}	
	
	public void setStateSlider(StateSlider stateSlider)
	{
		this.stateSlider = stateSlider;
	}
  
    public StateWidgetHelper getSuitableState(int intStatVal)
    {
    	 if(stateSlider == null)
         	return null; 
         
         return stateSlider.getSuitableState(intStatVal);
    }
	
	/**
	 * "edit" replaces the reference state with swh. Both insert kinds call addStateWidgetHelper in
	 * the same way, so the slider decides the position. "delete" removes by name, and any other
	 * constant does nothing.
	 */
	void perform(String modificationConst, StateWidgetHelper swh)
	{
		if((modificationConst == null) || (swh == null))
			return;
		
		if(modificationConst.equals("edit"))
		{
			stateSlider.editStateWidgetHelper(referenceState,swh);
		}
		else if(modificationConst.equals("insert_after"))
		{
			stateSlider.addStateWidgetHelper(swh);	
		}
		else if(modificationConst.equals("insert_before"))
		{
                    stateSlider.addStateWidgetHelper(swh);
		}
                else if(modificationConst.equals("delete"))
                {
                    stateSlider.deleteStateWidgetHelper(swh.getStateName());
                }

	}
	

}
