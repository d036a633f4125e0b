/*
 * Builds a side-by-side editor for two sets of state ranges under two heading labels. An EP slider
 * sits with its label panel; if the EP slider yields an associated HL7 slider, that slider and its
 * own label panel are added as well. Each incoming RangeProperty list becomes a sorted set of
 * StateWidgetHelper objects before it is handed to a slider. Edited ranges are read back from the
 * sliders as RangeProperty lists. The label panels reach the sliders through the getters when
 * their context menus open, and range limits come from StateSliderCalculator's static state.
 */
package com.calretro.pacs.evo.client.pages.settings.stateseditor;

import com.calretro.pacs.evo.client.forms.HasModifiedHandlers;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingStates;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class StateEditor
		extends ValueWidget<List<SettingStates.RangeProperty>>
		implements HasModifiedHandlers
{
	private StateSlider epStateSlider;
	private StateSlider hl7StateSlider;
	private HorizontalPanel base;
	private AbsolutePanelWithContextMenu epStatesPanel;
	private AbsolutePanelWithContextMenu hl7statesPanel;
	/**
	 * Changed only by setDirty, clearDirty and setAsOriginal.
	 */
	private boolean dirty = false;

	//================//
	// CONSTRUCTOR(S) //
	//================//

	public StateEditor(List<SettingStates.RangeProperty> epRangePropList,
					   List<SettingStates.RangeProperty> hl7RangePropList,
					   int minimumOfStateRanges,
					   int maximumOfStateRanges)
	{
	  super();

		base = new HorizontalPanel();

		Set<StateWidgetHelper> swhSet;

			// The panels receive this editor before the sliders exist; their menus fetch the
			// sliders through the getters when first opened.
			epStatesPanel = new AbsolutePanelWithContextMenu(this, true);
			epStatesPanel.setStyleName("statesPanel");

			hl7statesPanel = new AbsolutePanelWithContextMenu(this, false);
			hl7statesPanel.setStyleName("statesPanel");

			swhSet = getStates(epRangePropList);
			epStateSlider = new StateSlider(minimumOfStateRanges, maximumOfStateRanges, swhSet);
			epStateSlider.setStatesLabelPanel(epStatesPanel);
			epStateSlider.drawMarks("white", 6);
			epStateSlider.setNotSelectedInFocus();
			epStateSlider.addStyleName("ep");

            swhSet = getStates(hl7RangePropList);
            // The HL7 slider is derived from the EP slider and may be null. In that case only the
            // EP side is added, and hl7statesPanel is never attached.
            hl7StateSlider = epStateSlider.getAssociatedStateSliderInstance(swhSet);

            if(hl7StateSlider != null) {
                hl7StateSlider.setStatesLabelPanel(hl7statesPanel);
                hl7StateSlider.drawMarks("white", 6);
                hl7StateSlider.setNotSelectedInFocus();
            }

            base.add(epStatesPanel);
			base.add(epStateSlider);

		if(hl7StateSlider != null) {
			base.add(hl7StateSlider);
			base.add(hl7statesPanel);
		}

		FlowPanel base2 = new FlowPanel();
		FlowPanel labels = new FlowPanel();
		labels.setStyleName("StateLabels");
		labels.add(new Label("Study States"));
		labels.add(new Label("HL7 Mapping States"));

		base2.add(labels);
		base2.add(base);
		initWidget(base2);
	}

    /**
     * Returns a TreeSet, so states are ordered by StateWidgetHelper's ordering and entries that
     * compare equal collapse into one. A null list gives an empty set, and null entries are
     * skipped.
     */
    private Set<StateWidgetHelper> getStates(List<SettingStates.RangeProperty> rangePropList)
    {
    	SettingStates.RangeProperty rangeProp;
    	StateWidgetHelper swh;
    	Set<StateWidgetHelper> stateSet = new TreeSet<>();

        if(rangePropList == null)
            return stateSet;

        for(int i = 0; i < rangePropList.size(); i++) {
            rangeProp = rangePropList.get(i);

            if(rangeProp == null)
                continue;

			swh = getStateWidgetHelper(rangeProp);

			if(swh != null)
				stateSet.add(swh);
		}

        return stateSet;
    }

	private StateWidgetHelper getStateWidgetHelper(SettingStates.RangeProperty rangeProp)
	{
		StateWidgetHelper swh = null;

		if(rangeProp == null)
			return null;

		// Copies the display name, min, max and localized name map, then the two flags.
		swh = new StateWidgetHelper(rangeProp.getDisplayRangeName(), rangeProp.getRangeMin(), rangeProp.getRangeMax(), rangeProp.getLocaleStateRangeNameMap());
		swh.setOtherProperties(rangeProp.isStatFirstHighBoundary(), rangeProp.isDisabledFontForDate());

		return swh;
	}

	//=========//
	// GETTERS //
	//=========//

	public List<SettingStates.RangeProperty> getAllEpRanges()
	{
		return epStateSlider.getAllRangesAsRangePropertyList();
	}

	public List<SettingStates.RangeProperty> getAllHl7Ranges()
	{
		return hl7StateSlider.getAllRangesAsRangePropertyList();
	}

	public int getRangeMinimum()
	{
		// Comes from StateSliderCalculator's static state, not from the limits passed to the
		// constructor.
		return StateSliderCalculator.getRangeMinimum();
	}

	public int getRangeMaximum()
	{
		return StateSliderCalculator.getRangeMaximum();
	}

	public StateWidgetHelper getSuitableStateFromEpRanges(int intStatVal)
    {
        return epStateSlider.getSuitableState(intStatVal);
    }

    public StateWidgetHelper getSuitableStateFromHl7Ranges(int intStatVal)
    {
        return hl7StateSlider.getSuitableState(intStatVal);
    }

	public StateSlider getEpStateSlider()
	{
		return epStateSlider;
	}

	public StateSlider getHl7StateSlider()
	{
		return hl7StateSlider;
	}

	//=========//
	// STATICS //
	//=========//

	public static void createAndShowErrorMessage(String messageName, String invalidValue)
	{
     	// A null or empty name shows nothing. A non-empty invalid value is appended in quotes: the
     	// value "-5" adds " ( '-5' )" after the localized text.
     	if(messageName == null || messageName.isEmpty())
      		return;

    	if(invalidValue == null || invalidValue.isEmpty())
      		invalidValue = "";
    	else
    	{
      		invalidValue = " ( '"+invalidValue+"' )";
    	}

    	String message = StateLocalization.lookup(messageName);

    	// The text is wrapped in a UserlandException so NotificationManager reports it as an error
    	// notification.
    	UserlandException ue = new UserlandException((message==null ? "" : message + invalidValue));
     	NotificationManager.exception(ue);
  	}

	//=========================//
	// OTHER MEMBER FUNCTIONS	 //
	//=========================//

    // @see com.calretro.pacs.evo.client.forms.ModifiedEvent
	@Override
	public HandlerRegistration addModifiedHandler(ModifiedHandler handler)
	{
		// Handlers register on this widget's own handler manager and receive events of the
		// ModifiedEvent type.
		return addHandler(handler, ModifiedEvent.getType());
	}

	@Override
	public boolean isDirty()
	{
		return dirty;
	}

	@Override
	public void setDirty()
	{
		dirty = true;
	}

	@Override
	public void clearDirty()
	{
		dirty = false;
	}

	@Override
	public List<SettingStates.RangeProperty> getValue()
	{
		return null;
	}

	@Override
	public void setValue(List<SettingStates.RangeProperty> value)
	{

	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}
	
	@Override
	public void resetToOriginal() {
		super.resetToOriginal();
	}
	
	@Override
	public void setAsOriginal()
	{
		// Only resets the dirty flag.
		clearDirty();
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return null;
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return null;
	}
}
