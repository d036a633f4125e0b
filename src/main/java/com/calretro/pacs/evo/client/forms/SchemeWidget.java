/*
 * Edits a color scheme setting through a drop-down of scheme names, a color picker for the icon
 * color, and a reset button that restores the selected scheme's default color. setValue builds the
 * GUI on its first call and fills the drop-down from the setting's items. It then takes the theme
 * and color from the setting's own values or from its parent default data, depending on whether
 * the inherited default is in use. Picking "system" animates the picker row out, and any other
 * scheme animates it back in; an optional follower widget is resized by the resulting height
 * difference. getValue builds a new SettingScheme from the child widgets, while settingScheme
 * holds the value last set or marked original, which isDirty compares against.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.animator.client.Animation;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.animator.client.HeightAnimation;
import com.calretro.pacs.modules.gwt.animator.client.UnitValue;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingColor;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * This widget uses a drop down to allow the user to pick a color scheme
 *
 */
public class SchemeWidget extends ValueWidget<SettingScheme> {
	
	private FlowPanel base;
	private MultiChoiceWidget<String> schemeDropDown;
	private ColorPickerWidget iconWidget;
	/**
	 * Set by setValue or setAsOriginal; it supplies the labels, the default colors per scheme and
	 * the baseline used by isDirty.
	 */
	private SettingScheme settingScheme;
	private KeyValuePair iconKvp;
	private ImageButton iconReset;
	/**
	 * Optional widget whose height is animated when the picker row appears or disappears.
	 */
	private Widget follower = null;
	/**
	 * Pixel difference in base's scroll height, measured around the picker row's visibility
	 * change; animateFollower consumes it and sets it back to 0.
	 */
	private int heightChange = 0;

