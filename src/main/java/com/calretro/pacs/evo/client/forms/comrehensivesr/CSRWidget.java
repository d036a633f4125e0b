/*
 * Form value widget that edits a SettingCSRRules through a CSRRules tree. Each getValue call
 * rebuilds a fresh settings object from the widgets. Child widgets report edits through modify,
 * which fires a ModifiedEvent for this widget. setValue stores the supported attributes before
 * loading, because every new filter row reads them to fill its drop-down.
 */
package com.calretro.pacs.evo.client.forms.comrehensivesr;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.modules.gwt.descriptors.localization.EnumDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr.Attribute;
import com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr.SettingCSRRules;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;

import java.util.List;

public class CSRWidget extends ValueWidget<SettingCSRRules> {
	private SettingCSRRules originalValue;
	private List<EnumDescriptor<Attribute>> supportedAttributes;
	private CSRRules rules;
	
	public CSRWidget() {
		rules = new CSRRules(this);
		
		initWidget(rules);
	}

	@Override
	public void setAsOriginal() {
		clearDirty();
		// The dirty flag is cleared first, then the current widget state is captured as the value
		// to reset to.
		this.originalValue = getValue();
	}

	@Override
	public void resetToOriginal() {
		super.resetToOriginal();		
		setValue(originalValue);
		// setValue rebuilds the tree, then onReset refreshes the editor mode and the add button.
		rules.onReset();
		
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return null;
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return null;
	}

	@Override
	public SettingCSRRules getValue() {	return rules.toSetting();}

	@Override
	public void setValue(SettingCSRRules value) {		
		originalValue = value;
		supportedAttributes = value.getSupportedAttributes();
		
		rules.initFrom(value);
		
		clearDirty();
	}

	@Override
	public boolean isEmpty() {		
		return false;
	}
	List<EnumDescriptor<Attribute>> getSupportedAttributes() {
		return supportedAttributes;
	}
	
	public void modify() {
		ModifiedEvent.fire(this);
	}
}
