/*
 * Top level of the rule editor. It holds a system-default drop-down (allow all or deny all), the
 * top-level CSRRule children and an add button kept last. allow mirrors the drop-down, and each
 * rule added through the button is its opposite. While any top-level rule exists, the drop-down is
 * disabled and CSREditorMode is set, so the default cannot flip under existing rules. initFrom
 * rebuilds from a settings root, and toSetting writes a root Rule whose allow flag is the default.
 */
package com.calretro.pacs.evo.client.forms.comrehensivesr;

import com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr.Rule;
import com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr.SettingCSRRules;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.LinkedList;
import java.util.List;

/**
 * There are two modes:
 * Without rules: SystemDefault can be changed. the single control element is + in green/red + (according to system default)
 * With rules: SystemDefault cannot be changed anymore. the single control element is a + in red/green + 
 *
 */
public class CSRRules extends FlowPanel  implements CSRContainer {
	
	/**
	 * Pairs each drop-down choice with the boolean kept in allow.
	 */
	enum Mode {
		ALLOW(true),
		DENY(false);
		boolean value;
		Mode(boolean value) {
			this.value = value;
		}
	}
	
	boolean allow; // the system default; top-level rules added get the opposite
	final DropDown<Mode> systemDefault;
	final ImageButton addButton;
	final List<CSRRule> rules;
	
	final CSRWidget csrWidget;
	
	public CSRRules(CSRWidget csrWidget) {
		this.csrWidget = csrWidget;
		
		setStyleName("CSRRules");

		rules = new LinkedList<>();
		
		// rules - the editor part - has a system default setting
		systemDefault = new DropDown<>();
		systemDefault.add(Messages.INSTANCE.COMPREHENSIVE_SR_ALLOW_ALL(), Mode.ALLOW);
		systemDefault.add(Messages.INSTANCE.COMPREHENSIVE_SR_DENY_ALL(), Mode.DENY);
		allow = true;
		systemDefault.setValue(Mode.ALLOW);
		
		systemDefault.addValueChangeHandler(new ValueChangeHandler<Mode>() {
			@Override
			public void onValueChange(ValueChangeEvent<Mode> event) {
				// Reads the boolean from the chosen Mode. For example, DENY gives allow false, and
				// the button switches to a green plus for adding allow rules.
				allow = CSRRules.this.systemDefault.getValue().value;
				updateButton();
				csrWidget.modify();
			}
		});
		
		add(systemDefault);

		// The initial icon and title are overwritten by updateButton right away; with allow true
		// the button becomes a red plus for adding a deny rule.
		addButton = new ImageButton(ImageButtonType.GREEN_PLUS, Messages.INSTANCE.COMPREHENSIVE_SR_LABEL_ADD_DENY());
		updateButton();
		add(addButton);
		addButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				CSRRule rule = new CSRRule(csrWidget, CSRRules.this, !allow);
				rules.add(rule);
				insert(rule, getWidgetIndex(addButton) );
				updateEditorMode();
				csrWidget.modify();
			}
		});

	}
	
	void updateButton() {
		// The icon and title describe the rule a click creates, which is always the opposite of
		// allow.
		if ( allow ) { 
			addButton.setIcon(ImageButtonType.RED_PLUS);
			addButton.setTitle(Messages.INSTANCE.COMPREHENSIVE_SR_LABEL_ADD_DENY());
		} else {
			addButton.setIcon(ImageButtonType.GREEN_PLUS);
			addButton.setTitle(Messages.INSTANCE.COMPREHENSIVE_SR_LABEL_ADD_ALLOW());
		}
		
	}
	void updateEditorMode() {
		if ( rules.isEmpty() ) { 
			removeStyleName("CSREditorMode"); 
			systemDefault.setEnabled(true);
		} else {
			addStyleName("CSREditorMode"); 
			systemDefault.setEnabled(false);
		}			
		
	}
	
	void onReset() {
		updateEditorMode();
		updateButton();
	}
	@Override
	public void delete(CSRRule element) {
		rules.remove(element);
		remove(element);
		updateEditorMode();
		csrWidget.modify();
	}
	public void initFrom(SettingCSRRules settingsRules) {

		Rule root = settingsRules.getRoot();
		// Existing top-level rules leave the panel before loading. allow is taken from the root,
		// while each child rule keeps its own allow value from settings.
		rules.forEach(e -> remove(e));
		rules.clear();
		allow = root.isAllow();
		root.getRules().forEach(r -> {
			CSRRule rule = new CSRRule(csrWidget, this, r.isAllow());
			rules.add(rule);
			insert(rule, getWidgetIndex(addButton));
			updateEditorMode();
			rule.initFrom(r);
		});
		
		// Set after the loop, so the drop-down ends up enabled only when the root had no child
		// rules.
		systemDefault.setValue(allow ? Mode.ALLOW : Mode.DENY);
		systemDefault.setEnabled(rules.isEmpty());
		updateButton();
	}
	public SettingCSRRules toSetting() {
		SettingCSRRules settingsRules = new SettingCSRRules();
		Rule root = new Rule();
		root.setAllow(allow);
		rules.forEach(rule -> root.addRule(rule.toSetting()));
		settingsRules.setRoot(root);
		return settingsRules;
	}
}