	public SchemeWidget() {
		base = new FlowPanel();

		schemeDropDown = new MultiChoiceWidget<String>(false);
		iconWidget = new ColorPickerWidget();

		// Restores the default color of the currently selected scheme and disables itself, since
		// the color then matches that default.
		iconReset = new ImageButton(ImageButtonType.RESTART, "Reset to default", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
		
				ModifiedEvent.fire(SchemeWidget.this);
				iconReset.setEnabled(false);
				iconWidget.setValue(settingScheme.getDefaultColors().get(schemeDropDown.getSelected()));
			}
		});
		
		// Shared handler that re-fires child modifications from this widget. A change from the
		// color picker enables reset, while a scheme change disables it because updateDisplay
		// loads that scheme's default color.
		ModifiedHandler mh = new ModifiedHandler() {
			@Override
			public void onModified(ModifiedEvent event) {
				ModifiedEvent.fire(SchemeWidget.this, event);

				if(event.getSource().equals(iconWidget)) {
					iconReset.setEnabled(true);
				} else {
					iconReset.setEnabled(false);
				}
			}
		};
		
		schemeDropDown.addModifiedHandler(mh);
		iconWidget.addModifiedHandler(mh);
		// Since the flag is set to true just above, base is wrapped through initInheritedDefault.
		this.hasInheritedDefaultValue = true;
		if(hasInheritedDefaultValue){
			initInheritedDefault(base);
		}else{
			initWidget(base);
		}
		
	}
	
	@Override
	public void setAsOriginal() {
		// Stores a snapshot built from the values currently shown in the child widgets.
		this.settingScheme = getValue();
	}

	@Override
	public SettingScheme getValue() {
		// The result sets only the icon color value and the selected scheme key, both read from
		// the child widgets.
		SettingColor iconColor = new SettingColor();
		SettingDropDown scheme = new SettingDropDown();
		
		iconColor.setValue(iconWidget.getValue());
		scheme.setValue(schemeDropDown.getSelected());
		
		SettingScheme result = new SettingScheme();
		
		result.setIconColor(iconColor);
		result.setSelectedScheme(scheme);
		
		return result;
	}
	
	/**
	 * Initialize the gui
	 */
	public void initGui() {
		// Needs settingScheme set beforehand for the labels; setValue calls it once, while base is
		// still empty. The picker and the reset button share one row so that iconKvp can be hidden
		// and shown as a unit.
		FlowPanel iconBase = new FlowPanel();
		FlowPanel pickerContainer = new FlowPanel();
		iconBase.setStyleName("ResettablePicker");
		pickerContainer.setStyleName("PickerContainer");
		
		iconBase.add(iconWidget);
		iconBase.add(iconReset);
		
		iconKvp = new KeyValuePair(settingScheme.getIconColor().getLocalizedLabel(), iconBase);
		
		pickerContainer.add(iconKvp);
		
		base.add(new KeyValuePair(settingScheme.getSelectedScheme().getLocalizedLabel(), schemeDropDown));
		base.add(pickerContainer);
		
		// Every selection change updates the picker row's visibility and loads the scheme's
		// default color.
		schemeDropDown.addValueChangeHandler(new ValueChangeHandler<KeyValueList<String, String>>() {
		
			@Override
			public void onValueChange(ValueChangeEvent<KeyValueList<String, String>> event) {
				updateDisplay(schemeDropDown.getSelected());
				
			}
		});

	}

	/**
	 * With initialize true, the setting's overwrite flag decides whether the inherited default is
	 * used and records that as the original state, and the displayed theme and color are written
	 * back into the setting.
	 */
	public void setValue(final SettingScheme settingScheme, boolean initialize) {
		this.settingScheme = settingScheme;
		
		if(base.getWidgetCount() == 0) {
			initGui();
		}
		
		
		KeyValueList<String, String> items = new KeyValueList<String, String>();

		for(SimpleEntry<String, String> item: settingScheme.getSelectedScheme().getItems()) {
			items.add(item.getValue(), item.getKey());
		}
		

		
		if (settingScheme.getDefaultSchemeData() == null){
			Debug.console("ERROR! There is no available parent default! Lets create one from the available schemes.");
			String aTheme = (String) settingScheme.getDefaultColors().keySet().toArray()[0];
			settingScheme.getDefaultSchemeData().setTheme(aTheme);
			settingScheme.getDefaultSchemeData().setIconScheme(settingScheme.getDefaultColors().get(aTheme));
				
		}
		
		
		// Cleared first so that items from an earlier setting do not remain in the drop-down.
		schemeDropDown.clear();
		schemeDropDown.setValue(items);

		if (initialize){
			setUseInheritedDefaultValue(!settingScheme.isOverwriteDefault(), initialize);
			setOriginalUseInheritedDefaultValue(!settingScheme.isOverwriteDefault());
		}
		// The parent default theme and color are the fallback; when the setting overrides the
		// default, each of its own non-null values replaces the fallback. Example: with overwrite
		// true, a null selected scheme and a non-null icon color, the default theme is kept and
		// the setting's color is shown.
		if(!isUseInheritedDefaultValue()){
			String selectedTheme = settingScheme.getDefaultSchemeData().getTheme();
			String selectedIconColor = settingScheme.getDefaultSchemeData().getIconScheme();
			
			if(settingScheme.isOverwriteDefault()){

				if (settingScheme.getSelectedScheme().getValue()!= null) selectedTheme = settingScheme.getSelectedScheme().getValue();
				if (settingScheme.getIconColor().getValue() != null) selectedIconColor = settingScheme.getIconColor().getValue();
			}
			
			schemeDropDown.setSelected(selectedTheme, initialize);
			iconWidget.setValue(selectedIconColor, initialize);
		}
		if (initialize){
			settingScheme.getSelectedScheme().setValue(schemeDropDown.getSelected());
			settingScheme.getIconColor().setValue(iconWidget.getValue());
		}
		
		// Reset is enabled only when the shown color differs from the default color of the
		// setting's selected scheme.
		iconReset.setEnabled(!iconWidget.getValue().equals(settingScheme.getDefaultColors().get(settingScheme.getSelectedScheme().getValue())));
		
	}
	
	public void initializeValue(SettingScheme settingScheme){
		setValue(settingScheme,true);
	}
	@Override
	public void setValue(SettingScheme settingScheme){
		setValue(settingScheme,false);		
		
	}
	/**
	 * Sets the follower's target height to its scroll height plus heightChange, for example 120 +
	 * (-40) = 80 px after the row shrank base by 40 px. It then zeroes heightChange so the same
	 * change is not applied twice.
	 */
	private void animateFollower() {
			if(follower != null && heightChange != 0) {
				List<Animation> animationList = new ArrayList<Animation>();

				int newHeight = follower.getElement().getScrollHeight() + heightChange;

				HeightAnimation heightanim = new HeightAnimation(new UnitValue(newHeight, Style.Unit.PX), false);
				animationList.add(heightanim);

				Animator.animate(follower, animationList);
				heightChange = 0;
			}
		}
	
		/**
		 * Show or hide the icon color picker depending on the selected theme
		 * and set the icon color to the theme's default color
		 * 
		 * @param selected the currently selected theme
		 */
		private void updateDisplay(final String selected) {
			// An opacity of "0" marks the row as already hidden, so repeated selections do not
			// restart the same animation.
			if(selected.equals("system")) {
				

				if(!iconKvp.getElement().getStyle().getOpacity().equals("0")) {

					Animator.rollUpFadeOut(iconKvp, new AnimationCallback() {
						public void onBeforeAnimation() {
							
						}
						
						public void onAnimationCompleted() {
							// Height is read just before and after the visibility change, so the
							// follower moves by exactly the space the row took up.
							int heightBefore = base.getElement().getScrollHeight();
							iconKvp.setVisible(false);
							int heightAfter = base.getElement().getScrollHeight();
							heightChange = heightAfter - heightBefore;

							SchemeWidget.this.animateFollower();
						}
					});

				}
				
			} else {

				if(iconKvp.getElement().getStyle().getOpacity().equals("0")) {
					Animator.rollDownFadeIn(iconKvp, new AnimationCallback() {
						public void onBeforeAnimation() {
							// The row is made visible before the roll-down so that the follower
							// grows while the row appears.
							int heightBefore = base.getElement().getScrollHeight();
							iconKvp.setVisible(true);
							int heightAfter = base.getElement().getScrollHeight();
							heightChange = heightAfter - heightBefore;
							
							animateFollower();
							
						}
						
						public void onAnimationCompleted() {}
					});
				}
			}
			// Runs for every selection, including "system", and sets the picker to that scheme's
			// default color.
			iconWidget.setValue(settingScheme.getDefaultColors().get(selected));

		}

	@Override
	public boolean isEmpty() {
		// Never reports empty, because getValue always produces a scheme value.
		return false;
	}
	
	@Override
	public void resetToOriginal(){
		// Restores the original inherited-default choice, then reloads settingScheme in initialize
		// mode before clearing the drop-down's dirty state.
		if(hasInheritedDefaultValue){
			setUseInheritedDefaultValue(originalUseInheritedDefaultValue, true);
		}
		initializeValue(settingScheme);
		schemeDropDown.clearDirty();
	}

	@Override
	public boolean isDirty() {
		// The color counts only while the picker row is visible, so a hidden color under "system"
		// never makes the widget dirty.
		boolean colorChanged = iconKvp.isVisible() && !iconWidget.getValue().equals(settingScheme.getIconColor().getValue());
		boolean schemeChanged = !schemeDropDown.getSelected().equals(settingScheme.getSelectedScheme().getValue());

		//Return true if the icon color or the scheme has been changed
		return colorChanged || schemeChanged;
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return schemeDropDown.addFocusHandler(handler);
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return schemeDropDown.addBlurHandler(handler);
	}
	
	public void setFollower(Widget follower) {
		this.follower = follower;
	}
	
	public Widget getFollower() {
		return this.follower;
	}

	@Override
	public void setReadOnly(boolean readOnly){
		super.setReadOnly(readOnly);
		// Both child widgets stay read-only and reset stays hidden while the inherited default is
		// in use, even if this widget is editable.
		schemeDropDown.setReadOnly(readOnly || useInheritedDefaultValue);
		iconWidget.setReadOnly(readOnly || useInheritedDefaultValue);
		iconReset.setVisible(!readOnly && !useInheritedDefaultValue);
	}
	@Override
	protected void setValueToDefault(boolean initialize){
		// Shows the parent default theme and icon color from the current setting.
		schemeDropDown.setSelected(settingScheme.getDefaultSchemeData().getTheme(), initialize);
		iconWidget.setValue(settingScheme.getDefaultSchemeData().getIconScheme(), initialize);
		
	}
	
}
